package com.selvolio.chainup.app

import com.selvolio.chainup.data.service.UserDataService

/** PROVISIONAL (owned by core): app-wide settings. */
class AppConfig {
    companion object {
        /** Which code the verify dialog asks for: 3 Google code when the account has one, else 1 phone code, else 2 email code. */
        fun getVerifyType(): Int {
            val info = UserDataService.getInstance().getUserInfo()
            return when {
                info.optInt("googleStatus") == 1 -> 3
                info.optInt("isOpenMobileCheck") == 1 -> 1
                else -> 2
            }
        }
    }
}
