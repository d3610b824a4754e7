/*
 * Rounds numeric text half up to fixed decimals: "12.345" at scale 2 gives "12.35", while blanks,
 * null or non-numbers give "--".
 */
package com.selvolio.chainup.util

import java.math.RoundingMode

object PriceFormatter {
    /** A number string to scale decimals (half up); "--" when it is not a number. */
    @JvmStatic
    fun formatPrice(value: String?, scale: Int): String =
        value?.trim()?.toBigDecimalOrNull()?.setScale(scale, RoundingMode.HALF_UP)?.toPlainString() ?: "--"
}
