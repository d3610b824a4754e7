/*
 * Opens the history orders screen over a local ExchangeServer after cancelling all open orders and
 * placing a BTC-USDT sell, and expects three rows. It then opens the screening popup, enters base
 * BTC and quote USDT, picks the sell side and confirms. The list must narrow to one sell order on
 * btcusdt with status 2.
 */
package com.selvolio.chainup.new_version.activity;

import android.view.View;
import android.widget.EditText;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.SpotTestSupport.*;
import static org.junit.Assert.assertEquals;

/** O2: history orders with the screening filter, opened from the launcher by its route. */
@RunWith(RobolectricTestRunner.class)
public class HistoryEntrustActivityTest {
    private ExchangeServer server;

    @Before
    public void setUp() {
        server = start(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void screeningBySymbolAndSideNarrowsTheFinishedOrders() throws Exception {
        // Both calls run before the screen is built, so its first load already sees the cancel and
        // the new sell.
        post(server, "order/batchCancel", "{}");
        post(server, "order/create", "{\"symbol\":\"btcusdt\",\"side\":\"SELL\",\"type\":1,\"price\":\"29900\",\"volume\":\"0.5\"}");
        HistoryEntrustActivity activity = Robolectric.buildActivity(HistoryEntrustActivity.class, openFromLauncher("History orders")).setup().get();
        View list = activity.findViewById(ViewIds.recyclerView);
        // Three is the seed orders plus the effect of the two calls above, so changing the seed
        // data changes this count.
        waitFor(() -> rows(list).size() == 3);

        activity.findViewById(ViewIds.filterButton).performClick();
        View filter = activity.findViewById(ViewIds.screeningPopup);
        // The popup is a view of the activity's own layout, shown and hidden by visibility rather
        // than added as a dialog.
        assertEquals(View.VISIBLE, filter.getVisibility());
        ((EditText) filter.findViewById(R.id.tv1)).setText("BTC");
        ((EditText) filter.findViewById(R.id.tv2)).setText("USDT");
        // The side is found by its displayed text, so this follows the app's string resource for
        // the sell action.
        findByText(filter, activity.getString(R.string.contract_action_sell)).performClick();
        filter.findViewById(R.id.cub_confirm_f).performClick();
        // Confirming hides the popup at once, before the filtered rows arrive.
        assertEquals(View.GONE, filter.getVisibility());
        waitFor(() -> rows(list).size() == 1);
        // Rows are the raw JSONObject orders the adapter holds, so fields are read by the server's
        // key names.
        JSONObject order = (JSONObject) rows(list).get(0);
        assertEquals("btcusdt", order.getString("symbol"));
        assertEquals("SELL", order.getString("side"));
        assertEquals(2, order.getInt("status"));
    }
}
