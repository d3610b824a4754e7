/*
 * Robolectric tests that drive OrderSubmitter.prepareOrder against the test server opened by
 * ClScreen. A private helper fills in every argument except side, price, trigger, volume, order
 * type, cost and callback. The first test reads each refusal from the latest toast, one failing
 * field at a time. The other tests wait for the confirmation dialog, read its message and then
 * confirm it or dismiss it. The limit-order test also checks the order stored in the server's
 * shared state, reading it under that state's lock.
 */
package com.selvolio.chainup.new_contract.callback;

import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.kline.cache.ConfigHelper;
import com.selvolio.chainup.new_contract.ClScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** N7: placing an order through OrderSubmitter.prepareOrder: its checks in order, the confirmation, the submit. */
@RunWith(RobolectricTestRunner.class)
public class OrderSubmitterTest {

    /** prepareOrder on BTC-USDT for the seed user, 10x cross, with 1000 USDT usable. */
    private static void prepare(ClScreen s, String side, String price, String trigger, String volume, int orderType, String cost, RefreshCallback cb) {
        // Contract 1 is the BTC-USDT contract. It is looked up from the screen's activity on every
        // call, so each call prepares against the same contract data.
        JSONObject contract = ConfigHelper.getContractInfo(s.main, 1);
        // The "1000" is the usable balance that the last check in checksTheFormInOrder compares
        // the cost against, and 10 is the leverage.
        OrderSubmitter.instance.prepareOrder(s.main, contract, side, price, trigger, volume, "1000", orderType, 0, false, "30000", cost, "1", 10,
                false, "", false, cb);
    }

    @Test
    public void checksTheFormInOrder() throws Exception {
        ClScreen s = new ClScreen().open();
        // Order type 1 with an empty price: the limit-price check comes before every other check
        // here, so its toast is the one shown.
        prepare(s, "BUY", "", "", "", 1, "0", null);
        assertEquals(s.main.getString(R.string.cl_please_enter_limited_price_str), ClScreen.toast());
        // Order type 3 with no trigger price gets the trigger-price toast instead, so the form
        // checks depend on the order type.
        prepare(s, "BUY", "", "", "", 3, "0", null);
        assertEquals(s.main.getString(R.string.cl_please_enter_trigger_price_str), ClScreen.toast());
        prepare(s, "BUY", "29000", "", "", 1, "0", null);
        assertEquals(s.main.getString(R.string.transfer_tip_emptyVolume), ClScreen.toast());
        // A volume of 0 is present but below the minimum of 1, so the toast names that minimum and
        // the volume unit.
        prepare(s, "BUY", "29000", "", "0", 1, "0", null);
        assertEquals(s.main.getString(R.string.cl_minimum_order_quantity_str) + "1" + s.main.getString(R.string.contract_text_volumeUnit), ClScreen.toast());
        // 100001 is one over the 100000 maximum; order type 4 is also volume-checked against this
        // limit.
        prepare(s, "BUY", "29000", "", "100001", 4, "0", null);
        assertEquals(s.main.getString(R.string.cl_exceeding_the_maximum_single_order_quantity_str) + "100000"
                + s.main.getString(R.string.contract_text_volumeUnit), ClScreen.toast());
        // A cost of 1000.01 is 0.01 over the 1000 usable, and every earlier check passes, so only
        // the balance check refuses.
        prepare(s, "BUY", "29000", "", "5", 1, "1000.01", null);
        assertEquals(s.main.getString(R.string.common_tip_balanceNotEnough), ClScreen.toast());
    }

    @Test
    public void placesALimitOrderOnceConfirmed() throws Exception {
        ClScreen s = new ClScreen().open();
        // A one-element array, because a lambda can only capture effectively final locals; the
        // callback sets it once the submit has finished.
        boolean[] refreshed = {false};
        prepare(s, "BUY", "28123", "", "4", 1, "11.25", () -> refreshed[0] = true);
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        String details = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The confirmation repeats the typed price with its unit and the volume with the contracts
        // unit.
        assertTrue(details, details.contains("28123 USDT") && details.contains("4 " + s.main.getString(R.string.sl_str_contracts_unit)));
        ClScreen.confirm();
        TestServer.await(() -> refreshed[0]);
        assertEquals(s.main.getString(R.string.toast_trade_success), ClScreen.toast());
        JsonObject placed = null;
        // The server thread writes swapOrders too, so the list is only walked while holding the
        // state's lock.
        synchronized (s.server.state) {
            // Status 4 is what a cancel sets in these tests, so those orders are skipped; the last
            // live order of the seed user at 28123 wins.
            for (JsonObject o : s.server.state.swapOrders)
                if (o.get("uid").getAsLong() == 100001 && o.get("px").getAsString().equals("28123") && o.get("status").getAsInt() != 4) placed = o;
        }
        assertEquals("4", placed.get("qty").getAsString());
        // A BUY is stored with side 1.
        assertEquals(1, placed.get("side").getAsInt());
    }

    @Test
    public void aMarketOrderIsConfirmedAtTheMarketPrice() throws Exception {
        ClScreen s = new ClScreen().open();
        // Type 2 is a market order. The 30000 price is still passed in, but the dialog is expected
        // to show the market-price label.
        prepare(s, "SELL", "30000", "", "1", 2, "3", () -> { });
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        String details = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.contains(s.main.getString(R.string.cl_tradeform_mprice)));
        // Closes the dialog without confirming, so this order is never sent.
        ShadowDialog.getLatestDialog().dismiss();
    }
}
