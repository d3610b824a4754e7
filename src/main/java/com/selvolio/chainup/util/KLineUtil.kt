/*
 * Lists the chart periods and stores the chosen one as an index into that list. It passes the
 * indicator reads on to KLineConfig.
 */
package com.selvolio.chainup.util

import android.content.Context
import com.selvolio.chainup.app.ChainUpApp

/**
 * The K-line periods offered and the one chosen. Index 0 (1min) is drawn as a line, the others as
 * candles.
 */
object KLineUtil {
    /**
     * Saved choices are indices into this list, so inserting a period shifts every stored choice.
     */
    private val scales = listOf("1min", "5min", "15min", "30min", "60min", "4h", "1day", "1week", "1month")

    private fun prefs() = ChainUpApp.appContext.getSharedPreferences("kline_config", Context.MODE_PRIVATE)

    /**
     * Returns a copy, so callers may change it without touching scales.
     */
    @JvmStatic
    fun getKLineScales(): ArrayList<String> = ArrayList(scales)

    /**
     * The default is 1 (5min). An out-of-range stored index is clamped, so 12 becomes 8 (1month)
     * and -1 becomes 0.
     */
    @JvmStatic
    fun getKLineScaleIndex(): Int = prefs().getInt("scale", 1).coerceIn(0, scales.size - 1)

    /**
     * The index is stored unchecked; the getter clamps it when read.
     */
    @JvmStatic
    fun setKLineScaleIndex(index: Int) = prefs().edit().putInt("scale", index).apply()

    /** The chosen period, keyed by its index. */
    @JvmStatic
    fun getCurTime4KLine(): Map<Int, String> = mapOf(getKLineScaleIndex() to scales[getKLineScaleIndex()])

    @JvmStatic
    fun getMainIndex(): Int = KLineConfig.getMainIndex()

    @JvmStatic
    fun getSubIndex(): Int = KLineConfig.getViceIndex()
}
