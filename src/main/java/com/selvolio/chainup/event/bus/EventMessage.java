/*
 * Carries a type number plus an untyped payload and a success flag, both changeable after
 * construction. Readers must cast getData to whatever the sender set.
 */
package com.selvolio.chainup.event.bus;

/** A message posted on the app's event bus: a type number and an optional payload. */
public class EventMessage {
    private final int type;
    /**
     * null until setData is called.
     */
    private Object data;
    private boolean success = true;

    public EventMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** Whether the message reports a success (true unless set otherwise). */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
