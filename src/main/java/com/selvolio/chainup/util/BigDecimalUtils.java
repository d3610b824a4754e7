package com.selvolio.chainup.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on number strings. A null, empty or malformed operand counts as 0; a division
 * by 0 gives 0. Quotients keep 16 decimals unless a scale is given.
 */
public final class BigDecimalUtils {
    private BigDecimalUtils() {
    }

    /** -1, 0 or 1 as a is below, equal to or above b; a text that is not a number counts as 0. */
    public static int compare(String a, String b) {
        return toDecimal(a).compareTo(toDecimal(b));
    }

    public static int compareTo(String a, String b) {
        return compare(a, b);
    }

    public static BigDecimal add(String a, String b) {
        return toDecimal(a).add(toDecimal(b));
    }

    public static BigDecimal subtract(String a, String b) {
        return toDecimal(a).subtract(toDecimal(b));
    }

    public static BigDecimal sub(String a, String b) {
        return subtract(a, b);
    }

    public static BigDecimal multiply(String a, String b) {
        return toDecimal(a).multiply(toDecimal(b));
    }

    public static BigDecimal mul(String a, String b) {
        return multiply(a, b);
    }

    public static BigDecimal divide(String a, String b) {
        BigDecimal d = toDecimal(b);
        return d.signum() == 0 ? BigDecimal.ZERO : toDecimal(a).divide(d, 16, RoundingMode.HALF_UP);
    }

    public static BigDecimal div(String a, String b) {
        return divide(a, b);
    }

    /** a × b rounded to scale decimals. */
    public static BigDecimal mulScale(String a, String b, int scale) {
        return multiply(a, b).setScale(scale, RoundingMode.HALF_UP);
    }

    /** a to scale decimals, half up. */
    public static BigDecimal scale(String a, int scale) {
        return toDecimal(a).setScale(scale, RoundingMode.HALF_UP);
    }

    /** a to scale decimals, rounded down (amounts never round up). */
    public static BigDecimal divForDown(String a, int scale) {
        return toDecimal(a).setScale(scale, RoundingMode.DOWN);
    }

    public static BigDecimal divForDownScale(String a, int scale) {
        return divForDown(a, scale);
    }

    public static BigDecimal divForDouble(String a, int scale) {
        return divForDown(a, scale);
    }

    /** a without trailing zeros or a trailing point, in plain notation: "1.500" gives "1.5". */
    public static String subZeroAndDot(String a) {
        BigDecimal s = toDecimal(a).stripTrailingZeros();
        return s.signum() == 0 ? "0" : s.toPlainString();
    }

    public static String formatPlain(String a) {
        return subZeroAndDot(a);
    }

    public static String formatDecimal(String a) {
        return subZeroAndDot(a);
    }

    /** A percent figure as text, trailing zeros dropped. */
    public static String toPercentText(String a) {
        return subZeroAndDot(a);
    }

    /** A volume with K, M or B past a thousand, two decimals: 12345 gives "12.35K". */
    public static String formatVolume(String a) {
        BigDecimal v = toDecimal(a);
        String[] units = {"B", "M", "K"};
        BigDecimal[] sizes = {new BigDecimal("1000000000"), new BigDecimal("1000000"), new BigDecimal("1000")};
        for (int i = 0; i < units.length; i++)
            if (v.abs().compareTo(sizes[i]) >= 0) return v.divide(sizes[i], 2, RoundingMode.HALF_UP).toPlainString() + units[i];
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Rounded half up to the scale, e.g. round("2.5", 0) = "3". */
    public static String round(String value, int scale) {
        return toDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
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
