package com.selvolio.chainup.util

import android.content.Context
import android.view.View
import android.widget.Toast
import com.selvolio.chainup.app.ChainUpApp

object ToastUtil3 {
    /** A short toast over the given window's view (the app's context when there is none). */
    fun showToast(view: View?, message: String, isSuccess: Boolean) {
        Toast.makeText(view?.context ?: ChainUpApp.appContext, message, Toast.LENGTH_SHORT).show()
    }

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
