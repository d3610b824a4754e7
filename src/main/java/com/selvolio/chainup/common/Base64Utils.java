/*
 * Static-only wrapper over android.util.Base64; the private constructor blocks instances.
 */
package com.selvolio.chainup.common;

import android.util.Base64;

public final class Base64Utils {
    private Base64Utils() {
    }

    /** Standard Base64 on one line (no line breaks, as it goes into a header). */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
