package com.selvolio.chainup.kline.cache;

import android.content.Context;

import com.selvolio.chainup.common.SharedPrefsUtils;

/**
 * The user's swap display settings, kept in the app's preferences.
 */
public class ConfigHelper {
    /**
     * The unit volumes are shown in: 0 contracts (the default), 1 the base coin.
     */
    public static int getTransUnit(Context context) {
        return SharedPrefsUtils.getInstance(context).getInt("sl_trans_unit", 0);
    }
}
