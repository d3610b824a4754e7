package com.selvolio.chainup.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import lib.app.base.AppHolder;

/** PROVISIONAL (the core area owns ToastUtil2): a success or failure message; an empty one is not shown. */
public final class ToastUtil2 {
    private ToastUtil2() {
    }

    public static void showToast(boolean success, String msg) {
        showToast(null, success, msg);
    }

    public static void showToast(Context context, boolean success, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context != null ? context : AppHolder.INSTANCE.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showActivityToast(Activity activity, boolean success, String msg) {
        showToast(activity, success, msg);
    }
}
