/*
 * Pins how BigDecimalUtils truncates: divisions and scaling cut toward zero at the given number of
 * places, a zero divisor yields 0 instead of throwing, and double arguments are converted as their
 * decimal text so binary noise cannot change a result.
 */
package com.selvolio.chainup.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Amounts are cut toward zero, never rounded up; a zero divisor gives 0. */
@RunWith(RobolectricTestRunner.class)
public class BigDecimalUtilsTest {

    @Test
    public void cutsTowardZero() {
        // 2 / 3 at 8 places keeps 0.66666666; rounding would give ...67.
        assertEquals(0.66666666, BigDecimalUtils.divideToDouble("2", "3", 8), 0);
        // Toward zero, -3.333… becomes -3.33, not the floor -3.34.
        assertEquals(-3.33, BigDecimalUtils.divideToDouble("-10", "3", 2), 0);
        // A divisor written with trailing zeros still counts as zero.
        assertEquals(0, BigDecimalUtils.divideToDouble("5", "0.00", 2), 0);
        assertEquals(2.7, BigDecimalUtils.scale("2.789", 1), 0);
        assertEquals(0.3, BigDecimalUtils.subtractToDouble("0.5", "0.2"), 0);
    }

    /** Doubles are cut as they are written, not as their binary values: 0.3 / 0.1 is 3, and 1.15 at 2 places stays 1.15. */
    @Test
    public void doublesAreCutAsWritten() {
        // In double arithmetic 0.3 / 0.1 is 2.9999999999999996, which truncation would cut to
        // 2.99999999.
        assertEquals(3, BigDecimalUtils.divide(0.3, 0.1, 8), 0);
        assertEquals(1.15, BigDecimalUtils.scale(1.15, 2), 0);
    }
}
