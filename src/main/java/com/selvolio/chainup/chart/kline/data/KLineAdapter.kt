package com.selvolio.chainup.chart.kline.data

import com.selvolio.chainup.new_version.kline.bean.KLineBean

/** The candles a KLineChartView draws (its own copy, oldest first). */
class KLineAdapter {
    private val data = ArrayList<KLineBean>()

    val count: Int
        get() = data.size

    fun getItem(index: Int): KLineBean = data[index]

    fun setNewData(list: List<KLineBean>) {
        data.clear()
        data.addAll(list)
    }

    fun addData(list: List<KLineBean>) {
        data.addAll(list)
    }

    fun update(index: Int, bean: KLineBean) {
        if (index in data.indices) data[index] = bean
    }
}
