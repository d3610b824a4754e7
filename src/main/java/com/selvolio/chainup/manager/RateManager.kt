/*
 * Process-wide table of coin rates, keyed by the upper-cased coin, that getRateText multiplies
 * into a fiat text.
 */
package com.selvolio.chainup.manager

import java.math.BigDecimal
import java.math.RoundingMode

/** Fiat value of a coin amount: rates (fiat per coin) are set by whoever loads them; none known shows "--". */
object RateManager {
    private val rates = HashMap<String, BigDecimal>()
    var fiatSymbol = "$"

    @JvmStatic
    fun setRate(coin: String, rate: String) {
        // A non-numeric rate is ignored, and any earlier rate for the coin stays.
        rate.toBigDecimalOrNull()?.let { rates[coin.uppercase()] = it }
    }

    @JvmStatic
    fun getRateText(coin: String, price: String?): String {
        val rate = rates[coin.uppercase()] ?: return "--"
        val amount = price?.toBigDecimalOrNull() ?: return "--"
        // E.g. rate "3" and price "1.005" give 3.015, which rounds half-up to "≈$3.02".
        return "≈" + fiatSymbol + amount.multiply(rate).setScale(2, RoundingMode.HALF_UP).toPlainString()
    }
}
