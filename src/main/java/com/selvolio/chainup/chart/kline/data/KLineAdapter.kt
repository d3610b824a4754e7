/*
 * Owns the candle list and a list of callbacks. setData, changeItem and addItem call every
 * callback after changing the list. setNewData, addData and update change it without calling them,
 * so the caller must trigger the redraw.
 */
package com.selvolio.chainup.chart.kline.data

import com.selvolio.chainup.new_version.kline.bean.KLineBean

/** The candles a KLineChartView draws, oldest first; it tells the chart when they change. */
class KLineAdapter {
    private val candles = ArrayList<KLineBean>()
    private val observers = ArrayList<() -> Unit>()

    val count: Int get() = candles.size

    fun getItem(position: Int): KLineBean = candles[position]

    fun registerObserver(observer: () -> Unit) {
        observers.add(observer)
    }

    private fun changed() = observers.forEach { it() }

    /**
     * A null list leaves the chart empty.
     */
    fun setData(data: List<KLineBean>?) {
        candles.clear()
        if (data != null) candles.addAll(data)
        changed()
    }

    fun changeItem(position: Int, candle: KLineBean) {
        // An index outside the list changes nothing, but the observers are still called.
        if (position in candles.indices) candles[position] = candle
        changed()
    }

    fun addItem(candle: KLineBean) {
        candles.add(candle)
        changed()
    }

    fun setNewData(list: List<KLineBean>) {
        candles.clear()
        candles.addAll(list)
    }

    fun addData(list: List<KLineBean>) {
        candles.addAll(list)
    }

    fun update(index: Int, bean: KLineBean) {
        if (index in candles.indices) candles[index] = bean
    }
}
