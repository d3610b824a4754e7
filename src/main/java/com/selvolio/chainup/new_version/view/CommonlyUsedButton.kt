package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R

/** The app's main action button: while enabled, a tap goes to the listener's onAction. */
class CommonlyUsedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var listener: ButtonActionListener? = null

    interface ButtonActionListener {
        fun onAction()
    }

    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.bg_color))
        setOnClickListener { if (isEnabled) listener?.onAction() }
        setEnable(false)
    }

    fun setEnable(enable: Boolean) {
        isEnabled = enable
        setBackgroundColor(ContextCompat.getColor(context, if (enable) R.color.main_color else R.color.hint_color))
    }

    fun setListener(listener: ButtonActionListener) {
        this.listener = listener
    }
}
