/*
 * Builds an account-page row in code, left to right. A weighted status text takes the spare width,
 * followed by a fixed-size picture and then an arrow. Callers set the text and toggle the arrow,
 * and they hand the picture's source to Glide, which loads it into the image.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chainup.exchange.bikicoin.R

/** One row of the account page: a status text, an optional picture (a file path or URL) and an arrow. */
class AccountItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val statusText = TextView(context).apply { id = R.id.tv_status }
    private val rightIcon = ImageView(context).apply { id = R.id.image_copy }
    private val arrow = ImageView(context).apply { setImageResource(R.drawable.quotes_upanddown_default_daytime) }

    init {
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        addView(statusText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // 96 is in raw pixels, because LayoutParams takes pixel sizes and no density is applied
        // here.
        addView(rightIcon, LayoutParams(96, 96))
        addView(arrow)
    }

    fun setStatusText(text: String?) {
        statusText.text = text
    }

    fun setShowArrow(show: Boolean) {
        arrow.visibility = if (show) VISIBLE else GONE
    }

    fun setIvRightIcon(pathOrUrl: String) {
        // The tag keeps the last source given, so the view can be asked which picture it was told
        // to show.
        rightIcon.tag = pathOrUrl
        Glide.with(this).load(pathOrUrl).into(rightIcon)
    }
}
