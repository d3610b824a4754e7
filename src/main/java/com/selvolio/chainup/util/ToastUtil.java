package com.selvolio.chainup.util;

import android.widget.Toast;

import lib.app.base.AppHolder;

/** PROVISIONAL (the core area owns ToastUtil). */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void showToast(String msg) {
        Toast.makeText(AppHolder.INSTANCE.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
