package com.selvolio.chainup.util

import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.app.ChainUpApp

/** The app's colours: rises green, falls red, the main colour, and the tab indicator. */
class ColorUtil {
    companion object ColorHelper {
        fun getColor(resId: Int): Int = ContextCompat.getColor(ChainUpApp.appContext, resId)

        fun getRiseFallColor(isRise: Boolean): Int = getColor(if (isRise) R.color.green else R.color.red)

        fun getMainColor(): Int = getColor(R.color.main_color)

        fun riseFallColor(isRise: Boolean): Int = getRiseFallColor(isRise)

        fun getUpDownColor(isUp: Boolean = true): Int = getRiseFallColor(isUp)

        /** The rise colour unless isFall. */
        fun getDefaultColor(isFall: Boolean = false): Int = getRiseFallColor(!isFall)

        fun getTabIndicatorRes(): Int = R.drawable.tab_indicator
    }
}
