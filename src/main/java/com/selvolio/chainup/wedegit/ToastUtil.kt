/*
 * Shows a full-width toast at the top of the screen with a custom colored layout, built through
 * ToastBuilder and shown by showToast. An optional callback runs from a CountDownTimer started
 * alongside the toast, not from the toast's own dismissal. Both the last toast and the single
 * pending timer live in the object's shared fields, so a new toast with a callback replaces the
 * earlier timer.
 */
package com.selvolio.chainup.wedegit

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.BarUtils
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.util.intDpToPx

@SuppressLint("StaticFieldLeak")
object ToastUtil {
    private var toast: Toast? = null
    /**
     * Holds at most one pending callback timer at a time.
     */
    private var timer: CountDownTimer? = null

    private fun showToast(color: Int, message: String, duration: Int, callback: (() -> Unit)?) {
        val view = View.inflate(ChainUpApp.mContext, R.layout.base_toast_top_style, null)
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        view.setBackgroundColor(color)
        val tv = view.findViewById<View>(ViewIds.tv_toast_content) as TextView
        tv.text = message
        val mRlToastBg = view.findViewById<View>(ViewIds.rl_toast_bg) as RelativeLayout
        val lp = mRlToastBg.layoutParams as LinearLayout.LayoutParams
        // Same height as a short-message snackbar: 44dp plus the status bar height.
        lp.height = 44.intDpToPx() + BarUtils.getStatusBarHeight()
        view.layoutParams = lp

        // LENGTH_LONG fires the callback 400ms after show; any other duration uses a 0ms
        // countdown, so it fires almost at once.
        val milS = if (duration == Toast.LENGTH_LONG) 400 else 0
        if (callback != null) {
            // Cancelling the earlier timer means its callback never runs when a newer toast with a
            // callback arrives first.
            timer?.cancel()
            timer = ToastTimer(callback, milS.toLong(), milS.toLong(), milS.toLong())
            timer?.start()
        }
        toast = Toast(ChainUpApp.mContext).apply {
            setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, 0)
            this.duration = duration
            this.view = view
            show()
        }
    }

    private class ToastTimer(private val callback: (() -> Unit),
                             millisInFuture: Long,
                             countDownInterval: Long,
                             mWindowHeight: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            callback()
            // Clears the shared slot once the callback has run.
            ToastUtil.timer = null
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    /**
     * Defaults are red, an empty message and LENGTH_LONG; each setter returns the builder for
     * chaining.
     */
    class ToastBuilder {
        private var color: Int
        private var message: String
        private var duration: Int
        private var callback: (() -> Unit)? = null

        init {
            color = ContextCompat.getColor(ChainUpApp.mContext, R.color.red)
            message = ""
            duration = Toast.LENGTH_LONG
        }

        fun setColor(color: Int): ToastBuilder {
            this.color = color
            return this
        }

        fun setMessage(message: String): ToastBuilder {
            this.message = message
            return this
        }

        fun setCallback(callback: (() -> Unit)?): ToastBuilder {
            this.callback = callback
            return this
        }

        fun show() {
            // A null callback starts no timer.
            ToastUtil.showToast(color, message, duration, callback)
        }
    }
}
