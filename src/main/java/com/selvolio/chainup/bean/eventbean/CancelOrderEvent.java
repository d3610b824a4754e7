/*
 * Immutable event value holding one string fixed at construction.
 */
package com.selvolio.chainup.bean.eventbean;

/**
 * Posted when orders were cancelled; carries the order type ("bibi" or "lever").
 */
public class CancelOrderEvent {
    private final String type;

    public CancelOrderEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
