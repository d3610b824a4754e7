package com.selvolio.chainup.util

/** A toast for a success or a failure. PROVISIONAL: core's ToastUtil2 replaces this file. */
object ToastUtil2 {
    @JvmStatic
    fun showToast(isSuccess: Boolean, text: String?) = ToastUtil.show(text)
}
