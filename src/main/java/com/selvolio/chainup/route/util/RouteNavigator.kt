package com.selvolio.chainup.route.util

import android.content.Intent
import android.os.Bundle
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.new_version.activity.AllEntrustActivity
import com.selvolio.chainup.new_version.activity.HistoryEntrustActivity
import com.selvolio.chainup.new_version.activity.personalCenter.PersonalInfoActivity
import com.selvolio.chainup.util.LogUtil

/** Opens the screen whose @Route has the path; a path no screen of this code carries opens nothing and is logged. */
object RouteNavigator {
    private val routes = mapOf(
        "/main/AllEntrustActivity" to AllEntrustActivity::class.java,
        "/main/HistoryEntrustActivity" to HistoryEntrustActivity::class.java,
        "/personCenter/PersonalInfoActivity" to PersonalInfoActivity::class.java
    )

    @JvmStatic
    fun navigate(path: String, bundle: Bundle?) {
        val target = routes[path]
        if (target == null) {
            LogUtil.d("RouteNavigator", "no screen in this app for $path")
            return
        }
        val intent = Intent(ChainUpApp.appContext, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (bundle != null) intent.putExtras(bundle)
        ChainUpApp.appContext.startActivity(intent)
    }

    /** The pair's market screen. */
    @JvmStatic
    fun openSymbolDetail(symbol: String) {
        navigate("/market/MarketDetailActivity", Bundle().apply { putString("symbol", symbol) })
    }
}
