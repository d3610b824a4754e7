/*
 * A text view that keeps a checked flag and a draw flag, and each setter asks for a redraw. onDraw
 * paints the normal text first. It then paints a 4-pixel bar along the bottom edge in the current
 * text colour, but only when both flags are true.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text label that shows a checked state; when drawn as checked it gets a mark under the text. */
class CustomCheckBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var checked = false
    private var needDraw = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun isChecked() = checked

    fun setChecked(checked: Boolean) {
        this.checked = checked
        invalidate()
    }

    fun setIsNeedDraw(needDraw: Boolean) {
        this.needDraw = needDraw
        invalidate()
    }

    fun setCenterColor(color: Int) = setTextColor(color)

    fun setCenterSize(size: Float) {
        textSize = size
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Either flag being false leaves plain text, so setChecked(true) alone never shows the
        // mark.
        if (checked && needDraw) {
            paint.color = currentTextColor
            canvas.drawRect(0f, height - 4f, width.toFloat(), height.toFloat(), paint)
        }
    }
}
