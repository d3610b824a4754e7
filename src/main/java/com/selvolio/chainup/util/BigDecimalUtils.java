package com.selvolio.chainup.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** PROVISIONAL (owner to be decided: util.BigDecimalUtils, the BigDecimal/String API): the two calls issue 6 makes. */
public final class BigDecimalUtils {
    private BigDecimalUtils() {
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
}
