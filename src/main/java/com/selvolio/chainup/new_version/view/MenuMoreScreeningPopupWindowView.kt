/*
 * Fills a vertical list with one padded text row per title. A tapped row's index is reported
 * through NewMarketChooseListener. selectPosition recolours the rows so that only the chosen one
 * uses the main colour. setTitles must run before selectPosition, because selectPosition walks the
 * rows that setTitles created.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R

/** A panel listing the market tabs by title; tapping one reports its position. */
class MenuMoreScreeningPopupWindowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    interface NewMarketChooseListener {
        fun onChoose(position: Int)
    }

    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var listener: NewMarketChooseListener? = null

    init {
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTitles(titles: ArrayList<String>) {
        // Old rows are removed first, so calling it again replaces the list instead of appending
        // to it.
        list.removeAllViews()
        for ((i, title) in titles.withIndex()) {
            list.addView(TextView(context).apply {
                text = title
                setPadding(32, 24, 32, 24)
                // i is captured per row and the listener is read at tap time, so a listener set
                // after the titles still receives every tap.
                setOnClickListener { listener?.onChoose(i) }
            })
        }
    }

    fun selectPosition(position: Int) {
        // A position outside 0 to childCount - 1 matches no row, so every row gets the plain text
        // colour.
        for (i in 0 until list.childCount) {
            (list.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(context, if (i == position) R.color.main_color else R.color.text_color))
        }
    }

    fun setNewMarketChooseListener(listener: NewMarketChooseListener) {
        this.listener = listener
    }
}
