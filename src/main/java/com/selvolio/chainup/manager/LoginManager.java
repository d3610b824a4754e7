/*
 * Static check run before actions that need an account; it asks UserDataService for the session
 * state on every call.
 */
package com.selvolio.chainup.manager;

import android.content.Context;

import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.util.LogUtil;

public final class LoginManager {
    private LoginManager() {
    }

    /**
     * Whether a session is saved. When not and toLogin is true the user would be sent to sign in;
     * this app has no sign-in screen, so that is only logged.
     */
    public static boolean checkLogin(Context context, boolean toLogin) {
        boolean login = UserDataService.getInstance().isLogin();
        // Logging happens only when the caller asked to be sent to sign in.
        if (!login && toLogin) {
            LogUtil.d("LoginManager", "not signed in, and this app has no sign-in screen");
        }
        return login;
    }
}
