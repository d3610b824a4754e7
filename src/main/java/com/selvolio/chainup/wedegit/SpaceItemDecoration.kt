package com.selvolio.chainup.wedegit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/** A gap of space dp below each row, filled with the colour. */
class SpaceItemDecoration(context: Context?, space: Int, colorRes: Int) : RecyclerView.ItemDecoration() {
    private val height = ((context?.resources?.displayMetrics?.density ?: 1f) * space).toInt()
    private val paint = Paint().apply { color = if (context == null) 0 else ContextCompat.getColor(context, colorRes) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
        }
    }
}
