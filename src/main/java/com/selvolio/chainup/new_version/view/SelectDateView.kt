/*
 * Shows two date texts joined by " ~ ". A tap parses the tapped text and opens a DatePickerDialog
 * on that date; the picked date is written back, and both texts are reported. setDateRange must
 * run first with yyyy-MM-dd values, because pick reads its starting date from the shown text.
 */
package com.selvolio.chainup.new_version.view

import android.app.DatePickerDialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale

/**
 * A start date and an end date (yyyy-MM-dd); tapping one opens a date picker, and a picked date is
 * reported with the other one.
 */
class SelectDateView(context: Context) : LinearLayout(context) {

    interface DateSelectListener {
        fun onDateSelected(start: String, end: String)
    }

    private val startView = TextView(context)
    private val endView = TextView(context)
    private var listener: DateSelectListener? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(startView)
        addView(TextView(context).apply { text = " ~ " })
        addView(endView)
        startView.setOnClickListener { pick(startView) }
        endView.setOnClickListener { pick(endView) }
    }

    fun setDateRange(start: String, end: String) {
        startView.text = start
        endView.text = end
    }

    fun setDateListener(listener: DateSelectListener) {
        this.listener = listener
    }

    private fun pick(view: TextView) {
        // The text must be three dash-separated integers; any other text makes toInt or the index
        // reads throw on tap.
        val parts = view.text.split("-").map { it.toInt() }
        DatePickerDialog(context, { _, year, month, day ->
            view.text = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            listener?.onDateSelected(startView.text.toString(), endView.text.toString())
        }, parts[0], parts[1] - 1, parts[2]).show()
    }
}
