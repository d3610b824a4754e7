/*
 * A text view with one setter that paints the given colour int as a flat background, replacing any
 * drawable set before.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text label on a coloured background. */
class LabelTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setLabelBackgroundColor(color: Int) = setBackgroundColor(color)
}
