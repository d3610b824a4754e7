package com.selvolio.chainup.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class BigDecimalUtils {
    private BigDecimalUtils() {
    }

    /** -1, 0 or 1 as a is below, equal to or above b; a text that is not a number counts as 0. */
    public static int compare(String a, String b) {
        return toDecimal(a).compareTo(toDecimal(b));
    }

    public static String mul(String a, String b) {
        return toDecimal(a).multiply(toDecimal(b)).toPlainString();
    }

    /** Rounded half up to the scale, e.g. round("2.5", 0) = "3". */
    public static String round(String value, int scale) {
        return toDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal toDecimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
