package com.selvolio.chainup.ui.dialog.helper

/** PROVISIONAL (the lend area owns the dialog callbacks). */
interface ConfirmCallback {
    fun onConfirm()
}
