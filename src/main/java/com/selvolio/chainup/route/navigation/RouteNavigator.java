/*
 * Maps each route path to a class name in a static table, then builds an explicit Intent for it by
 * reflection. navigate starts that Intent from the application context as a new task, and
 * navigateWithCheck first asks LoginManager. openPage and routeTo are plain aliases of navigate.
 * routeForResult starts from the given Activity so a result can come back, and openSymbolDetail
 * and openFund only log.
 */
package com.selvolio.chainup.route.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.manager.LoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the Activity whose {@code @Route} has the path, with the bundle as its extras. ARouter finds
 * routes through tables its annotation processor generates, which this build does not run, so the
 * paths of this code's {@code @Route} classes are listed here. A path no class carries opens nothing
 * and is logged.
 */
public final class RouteNavigator {
    private static final String TAG = "RouteNavigator";
    /**
     * Written only in the static block; every later call only reads it.
     */
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        // Shared package prefix, so each entry spells out only the part after it.
        String p = "com.selvolio.chainup.";
        ROUTES.put("/lend/LendOrderActivity", p + "lend.LendOrderActivity");
        ROUTES.put("/lend/LoanBuyInActivity", p + "lend.LoanBuyInActivity");
        ROUTES.put("/lend/LoanGiveActivity", p + "lend.LoanGiveActivity");
        ROUTES.put("/lend/MyBorrowActivity", p + "lend.MyBorrowActivity");
        ROUTES.put("/lend/MyBorrowHistoryActivity", p + "lend.MyBorrowHistoryActivity");
        ROUTES.put("/main/AllEntrustActivity", p + "new_version.activity.AllEntrustActivity");
        ROUTES.put("/main/HistoryEntrustActivity", p + "new_version.activity.HistoryEntrustActivity");
        ROUTES.put("/main/GridTradeRecordActivity", p + "grid.activity.GridTradeRecordActivity");
        ROUTES.put("/main/GridTradeShareActivity", p + "grid.activity.GridTradeShareActivity");
        ROUTES.put("/personCenter/PersonalInfoActivity", p + "new_version.activity.personalCenter.PersonalInfoActivity");
    }

    private RouteNavigator() {
    }

    public static void navigate(String path, Bundle extras) {
        Context context = ChainUpApp.Companion.getAppContext();
        Intent intent = intent(context, path, extras);
        if (intent != null) {
            // The flag is needed because the application context is not an Activity and cannot
            // start one into an existing task.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Opens the page only for a signed-in user. */
    public static void navigateWithCheck(String path, Bundle extras) {
        // true is passed on to checkLogin as given; when it returns false, no page opens.
        if (LoginManager.checkLogin(ChainUpApp.Companion.getAppContext(), true)) {
            navigate(path, extras);
        }
    }

    public static void openPage(String path, Bundle extras) {
        navigate(path, extras);
    }

    public static void routeTo(String path, Bundle extras) {
        navigate(path, extras);
    }

    public static void routeForResult(String path, Bundle extras, Activity activity, int requestCode) {
        Intent intent = intent(activity, path, extras);
        if (intent != null) {
            // Started from the Activity rather than the app context, so the page's result comes
            // back to that Activity under requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openSymbolDetail(String symbol) {
        Log.w(TAG, "no screen of this code shows the detail of symbol " + symbol);
    }

    public static void openFund(String symbol, String from) {
        Log.w(TAG, "no screen of this code shows the funds of " + symbol + " (from " + from + ")");
    }

    private static Intent intent(Context context, String path, Bundle extras) {
        String name = ROUTES.get(path);
        try {
            if (name != null) {
                // Class.forName needs the fully qualified name, which is why the table stores full
                // names built with the prefix.
                Intent intent = new Intent(context, Class.forName(name));
                // A null bundle leaves the intent without extras.
                return extras == null ? intent : intent.putExtras(extras);
            }
        } catch (ClassNotFoundException ignored) {
        }
        // Reached both for a path missing from the table and for a class that cannot be loaded, so
        // one log line covers both.
        Log.w(TAG, "no screen of this code has the route " + path);
        return null;
    }
}
