package com.selvolio.chainup.data.service

import android.content.Context
import com.selvolio.chainup.app.ChainUpApp

/**
 * The exchange's public settings kept on the device. PROVISIONAL (the K-line screen's part only):
 * the fuller PublicInfoDataService of another area replaces this file.
 */
class PublicInfoDataService private constructor() {
    private fun prefs() = ChainUpApp.appContext.getSharedPreferences("public_info", Context.MODE_PRIVATE)

    /** 0 day, 1 night. */
    fun themeMode(): Int = prefs().getInt("theme_mode", 0)

    /** The logo URL saved for the day or night theme; "" when none is known. */
    fun getThemeName(name: String?, isDay: Boolean): String = prefs().getString(if (isDay) "logo_day" else "logo_night", "") ?: ""

    companion object {
        private val instance = PublicInfoDataService()

        @JvmStatic
        fun getInstance() = instance
    }
}
