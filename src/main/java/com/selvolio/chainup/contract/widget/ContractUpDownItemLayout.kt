/*
 * A vertical pair of TextViews built in code: a hint-coloured title over a text-coloured value,
 * each set by its own setter.
 */
package com.selvolio.chainup.contract.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R

/** A title above its value. */
class ContractUpDownItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val title = TextView(context)
    private val content = TextView(context)

    init {
        orientation = VERTICAL
        title.setTextColor(ContextCompat.getColor(context, R.color.hint_color))
        content.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        addView(title)
        addView(content)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setContent(text: String) {
        content.text = text
    }

    /**
     * Takes a colour value, not a resource id, and changes only the value line.
     */
    fun setContentTextColor(color: Int) {
        content.setTextColor(color)
    }
}
