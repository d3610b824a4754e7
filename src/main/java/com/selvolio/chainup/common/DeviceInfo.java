package com.selvolio.chainup.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * PROVISIONAL: the smallest part of the swap SDK's DeviceInfo that HttpClientManager needs (the
 * EX-Ver header). The SDK's own DeviceInfo replaces this file.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /** The app's version name, or "" when the package cannot be read. */
    public static String getDeviceInfo(Context context) {
        try {
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
