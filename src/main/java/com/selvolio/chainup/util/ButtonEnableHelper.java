/*
 * Attaches a text watcher to a field so that its button is enabled after the first edit.
 */
package com.selvolio.chainup.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selvolio.chainup.new_version.view.CommonlyUsedButton;

/** Enables the button once the field has been edited; the button's own checks then judge the amount. */
public final class ButtonEnableHelper {

    public void bind(CommonlyUsedButton button, EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, deletions included, so clearing the field still
                // leaves the button enabled. Nothing here ever disables the button.
                button.setEnable(true);
            }
        });
    }
}
