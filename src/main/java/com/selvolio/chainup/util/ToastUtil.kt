package com.selvolio.chainup.util

import android.content.Context
import android.widget.Toast
import com.selvolio.chainup.app.ChainUpApp

/** A short system toast. */
object ToastUtil {
    @JvmStatic
    fun show(text: String?) = show(ChainUpApp.appContext, text)

    @JvmStatic
    fun show(context: Context, text: String?) {
        if (!text.isNullOrEmpty()) Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
