/*
 * Shows a colored status banner: showStatus drops empty messages and one fixed message, picks
 * green or red, then uses a top snackbar when a view is given or falls back to ToastUtil's
 * builder. The snackbar's height follows message length through toViewDp, its text view is styled
 * once and tagged, and an optional callback runs when it is dismissed.
 */
package com.selvolio.chainup.wedegit

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.androidadvance.topsnackbar.TSnackbar
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.util.toViewDp

object SnackbarHelper {

    /**
     * 创建顶部展示的snackbar
     */
    private fun showSnackbar(view: View, color: Int, message: String, callback: (() -> Unit)?) {
        try {
            val mSnackBar = TSnackbar.make(view, message, TSnackbar.LENGTH_SHORT)
            val snackbarView = mSnackBar.view
            // Messages over 20 characters get the taller 60dp banner, plus the status bar height.
            snackbarView.layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    message.toViewDp()
            )
            snackbarView.setBackgroundColor(color)
            val textView = snackbarView.requireViewById<TextView>(R.id.snackbar_text)
            styleText(textView, message.length)
            mSnackBar.show()
            // The callback is attached after show() and runs on every dismissal, whatever the
            // event.
            callback?.let { mSnackBar.setCallback(SnackbarCallback(it)) }
        } catch (e: Exception) {
            // Any failure, such as requireViewById not finding snackbar_text, is only logged, and
            // no banner appears.
            e.printStackTrace()
        }
    }

    private fun styleText(textView: TextView, messageLen: Int) {
        // The tag marks an already styled TextView, so a reused view keeps the margin chosen from
        // the message length of its first styling.
        if ("initialized" != textView.tag) {
            textView.setTextColor(Color.WHITE)
            textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            textView.textSize = 14f
            textView.setPadding(0, 0, 0, textView.context.resources.getDimensionPixelSize(R.dimen.dp_12))
            var topMargin = R.dimen.dp_1
            // Mirrors the 20-character rule in toViewDp: the taller banner drops the top margin to
            // dp_zero.
            if (messageLen > 20) topMargin = R.dimen.dp_zero
            val dmp = (textView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                this.topMargin = textView.context.resources.getDimensionPixelSize(topMargin)
            }
            textView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            textView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            // dmp is the same params object, so the MATCH_PARENT sizes set above stay in it;
            // reassigning applies the changes.
            textView.layoutParams = dmp
            textView.tag = "initialized"
        }
    }

    class SnackbarCallback(private val callback: (() -> Unit)) : TSnackbar.Callback() {

        override fun onDismissed(snackbar: TSnackbar?, event: Int) {
            callback()
        }
    }

    fun showStatus(view: View?, message: String?, isNormal: Boolean,callback: (() -> Unit)? = null) {
        // The comparison ignores case.
        if (message.isNullOrEmpty() || "网络异常".equals(message, true)) return

        val color = if (isNormal) {
            ContextCompat.getColor(ChainUpApp.mContext, R.color.green)
        } else {
            ContextCompat.getColor(ChainUpApp.mContext, R.color.red)
        }
        if (view != null) {
            showSnackbar(view, color, message, callback)
        } else {
            // Without a view, the toast keeps the builder's default LENGTH_LONG duration.
            ToastUtil.ToastBuilder()
                    .setColor(color)
                    .setMessage(message)
                    .setCallback(callback)
                    .show()
        }
    }
}
