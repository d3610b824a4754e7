/*
 * A horizontal line with a weighted title that fills the spare width and a value at the end. Both
 * TextViews are public, so callers can style them directly; setTitle and setValue change only
 * their text.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** One "title: value" line of a position summary. */
class PositionITemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val titleView = TextView(context)
    val valueView = TextView(context)

    init {
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setValue(value: String) {
        valueView.text = value
    }
}
