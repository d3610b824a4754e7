package com.selvolio.chainup.manager

import android.content.Context
import android.util.Log
import com.selvolio.chainup.data.service.UserDataService

/** PROVISIONAL (owned by core): whether a session is saved; this code has no sign-in screen to open. */
object LoginManager {
    @JvmStatic
    fun checkLogin(context: Context?, toLogin: Boolean): Boolean {
        val login = UserDataService.getInstance().isLogin()
        if (!login && toLogin) Log.i("LoginManager", "not signed in; this code has no sign-in screen")
        return login
    }
}
