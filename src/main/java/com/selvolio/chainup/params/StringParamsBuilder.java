/*
 * Each create call hands out a new empty sorted map. build returns that same map rather than a
 * copy, so entries the caller adds go straight into it.
 */
package com.selvolio.chainup.params;

import java.util.TreeMap;

/** Request parameters with String values, kept in key order (the order they are signed in). */
public final class StringParamsBuilder {
    private final TreeMap<String, String> params = new TreeMap<>();

    private StringParamsBuilder() {
    }

    /** type is the caller's kind of request; every kind starts from no parameters. */
    public static StringParamsBuilder create(int type) {
        return new StringParamsBuilder();
    }

    public TreeMap<String, String> build() {
        return params;
    }
}
