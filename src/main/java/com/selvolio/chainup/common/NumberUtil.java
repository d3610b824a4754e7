/*
 * Builds DecimalFormat patterns from a decimal count, with a process-wide default count used when
 * a caller passes a negative one.
 */
package com.selvolio.chainup.common;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats for amounts: no grouping and '.' as the decimal mark, so the text parses back.
 */
public class NumberUtil {
    /**
     * Starts at -1, so until setPrecision runs, a negative request gets the up-to-10-decimals
     * pattern.
     */
    private static int precision = -1;

    /**
     * A format with exactly digits decimals. A negative count means the precision set with
     * setPrecision, and when that is negative too, up to 10 decimals without trailing zeros.
     */
    public static DecimalFormat getDecimal(int digits) {
        if (digits < 0) {
            digits = precision;
        }
        StringBuilder pattern = new StringBuilder("0");
        if (digits != 0) {
            pattern.append('.');
        }
        // Example: 3 gives "0.000"; 0 gives "0", so 1.5 prints "2" under HALF_UP; -1 with no
        // precision set gives "0." and ten '#', so 1.5 prints "1.5".
        for (int i = 0; i < (digits < 0 ? 10 : digits); i++) {
            pattern.append(digits < 0 ? '#' : '0');
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(Locale.ENGLISH));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    public static void setPrecision(int digits) {
        precision = digits;
    }
}
