package com.selvolio.chainup.util

import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.app.ChainUpApp

/** Colours from resources; rise (or zero) is green and fall red. PROVISIONAL: core's ColorUtil replaces this file. */
object ColorUtil {
    @JvmStatic
    fun getColor(resId: Int): Int = ContextCompat.getColor(ChainUpApp.appContext, resId)

    @JvmStatic
    fun getColor(isRise: Boolean): Int = getColor(if (isRise) R.color.main_green else R.color.main_red)
}
