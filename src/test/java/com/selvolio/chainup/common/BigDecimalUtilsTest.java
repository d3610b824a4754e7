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
        assertEquals(0.66666666, BigDecimalUtils.divide2("2", "3", 8), 0);
        assertEquals(-3.33, BigDecimalUtils.divide2("-10", "3", 2), 0);
        assertEquals(0, BigDecimalUtils.divide2("5", "0.00", 2), 0);
        assertEquals(2.7, BigDecimalUtils.scale("2.789", 1), 0);
        assertEquals(0.3, BigDecimalUtils.subtract2("0.5", "0.2"), 0);
    }
}
