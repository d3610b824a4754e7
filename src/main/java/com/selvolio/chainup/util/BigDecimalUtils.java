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

    /** a / b to 16 decimals (half-up); 0 when b is 0. */
    public static BigDecimal divide(String a, String b) {
        BigDecimal d = new BigDecimal(b);
        if (d.signum() == 0) return BigDecimal.ZERO;
        return new BigDecimal(a).divide(d, 16, RoundingMode.HALF_UP);
    }

    /** a × b rounded half-up to scale decimals. */
    public static BigDecimal multiply(String a, String b, int scale) {
        return new BigDecimal(a).multiply(new BigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    private static BigDecimal toDecimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
