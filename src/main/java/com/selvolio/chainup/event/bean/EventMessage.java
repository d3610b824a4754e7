/*
 * Holds only an int type, fixed at construction, with no payload.
 */
package com.selvolio.chainup.event.bean;

/** An app event of a type. */
public class EventMessage {
    private final int type;

    public EventMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
