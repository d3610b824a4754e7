/*
 * Static helpers that let the swap screen tests act like a user on Robolectric's paused main
 * looper. idle runs the main looper's pending work, and click follows every tap with idle, so any
 * state the tap changes is in place before the next read. await hands waiting to TestServer.await
 * and turns an interruption into a test failure. The list helpers first measure a RecyclerView at
 * 1080 px wide with unlimited height, so a view holder exists for every position before any row is
 * looked up.
 */
package com.selvolio.chainup.futures.fragment;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.ContractOrder;

import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import exchange.server.ExchangeServer;

import static org.robolectric.Shadows.shadowOf;

/** What the swap screen tests do as a user: open the launcher and a tab, tap, wait for answers, read dialogs. */
public final class Screens {
    private Screens() {
    }

    /** The launcher with the seed user signed in (or not). */
    public static MainActivity launcher(boolean signedIn) {
        // Signing in comes before the activity is built, so the launcher starts with the seed user
        // already present.
        TestServer.start();
        if (signedIn) TestServer.signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects the launcher tab titled with the string and answers the page shown there. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(MainActivity main, int titleRes, Class<T> type) {
        TabLayout tabs = main.findViewById(R.id.tl_main);
        String title = main.getString(titleRes);
        // Tabs are added after setup, so this waits for them. If several titles match, each one is
        // selected in turn and the last one stays selected.
        await(() -> tabs.getTabCount() > 0);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isResumed()) return (T) f;
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier done) {
        try {
            // The InterruptedException becomes an AssertionError, so callers need no throws
            // clause.
            TestServer.await(done);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }

    /** The rows a list shows now (the adapter's items, as laid out). */
    public static int rows(RecyclerView list) {
        // An unlimited height lays out every row rather than a screen's worth; the item count
        // returned is 0 when no adapter is set.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The view of the list's row, laid out. */
    public static View row(RecyclerView list, int position) {
        rows(list);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        // Fails loudly instead of returning null, so a missing row shows up at the line that asked
        // for it.
        if (h == null) throw new AssertionError("no row " + position);
        return h.itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the last dialog fragment shown in the activity or its pages, or of the last plain dialog. */
    public static View dialog(FragmentActivity activity) {
        idle();
        // A shown dialog fragment comes first, and the latest plain dialog is used only when there
        // is none, and only if it is still showing.
        View v = lastDialogFragment(activity.getSupportFragmentManager());
        if (v != null) return v;
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog shown");
        return d.getWindow().getDecorView();
    }

    private static View lastDialogFragment(FragmentManager fm) {
        View found = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) found = f.getView();
            // getChildFragmentManager throws on a fragment that has no host, so only attached
            // fragments are searched. A match found deeper down, or in a later fragment, replaces
            // any earlier one.
            if (f.getHost() != null) {
                View inner = lastDialogFragment(f.getChildFragmentManager());
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    /** Finds a visible TextView under root whose text is the given one. */
    public static TextView withText(View root, String text) {
        // Depth first: the first match in child order is returned, and the view must actually be
        // shown on screen.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** An order of the seed user placed through the app's ContractApi (the way the trade page sends one). */
    public static void placeOrder(int instrument, int side, String px, String qty) {
        ContractOrder o = new ContractOrder();
        o.setInstrument_id(instrument);
        o.setSide(side);
        // A price of "0" is sent as category 2, and any other price as category 1; leverage 10 and
        // position_type 1 are always used.
        o.setCategory(px.equals("0") ? 2 : 1);
        o.setPx(px);
        o.setQty(qty);
        o.setLeverage(10);
        o.setPosition_type(1);
        // A one-element array lets the callback lambda record the answer code. Any code other than
        // "OK" fails the test.
        String[] code = new String[1];
        ContractApi.getInstance().submitOrder(o, (c, m, d) -> code[0] = c);
        await(() -> code[0] != null);
        if (!"OK".equals(code[0])) throw new AssertionError("order not placed: " + code[0]);
    }

    /** The seed user's newest order (or plan order) in the server's state at the price, or null. */
    public static JsonObject order(java.util.List<JsonObject> orders, String px) {
        JsonObject found = null;
        for (JsonObject o : orders)
            if (o.get("uid").getAsLong() == 100001 && new java.math.BigDecimal(o.get("px").getAsString()).compareTo(new java.math.BigDecimal(px)) == 0) found = o;
        return found;
    }

    /** The password keyboard (a popup) shown last. */
    public static PopupWindow popup() {
        // Waits until the popup is both created and showing, so the password field is ready to be
        // filled.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static ExchangeServer server() {
        // The tests call this again wherever they need the server's state rather than keeping a
        // copy of it.
        return TestServer.start();
    }

    /** The first row of the list with a TextView (id) showing the text, or null. */
    public static View rowWith(RecyclerView list, int id, String text) {
        return rowWhere(list, r -> {
            TextView t = r.findViewById(id);
            return t != null && text.contentEquals(t.getText()) && t.isShown();
        });
    }

    public static View rowWhere(RecyclerView list, java.util.function.Predicate<View> test) {
        if (list.getAdapter() == null) return null;
        // rows(list) is called on every pass, so the list is measured again each time before row()
        // reads a holder.
        for (int i = 0; i < rows(list); i++) {
            View r = row(list, i);
            if (test.test(r)) return r;
        }
        return null;
    }

    /** The trade page of the launcher once its contract is shown. */
    public static View tradePage(MainActivity main) {
        View page = tab(main, R.string.sl_ui2_tab_trade, ContractTradeFragment.class).requireView();
        await(() -> ((TextView) page.findViewById(R.id.tv_contract_name)).length() > 0);
        return page;
    }

    /** Shows the list of the trade page chosen by the radio button, once loaded. */
    public static RecyclerView entrustList(View page, int radio) {
        RecyclerView list = page.findViewById(R.id.rv_entrust);
        if (!((android.widget.RadioButton) page.findViewById(radio)).isChecked()) {
            // Dropping the adapter first means the wait below ends only when the newly chosen list
            // sets its own adapter, not on the previous one.
            list.setAdapter(null);
            click(page.findViewById(radio));
        }
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** Lets pending answers arrive (about half a second). */
    public static void settle() {
        // Measured in wall-clock time, with the looper run every 20 ms; the sleeps give the server
        // threads time to answer.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
