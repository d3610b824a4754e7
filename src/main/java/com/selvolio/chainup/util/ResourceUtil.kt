/*
 * Looks up string resources through the application context for callers without a Context.
 */
package com.selvolio.chainup.util

import com.selvolio.chainup.app.ChainUpApp

object ResourceUtil {
    @JvmStatic
    fun getString(resId: Int): String = ChainUpApp.appContext.getString(resId)
}
