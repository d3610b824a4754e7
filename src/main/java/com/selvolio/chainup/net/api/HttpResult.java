package com.selvolio.chainup.net.api;

/** PROVISIONAL (owned by core): the server's envelope {code, msg, data}; code 0 is success. */
public class HttpResult<T> {
    public int code;
    public String msg;
    public T data;
}
