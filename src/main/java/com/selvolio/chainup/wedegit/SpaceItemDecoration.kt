/*
 * Reserves a gap under every row, the last included, and optionally fills it with a colour.
 */
package com.selvolio.chainup.wedegit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/** A gap of space pixels (8dp by default) under each row, painted in colorRes when one is given. */
class SpaceItemDecoration @JvmOverloads constructor(
    context: Context?,
    private val space: Int = (8 * (context?.resources?.displayMetrics?.density ?: 1f)).toInt(),
    colorRes: Int = 0
) : RecyclerView.ItemDecoration() {
    /**
     * A missing context or a zero colour resource leaves paint null, so space is reserved but
     * nothing is drawn.
     */
    private val paint = if (context == null || colorRes == 0) null else Paint().apply { color = ContextCompat.getColor(context, colorRes) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The default 8 dp is truncated, not rounded: at density 2.625 it is 21 pixels.
        outRect.bottom = space
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val paint = paint ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // onDraw runs before the items are drawn; each rectangle covers exactly the gap under
            // a child's bounds.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + space).toFloat(), paint)
        }
    }
}
