/*
 * Shared helpers for the swap screen tests, running against the in-process TestServer. launcher()
 * signs the seed user in, builds MainActivity and keeps its controller in a static field so
 * closeSocket(), called after each test, can destroy it and the singleton swap websocket in that
 * order. List, row and dialog lookups poll through TestServer.await and force a layout, because
 * Robolectric creates RecyclerView children only after a measure and layout. Server state is one
 * shared object mutated on server threads, so every reader here synchronizes on it. readOnSocket()
 * observes the socket thread directly, before the main looper applies any posted change.
 */
package com.selvolio.chainup.contract;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.kline.cache.LogicWebSocket;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import exchange.server.State;

/** What the swap screen tests share: the launcher with the seed user signed in, rows, dialogs, server state. */
public final class SwapScreens {
    /**
     * The user the server's seed data signs in; positions and orders are filtered by this id.
     */
    public static final long SEED_UID = 100001L;

    private SwapScreens() {
    }

    /**
     * Held so closeSocket() can end the activity's lifecycle; null when no launcher is open.
     */
    private static org.robolectric.android.controller.ActivityController<MainActivity> opened;

    /**
     * Closes the launcher the test opened (its pages leave the event bus) and drops the swap
     * websocket the screens opened, so the next test starts with a new one.
     */
    public static void closeSocket() {
        // The lifecycle steps must run in order; destroying the activity takes its pages off the
        // event bus before the socket goes away.
        if (opened != null) opened.pause().stop().destroy();
        opened = null;
        LogicWebSocket.Companion.getInstance().destroy();
    }

    /**
     * Starts the server if needed and returns its live state, shared with the server threads.
     */
    public static State state() {
        return TestServer.start().state;
    }

    /** The launcher, signed in, opened on the page with this title. */
    public static MainActivity launcher(int pageTitle) throws InterruptedException {
        // Signing in before the activity is built makes the launcher start with the session.
        TestServer.signIn();
        opened = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = opened.get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // The pager's adapter is set asynchronously, so titles can be read only after it exists.
        TestServer.await(() -> pager.getAdapter() != null);
        // Compares as CharSequence; if several titles match the last wins, and if none matches the
        // pager stays on its default page.
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            if (main.getString(pageTitle).contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i, false);
        return main;
    }

    /** The visible row views of the list with the id, after waiting for at least one. */
    public static List<View> rows(FragmentActivity activity, int listId) throws InterruptedException {
        // Waits for both laid-out children and non-empty adapter data, so an empty placeholder
        // view does not count as a row.
        TestServer.await(() -> list(activity, listId) != null && list(activity, listId).getChildCount() > 0
                && !((BaseQuickAdapter<?, ?>) list(activity, listId).getAdapter()).getData().isEmpty());
        RecyclerView rv = list(activity, listId);
        // A fixed 1000×4000 layout makes the list create its row views; only rows that fit in 4000
        // pixels are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    /** The list with the id: on the launcher, the one on the page shown (the resumed one). */
    public static RecyclerView list(FragmentActivity activity, int listId) {
        // Screens without the launcher's pager are searched directly.
        if (activity.findViewById(R.id.vp_main) == null) return activity.findViewById(listId);
        // The pager keeps neighbouring pages' views alive, so only the resumed fragment, the page
        // shown, is searched; null if none has the list.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.isResumed() && f.getView() != null && f.getView().findViewById(listId) != null) return f.getView().findViewById(listId);
        return null;
    }

    /** The launcher page of this class (its fragment), to look up views only in it. */
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the class in the activity's own manager; child fragments
        // are not searched.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row whose contract name contains the text. */
    public static View row(List<View> rows, String contractName) {
        View r = find(rows, contractName);
        if (r == null) {
            StringBuilder sb = new StringBuilder();
            // Lists every row's name, with "-" for rows lacking one, so a failed lookup shows what
            // was there.
            for (View v : rows) sb.append(v.findViewById(R.id.tv_contract_name) == null ? "-" : text(v, R.id.tv_contract_name)).append("; ");
            throw new AssertionError("no row for " + contractName + " in " + sb);
        }
        return r;
    }

    private static View find(List<View> rows, String contractName) {
        for (View r : rows) if (text(r, R.id.tv_contract_name).contains(contractName)) return r;
        return null;
    }

    /** The row of the list whose contract name contains the text, once there is one. */
    public static View rowWhen(FragmentActivity activity, int listId, String contractName) throws InterruptedException {
        // Each poll re-lays out the list and searches again, since rows arrive with network and
        // socket updates.
        try {
            TestServer.await(() -> {
                try {
                    return find(rows(activity, listId), contractName) != null;
                } catch (InterruptedException e) {
                    // rows() can be interrupted while waiting; that is turned into an
                    // AssertionError, which the catch below also reports.
                    throw new AssertionError(e);
                }
            });
        } catch (AssertionError e) {
            // On failure, reports the names currently shown and the adapter's data size to tell
            // missing data from missing views.
            RecyclerView rv = list(activity, listId);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
                View name = rv.getChildAt(i).findViewById(R.id.tv_contract_name);
                sb.append(name == null ? "-" : ((TextView) name).getText()).append("; ");
            }
            throw new AssertionError("no row for " + contractName + " in " + sb + (rv == null ? "" : " data " + ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size()));
        }
        // Looks the row up once more on a fresh layout and returns it.
        return row(rows(activity, listId), contractName);
    }

