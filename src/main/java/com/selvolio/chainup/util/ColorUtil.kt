/*
 * Resolves colour resources through two contexts. The first group uses ChainUpApp.appContext with
 * green and red. The second uses AppHolder's context with main_green, main_red and the label
 * colours.
 */
package com.selvolio.chainup.util

import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R
import lib.app.base.AppHolder
import com.selvolio.chainup.app.ChainUpApp

/** The app's colours: rises green, falls red, the main colour, and the tab indicator. */
class ColorUtil {
    companion object ColorHelper {
        fun getColor(resId: Int): Int = ContextCompat.getColor(ChainUpApp.appContext, resId)

        fun getRiseFallColor(isRise: Boolean): Int = getColor(if (isRise) R.color.green else R.color.red)

        fun getMainColor(): Int = getColor(R.color.main_color)

        fun riseFallColor(isRise: Boolean): Int = getRiseFallColor(isRise)

        /**
         * Called without an argument, it returns the rise colour.
         */
        fun getUpDownColor(isUp: Boolean = true): Int = getRiseFallColor(isUp)

        /** The rise colour unless isFall. */
        fun getDefaultColor(isFall: Boolean = false): Int = getRiseFallColor(!isFall)

        fun getTabIndicatorRes(): Int = R.drawable.tab_indicator

        private fun color(id: Int) = ContextCompat.getColor(AppHolder.getContext(), id)

        /**
         * getChangeColor, getSideColor and getColor(Boolean) all resolve main_green and main_red,
         * not the green and red of getRiseFallColor.
         */
        fun getChangeColor(rise: Boolean): Int = color(if (rise) R.color.main_green else R.color.main_red)

        fun getSideColor(buy: Boolean): Int = color(if (buy) R.color.main_green else R.color.main_red)

        /**
         * Overloads getColor(Int): a Boolean picks the change colour, while an Int is a resource
         * id.
         */
        fun getColor(rise: Boolean): Int = getChangeColor(rise)

        fun getLabelColor(active: Boolean): Int = color(if (active) R.color.text_color else R.color.normal_text_color)

        fun getSecondaryLabelColor(): Int = color(R.color.hint_color)
    }
}
