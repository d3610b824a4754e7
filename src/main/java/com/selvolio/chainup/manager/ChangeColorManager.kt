/*
 * Formats prices and changes for text views without any network rate. Only dollar quotes get a
 * fiat value, and changes use the theme's rise or fall colour.
 */
package com.selvolio.chainup.manager

import android.widget.TextView
import com.selvolio.chainup.util.ColorUtil
import java.math.BigDecimal
import java.math.RoundingMode

/** Price and change display: the fiat value of a price and a change as a coloured signed percent. */
object ChangeColorManager {
    private val USD_COINS = setOf("USDT", "USDC", "USD")

    /** "≈ $" and the price when the quote coin is a dollar coin; "--" otherwise (no other rate is known here). */
    fun formatPrice(quote: String, close: String?): String {
        val price = close?.toBigDecimalOrNull() ?: return "--"
        // The quote is matched ignoring case: ("usdt", "1234.567") gives "≈ $1234.57". A null or
        // non-numeric close gives "--".
        return if (quote.uppercase() in USD_COINS) "≈ $" + price.setScale(2, RoundingMode.HALF_UP).toPlainString() else "--"
    }

    /** A change ("0.0123" or "-0.5") as a number; 0 when it is not one. */
    fun toRoseValue(rose: String): Double = rose.toBigDecimalOrNull()?.toDouble() ?: 0.0

    /** Shows the change (a fraction) as a signed percent, e.g. "+1.23%", coloured by its sign. */
    fun applyRoseColor(textView: TextView?, rose: String) {
        // Rounds half-up to two places: "-0.5" gives "-50.00%". Zero or an unparsable change gives
        // "+0.00%" with the rise colour.
        val percent = (rose.toBigDecimalOrNull() ?: BigDecimal.ZERO).multiply(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
        textView?.text = (if (percent.signum() >= 0) "+" else "") + percent.toPlainString() + "%"
        textView?.setTextColor(ColorUtil.getRiseFallColor(toRoseValue(rose) >= 0))
    }
}
