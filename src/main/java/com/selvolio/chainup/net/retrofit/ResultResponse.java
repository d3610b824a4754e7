/*
 * Maps only code and msg, so any data in the body is not read here; msg alone can be replaced
 * through setMsg.
 */
package com.selvolio.chainup.net.retrofit;

/** The code and msg of an envelope, read before the body is parsed as its own type. */
public class ResultResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
