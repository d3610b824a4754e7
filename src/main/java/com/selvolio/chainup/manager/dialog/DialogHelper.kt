/*
 * Builds and shows a two-button AlertDialog; only the confirm button reaches the caller, through
 * ConfirmCallback.
 */
package com.selvolio.chainup.manager.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A confirm dialog: title, message, confirm and cancel. */
object DialogHelper {
    interface ConfirmCallback {
        fun sendConfirm()
    }

    /**
     * Content comes before title in the parameters. cancelableOutside only governs touches outside
     * the dialog, and cancel just dismisses it without a callback.
     */
    fun showConfirmDialog(context: Context, content: String, cancelableOutside: Boolean, callback: ConfirmCallback, title: String, confirm: String, cancel: String) {
        val dialog = AlertDialog.Builder(context).setTitle(title).setMessage(content)
            .setPositiveButton(confirm) { _, _ -> callback.sendConfirm() }
            .setNegativeButton(cancel, null)
            .create()
        dialog.setCanceledOnTouchOutside(cancelableOutside)
        dialog.show()
    }
}
