/*
 * A text view that only adds one setter for its content; its styling comes from its XML
 * attributes.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A small tag label. */
class CustomTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setTextViewContent(content: String) {
        text = content
    }
}
