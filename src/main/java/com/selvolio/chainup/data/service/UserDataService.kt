package com.selvolio.chainup.data.service

import android.content.Context
import com.selvolio.chainup.app.ChainUpApp
import org.json.JSONObject

/** PROVISIONAL (owned by core): the saved session (token) and the user's info, in SharedPreferences. */
class UserDataService private constructor() {
    private val prefs get() = ChainUpApp.appContext.getSharedPreferences("user", Context.MODE_PRIVATE)

    fun getToken(): String = prefs.getString("token", "") ?: ""

    fun saveToken(token: String?) = prefs.edit().putString("token", token).apply()

    fun isLogin(): Boolean = getToken().isNotEmpty()

    fun getUserInfo(): JSONObject = JSONObject(prefs.getString("userInfo", null) ?: "{}")

    fun saveUserInfo(info: JSONObject?) = prefs.edit().putString("userInfo", info?.toString()).apply()

    fun getKycStatus(): Int = getUserInfo().optInt("authLevel")

    fun getBindStatus(): Int = getUserInfo().optInt("isOpenMobileCheck")

    fun getSafetyStatus(): Int = getUserInfo().optInt("googleStatus")

    companion object {
        private val instance = UserDataService()

        @JvmStatic
        fun getInstance() = instance
    }
}
