/*
 * Parses decimal strings to BigDecimal so that comparing and dividing them does not lose precision
 * to floating point.
 */
package com.selvolio.chainup.util

import java.math.BigDecimal
import java.math.RoundingMode

/** Decimal strings compared and divided exactly. */
object DecimalCompareUtil {
    /** -1, 0 or 1; an empty or unreadable text counts as 0. */
    @JvmStatic
    fun compare(a: String?, b: String?): Int = dec(a).compareTo(dec(b))

    /**
     * Truncates to scale decimals, e.g. ("10", "3", 2) gives 3.33. A zero or unreadable divisor
     * throws ArithmeticException.
     */
    @JvmStatic
    fun divideScaled(a: String?, b: String?, scale: Int): BigDecimal = dec(a).divide(dec(b), scale, RoundingMode.DOWN)

    /**
     * Null, empty and non-numeric text all become zero.
     */
    private fun dec(s: String?): BigDecimal = s?.toBigDecimalOrNull() ?: BigDecimal.ZERO
}
