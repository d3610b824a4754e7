/*
 * Reads the Android release, the device model, the app version code and the kind of active network
 * for request headers.
 */
package com.selvolio.chainup.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.selvolio.chainup.app.ChainUpApp;

/** What the request headers tell about the device, the app build and the network. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getSystemVersion() {
        // The user-visible release string, not the API level.
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The app's version code; 0 when the package cannot be read. */
    public static int getBuildNumber() {
        Context c = ChainUpApp.appContext;
        try {
            // Looks up the app's own package; a NameNotFoundException gives 0.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** "WIFI", "MOBILE" (any other connection), or "NONE" without a connection. */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "NONE";
        // Only TYPE_WIFI maps to "WIFI". Every other connected type, Ethernet included, reports
        // "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
