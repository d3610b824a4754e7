package com.selvolio.chainup.ui.widget.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.chainup.exchange.bikicoin.R

/** PROVISIONAL (the lend area owns DialogHelper). */
object DialogHelper {
    /** A message with one button; title defaults to the tip title, button to "confirm". */
    fun showMessageDialog(activity: Activity, message: String, title: String? = null, button: String? = null, callback: ConfirmCallback? = null) {
        AlertDialog.Builder(activity).setTitle(title ?: activity.getString(R.string.common_text_tip)).setMessage(message)
            .setPositiveButton(button ?: activity.getString(R.string.common_text_btnConfirm)) { _, _ -> callback?.onConfirm() }
            .show()
    }
}
