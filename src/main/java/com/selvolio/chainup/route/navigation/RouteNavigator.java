package com.selvolio.chainup.route.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selvolio.chainup.app.ChainUpApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the Activity whose {@code @Route} has the path, with the bundle as its extras. A path that
 * no class of this code carries opens nothing and is logged.
 */
public final class RouteNavigator {
    private static final String TAG = "RouteNavigator";
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        String p = "com.selvolio.chainup.";
        ROUTES.put("/main/GridTradeRecordActivity", p + "grid.activity.GridTradeRecordActivity");
        ROUTES.put("/main/GridTradeShareActivity", p + "grid.activity.GridTradeShareActivity");
    }

    private RouteNavigator() {
    }

    public static void navigate(String path, Bundle extras) {
        Context context = ChainUpApp.appContext;
        String name = ROUTES.get(path);
        try {
            if (name != null) {
                Intent intent = new Intent(context, Class.forName(name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(extras == null ? intent : intent.putExtras(extras));
                return;
            }
        } catch (ClassNotFoundException ignored) {
        }
        Log.w(TAG, "no screen of this code has the route " + path);
    }

    public static void openFund(String symbol, String from) {
        Log.w(TAG, "no screen of this code shows the funds of " + symbol + " (from " + from + ")");
    }
}
