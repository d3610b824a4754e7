package com.selvolio.chainup.util

import java.math.BigDecimal
import java.math.RoundingMode

object BigDecimalUtils {
    private fun of(value: String?): BigDecimal = try {
        BigDecimal(value?.trim().orEmpty().ifEmpty { "0" })
    } catch (e: NumberFormatException) {
        BigDecimal.ZERO
    }

    /** -1, 0 or 1 as a is below, equal to or above b; text that is not a number counts as 0. */
    @JvmStatic
    fun compare(a: String?, b: String?): Int = of(a).compareTo(of(b))

    @JvmStatic
    fun mul(a: String?, b: String?): String = of(a).multiply(of(b)).toPlainString()

    /** Rounded half up to the scale, e.g. round("2.5", 0) = "3". */
    @JvmStatic
    fun round(value: String?, scale: Int): String = of(value).setScale(scale, RoundingMode.HALF_UP).toPlainString()
}
