/*
 * A horizontal strip of two equal-width tabs built in code; taps recolour the tabs and report the
 * index to a single listener.
 */
package com.selvolio.chainup.contract.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R

/** Two tabs, current orders (0) and order history (1); a tap selects one and tells the listener. */
class ContractEntrustTabWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnTabSelectListener {
        fun onTabSelected(position: Int)
    }

    private var listener: OnTabSelectListener? = null

    init {
        for ((i, title) in listOf(R.string.contract_text_currentEntrust, R.string.contract_text_historyCommision).withIndex()) {
            addView(TextView(context).apply {
                setText(title)
                gravity = Gravity.CENTER
                // The padding is in pixels, since setPadding takes raw pixels.
                setPadding(0, 24, 0, 24)
                setOnClickListener { select(i) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // The first tab starts selected without notifying the listener, which is not set yet
        // anyway.
        mark(0)
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    private fun select(position: Int) {
        mark(position)
        // Tapping the tab that is already selected still notifies the listener.
        listener?.onTabSelected(position)
    }

    private fun mark(position: Int) {
        // Every child is cast to TextView, so only the two tabs added in init may be children.
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(context, if (i == position) R.color.main_color else R.color.normal_text_color))
        }
    }
}