    /** The view of the dialog (a DialogFragment) shown last by the activity or its fragments. */
    public static View dialogView(FragmentActivity activity) throws InterruptedException {
        TestServer.await(() -> findDialog(activity.getSupportFragmentManager().getFragments()) != null);
        return findDialog(activity.getSupportFragmentManager().getFragments()).getView();
    }

    /** The view of the shown dialog that has a view with this id. */
    public static View dialogWith(FragmentActivity activity, int viewId) throws InterruptedException {
        // Dialogs can be added before their content inflates, so this waits until the view with
        // the id is present too.
        TestServer.await(() -> findDialog(activity.getSupportFragmentManager().getFragments()) != null
                && findDialog(activity.getSupportFragmentManager().getFragments()).getView().findViewById(viewId) != null);
        return findDialog(activity.getSupportFragmentManager().getFragments()).getView();
    }

    /**
     * Walks fragments depth-first; each later match overwrites the earlier one, so the last dialog
     * in list order, including dialogs inside child managers, is returned. A dialog counts only
     * while added, not being removed, and with a view.
     */
    private static DialogFragment findDialog(List<Fragment> fragments) {
        DialogFragment found = null;
        for (Fragment f : fragments) {
            if (f instanceof DialogFragment && f.isAdded() && !f.isRemoving() && f.getView() != null) found = (DialogFragment) f;
            if (f.isAdded()) {
                DialogFragment child = findDialog(f.getChildFragmentManager().getFragments());
                if (child != null) found = child;
            }
        }
        return found;
    }

    /** The seed user's open position in the contract, or null. */
    public static JsonObject openPosition(int instrumentId, int side) {
        // Locked on the state object because server threads change the positions list; status 1
        // marks an open position.
        synchronized (state()) {
            for (JsonObject p : state().positions)
                if (p.get("uid").getAsLong() == SEED_UID && p.get("instrument_id").getAsInt() == instrumentId
                        && p.get("side").getAsInt() == side && p.get("status").getAsInt() == 1) return p;
        }
        return null;
    }

    /** A market order of the seed user at leverage 10. */
    public static ContractOrder marketOrder(int instrumentId, int side, String qty, long pid) {
        ContractOrder o = new ContractOrder();
        o.setInstrument_id(instrumentId);
        o.setSide(side);
        o.setCategory(2);
        o.setQty(qty);
        o.setLeverage(10);
        o.setPosition_type(1);
        o.setPid(pid);
        return o;
    }

    /**
     * Runs trigger, then answers what read gives on the socket's thread at the first message
     * containing the text (after the screens' own listeners), the main looper not run meanwhile.
     */
    public static <T> T readOnSocket(String text, Runnable trigger, Supplier<T> read) throws InterruptedException {
        // The latch lets the test thread wait for the first matching message; the count check
        // keeps later matches from overwriting the value read.
        AtomicReference<T> seen = new AtomicReference<>();
        CountDownLatch got = new CountDownLatch(1);
        LogicWebSocket.Listener probe = new LogicWebSocket.Listener() {
            @Override
            public void onMessage(String message) {
                if (message.contains(text) && got.getCount() > 0) {
                    seen.set(read.get());
                    got.countDown();
                }
            }

            @Override
            public void onReconnected() {
            }
        };
        // Added after the screens' listeners, so read sees the effects they make on the socket
        // thread itself.
        LogicWebSocket.Companion.getInstance().addListener(probe);
        trigger.run();
        // Waits at most 10 seconds; on timeout the answer is null. The test thread blocks here, so
        // the main looper does not run and main-thread updates posted by the message are not yet
        // applied.
        got.await(10, TimeUnit.SECONDS);
        LogicWebSocket.Companion.getInstance().removeListener(probe);
        return seen.get();
    }

    /**
     * Returns the seed user's last order in list order, or null if there is none; locked like the
     * other state reads.
     */
    public static JsonObject lastOrder(List<JsonObject> orders) {
        JsonObject last = null;
        synchronized (state()) {
            for (JsonObject o : orders) if (o.get("uid").getAsLong() == SEED_UID) last = o;
        }
        return last;
    }
}
