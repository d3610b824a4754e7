package com.selvolio.chainup.util;

import android.view.View;

/** PROVISIONAL (the core area owns ToastUtil3): a message over a screen. */
public final class ToastUtil3 {
    private ToastUtil3() {
    }

    public static void show(View view, String msg, boolean success) {
        ToastUtil2.showToast(view == null ? null : view.getContext(), success, msg);
    }
}
