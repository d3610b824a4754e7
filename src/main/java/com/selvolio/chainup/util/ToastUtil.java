package com.selvolio.chainup.util;

import android.widget.Toast;

import com.selvolio.chainup.app.ChainUpApp;

public final class ToastUtil {
    private ToastUtil() {
    }

    /** A short toast; nothing for an empty message. */
    public static void show(android.content.Context context, String msg) {
        if (msg != null && !msg.isEmpty()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(String msg) {
        show(ChainUpApp.Companion.getAppContext(), msg);
    }

    public static void showToast(String msg) {
        Toast.makeText(ChainUpApp.Companion.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
