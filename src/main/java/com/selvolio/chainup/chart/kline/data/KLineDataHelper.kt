/*
 * Works in one pass over the sorted candles, carrying the two EMAs, DEA, K, D and the average gain
 * and loss from each candle to the next. Window indicators are recomputed from the list itself.
 * The new map replaces the stored one only when the pass ends.
 */
package com.selvolio.chainup.chart.kline.data

import com.selvolio.chainup.new_version.kline.bean.KLineBean

/**
 * Computes the chart's indicators over a whole candle list (oldest first): MA5/10/20, BOLL(20, 2),
 * MACD(12, 26, 9), KDJ(9, 3, 3), RSI(14) and WR(14). Values that need more history than there is
 * are null. process() first puts the candles in time order (by id); the results of the last
 * process() are looked up by candle time.
 */
object KLineDataHelper {
    class Indicators {
        var ma5: Float? = null
        var ma10: Float? = null
        var ma20: Float? = null
        var bollUp: Float? = null
        var bollMb: Float? = null
        var bollDn: Float? = null
        var dif = 0f
        var dea = 0f
        var macd = 0f
        var k = 0f
        var d = 0f
        var j = 0f
        var rsi: Float? = null
        var wr: Float? = null
    }

    /**
     * Until the next process, get returns null for any candle not in the last list.
     */
    private var results: Map<Long, Indicators> = emptyMap()

    @JvmStatic
    fun get(bean: KLineBean): Indicators? = results[bean.id]

    @JvmStatic
    fun process(list: MutableList<KLineBean>?) {
        if (list == null) return
        // Sorts the caller's list in place, so the caller sees the new order too.
        list.sortBy { it.id }
        val out = HashMap<Long, Indicators>()
        var ema12 = 0f
        var ema26 = 0f
        var dea = 0f
        var k = 50f
        var d = 50f
        var gain = 0f
        var loss = 0f
        for (i in list.indices) {
            val bean = list[i]
            val close = bean.closePrice
            val v = Indicators()
            v.ma5 = ma(list, i, 5)
            v.ma10 = ma(list, i, 10)
            v.ma20 = ma(list, i, 20)
            v.ma20?.let { mb ->
                var sum = 0.0
                // Divides by 20, the population deviation over the same closes as MA20; twenty
                // closes of 10 give a deviation of 0, so all three bands are 10.
                for (n in i - 19..i) sum += Math.pow((list[n].closePrice - mb).toDouble(), 2.0)
                val sd = Math.sqrt(sum / 20).toFloat()
                v.bollMb = mb
                v.bollUp = mb + 2 * sd
                v.bollDn = mb - 2 * sd
            }
            if (i == 0) {
                // Both EMAs start at the first close, so dif, dea and macd are 0 for the first
                // candle.
                ema12 = close
                ema26 = close
            } else {
                // The weights 2/13 and 2/27 are 2/(n+1) for n of 12 and 26; DEA's 2/10 is the same
                // for n of 9.
                ema12 = ema12 * 11 / 13 + close * 2 / 13
                ema26 = ema26 * 25 / 27 + close * 2 / 27
            }
            v.dif = ema12 - ema26
            dea = if (i == 0) v.dif else dea * 8 / 10 + v.dif * 2 / 10
            v.dea = dea
            v.macd = (v.dif - dea) * 2
            // The window is the last nine candles, or fewer near the start; a flat window gives an
            // RSV of 0.
            val from = maxOf(0, i - 8)
            val high = (from..i).maxOf { list[it].highPrice }
            val low = (from..i).minOf { list[it].lowPrice }
            val rsv = if (high == low) 0f else (close - low) / (high - low) * 100
            // K and D start at 50 and take a third of each new value: a first close at the
            // window's high (RSV 100) gives K 66.67, D 55.56 and J 88.89.
            k = (k * 2 + rsv) / 3
            d = (d * 2 + k) / 3
            v.k = k
            v.d = d
            v.j = 3 * k - 2 * d
            // Average gain and loss start at 0 and move by a fourteenth per candle from the second
            // on. RSI appears from the fifteenth candle and is 50 when both averages are 0.
            if (i > 0) {
                val change = close - list[i - 1].closePrice
                gain = (gain * 13 + maxOf(change, 0f)) / 14
                loss = (loss * 13 + maxOf(-change, 0f)) / 14
                if (i >= 14) v.rsi = if (gain + loss == 0f) 50f else gain / (gain + loss) * 100
            }
            if (i >= 13) {
                val h = (i - 13..i).maxOf { list[it].highPrice }
                val l = (i - 13..i).minOf { list[it].lowPrice }
                // Percent below the 14-candle high: a close at the high gives 0 and at the low
                // 100.
                v.wr = if (h == l) 0f else (h - close) / (h - l) * 100
            }
            out[bean.id] = v
        }
        results = out
    }

    private fun ma(list: List<KLineBean>, i: Int, n: Int): Float? {
        // Null until n candles exist: with n of 5, index 3 gives null and index 4 gives the mean
        // of candles 0 to 4.
        if (i < n - 1) return null
        var sum = 0f
        for (m in i - n + 1..i) sum += list[m].closePrice
        return sum / n
    }
}
