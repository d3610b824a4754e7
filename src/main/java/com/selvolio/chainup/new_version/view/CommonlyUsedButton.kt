package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's action button: a tap reaches the listener only while enabled and not loading.
 * PROVISIONAL: newc's CommonlyUsedButton replaces this file.
 */
class CommonlyUsedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    interface ButtonActionListener {
        fun onAction()
    }

    private var listener: ButtonActionListener? = null
    var isLoading = false
        private set

    init {
        setOnClickListener { if (isEnabled && !isLoading) listener?.onAction() }
    }

    fun setListener(listener: ButtonActionListener?) {
        this.listener = listener
    }

    fun setEnable(enable: Boolean) {
        isEnabled = enable
        alpha = if (enable) 1f else 0.5f
    }

    fun showLoading() {
        isLoading = true
    }

    fun hideLoading() {
        isLoading = false
    }
}
