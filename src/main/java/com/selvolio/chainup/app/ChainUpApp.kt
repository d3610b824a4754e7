/*
 * Application subclass that publishes itself as the app-wide context in three static slots and
 * sets up ARouter at start.
 */
package com.selvolio.chainup.app

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.selvolio.chainup.kline.cache.ContractManager

class ChainUpApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        ContractManager.context = this
        mContext = this
        // The $$ARouter$$Autowired classes ask ARouter for its services, so it must be set up.
        ARouter.init(this)
    }

    companion object {
        /**
         * lateinit: reading either field before onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        lateinit var mContext: Context
    }
}
