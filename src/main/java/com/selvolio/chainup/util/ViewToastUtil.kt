/*
 * showToast and showSnackBar toast on the application context; show passes the view's context to
 * ResultToastUtil; getScreenHeight reads display metrics.
 */
package com.selvolio.chainup.util

import android.content.Context
import android.view.View
import android.widget.Toast
import com.selvolio.chainup.app.ChainUpApp

/** A status message, success or failure. */
object ViewToastUtil {
    @JvmStatic
    fun showToast(view: View?, msg: String?, isSuccess: Boolean) {
        if (!msg.isNullOrEmpty()) Toast.makeText(ChainUpApp.appContext, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(view: View?, msg: String?, isSuccess: Boolean) = ResultToastUtil.showToast(view?.context, isSuccess, msg)

    @JvmStatic
    fun showSnackBar(view: View?, msg: String?, isSuccess: Boolean) = showToast(view, msg, isSuccess)

    /** The screen's height in pixels. */
    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
