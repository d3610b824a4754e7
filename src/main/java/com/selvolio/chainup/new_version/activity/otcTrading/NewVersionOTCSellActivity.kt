/*
 * Opens the OTC sell screen for one advert by its route path, passing advertId in a Bundle.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.content.Context
import android.os.Bundle
import com.selvolio.chainup.route.navigation.RouteNavigator

/** The OTC sell screen is not in this code: start asks the router for it, which says so. */
object NewVersionOTCSellActivity {
    fun start(context: Context, advertId: Int) {
        RouteNavigator.navigate("/otc/NewVersionOTCSellActivity", Bundle().apply { putInt("advertId", advertId) })
    }
}
