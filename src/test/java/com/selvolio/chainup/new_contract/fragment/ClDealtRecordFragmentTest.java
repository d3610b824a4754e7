/*
 * Robolectric test of the latest-trades tab of the contract screen, which is filled from the
 * market websocket. One helper formats the server's newest trade for a contract as "time price
 * volume", and another reads a row in the same shape. The test compares the two, waiting each
 * time, because the rows fill asynchronously. It then checks the last price cached for the
 * contract's market. Finally it recreates the tab's view and places a new fill to show that the
 * rebuilt rows still follow the feed.
 */
package com.selvolio.chainup.new_contract.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.new_contract.ClContractFragment;
import com.selvolio.chainup.new_contract.ClScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** N10: the latest-trades tab fills its 20 rows from the market websocket. */
@RunWith(RobolectricTestRunner.class)
public class ClDealtRecordFragmentTest {

    /** The contract's latest trade as a row shows it: time, price, volume. */
    private static String latest(ClScreen s, int contractId) {
        // swapTrades is shared with the server thread, so it is read under the state's lock.
        synchronized (s.server.state) {
            com.google.gson.JsonObject t = null;
            // Keeps the last matching trade in list order, which is taken as the latest one.
            for (com.google.gson.JsonObject x : s.server.state.swapTrades) if (x.get("instrument_id").getAsInt() == contractId) t = x;
            // The date string is cut from index 11 on, and the price is set to one decimal, to
            // match what a row shows. This fails if the contract has no trades yet.
            return exchange.server.State.date(t.get("ts").getAsLong()).substring(11) + " " + t.get("px").getAsBigDecimal().setScale(1).toPlainString()
                    + " " + t.get("qty").getAsString();
        }
    }

    private static String row(View row) {
        return ClScreen.text(row, ViewIds.tvDealtTime) + " " + ClScreen.text(row, ViewIds.tvDealtPrice) + " " + ClScreen.text(row, ViewIds.tvDealtVolume);
    }

    @Test
    public void showsTheLatestTradesOfTheContractsMarket() throws Exception {
        ClScreen s = new ClScreen().open();
        ClDealtRecordFragment trades = s.page(1);
        ViewGroup rows = trades.getView().findViewById(ViewIds.llDealtRecordList);
        assertEquals(20, rows.getChildCount());
        // Every one of the 20 rows starts as "--"; the tab is full once the last row has a price.
        TestServer.await(() -> !"--".equals(ClScreen.text(rows.getChildAt(19), ViewIds.tvDealtPrice)));
        View first = rows.getChildAt(0);
        assertTrue(ClScreen.text(first, ViewIds.tvDealtTime).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(ClScreen.text(first, ViewIds.tvDealtPrice).matches("\\d+\\.\\d"));

        // the contract's own market (e.g. e_btcusdt): its trades and last price, then a new fill of mine on top
        int id = ClContractFragment.Companion.getCurrentContractId();
        TestServer.await(() -> latest(s, id).equals(row(rows.getChildAt(0))));
        // The market name is built from the contract's symbol with its dashes removed, "e_" in
        // front, and all in lower case. For example, "BTC-USDT" gives "e_btcusdt".
        String market = ("e_" + s.server.state.contract(id).get("symbol").getAsString().replace("-", "")).toLowerCase();
        TestServer.await(() -> !ClContractFragment.Companion.lastPrice(market).isEmpty());
        // The cached last price, set to one decimal, equals the price of the latest trade.
        assertEquals(latest(s, id).split(" ")[1], new java.math.BigDecimal(ClContractFragment.Companion.lastPrice(market)).setScale(1).toPlainString());
        // the pager drops the tab's view and makes it again: the new view's rows follow the fills
        s.host.getChildFragmentManager().beginTransaction().detach(trades).commitNow();
        s.host.getChildFragmentManager().beginTransaction().attach(trades).commitNow();
        ViewGroup again = trades.getView().findViewById(ViewIds.llDealtRecordList);
        // The latest trade is recorded before the new order, so the wait below can tell that a new
        // fill has arrived.
        String before = latest(s, id);
        s.open(id, "BUY", 1, 1);
        // Opening 1 contract adds a fill of the seed user's own. The new view's first row must
        // show it.
        TestServer.await(() -> !before.equals(latest(s, id)) && latest(s, id).equals(row(again.getChildAt(0))));
    }
}
