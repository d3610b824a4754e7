package com.selvolio.chainup.kline.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.selvolio.chainup.chart.kline.data.KLineAdapter
import com.selvolio.chainup.util.ColorUtil

/** Draws its adapter's candles between the top and bottom paddings: the close prices as a line, or bars from low to high. */
class KLineChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var adapter: KLineAdapter? = null
    private var drawLine = false
    private var topPad = 0
    private var bottomPad = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun setAdapter(adapter: KLineAdapter) {
        this.adapter = adapter
        adapter.registerObserver { postInvalidate() }
    }

    fun initChartStyle() {
        paint.color = ColorUtil.getMainColor()
        paint.strokeWidth = resources.displayMetrics.density
    }

    fun resetChart() = invalidate()

    fun setTopPadding(padding: Int) {
        topPad = padding
    }

    fun setBottomPadding(padding: Int) {
        bottomPad = padding
    }

    fun setMainDrawLine(line: Boolean) {
        drawLine = line
    }

    fun setLineWidth(width: Float) {
        paint.strokeWidth = width * resources.displayMetrics.density
    }

    fun refreshDraw() = invalidate()

    fun notifyChanged() = invalidate()

    fun refreshEnd() = invalidate()

    fun refreshComplete() = invalidate()

    override fun onDraw(canvas: Canvas) {
        val a = adapter ?: return
        if (a.count == 0) return
        val items = (0 until a.count).map { a.getItem(it) }
        val high = items.maxOf { if (drawLine) it.closePrice else it.highPrice }
        val low = items.minOf { if (drawLine) it.closePrice else it.lowPrice }
        val h = (height - topPad - bottomPad).toFloat()
        val step = width.toFloat() / items.size
        fun y(v: Float) = topPad + if (high == low) h / 2 else (high - v) / (high - low) * h
        if (drawLine) {
            val path = Path()
            items.forEachIndexed { i, c -> if (i == 0) path.moveTo(0f, y(c.closePrice)) else path.lineTo(i * step, y(c.closePrice)) }
            canvas.drawPath(path, paint)
        } else {
            items.forEachIndexed { i, c -> canvas.drawLine(i * step + step / 2, y(c.highPrice), i * step + step / 2, y(c.lowPrice), paint) }
        }
    }
}
