/*
 * Shared start-up helpers for the grid trade tests. Every helper reaches the test server through
 * server(), which keeps one server running for the whole run. openGridPage builds MainActivity,
 * waits in order for the trade fragment, for its one child page and the loaded symbol list, then
 * selects the grid tab and waits for the grid page's data. The view and dialog lookups read the
 * fragment managers, so they fail with an AssertionError instead of returning null.
 */
package com.selvolio.chainup.gridtrade;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.data.service.PublicInfoDataService;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.new_version.activity.leverage.TradeFragment;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import exchange.server.ExchangeServer;

/** The grid tests' start: one replacement server for the run, the seed user's session, the launcher's trade page. */
final class GridScreens {
    static ExchangeServer server() {
        return TestServer.start();
    }

    /**
     * The first user in the server's state is the one the tests sign in as and whose fields, such
     * as "uid" and "agreed_1", they read and change.
     */
    static JsonObject seedUser() {
        return server().state.users.get(0);
    }

    static void signIn() {
        TestServer.signIn();
    }

    /** Signed in, with grid trading already switched on (no agreement to ask). */
    static void signInGridOpened() {
        TestServer.signIn();
        // The flag is set locally after sign-in, so the grid page needs no server round trip for
        // it.
        UserDataService.getInstance().setGridOpened(true);
    }

    /**
     * Turns TestServer.await's checked InterruptedException into an AssertionError, so tests and
     * lambdas can call it without declaring the exception.
     */
    static void waitUntil(BooleanSupplier condition) {
        try {
            TestServer.await(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the launcher and its trade page's grid tab; returns the grid page once its ticker and grid info are in. */
    static GridTradeFragment openGridPage() {
        // The server is started before the launcher is built, so the launcher's first requests
        // have somewhere to go.
        server();
        FragmentActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the launcher's tabs appear once the public info is in
        waitUntil(() -> launcher.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TradeFragment));
        TradeFragment trade = (TradeFragment) find(launcher, TradeFragment.class);
        // The trade page must have its single child page and a non-empty symbol list before a tab
        // switch is asked for.
        waitUntil(() -> trade.getChildFragmentManager().getFragments().size() == 1
                && PublicInfoDataService.getInstance().getSymbols().length() > 0);
        // Tab index 1 is the grid tab; after it is selected, the code takes the first child
        // fragment as the grid page.
        trade.onTabSelected(1);
        GridTradeFragment grid = (GridTradeFragment) trade.getChildFragmentManager().getFragments().get(0);
        // Both the loaded flag and the grid bean are awaited, because callers read
        // getGridBean().getAiInfo() right away.
        waitUntil(() -> grid.isDataLoaded() && grid.getGridBean() != null);
        return grid;
    }

    static Fragment find(FragmentActivity activity, Class<?> type) {
        // Returns the first fragment of that type in the manager's order; with none, it fails the
        // test rather than returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Fragment page, int id) {
        // requireView throws if the page has no view yet; the cast is unchecked, so a wrong target
        // type fails only where the caller assigns the result.
        return (T) page.requireView().findViewById(id);
    }

    /** The dialog shown in the activity (a TDialog), for clicking its buttons. */
    static View dialog(FragmentActivity activity) {
        // Only a g.n.a.b fragment whose view already exists counts, so one that was added but has
        // no view yet is passed over.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof g.n.a.b && f.getView() != null) return f.getView();
        throw new AssertionError("no dialog shown");
    }

    /**
     * The same test as dialog(), returning false instead of failing, so it can be polled inside
     * waitUntil.
     */
    static boolean dialogShown(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof g.n.a.b && f.getView() != null) return true;
        return false;
    }
}
