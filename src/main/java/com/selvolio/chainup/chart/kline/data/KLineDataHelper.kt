package com.selvolio.chainup.chart.kline.data

import com.selvolio.chainup.new_version.kline.bean.KLineBean

object KLineDataHelper {
    /** Puts the candles in time order (by id), the order the chart draws them in. */
    @JvmStatic
    fun process(candles: MutableList<KLineBean>?) {
        candles?.sortBy { it.id }
    }
}
