/*
 * Callback receiving a changed key, its new string value and typed data.
 */
package com.selvolio.chainup.swap.trade;

public interface ValueListener<T> {
    public abstract void onValueChanged(String key, String value, T data);
}
