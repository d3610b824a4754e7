package com.selvolio.chainup.event.bean;

/** PROVISIONAL (the core area owns EventMessage): an app event of a type. */
public class EventMessage {
    private final int type;

    public EventMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
