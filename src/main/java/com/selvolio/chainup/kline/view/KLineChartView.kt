/*
 * Redraws the adapter's newest candles on every frame; nothing is cached between frames. onDraw
 * takes as many of the latest items as fit at a fixed 12-pixel step and looks up each item's
 * indicator data through KLineDataHelper. It then scales the main area and the child area on their
 * own. The setters only change a mode field and ask for a redraw, and every adapter change posts
 * one too. drawSeries joins the points of one value series with the same pixel mapping the candles
 * use.
 */
package com.selvolio.chainup.kline.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.selvolio.chainup.chart.kline.data.KLineAdapter
import com.selvolio.chainup.chart.kline.data.KLineDataHelper
import com.selvolio.chainup.kchart.base.draw.IndicatorType
import com.selvolio.chainup.util.ColorUtil

/**
 * A plain K-line chart: the newest candles that fit (or a close-price line), the main indicator
 * (MA or BOLL) over them and one child indicator (MACD, KDJ, RSI or WR, index 0..3) below.
 */
class KLineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Null until setAdapter; onDraw draws nothing without it.
     */
    private var adapter: KLineAdapter? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2f }
    /**
     * Horizontal step per candle in pixels. It also fixes how many candles fit, since only the
     * newest width / 12 items are drawn.
     */
    private val candleWidth = 12f
    private val colors = intArrayOf(Color.rgb(0xF6, 0xA6, 0x23), Color.rgb(0x3A, 0x8E, 0xE6), Color.rgb(0xB0, 0x5C, 0xE0))

    var mainDrawLine = false
        private set
    var mainDrawType = IndicatorType.MA
        private set
    /** -1 when hidden. */
    var childDraw = 0
        private set
    val minScrollX: Int = 0

    fun setAdapter(adapter: KLineAdapter) {
        this.adapter = adapter
        // Every change the adapter reports posts a redraw, which postInvalidate allows from a
        // non-UI thread.
        adapter.registerObserver { postInvalidate() }
    }

    fun initChartStyle() {
        paint.color = ColorUtil.getMainColor()
        // One density-independent pixel, e.g. 2 pixels at density 2.
        paint.strokeWidth = resources.displayMetrics.density
    }

    fun resetChart() = invalidate()

    fun setTopPadding(padding: Int) {
        setPadding(paddingLeft, padding, paddingRight, paddingBottom)
    }

    fun setBottomPadding(padding: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, padding)
    }

    fun setLineWidth(width: Float) {
        // The width is given in dp, so 1.5 at density 2 gives a 3-pixel stroke for wicks and
        // series.
        paint.strokeWidth = width * resources.displayMetrics.density
    }

    fun refreshDraw() = invalidate()

    fun notifyChanged() = invalidate()

    fun refreshEnd() = invalidate()

    fun refreshComplete() = invalidate()

    fun getAdapter(): KLineAdapter? = adapter

    fun initChart() = invalidate()

    fun refreshChart() = requestLayout()

    fun invalidateChart() = invalidate()

    fun setMainDrawLine(line: Boolean) {
        mainDrawLine = line
        invalidate()
    }

    fun changeMainDrawType(type: IndicatorType) {
        mainDrawType = type
        invalidate()
    }

    fun setChildDraw(index: Int) {
        childDraw = index
        invalidate()
    }

    fun hideChildDraw() = setChildDraw(-1)

    override fun onDraw(canvas: Canvas) {
        val a = adapter ?: return
        if (a.count == 0 || width == 0) return
        // Index of the oldest candle shown. Width 600 gives 50 slots, so with 200 items first is
        // 150 and items 150 to 199 are drawn; with fewer items than slots it is 0.
        val first = maxOf(0, a.count - (width / candleWidth).toInt())
        val beans = (first until a.count).map { a.getItem(it) }
        // Entries may be null, so every indicator value below is read with ?. and a null point is
        // skipped when drawing.
        val ind = beans.map { KLineDataHelper.get(it) }
        // The child area takes the bottom 30% only while a child index is set; a negative index
        // such as hideChildDraw's -1 gives the whole height to the main area.
        val mainBottom = if (childDraw < 0) height.toFloat() else height * 0.7f
        val main = ArrayList<List<Float?>>()
        if (mainDrawType == IndicatorType.MA) main += listOf(ind.map { it?.ma5 }, ind.map { it?.ma10 }, ind.map { it?.ma20 })
        if (mainDrawType == IndicatorType.BOLL) main += listOf(ind.map { it?.bollUp }, ind.map { it?.bollMb }, ind.map { it?.bollDn })
        // The price scale covers highs, lows and the visible overlay values together, so the
        // overlay lines stay inside the main area.
        val all = beans.flatMap { listOf(it.highPrice, it.lowPrice) } + main.flatten().filterNotNull()
        val min = all.minOrNull()!!
        val max = all.maxOrNull()!!
        // Maps a value to a y pixel, with higher values higher up. With top 0, bottom 700, lo 100
        // and hi 200, v 150 gives 350; when hi equals lo every value sits in the middle.
        fun y(v: Float, top: Float, bottom: Float, lo: Float, hi: Float) =
            if (hi == lo) (top + bottom) / 2 else bottom - (v - lo) / (hi - lo) * (bottom - top)
        if (mainDrawLine) {
            paint.color = colors[1]
            drawSeries(canvas, beans.map { it.closePrice }, 0f, mainBottom, min, max)
        } else beans.forEachIndexed { i, b ->
            paint.color = if (b.closePrice >= b.openPrice) Color.rgb(0x03, 0xC0, 0x87) else Color.rgb(0xE0, 0x4A, 0x59)
            val x = i * candleWidth + candleWidth / 2
            canvas.drawLine(x, y(b.highPrice, 0f, mainBottom, min, max), x, y(b.lowPrice, 0f, mainBottom, min, max), paint)
            // The body spans open to close. The + 1 keeps a candle whose open equals its close one
            // pixel tall instead of empty.
            canvas.drawRect(x - candleWidth / 3, y(maxOf(b.openPrice, b.closePrice), 0f, mainBottom, min, max),
                x + candleWidth / 3, y(minOf(b.openPrice, b.closePrice), 0f, mainBottom, min, max) + 1, paint)
        }
        main.forEachIndexed { n, s -> paint.color = colors[n]; drawSeries(canvas, s, 0f, mainBottom, min, max) }
        // Any index other than 0 to 3, including -1, ends the frame after the main area.
        val child = when (childDraw) {
            0 -> listOf(ind.map { it?.dif }, ind.map { it?.dea }, ind.map { it?.macd })
            1 -> listOf(ind.map { it?.k }, ind.map { it?.d }, ind.map { it?.j })
            2 -> listOf(ind.map { it?.rsi })
            3 -> listOf(ind.map { it?.wr })
            else -> return
        }
        val values = child.flatten().filterNotNull()
        // The child area has its own scale, taken from its non-null values; with none there is
        // nothing to draw.
        if (values.isEmpty()) return
        child.forEachIndexed { n, s -> paint.color = colors[n]; drawSeries(canvas, s, mainBottom + 8, height.toFloat(), values.minOrNull()!!, values.maxOrNull()!!) }
    }

    /**
     * A null value is skipped without clearing last, so the line joins the points on both sides of
     * a gap. Leading nulls only delay the first segment until two values exist.
     */
    private fun drawSeries(canvas: Canvas, values: List<Float?>, top: Float, bottom: Float, lo: Float, hi: Float) {
        var last: Pair<Float, Float>? = null
        values.forEachIndexed { i, v ->
            if (v == null) return@forEachIndexed
            val p = Pair(i * candleWidth + candleWidth / 2, if (hi == lo) (top + bottom) / 2 else bottom - (v - lo) / (hi - lo) * (bottom - top))
            last?.let { canvas.drawLine(it.first, it.second, p.first, p.second, paint) }
            last = p
        }
    }
}
