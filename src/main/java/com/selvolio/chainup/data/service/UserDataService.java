/*
 * Keeps the session token and the last user info JSON in the "user_data" preferences, and isLogin
 * looks only at the token. Every profile getter parses the saved user info again and falls back to
 * 0 or "" when none is saved or it cannot be parsed, so the getters answer even when logged out.
 * setToken with no token clears the user info and the grid flag, so the old user's info is gone
 * before anything is saved for the next one.
 */
package com.selvolio.chainup.data.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvolio.chainup.app.ChainUpApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in session: the token and the user's info, kept in SharedPreferences. No token means
 * logged out. The app has no sign-in screen; whatever signs in stores the token with setToken.
 */
public final class UserDataService {
    private static final String PREFS = "user_data";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_GRID_OPENED = "grid_opened";
    private static UserDataService instance;

    private UserDataService() {
    }

    /**
     * Created lazily; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized UserDataService getInstance() {
        if (instance == null) {
            instance = new UserDataService();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ChainUpApp.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs().getString(KEY_TOKEN, "");
    }

    /** Saves the session token; null or "" signs out and drops the saved user info. */
    public void setToken(String token) {
        // null is stored as "", so getToken always returns a string.
        SharedPreferences.Editor e = prefs().edit().putString(KEY_TOKEN, token == null ? "" : token);
        // Both keys are dropped in the same edit as the token, so one apply writes the whole
        // sign-out.
        if (TextUtils.isEmpty(token)) e.remove(KEY_USER_INFO).remove(KEY_GRID_OPENED);
        e.apply();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /** The last user info saved, or null. */
    public JSONObject getUserInfo() {
        // A null default tells "nothing saved" apart from saved text.
        String s = prefs().getString(KEY_USER_INFO, null);
        if (s == null) return null;
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            // Unreadable text counts as no info.
            return null;
        }
    }

    public void saveUserInfo(JSONObject userInfo) {
        // null removes the saved info, since SharedPreferences treats a null string value as a
        // remove.
        prefs().edit().putString(KEY_USER_INFO, userInfo == null ? null : userInfo.toString()).apply();
    }

    /** 0 normal; 1 trading and withdrawals frozen, 2 trading frozen, 3 withdrawals frozen. */
    public int getAccountStatus() {
        JSONObject u = getUserInfo();
        // No info reads as 0, the normal status.
        return u == null ? 0 : u.optInt("accountStatus");
    }

    /** The sign-in account: the e-mail, else the phone number. */
    public String getUserAccount() {
        JSONObject u = getUserInfo();
        if (u == null) return "";
        String email = u.optString("email");
        // optString gives "" for a missing key, so an absent or empty e-mail falls back to the
        // phone: {"mobileNumber":"1234"} returns "1234".
        return TextUtils.isEmpty(email) ? u.optString("mobileNumber") : email;
    }

    /** 1 when the security settings needed for OTC selling are complete. */
    public int getSecurityStatus() {
        JSONObject u = getUserInfo();
        return u == null ? 0 : u.optInt("securityStatus");
    }

    /** Identity verification (authLevel): 1 verified; 0 pending, 2 refused, 3 not submitted. */
    public int getKycStatus() {
        JSONObject u = getUserInfo();
        // Like the other status getters, this returns 0 when no user info is saved or it cannot be
        // parsed.
        return u == null ? 0 : u.optInt("authLevel");
    }

    /** 1 once a phone is bound (isOpenMobileCheck). */
    public int getBindStatus() {
        JSONObject u = getUserInfo();
        return u == null ? 0 : u.optInt("isOpenMobileCheck");
    }

    /** 1 once Google authentication is on (googleStatus). */
    public int getSafetyStatus() {
        JSONObject u = getUserInfo();
        return u == null ? 0 : u.optInt("googleStatus");
    }

    public String getNickname() {
        JSONObject u = getUserInfo();
        return u == null ? "" : u.optString("nickName");
    }

    /** Whether the signed-in user has switched grid trading on (setGridOpened). */
    public boolean hasUserData() {
        // Written by setGridOpened and cleared on sign-out; false until set.
        return prefs().getBoolean(KEY_GRID_OPENED, false);
    }

    public void setGridOpened(boolean opened) {
        prefs().edit().putBoolean(KEY_GRID_OPENED, opened).apply();
    }

    // ---- The contract screens' preferences (new_contract). ----

    public boolean isShowAllPosition() {
        return prefs().getBoolean("showAllPosition", false);
    }

    public void setShowAllPosition(boolean show) {
        prefs().edit().putBoolean("showAllPosition", show).apply();
    }

    /** Whether the user's copy-trading (square) information has been fetched. */
    public boolean haveSquareInfo() {
        return prefs().getBoolean("haveSquareInfo", false);
    }

    public boolean isHideChangePositionTip() {
        return prefs().getBoolean("hideChangePositionTip", false);
    }

    public boolean isShowContractGuide() {
        // Defaults to true, so the guide shows until setShowContractGuide(false) is saved.
        return prefs().getBoolean("showContractGuide", true);
    }

    public void setShowContractGuide(boolean show) {
        prefs().edit().putBoolean("showContractGuide", show).apply();
    }

    /** The user's invitation code (from the user info), "" when none. */
    public String getInviteCode() {
        JSONObject u = getUserInfo();
        return u == null ? "" : u.optString("inviteCode");
    }
}
