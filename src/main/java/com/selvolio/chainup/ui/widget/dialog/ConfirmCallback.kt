package com.selvolio.chainup.ui.widget.dialog

/** PROVISIONAL (the lend area owns the dialog callbacks). */
interface ConfirmCallback {
    fun onConfirm()
}
