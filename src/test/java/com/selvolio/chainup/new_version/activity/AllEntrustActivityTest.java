/*
 * Robolectric tests of the all-orders screen, opened by the launcher's route against a spot test
 * server that each test starts and stops. Helpers wait for a list fragment by its tag and for its
 * view, tap filter dialogs, and read an order's status from the server under its lock. The tests
 * change the server's orders and the filters, then wait until the rows and the count match. One
 * test routes all IO requests through a single thread, so it can wait for the pending answers
 * before the session token is changed. tearDown undoes that routing.
 */
package com.selvolio.chainup.new_version.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.new_version.view.PwdSettingView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import exchange.server.ExchangeServer;
import exchange.server.State;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static com.selvolio.chainup.SpotTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** O1: all orders, opened from the launcher by its route. */
@RunWith(RobolectricTestRunner.class)
public class AllEntrustActivityTest {
    private ExchangeServer server;
    private AllEntrustActivity activity;
    /**
     * One thread, so requests queued on it run strictly one after another; the paging test uses it
     * as the IO scheduler.
     */
    private final ExecutorService requests = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        server = start(true);
        activity = Robolectric.buildActivity(AllEntrustActivity.class, openFromLauncher("All orders")).setup().get();
    }

    @After
    public void tearDown() {
        // Undoes the IO scheduler override, so it cannot leak into the next test; the executor is
        // then shut down.
        RxJavaPlugins.reset();
        requests.shutdown();
        server.stop();
    }

    /**
     * Returns the status of the seed user's first order on this symbol, as a string, or null when
     * there is none.
     */
    private String status(String symbol) {
        synchronized (server.state) {
            for (JsonObject o : server.state.spotOrders)
                if (o.get("uid").getAsLong() == 100001 && o.get("symbol").getAsString().equals(symbol)) return o.get("status").getAsString();
        }
        return null;
    }

    /**
     * Tag "0" is the current-orders list and tag "1" is history. The method waits for the fragment
     * and for its view, since both are created asynchronously.
     */
    private View list(String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.recycler_view);
    }

    /** Taps a filter and the choice at this index in the dialog it opens. */
    private void choose(int filter, int index) {
        activity.findViewById(filter).performClick();
        ViewGroup rows = dialog(activity).findViewById(R.id.rv_tabs);
        rows.getChildAt(index).performClick();
        // Returns once no fragment is tagged "b" any more, after the filter dialog has closed.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("b") == null);
    }

    private void pair(String base, String quote) {
        activity.findViewById(ViewIds.llSymbolFilter).performClick();
        View symbols = dialog(activity);
        ((EditText) symbols.findViewById(R.id.tv1)).setText(base);
        ((PwdSettingView) symbols.findViewById(R.id.tv2)).setEditText(quote);
        symbols.findViewById(R.id.cub_confirm_f).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("b") == null);
    }

    @Test
    public void sellSideFilterThenBatchCancelCancelsOnlyTheShownOrders() throws Exception {
        View current = list("0");
        // The seed user starts with two open orders.
        waitFor(() -> rows(current).size() == 2);
        TextView count = activity.findViewById(ViewIds.tvOrderCount);
        assertEquals("Open orders: 2", count.getText().toString());
        RecyclerView rv = (RecyclerView) current;
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // The time column shows the created_at value of the first order unchanged.
        assertEquals(((JSONObject) rows(current).get(0)).optString("created_at"),
                ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time)).getText().toString());

        // A sell on ETH/BTC: the ETH/USDT filter neither lists nor cancels it, the quote filter BTC lists it alone.
        post(server, "order/create", "{\"symbol\":\"ethbtc\",\"side\":\"SELL\",\"type\":1,\"price\":\"0.09\",\"volume\":\"1\"}");
        pair("eth", "USDT");
        // Index 2 of the type filter is the sell side, per the test's name, which leaves one
        // ETH/USDT row.
        choose(ViewIds.llTypeFilter, 2);
        waitFor(() -> rows(current).size() == 1);
        assertEquals("Open orders: 1", count.getText().toString());

        // Batch cancel covers only the rows that the filters show.
        activity.findViewById(ViewIds.stvBatchCancel).performClick();
        confirmDialog(activity);
        waitFor(() -> rows(current).isEmpty());
        assertEquals(activity.getString(R.string.common_tip_cancelSuccess), ShadowToast.getTextOfLatestToast());
        // Only the ETH/USDT sell became 4, the cancelled status; the btcusdt and ethbtc orders
        // still have status 1.
        assertEquals("4", status("ethusdt"));
        assertEquals("1", status("btcusdt"));
        assertEquals("1", status("ethbtc"));
        // An empty base with the BTC quote lists only the ethbtc order.
        pair("", "BTC");
        waitFor(() -> rows(current).size() == 1);
        assertEquals("ethbtc", ((JSONObject) rows(current).get(0)).optString("symbol"));
    }

    @Test
    public void historyFollowsThePairAndStatusFilters() throws Exception {
        // Every open order is cancelled first, and then one new btcusdt sell is added; history is
        // expected to hold three rows.
        post(server, "order/batchCancel", "{}");
        post(server, "order/create", "{\"symbol\":\"btcusdt\",\"side\":\"SELL\",\"type\":1,\"price\":\"29900\",\"volume\":\"0.5\"}");
        ((ViewGroup) activity.findViewById(ViewIds.tabWidget)).getChildAt(1).performClick();
        View history = list("1");
        waitFor(() -> rows(history).size() == 3);

        pair("eth", "USDT");
        waitFor(() -> rows(history).size() == 1);
        assertEquals("ETH/USDT", ((TextView) activity.findViewById(ViewIds.tvSymbol)).getText().toString());
        assertEquals("ethusdt", ((JSONObject) rows(history).get(0)).getString("symbol"));

        // Status choice 1 leaves no ETH/USDT history rows.
        choose(ViewIds.llStatusFilter, 1);
        waitFor(() -> rows(history).isEmpty());
    }

    /** O1: a later history page that fails (the session expired meanwhile) keeps the rows; a tap on the footer asks for it again. */
    @Test
    public void aFailedLaterHistoryPageKeepsTheRowsAndIsAskedAgain() throws Exception {
        // The screen asks for page one twice (the tab's refresh and the fragment's resume). Its requests
        // run one after another on one thread, so the second answer can be awaited before the session expires.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(requests));
        post(server, "order/batchCancel", "{}");
        synchronized (server.state) {
            // Copies of one cancelled order of the seed user are added, with ids 900000 to 900049.
            // That gives history more than one page.
            JsonObject done = State.first(server.state.spotOrders, o -> o.get("uid").getAsLong() == 100001 && o.get("status").getAsInt() == 4);
            for (int i = 0; i < 50; i++) server.state.spotOrders.add(State.set(done.deepCopy(), "id", 900000 + i));
        }
        ((ViewGroup) activity.findViewById(ViewIds.tabWidget)).getChildAt(1).performClick();
        RecyclerView history = (RecyclerView) list("1");
        // The first page holds 50 rows.
        waitFor(() -> rows(history).size() == 50);
        // Waiting on an empty task queued behind them means both page-one requests have finished.
        // Idling the main looper then delivers their answers.
        requests.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // From here on, the next request uses a token that no longer works.
        UserDataService.getInstance().setToken("expired");
        // Scrolling to the end brings the footer at position 50 into view, which asks for the next
        // page.
        history.scrollToPosition(history.getAdapter().getItemCount() - 1);
        waitFor(() -> history.findViewHolderForAdapterPosition(50) != null
                && history.findViewHolderForAdapterPosition(50).itemView.findViewById(R.id.load_more_fail).getVisibility() == View.VISIBLE);
        // The failed page leaves the 50 rows already shown.
        assertEquals(50, rows(history).size());
        UserDataService.getInstance().setToken(token(server));
        // With the valid token restored, tapping the footer asks for the page again, and more rows
        // arrive.
        history.findViewHolderForAdapterPosition(50).itemView.performClick();
        waitFor(() -> rows(history).size() > 50);
    }

    /** Opened without a type (none is required), the screen keeps the spot type. */
    @Test
    public void withoutATypeTheSpotTypeStays() {
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), AllEntrustActivity.class);
        // The intent carries no extras, and entrustType is still "bibi".
        assertEquals("bibi", Robolectric.buildActivity(AllEntrustActivity.class, plain).setup().get().entrustType);
    }

    @Test
    public void historyRefusesMoreThan89Days() {
        ((ViewGroup) activity.findViewById(ViewIds.tabWidget)).getChildAt(1).performClick();
        View history = list("1");
        ViewGroup dates = (ViewGroup) ((ViewGroup) activity.findViewById(ViewIds.llFilterContainer)).getChildAt(0);
        // The first view in the filter container's first group is taken as the start date.
        dates.getChildAt(0).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        // A start date 100 days back, past the limit that the toast names.
        start.add(Calendar.DAY_OF_YEAR, -100);
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.trade_90_day_tips).equals(ShadowToast.getTextOfLatestToast()));
        // The refused range leaves history without rows.
        assertEquals(0, rows(history).size());
    }
}
