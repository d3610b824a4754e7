/*
 * Lays out a title bar in one row: a back icon, a title text that takes the spare width, a
 * right-hand text in the main colour and a right icon. Each child's click goes to one Listener
 * method. The listener is read at click time, so taps before setListener do nothing.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chainup.exchange.bikicoin.R

/** A title bar: back icon, title, an action text and an action icon at the end, each reported to the listener. */
class PersonalCenterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface Listener {
        fun onRightTitleClick()
        fun onBackClick()
        fun onTitleClick()
        fun onRightIconClick()
    }

    private var listener: Listener? = null
    /**
     * Kept as a field, unlike the other children, so that setRightTitle can change its text later.
     */
    private val rightTitle = TextView(context).apply {
        id = R.id.tv_title
        setPadding(16, 16, 16, 16)
        setTextColor(ContextCompat.getColor(context, R.color.main_color))
        setOnClickListener { listener?.onRightTitleClick() }
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(ImageView(context).apply {
            setImageResource(R.drawable.quotes_upanddown_default_daytime)
            setOnClickListener { listener?.onBackClick() }
        })
        // The weight of 1 gives this text all spare width, which pushes the right-hand text and
        // icon to the end of the row.
        addView(TextView(context).apply { setOnClickListener { listener?.onTitleClick() } }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightTitle)
        // No image is set on this icon here, so it shows only what a caller later puts in it.
        addView(ImageView(context).apply { setOnClickListener { listener?.onRightIconClick() } })
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setRightTitle(title: String) {
        rightTitle.text = title
    }
}
