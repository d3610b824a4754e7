package com.selvolio.chainup.util

/** Compares two number strings: -1, 0 or 1. */
object DecimalCompareUtil {
    @JvmStatic
    fun compare(a: String?, b: String?): Int = BigDecimalUtils.compare(a, b)
}
