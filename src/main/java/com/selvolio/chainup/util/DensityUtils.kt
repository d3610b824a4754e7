package com.selvolio.chainup.util

import android.content.res.Resources

object DensityUtils {
    /** dp to whole pixels on this screen. */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
