/*
 * Immutable event value; the count is fixed at construction and has no setter.
 */
package com.selvolio.chainup.bean.eventbean;

/**
 * Posted when the current-order list has loaded; count is the number of matching open orders.
 */
public class CurrentEntrustBean {
    private final int count;

    public CurrentEntrustBean(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
