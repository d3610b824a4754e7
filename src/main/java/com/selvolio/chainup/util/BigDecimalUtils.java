package com.selvolio.chainup.util;

import java.math.BigDecimal;

public final class BigDecimalUtils {
    private BigDecimalUtils() {
    }

    /** -1, 0 or 1 as a is below, equal to or above b; a text that is not a number counts as 0. */
    public static int compare(String a, String b) {
        return toDecimal(a).compareTo(toDecimal(b));
    }

    private static BigDecimal toDecimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
