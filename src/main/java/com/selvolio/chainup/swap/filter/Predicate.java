/*
 * Single-method test deciding whether any given object matches a condition.
 */
package com.selvolio.chainup.swap.filter;

public interface Predicate {
    public abstract boolean matches(Object item);
}
