/*
 * Converts dp to pixels with the system display density, rounded; e.g. 10dp at density 2.75 is
 * 27.5, which rounds to 28.
 */
package com.selvolio.chainup.util;

import android.content.res.Resources;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
