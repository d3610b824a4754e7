/*
 * Shows a position's risk rate, a decimal fraction, as a two-decimal percentage coloured by
 * threshold.
 */
package com.selvolio.chainup.wedegit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R
import java.math.BigDecimal
import java.math.RoundingMode

/** A position's risk rate (0..1) as a percentage: green below 50 %, red from 80 %, blue between. */
class ClPositionRiskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setRiskValue(risk: String?) {
        // Null or unparseable text counts as zero, showing "0.00%" in main_green.
        val rate = risk?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        text = rate.multiply(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toPlainString() + "%"
        // The comparisons use compareTo, so scale is ignored: 0.65 falls between 0.5 and 0.8 and
        // takes main_color, showing "65.00%", while exactly 0.8 is main_red.
        val color = when {
            rate < BigDecimal("0.5") -> R.color.main_green
            rate < BigDecimal("0.8") -> R.color.main_color
            else -> R.color.main_red
        }
        setTextColor(ContextCompat.getColor(context, color))
    }
}
