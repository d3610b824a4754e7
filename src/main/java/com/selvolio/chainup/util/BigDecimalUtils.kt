package com.selvolio.chainup.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Decimal arithmetic on number strings. A null, empty or malformed operand counts as 0; a division
 * by 0 gives 0. Quotients keep 16 decimals unless a scale is given.
 */
object BigDecimalUtils {
    private fun of(value: String?): BigDecimal = try {
        if (value.isNullOrBlank()) BigDecimal.ZERO else BigDecimal(value.trim())
    } catch (e: NumberFormatException) {
        BigDecimal.ZERO
    }

    private fun quotient(a: String?, b: String?, scale: Int, mode: RoundingMode): BigDecimal =
        if (of(b).signum() == 0) BigDecimal.ZERO else of(a).divide(of(b), scale, mode)

    fun add(a: String?, b: String?): BigDecimal = of(a).add(of(b))

    fun subtract(a: String?, b: String?): BigDecimal = of(a).subtract(of(b))

    fun sub(a: String?, b: String?): BigDecimal = subtract(a, b)

    fun multiply(a: String?, b: String?): BigDecimal = of(a).multiply(of(b))

    fun mul(a: String?, b: String?): BigDecimal = multiply(a, b)

    fun divide(a: String?, b: String?): BigDecimal = quotient(a, b, 16, RoundingMode.HALF_UP)

    fun div(a: String?, b: String?): BigDecimal = divide(a, b)

    /** a × b rounded to scale decimals. */
    fun mulScale(a: String?, b: String?, scale: Int): BigDecimal = multiply(a, b).setScale(scale, RoundingMode.HALF_UP)

    /** a to scale decimals, half up. */
    fun scale(a: String?, scale: Int): BigDecimal = of(a).setScale(scale, RoundingMode.HALF_UP)

    /** a to scale decimals, rounded down (amounts never round up). */
    fun divForDown(a: String?, scale: Int): BigDecimal = of(a).setScale(scale, RoundingMode.DOWN)

    fun divForDownScale(a: String?, scale: Int): BigDecimal = divForDown(a, scale)

    fun divForDouble(a: String?, scale: Int): BigDecimal = divForDown(a, scale)

    /** -1, 0 or 1 as a is below, equal to or above b. */
    fun compare(a: String?, b: String?): Int = of(a).compareTo(of(b))

    fun compareTo(a: String?, b: String?): Int = compare(a, b)

    /** a without trailing zeros and without a trailing dot, in plain notation: "1.500" gives "1.5". */
    fun subZeroAndDot(a: String?): String {
        val s = of(a).stripTrailingZeros()
        return if (s.signum() == 0) "0" else s.toPlainString()
    }

    fun formatPlain(a: String?): String = subZeroAndDot(a)

    fun formatDecimal(a: String?): String = subZeroAndDot(a)

    /** A percent figure as text, trailing zeros dropped. */
    fun toPercentText(a: String?): String = subZeroAndDot(a)

    /** A volume with K/M/B past a thousand, two decimals: 12345 gives "12.35K". */
    fun formatVolume(a: String?): String {
        val v = of(a)
        val units = listOf(BigDecimal("1000000000") to "B", BigDecimal("1000000") to "M", BigDecimal("1000") to "K")
        for ((size, unit) in units) if (v.abs() >= size) return v.divide(size, 2, RoundingMode.HALF_UP).toPlainString() + unit
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString()
    }
}
