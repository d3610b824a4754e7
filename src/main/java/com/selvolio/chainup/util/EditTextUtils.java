/*
 * Small EditText and list checks used by the form screens.
 */
package com.selvolio.chainup.util;

import android.widget.EditText;

import java.util.List;

public final class EditTextUtils {
    private EditTextUtils() {
    }

    /** A field may be filled in by the app while the user is not typing in it. */
    public static boolean canAutoFill(EditText editText) {
        // Focus stands in for typing: a focused field counts as in use even while the keyboard is
        // hidden.
        return !editText.hasFocus();
    }

    /** 0 for a null list. */
    public static int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /** True when the field holds nothing but blanks. */
    public static boolean isEmpty(EditText editText) {
        // Spaces and other blanks are trimmed, so a field of only whitespace counts as empty.
        return editText.getText().toString().trim().isEmpty();
    }
}
