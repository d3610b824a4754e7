/*
 * Stores the main and sub chart indicator types as ints in the kline_config preferences, the same
 * file KLineUtil uses for the period index.
 */
package com.selvolio.chainup.util

import android.content.Context
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.kchart.base.draw.IndicatorType
import com.selvolio.chainup.kchart.base.draw.child.ChildIndicator

/** The K-line indicators the user chose (IndicatorType/ChildIndicator types), kept across screens. */
object KLineConfig {
    /**
     * The keys "main" and "vice" share this file with KLineUtil's "scale", so the key names must
     * stay distinct.
     */
    private fun prefs() = ChainUpApp.appContext.getSharedPreferences("kline_config", Context.MODE_PRIVATE)

    @JvmStatic
    fun getMainIndex(): Int = prefs().getInt("main", IndicatorType.MA.type)

    /**
     * apply writes to disk in the background, but the in-memory value updates at once, so a get
     * right after it sees the new type.
     */
    @JvmStatic
    fun setMainIndex(type: Int) = prefs().edit().putInt("main", type).apply()

    @JvmStatic
    fun getViceIndex(): Int = prefs().getInt("vice", ChildIndicator.MACD.type)

    @JvmStatic
    fun setViceIndex(type: Int) = prefs().edit().putInt("vice", type).apply()
}
