/*
 * Callback that LineAdapter4FundsLayout invokes with a tapped grid cell's text.
 */
package com.selvolio.chainup.util

/** Told the text that was picked. */
interface OnTextChangeListener {
    fun onTextChanged(text: String?)
}
