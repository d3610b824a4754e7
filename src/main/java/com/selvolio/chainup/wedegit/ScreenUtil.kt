/*
 * Converts dp to pixels, rounded: 10 dp at density 2.75 gives 28; a null context means density 1.
 */
package com.selvolio.chainup.wedegit

import android.content.Context

object ScreenUtil {
    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int = ((context?.resources?.displayMetrics?.density ?: 1f) * dp + 0.5f).toInt()
}
