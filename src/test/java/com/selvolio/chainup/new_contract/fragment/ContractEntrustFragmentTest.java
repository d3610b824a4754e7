/*
 * Robolectric test of the current-orders and trigger-orders pages of the contract screen. It first
 * places one limit order and one conditional market order on the server. It checks how each list
 * shows them and cancels each from its row. A cancel counts as done when the server stores status
 * 4 for that order. A helper finds the seed user's order by price in either server list and
 * returns a copy, so the copy can be read after the state's lock is released.
 */
package com.selvolio.chainup.new_contract.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.new_contract.ClScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** N8: the current and trigger order lists of the contract screen, and cancelling from them. */
@RunWith(RobolectricTestRunner.class)
public class ContractEntrustFragmentTest {

    /**
     * Returns the first order of the seed user at this price, or null, copied so that it can be
     * read outside the lock.
     */
    private static JsonObject order(ClScreen s, java.util.List<JsonObject> list, String px) {
        synchronized (s.server.state) {
            for (JsonObject o : list)
                if (o.get("uid").getAsLong() == 100001 && o.get("px").getAsString().equals(px)) return o.deepCopy();
        }
        return null;
    }

    @Test
    public void listsAndCancelsCurrentAndTriggerOrders() throws Exception {
        ClScreen s = new ClScreen();
        // A long BTC position is ensured first.
        if (s.position(1, 1) == null) s.open(1, "BUY", 2, 1);
        // A limit BUY at 27777 for 3 contracts; it is expected to stay open in the current-orders
        // list.
        s.order("{\"contractId\":1,\"open\":\"OPEN\",\"side\":\"BUY\",\"type\":1,\"price\":\"27777\",\"volume\":\"3\",\"leverage\":10}");
        // A conditional market BUY of 2 triggered at 31111; it is expected in the trigger-orders
        // list.
        s.order("{\"contractId\":1,\"open\":\"OPEN\",\"side\":\"BUY\",\"type\":2,\"price\":\"0\",\"volume\":\"2\",\"leverage\":10,"
                + "\"isConditionOrder\":true,\"triggerPrice\":\"31111\"}");
        s.open();
        // Waiting for the positions page's row first means the screen has finished its first load.
        s.rows(s.page(0), 1);

        ContractEntrustFragment current = s.page(2);
        List<View> rows = s.rows(current, 1);
        View row = rows.get(0);
        // The price cell's second child holds the value, shown with one decimal.
        assertEquals("27777.0", ((TextView) ((ViewGroup) row.findViewById(R.id.item_entrust_price_common)).getChildAt(1)).getText().toString());
        row.findViewById(R.id.tv_order_type_common).performClick();
        ClScreen.idle();
        // Idling the main looper runs any pending posts. Tapping this order's type must still open
        // no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        row.findViewById(R.id.tv_cancel_common).performClick();
        ClScreen.confirm();
        // A cancel counts as done when the server stores status 4 for the order at 27777.
        TestServer.await(() -> order(s, s.server.state.swapOrders, "27777").get("status").getAsInt() == 4);

        ContractEntrustFragment trigger = s.page(3);
        row = s.rows(trigger, 1).get(0);
        assertEquals("31111.0", ClScreen.text(row, R.id.tv_hold_value_1_plan));
        // a plain conditional order at market: the market label, its volume and no take-profit/stop-loss tag
        assertEquals(s.main.getString(R.string.sl_str_market_price_simple), ClScreen.text(row, R.id.tv_hold_value_2_plan));
        assertEquals("2", ClScreen.text(row, R.id.tv_hold_value_3_plan));
        // The take-profit/stop-loss content view is hidden for a conditional order without one.
        assertEquals(View.GONE, row.findViewById(R.id.ctv_content).getVisibility());
        row.findViewById(R.id.tv_cancel_plan).performClick();
        ClScreen.confirm();
        // The trigger order is looked up in planOrders, not swapOrders.
        TestServer.await(() -> order(s, s.server.state.planOrders, "31111").get("status").getAsInt() == 4);
    }
}
