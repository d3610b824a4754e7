/*
 * Shows short toasts for result messages; null or empty messages are dropped before any toast is
 * built.
 */
package com.selvolio.chainup.util

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.selvolio.chainup.app.ChainUpApp

object ResultToastUtil {
    /** A short toast; nothing for an empty message. [isSuccess] tells a result from a failure. */
    @JvmStatic
    fun showToast(isSuccess: Boolean, message: String?) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(ChainUpApp.appContext, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context?, isSuccess: Boolean, message: String?) {
        if (message.isNullOrEmpty()) return
        // A null context falls back to the application context, so callers may pass a view's or
        // activity's context when they have one.
        Toast.makeText(context ?: ChainUpApp.appContext, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showActivityToast(activity: Activity?, isSuccess: Boolean, message: String?) = showToast(activity, isSuccess, message)
}
