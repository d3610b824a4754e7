package com.selvolio.chainup.router.navigation

import android.os.Bundle
import com.selvolio.chainup.util.LogUtil

/**
 * Opens the screen whose @Route has the path. PROVISIONAL: lend's RouteNavigator replaces this file;
 * this one knows no routes and says so in the log.
 */
object RouteNavigator {
    @JvmStatic
    fun navigate(path: String, bundle: Bundle?) {
        LogUtil.e("RouteNavigator", "no screen has the route $path")
    }
}
