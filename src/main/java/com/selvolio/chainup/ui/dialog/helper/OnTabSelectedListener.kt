package com.selvolio.chainup.ui.dialog.helper

/** PROVISIONAL (the lend area owns the dialog callbacks). */
interface OnTabSelectedListener {
    fun onSelected(position: Int)
}
