/*
 * Builds the launcher's CL contract screen for a test and gives the test direct access to the seed
 * user's part of the test server. A test constructs the object, which starts the server, and calls
 * open() before page(), rows() or dialogView(). The dialog and toast helpers read Robolectric's
 * latest dialog and toast. position() reads the server state under its lock, while order() and
 * open() place orders through the server's HTTP API to set up a starting position.
 */
package com.selvolio.chainup.new_contract;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import exchange.server.ExchangeServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The CL contract screen as the launcher shows it, and the seed user's side of the server, for the tests. */
public final class ClScreen {
    /**
     * Started when the object is constructed, so each ClScreen has its own server.
     */
    public final ExchangeServer server = TestServer.start();
    public MainActivity main;
    public ClContractFragment host;

    /** Signs in, opens the launcher on the contract tab and waits for the contracts' configuration. */
    public ClScreen open() throws Exception {
        TestServer.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the prefs helper is cached across tests, and other tests turn the order confirmation off
        com.selvolio.chainup.common.SharedPrefsUtils.getInstance(main).putBoolean("TradeConfirm", true);
        ViewPager pager = main.findViewById(R.id.vp_main);
        TestServer.await(() -> pager.getAdapter() != null);
        String title = main.getString(R.string.cl_contract_title);
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ClContractFragment) host = (ClContractFragment) f;
        // The contract fragment creates its own pager only after its view exists, so both are
        // waited for.
        TestServer.await(() -> host.getView() != null && ((ViewPager) host.getView().findViewById(R.id.vp_contract)).getAdapter() != null);
        return this;
    }

    public ViewPager pages() {
        return host.getView().findViewById(R.id.vp_contract);
    }

    /** Shows page i of the contract screen and answers its fragment. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T page(int i) throws Exception {
        pages().setCurrentItem(i);
        idle();
        // For the page the pager already made, instantiateItem returns that existing fragment, so
        // the test gets the fragment on screen.
        Fragment f = (Fragment) pages().getAdapter().instantiateItem(pages(), i);
        TestServer.await(() -> f.getView() != null);
        return (T) f;
    }

    /** The rows of the list on a page, once it has at least min. */
    public List<View> rows(Fragment page, int min) throws Exception {
        RecyclerView list = page.getView().findViewById(R.id.rv_hold_contract);
        TestServer.await(() -> {
            // Measures and lays out the list to 1080 px wide and up to 5000 px tall on every poll,
            // so the RecyclerView attaches rows for the data that has arrived. Without this, the
            // child count could stay below min.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 5000);
            return list.getAdapter() != null && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() >= min && list.getChildCount() >= min;
        });
        List<View> rows = new ArrayList<>();
        // Returns only the rows attached by that layout, not every data item.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Presses the positive (confirm) button of the dialog on top. */
    public static void confirm() throws Exception {
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog() instanceof AlertDialog || ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null));
        Dialog d = ShadowDialog.getLatestDialog();
        // Covers both kinds of dialog the app shows: a platform AlertDialog, and its own dialog
        // with a dialog_confirm button.
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else d.findViewById(R.id.dialog_confirm).performClick();
        idle();
    }

    /** The message of the dialog on top, or null. */
    public static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        // Falls back to the app dialog's own content view when there is no standard message view.
        if (t == null && d != null) t = d.findViewById(R.id.tv_content);
        return t == null ? null : t.getText().toString();
    }

    /** The view of the position editor (TDialog) on top, once it is bound. */
    public View dialogView() throws Exception {
        idle();
        TestServer.await(() -> main.getSupportFragmentManager().findFragmentByTag("b") != null
                && main.getSupportFragmentManager().findFragmentByTag("b").getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag("b").getView();
    }

    /** The text of the latest toast. */
    public static String toast() throws Exception {
        TestServer.await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The seed user's open position on a contract and side (1 long, 2 short), or null. */
    public JsonObject position(int contractId, int side) {
        // The lock keeps the server from changing positions during the scan; deepCopy hands back a
        // snapshot that the server's later changes do not alter.
        synchronized (server.state) {
            for (JsonObject p : server.state.positions)
                if (p.get("uid").getAsLong() == 100001 && p.get("instrument_id").getAsInt() == contractId && p.get("side").getAsInt() == side
                        && p.get("status").getAsInt() == 1) return p.deepCopy();
        }
        return null;
    }

    /** Places an order as the seed user through the server's HTTP API (arranging a test's starting state). */
    public void order(String json) throws Exception {
        // Authenticates with the first user's token in the exchange-token header; the response is
        // closed without being read.
        Request request = new Request.Builder().url(server.baseUrl() + "order/order_create")
                .header("exchange-token", server.state.users.get(0).get("token").getAsString())
                .post(RequestBody.create(json, MediaType.parse("application/json"))).build();
        new OkHttpClient().newCall(request).execute().close();
    }

    /** A long (BUY) or short (SELL) position opened at market, cross (1) or isolated (2). */
    public void open(int contractId, String side, int qty, int positionType) throws Exception {
        // type 2 with price "0" places a market order, here with leverage 10.
        order("{\"contractId\":" + contractId + ",\"open\":\"OPEN\",\"side\":\"" + side + "\",\"type\":2,\"volume\":\"" + qty
                + "\",\"price\":\"0\",\"leverage\":10,\"positionType\":" + positionType + "}");
    }
}
