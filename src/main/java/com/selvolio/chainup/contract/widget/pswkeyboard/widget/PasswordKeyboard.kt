/*
 * Builds a pop-up with a title and a numeric, masked EditText, and hands the typed text to the
 * listener once it reaches six characters.
 */
package com.selvolio.chainup.contract.widget.pswkeyboard.widget

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.contract.widget.listener.PasswordInputListener

/** A pop-up asking for the 6-digit fund password; the listener gets it once all 6 digits are typed. */
class PasswordKeyboard(context: Context?) : PopupWindow(context) {
    /**
     * Null until setPasswordListener is called, so digits typed before then reach no one.
     */
    private var listener: PasswordInputListener? = null

    init {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(32, 32, 32, 32)
        root.addView(TextView(context).apply { setText(R.string.sl_ui1_fund_password) })
        val input = EditText(context)
        input.id = R.id.et_password
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Fires each time the text becomes exactly six characters long. Typing a seventh
                // digit gives no call, and deleting back to six calls the listener again with
                // those six.
                if (s.length == 6) listener?.onPasswordEntered(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        root.addView(input)
        contentView = root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A PopupWindow must be focusable for its EditText to get the soft keyboard and key input.
        isFocusable = true
    }

    fun setPasswordListener(listener: PasswordInputListener?) {
        this.listener = listener
    }
}
