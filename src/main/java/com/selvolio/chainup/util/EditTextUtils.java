package com.selvolio.chainup.util;

import android.widget.EditText;

import java.util.List;

public final class EditTextUtils {
    private EditTextUtils() {
    }

    /** 0 for a null list. */
    public static int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /** True when the field holds nothing but blanks. */
    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }
}
