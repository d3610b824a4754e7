/*
 * Two static helpers that route doubles through BigDecimal so that results follow decimal rounding
 * rather than binary float error.
 */
package com.selvolio.chainup.sl.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Rounding and division of doubles for the calculator pages. */
public final class DoubleUtil {
    private DoubleUtil() {
    }

    /** value rounded half-up to the given number of decimals. */
    public static double round(double value, int scale) {
        // NaN and the infinities are returned unchanged, because BigDecimal.valueOf cannot
        // represent them.
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        // valueOf uses the double's shortest decimal string, so 2.675 rounds to 2.68 at scale 2; a
        // negative scale is treated as 0.
        return BigDecimal.valueOf(value).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).doubleValue();
    }

    /** a / b, or 0 when b is 0. */
    public static double divide(double a, double b) {
        if (b == 0) return 0;
        // Keeps 16 decimals, rounded half-up, before converting back. For example, 1/3 gives
        // 0.3333333333333333.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 16, RoundingMode.HALF_UP).doubleValue();
    }
}
