package com.selvolio.chainup.util

import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R
import lib.app.base.AppHolder

/** PROVISIONAL (the core area owns ColorUtil): rise/buy green, fall/sell red. */
class ColorUtil {
    companion object ColorHelper {
        private fun color(id: Int) = ContextCompat.getColor(AppHolder.getContext(), id)

        fun getChangeColor(rise: Boolean): Int = color(if (rise) R.color.main_green else R.color.main_red)

        fun getSideColor(buy: Boolean): Int = color(if (buy) R.color.main_green else R.color.main_red)

        fun getColor(rise: Boolean): Int = getChangeColor(rise)

        fun getLabelColor(active: Boolean): Int = color(if (active) R.color.text_color else R.color.normal_text_color)

        fun getSecondaryLabelColor(): Int = color(R.color.hint_color)
    }
}
