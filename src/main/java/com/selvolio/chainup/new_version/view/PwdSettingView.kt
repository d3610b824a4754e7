/*
 * A vertical layout: a row with the input and a toggle icon, then a 1-pixel line under them. Every
 * edit passes through the listener's formatText, and the text is replaced only when the result
 * differs from what was typed. A tap on the icon only calls onVisibilityToggle, so the listener
 * decides what changes on screen.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.chainup.exchange.bikicoin.R

/**
 * An input with a toggle icon at its end and a line under it (id v_line). Typed text goes through
 * the listener's formatText; the icon tells the listener to toggle what it shows.
 */
class PwdSettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface PwdSettingListener {
        fun formatText(text: String): String
        fun onIndexChanged(index: Int)
        fun onVisibilityToggle()
    }

    private val editText = EditText(context)
    private var listener: PwdSettingListener? = null

    init {
        orientation = VERTICAL
        val row = LinearLayout(context)
        row.addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(ImageView(context).apply {
            setImageResource(R.drawable.quotes_upanddown_default_daytime)
            setOnClickListener { listener?.onVisibilityToggle() }
        })
        addView(row)
        // Height 1 is one raw pixel, and the line spans the full width.
        addView(View(context).apply { id = R.id.v_line }, LayoutParams(LayoutParams.MATCH_PARENT, 1))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // With no listener set, the typed text counts as already formatted and is left
                // alone.
                val formatted = listener?.formatText(text) ?: text
                // setText fires afterTextChanged again, and that second pass feeds formatText its
                // own output. The loop stops once formatting returns the same string. For example,
                // a formatter that drops spaces turns "a b" into "ab", then "ab" maps to itself
                // and no further setText runs.
                if (formatted != text) editText.setText(formatted)
            }
        })
    }

    fun setEditText(text: String) {
        editText.setText(text)
    }

    /**
     * Null only if the EditText has no Editable, otherwise the current text.
     */
    fun getText(): String? = editText.text?.toString()

    fun setOnTextListener(listener: PwdSettingListener) {
        this.listener = listener
    }
}
