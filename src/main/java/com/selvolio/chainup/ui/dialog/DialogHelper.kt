package com.selvolio.chainup.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.text.Html

/** Confirm and tip dialogs. PROVISIONAL (the members the swap positions use): lend's DialogHelper replaces this file. */
object DialogHelper {
    interface ConfirmCallback {
        fun onConfirm()
    }

    /** A confirm dialog with an HTML message; the confirm button calls back. */
    @JvmStatic
    fun showConfirm(context: Context, message: String, callback: ConfirmCallback?, confirmText: String, cancelText: String): AlertDialog =
        showDialog(context, message, false, callback, null, confirmText, cancelText)

    /** single: only the confirm button. */
    @JvmStatic
    @JvmOverloads
    fun showDialog(context: Context, message: String, single: Boolean, callback: ConfirmCallback?, title: String? = null,
                   confirmText: String? = null, cancelText: String? = null): AlertDialog {
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(Html.fromHtml(message))
            .setPositiveButton(confirmText ?: context.getString(android.R.string.ok)) { _, _ -> callback?.onConfirm() }
        if (!single) builder.setNegativeButton(cancelText ?: context.getString(android.R.string.cancel), null)
        return builder.show()
    }
}
