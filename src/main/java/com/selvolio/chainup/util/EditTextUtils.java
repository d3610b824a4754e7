package com.selvolio.chainup.util;

import android.widget.EditText;

public final class EditTextUtils {
    private EditTextUtils() {
    }

    /** True when the field holds nothing but blanks. */
    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }
}
