/*
 * Holds app-wide settings derived from saved user data.
 */
package com.selvolio.chainup.app

import com.selvolio.chainup.data.service.UserDataService

class AppConfig {
    companion object {
        /**
         * Which second factor confirms the user's money actions, from the saved user info:
         * 1 Google authenticator (googleStatus 1), else 2 SMS (isOpenMobileCheck 1), else 3 e-mail.
         */
        fun getVerifyType(): Int {
            val info = UserDataService.getInstance().userInfo
            return when {
                // optInt gives 0 for a missing key and a null info makes each check false, so no
                // saved info yields 3.
                info?.optInt("googleStatus") == 1 -> 1
                info?.optInt("isOpenMobileCheck") == 1 -> 2
                else -> 3
            }
        }
    }
}
