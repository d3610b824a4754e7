/*
 * Two helpers that set up an EditText's decimal input and a TextView's text from a named string.
 */
package com.selvolio.chainup.extension.view

import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.common.LanguageUtil
import com.selvolio.chainup.contract.widget.DecimalInputWatcher

/** The field takes at most precision decimals. */
fun setDecimalPrecision(editText: EditText, precision: Int) {
    // Each call adds another watcher rather than replacing an existing one.
    editText.addTextChangedListener(DecimalInputWatcher(editText, precision, 12))
}

/** The text of the string resource named key. */
fun setLanguageText(textView: TextView, key: String) {
    // The text is looked up through the view's own context.
    textView.text = LanguageUtil.getLocalString(textView.context, key)
}
