/*
 * Shortens an amount string by dividing it by the largest unit it reaches and cutting it to two
 * decimals.
 */
package com.selvolio.chainup.util

import java.math.BigDecimal
import java.math.RoundingMode

/** Large amounts shortened with K / M / B and two decimals. */
object AmountUtil {
    @JvmStatic
    fun formatAmount(amount: String): String {
        // Text that is not a number is returned unchanged.
        val v = amount.toBigDecimalOrNull() ?: return amount
        val units = listOf(1_000_000_000L to "B", 1_000_000L to "M", 1_000L to "K")
        for ((size, unit) in units) {
            // Units are tried largest first and the result is truncated toward zero, e.g. 1234567
            // gives 1.23M and -1500 gives -1.50K.
            if (v.abs() >= BigDecimal(size)) return v.divide(BigDecimal(size), 2, RoundingMode.DOWN).toPlainString() + unit
        }
        return v.setScale(2, RoundingMode.DOWN).toPlainString()
    }
}
