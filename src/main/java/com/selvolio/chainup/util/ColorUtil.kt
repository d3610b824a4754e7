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

        fun getTabIndicatorRes(): Int = R.drawable.tab_indicator
    }
}
