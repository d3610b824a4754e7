package com.selvolio.chainup.common;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/** PROVISIONAL (the sdk area owns NumberUtil). */
public final class NumberUtil {
    private NumberUtil() {
    }

    /** A format with exactly digits decimals (half up), e.g. 2 gives "0.00". */
    public static DecimalFormat getDecimalFormat(int digits) {
        StringBuilder pattern = new StringBuilder("0");
        if (digits > 0) pattern.append('.');
        for (int i = 0; i < digits; i++) pattern.append('0');
        DecimalFormat format = new DecimalFormat(pattern.toString());
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }
}
