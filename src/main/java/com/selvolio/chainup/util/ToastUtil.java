package com.selvolio.chainup.util;

import android.widget.Toast;

import com.selvolio.chainup.app.ChainUpApp;

public final class ToastUtil {
    private ToastUtil() {
    }

    public static void showToast(String msg) {
        Toast.makeText(ChainUpApp.Companion.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
