package com.selvolio.chainup.app

import android.app.Application
import android.content.Context

class ChainUpApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        mContext = this
    }

    companion object {
        lateinit var appContext: Context
        lateinit var mContext: Context
    }
}
