/*
 * Each create call hands out a new empty sorted map. build returns that same map rather than a
 * copy, so entries the caller adds go straight into it.
 */
package com.selvolio.chainup.params;

import java.util.TreeMap;

/** Request parameters with any JSON values, kept in key order (the order they are signed in). */
public final class ObjectParamsBuilder {
    private final TreeMap<String, Object> params = new TreeMap<>();

    private ObjectParamsBuilder() {
    }

    /** type is the caller's kind of request; every kind starts from no parameters. */
    public static ObjectParamsBuilder create(int type) {
        return new ObjectParamsBuilder();
    }

    public TreeMap<String, Object> build() {
        return params;
    }
}
