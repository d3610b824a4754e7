package com.selvolio.chainup.util

import android.view.View

/** A toast over a view for a success or a failure. PROVISIONAL: core's ToastUtil3 replaces this file. */
object ToastUtil3 {
    @JvmStatic
    fun show(view: View?, text: String?, isSuccess: Boolean) = ToastUtil.show(text)
}
