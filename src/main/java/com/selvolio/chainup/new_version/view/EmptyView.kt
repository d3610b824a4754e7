/*
 * A centred text with 48 pixels of padding above and below. It starts with the no-orders message,
 * which a caller can still replace afterwards with setText.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.chainup.exchange.bikicoin.R

/** What a list shows when it has no rows. */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setPadding(0, 48, 0, 48)
        setText(R.string.trade_without_order)
    }
}
