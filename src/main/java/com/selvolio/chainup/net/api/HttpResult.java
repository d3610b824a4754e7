/*
 * Has only getters; a deserializer fills the fields, and ApiObserver reads code to choose between
 * data and the message.
 */
package com.selvolio.chainup.net.api;

/** The exchange's envelope {code, msg, data}; code 0 means success. */
public class HttpResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
