package com.selvolio.chainup.app

import android.app.Application
import android.content.Context
import com.selvolio.chainup.kline.cache.ContractManager

class ChainUpApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        ContractManager.context = this
        mContext = this
    }

    companion object {
        lateinit var appContext: Context
        lateinit var mContext: Context
    }
}
