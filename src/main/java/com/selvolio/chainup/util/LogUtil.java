/*
 * Writes debug and error lines to Android's log under the caller's tag; a null message is logged
 * as the text "null".
 */
package com.selvolio.chainup.util;

import android.util.Log;

/** The app's log: Android's Log with a tag. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
