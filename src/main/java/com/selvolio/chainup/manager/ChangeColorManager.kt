package com.selvolio.chainup.manager

import android.widget.TextView
import com.selvolio.chainup.util.ColorUtil
import java.math.BigDecimal
import java.math.RoundingMode

/** Price and change display: the fiat value of a price and the colour of a change. */
object ChangeColorManager {
    private val USD_COINS = setOf("USDT", "USDC", "USD")

    /** "≈ $" and the price when the quote coin is a dollar coin; "--" otherwise (no other rate is known here). */
    fun formatPrice(quote: String, close: String?): String {
        val price = close?.toBigDecimalOrNull() ?: return "--"
        return if (quote.uppercase() in USD_COINS) "≈ $" + price.setScale(2, RoundingMode.HALF_UP).toPlainString() else "--"
    }

    /** A change ("0.0123" or "-0.5") as a number; 0 when it is not one. */
    fun toRoseValue(rose: String): Double = rose.toBigDecimalOrNull()?.toDouble() ?: 0.0

    /** Colours the view by the sign of the change. */
    fun applyRoseColor(textView: TextView?, rose: String) {
        textView?.setTextColor(ColorUtil.getRiseFallColor(toRoseValue(rose) >= 0))
    }
}
