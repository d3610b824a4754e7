/*
 * Keeps an EditText to a decimal number with at most maxIntegerDigits integer digits and
 * decimalDigits fraction digits. beforeTextChanged saves the text in lastText. afterTextChanged
 * then either rewrites the text, restores that saved copy when a limit is exceeded, or otherwise
 * passes the field to the listener.
 */
package com.selvolio.chainup.contract.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.selvolio.chainup.swap.filter.Predicate

/**
 * 自定义EditText的输入监听，检测只能输入小数
 * 同时设置小数精度
 */
class DecimalInputWatcher(private val editText: EditText, private var decimalDigits: Int, private var maxIntegerDigits: Int) : TextWatcher {
    /**
     * Rollback target for rejected input, saved before each change.
     */
    private var lastText: String = ""
    private var listener: Predicate? = null

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        var text = editText.text.toString()
        when {
            // A leading dot becomes "0." with the cursor after it, or is cleared when no fraction
            // digits are allowed.
            text.startsWith(".") -> {
               if (decimalDigits == 0) {
                   editText.setText("")
                   return
               }
                editText.setText("0.")
                editText.setSelection(2)
                return
            }
            text.contains(".") -> {
                // With no fraction allowed, dots are dropped rather than rejected and the rest is
                // truncated, e.g. "12.3" with maxIntegerDigits 2 becomes "12".
                if (decimalDigits == 0){
                    text = text.replace(".","")
                   if (text.length > maxIntegerDigits){
                       text = text.substring(0, maxIntegerDigits)
                   }
                    editText.setText(text)
                    editText.setSelection(text.length)
                    return

                }
                var texts = text.split(".")
                if (texts[0].length > maxIntegerDigits) {
                    editText.setText(lastText)
                    editText.setSelection(editText.length())
                    return
                }
                // Fraction length is checked only when there is exactly one dot; with
                // decimalDigits 2, typing "1.234" restores "1.23".
                if (texts.size == 2 ) {
                    if (texts[1].length > decimalDigits) {
                        editText.setText(lastText)
                        editText.setSelection(editText.length())
                        return
                    }

                }

            }
            text.length > maxIntegerDigits -> {
                editText.setText(lastText)
                editText.setSelection(editText.length())
                return
            }

        }
        // Reached only when no branch rewrote or rolled back the text; the result of matches is
        // ignored.
        listener?.matches(editText)

    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        lastText = editText.text.toString()
    }

    /**
     * 最多几位小数
     */
    fun setDecimalDigits(decimalDigits: Int) {
        this.decimalDigits = decimalDigits
    }

    /**
     * 整数部分最大可输入的位数
     */
    fun setMaxIntegerDigits(maxIntegerDigits: Int) {
        this.maxIntegerDigits = maxIntegerDigits
    }

    fun setListener(listener: Predicate?) {
        this.listener = listener
    }


}
