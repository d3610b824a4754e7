package com.selvolio.chainup.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.selvolio.chainup.app.ChainUpApp;

public final class ClickUtil {
    private ClickUtil() {
    }

    /** Puts the text on the clipboard. */
    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) ChainUpApp.Companion.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
