package com.selvolio.chainup.util;

import android.widget.EditText;

/** PROVISIONAL (shared helper; the first area to need its other members owns it). */
public final class EditTextUtils {
    private EditTextUtils() {
    }

    /** A field may be filled in by the app while the user is not typing in it. */
    public static boolean canAutoFill(EditText editText) {
        return !editText.hasFocus();
    }
}
