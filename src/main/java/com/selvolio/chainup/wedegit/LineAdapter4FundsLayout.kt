/*
 * Shows strings in a four-column RecyclerView grid with one tapped cell highlighted. setData
 * builds the grid manager and the inner adapter; the adapter keeps the selected index, recolours
 * the rows on each change and hands the tapped text to the listener, and clearSelection goes
 * through the same adapter.
 */
package com.selvolio.chainup.wedegit

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.util.OnTextChangeListener

/** A grid of coin names; tapping one selects it and reports its text. */
class LineAdapter4FundsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private var lineAdapter: LineStringAdapter? = null
    private var listener: OnTextChangeListener? = null

    /** [fixedHeight] false lets the grid grow with its rows. */
    fun setData(data: List<String>, fixedHeight: Boolean) {
        // Each call builds a new manager and adapter, so the selection resets to none.
        setHasFixedSize(fixedHeight)
        layoutManager = GridLayoutManager(context, 4)
        lineAdapter = LineStringAdapter(data)
        adapter = lineAdapter
    }

    fun getLineStringAdapter(): LineStringAdapter? = lineAdapter

    /**
     * The listener is read at tap time, so it may be set before or after setData.
     */
    fun setLineSelectOncilckListener(listener: OnTextChangeListener) {
        this.listener = listener
    }

    fun clearSelection() {
        // Does nothing before setData, since there is no adapter yet.
        lineAdapter?.setSelectedPosition(-1)
    }

    inner class LineStringAdapter(private val data: List<String>) : Adapter<ViewHolder>() {
        private var selected = -1

        fun setSelectedPosition(position: Int) {
            selected = position
            // Rebinding every row is what clears the old highlight and paints the new one.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            object : ViewHolder(TextView(parent.context).apply {
                gravity = Gravity.CENTER
                // Padding is in raw pixels.
                setPadding(8, 16, 8, 16)
            }) {}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val view = holder.itemView as TextView
            view.text = data[position]
            view.setTextColor(ContextCompat.getColor(context,
                if (position == selected) R.color.main_color else R.color.text_color))
            view.setOnClickListener {
                // The holder's position at tap time is used rather than the bound one, which can
                // be stale after the list changes.
                setSelectedPosition(holder.adapterPosition)
                listener?.onTextChanged(data[holder.adapterPosition])
            }
        }

        override fun getItemCount() = data.size
    }
}
