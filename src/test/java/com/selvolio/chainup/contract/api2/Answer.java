/*
 * Stores the single answer a ValueListener call delivers. get() waits for it through
 * TestServer.await, and ok() is true only when the code is "OK" and the message is "Success".
 */
package com.selvolio.chainup.contract.api2;

import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.swap.trade.ValueListener;

/** A ValueListener that keeps the answer; get() waits for it (the main looper runs meanwhile). */
public class Answer<T> implements ValueListener<T> {
    public String code;
    public String msg;
    public T data;
    /**
     * Volatile and written last, so a test that sees done set also sees the code, message and data
     * written before it, even if the answer arrives on another thread.
     */
    private volatile boolean done;

    @Override
    public void onValueChanged(String code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        done = true;
    }

    public Answer<T> get() throws InterruptedException {
        TestServer.await(() -> done);
        return this;
    }

    /**
     * Both the code and the message must match; a null code gives false instead of throwing.
     */
    public boolean ok() {
        return "OK".equals(code) && "Success".equals(msg);
    }
}
