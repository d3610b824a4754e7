package com.selvolio.chainup.util;

import java.math.BigDecimal;

/** PROVISIONAL (shared helper; the first area to need its other members owns it). */
public final class StringUtil {
    private StringUtil() {
    }

    /** Whether text is a decimal number. */
    public static boolean isValidNumber(String text) {
        if (text == null) return false;
        try {
            new BigDecimal(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
