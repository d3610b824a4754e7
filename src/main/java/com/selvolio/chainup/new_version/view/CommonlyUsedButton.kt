package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R

/** The app's button: filled (main colour) or plain; a tap while enabled goes to the listener's onAction. */
class CommonlyUsedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface ButtonActionListener {
        fun onAction()
    }

    private var listener: ButtonActionListener? = null

    init {
        gravity = Gravity.CENTER
        setPadding(24, 24, 24, 24)
        setStyle(false)
        setOnClickListener { if (isEnabled) listener?.onAction() }
    }

    /** true: plain (text in the main colour); false: filled. */
    fun setStyle(plain: Boolean) {
        val main = ContextCompat.getColor(context, R.color.main_color)
        setBackgroundColor(if (plain) ContextCompat.getColor(context, R.color.bg_color) else main)
        setTextColor(if (plain) main else ContextCompat.getColor(context, R.color.bg_color))
    }

    fun setEnable(enable: Boolean) {
        isEnabled = enable
        alpha = if (enable) 1f else 0.4f
    }

    fun setListener(listener: ButtonActionListener) {
        this.listener = listener
    }
}
