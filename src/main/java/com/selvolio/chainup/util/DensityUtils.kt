package com.selvolio.chainup.util

import com.selvolio.chainup.app.ChainUpApp

object DensityUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * ChainUpApp.appContext.resources.displayMetrics.density + 0.5f).toInt()
}
