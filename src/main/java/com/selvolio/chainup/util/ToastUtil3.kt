package com.selvolio.chainup.util

import android.view.View
import com.selvolio.chainup.wedegit.SnackbarHelper

object ToastUtil3 {
    /** A green (success) or red bar at the top of the view's screen. */
    @JvmStatic
    fun show(view: View?, message: String?, isSuccess: Boolean) {
        SnackbarHelper.showStatus(view, message, isSuccess, null)
    }
}
