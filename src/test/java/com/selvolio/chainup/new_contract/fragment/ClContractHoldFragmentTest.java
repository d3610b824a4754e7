/*
 * Robolectric tests of the contract screen's positions page and the actions on each position row,
 * run against the test server through ClScreen. Before each test, helpers read and adjust the seed
 * user's positions on that server: close any short BTC-USDT position, then open a long one when it
 * is too small. The screen is opened only after that setup, so its first load lists those
 * positions. Each action is then driven by taps, its dialog is confirmed, and the test waits until
 * the server's positions reflect the result.
 */
package com.selvolio.chainup.new_contract.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.new_contract.ClScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** N1: the open positions of the contract screen, with the all-contracts toggle. */
@RunWith(RobolectricTestRunner.class)
public class ClContractHoldFragmentTest {

    @Test
    public void showsTheCurrentContractsPositionsThenAll() throws Exception {
        ClScreen s = new ClScreen();
        // Positions are opened only when absent, so the test does not depend on what the server
        // holds at the start. Contract 2 is ETH-USDT, held short.
        if (s.position(1, 1) == null) s.open(1, "BUY", 10, 1);
        if (s.position(2, 2) == null) s.open(2, "SELL", 10, 2);
        s.open();
        ClContractHoldFragment hold = s.page(0);
        // Before the toggle, only the current contract's positions are listed, so the ETH position
        // is not shown.
        List<View> rows = s.rows(hold, 1);
        assertEquals(1, rows.size());
        assertEquals("BTCUSDT", ClScreen.text(rows.get(0), R.id.tv_contract_name));
        // The position-value column shows the position's cur_qty twice, separated by a slash.
        assertEquals(s.position(1, 1).get("cur_qty").getAsString() + "/" + s.position(1, 1).get("cur_qty").getAsString(),
                ClScreen.text(rows.get(0), R.id.tv_total_position_value));

        hold.getView().findViewById(R.id.ll_all_product).performClick();
        // the shown row stays while the refresh is pending
        RecyclerView list = hold.getView().findViewById(R.id.rv_hold_contract);
        // Right after the tap, the adapter still holds the old single row; the list is only
        // replaced once the refresh answers.
        assertEquals(1, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
        rows = s.rows(hold, 2);
        assertTrue(rows.size() >= 2);
        boolean eth = false;
        // Checks every row rather than a fixed index, since the order of the listed contracts is
        // not asserted.
        for (View row : rows) eth |= "ETHUSDT".equals(ClScreen.text(row, R.id.tv_contract_name));
        assertTrue(eth);
    }

    /** The seed user holds a long BTC-USDT position of at least qty contracts and no short one. */
    private static void ensureLong(ClScreen s, int qty) throws Exception {
        // A short BTC-USDT position is first closed with a market BUY CLOSE of its whole cur_qty,
        // so only the long side is left.
        if (s.position(1, 2) != null) s.order("{\"contractId\":1,\"open\":\"CLOSE\",\"side\":\"BUY\",\"type\":2,\"price\":\"0\",\"volume\":\""
                + s.position(1, 2).get("cur_qty").getAsString() + "\"}");
        // When the long position is below qty, qty more contracts are opened (not the difference).
        // For example, a long of 3 with qty 10 becomes 13.
        if (longQty(s) < qty) s.open(1, "BUY", qty, 1);
    }

    /** Opens the screen with a long BTC-USDT position of at least qty contracts; answers its row. */
    private static View longRow(ClScreen s, int qty) throws Exception {
        ensureLong(s, qty);
        s.open();
        return s.rows(s.page(0), 1).get(0);
    }

    private static int longQty(ClScreen s) {
        // Zero when there is no long position, so the comparisons in the callers need no null
        // check.
        return s.position(1, 1) == null ? 0 : s.position(1, 1).get("cur_qty").getAsInt();
    }

    /** N2: close 3 contracts at market, then 2 at a limit the book meets; the close checks (and the volume field's digit limit) first. */
    @Test
    public void closesAPositionAtMarketAndAtALimit() throws Exception {
        ClScreen s = new ClScreen();
        View row = longRow(s, 10);
        int before = longQty(s);
        row.findViewById(R.id.tv_close_position).performClick();
        View d = s.dialogView();
        android.widget.EditText volume = d.findViewById(R.id.et_volume);
        // A 13-digit number breaks the field's 12-digit limit and is rejected whole, so the close
        // button sees an empty volume.
        volume.setText("1234567890123"); // pasted, over 12 integer digits: the field stays empty
        d.findViewById(R.id.btn_close_position).performClick();
        assertEquals(s.main.getString(R.string.cl_tradeform_text48), ClScreen.toast());
        volume.setText("0");
        d.findViewById(R.id.btn_close_position).performClick();
        assertEquals(s.main.getString(R.string.sl_str_volume_too_low), ClScreen.toast());
        // One contract more than the position holds is refused as over the maximum.
        volume.setText(String.valueOf(before + 1));
        d.findViewById(R.id.btn_close_position).performClick();
        assertEquals(s.main.getString(R.string.sl_str_vol_too_max), ClScreen.toast());

        volume.setText("3");
        d.findViewById(R.id.btn_close_position).performClick();
        ClScreen.confirm();
        // The market close of 3 is done once the server's long position is exactly 3 smaller.
        com.selvolio.chainup.app.TestServer.await(() -> longQty(s) == before - 3);

        // The row is fetched again because the list has been rebuilt after the close.
        row = s.rows(s.page(0), 1).get(0);
        row.findViewById(R.id.tv_close_position).performClick();
        d = s.dialogView();
        // Switches the dialog's price type so that a price field is used, giving the limit close
        // of the test's description.
        d.findViewById(R.id.tv_price_type).performClick();
        ((android.widget.EditText) d.findViewById(R.id.et_volume)).setText("2");
        ((android.widget.EditText) d.findViewById(R.id.et_price)).setText("29000");
        // the estimate follows the price typed after the volume: the same as the volume's watcher computes at that price
        String estimate = ClScreen.text(d, R.id.tv_profit_value);
        ((android.widget.EditText) d.findViewById(R.id.et_volume)).setText("2");
        // Typing the same volume again recomputes the estimate at the price now entered, and it
        // must match the value shown after the price was typed.
        assertEquals(ClScreen.text(d, R.id.tv_profit_value), estimate);
        d.findViewById(R.id.btn_close_position).performClick();
        ClScreen.confirm();
        // Both closes count: 3 at market plus 2 at the limit price, which the book meets.
        com.selvolio.chainup.app.TestServer.await(() -> longQty(s) == before - 5);
    }

    /** N11: the quick-close dialog starts at 100 % and closes the whole position at market. */
    @Test
    public void quickClosesTheWholePosition() throws Exception {
        ClScreen s = new ClScreen();
        View row = longRow(s, 5);
        row.findViewById(R.id.tv_quick_close_position).performClick();
        View d = s.dialogView();
        // The quick-close volume field is filled with 100% when the dialog opens.
        assertEquals("100%", ClScreen.text(d, R.id.et_volume));
        d.findViewById(R.id.bt_close_position).performClick();
        ClScreen.confirm();
        // Done when the server no longer has a long BTC-USDT position at all.
        com.selvolio.chainup.app.TestServer.await(() -> s.position(1, 1) == null);
    }

    /** N4, the cost check: without the margin for the reversed position it shows what that needs and sends nothing. */
    @Test
    public void reversingNeedsTheMarginOfTheNewPosition() throws Exception {
        ClScreen s = new ClScreen();
        ensureLong(s, 4);
        com.google.gson.JsonObject usdt = s.server.state.account(100001, "USDT");
        String balance = usdt.get("available_vol").getAsString();
        synchronized (s.server.state) {
            // The available balance is cut to "1" under the state's lock. The finally block puts
            // the old value back, so a failed assertion cannot leave the account short of funds.
            usdt.addProperty("available_vol", "1");
        }
        try {
            s.open();
            View row = s.rows(s.page(0), 1).get(0);
            row.findViewById(R.id.tv_change_long_and_short).performClick();
            com.selvolio.chainup.app.TestServer.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
            com.selvolio.chainup.app.TestServer.await(() -> ClScreen.message() != null);
            String message = ClScreen.message();
            // The message names the margin the reversed position needs, as a plain decimal amount.
            assertTrue(message, message.matches("Not enough balance to reverse: it needs [0-9.]+ USDT"));
        } finally {
            synchronized (s.server.state) {
                usdt.addProperty("available_vol", balance);
            }
        }
        // Nothing was sent: the long position is still there and no short one was opened.
        assertTrue(s.position(1, 1) != null && s.position(1, 2) == null);
    }

    /** N4: reversing asks twice, then the long position becomes a short one of the same volume. */
    @Test
    public void reversesAPosition() throws Exception {
        ClScreen s = new ClScreen();
        View row = longRow(s, 4);
        int qty = longQty(s);
        row.findViewById(R.id.tv_change_long_and_short).performClick();
        // Reversing shows two confirmations in a row, and both must be accepted.
        ClScreen.confirm();
        ClScreen.confirm();
        com.selvolio.chainup.app.TestServer.await(() -> s.position(1, 2) != null);
        // The new short position has the same volume as the long one it replaces, and the long one
        // is gone.
        assertEquals(qty, s.position(1, 2).get("cur_qty").getAsInt());
        assertEquals(null, s.position(1, 1));
    }

    /** N3: close all empties the positions; with none left the server's 10109 answer shows in a dialog. */
    @Test
    public void closesAllPositions() throws Exception {
        ClScreen s = new ClScreen();
        longRow(s, 2);
        View page = s.page(0).getView();
        page.findViewById(R.id.tv_close_all_position).performClick();
        ClScreen.confirm();
        // Waits until the BTC long and both ETH positions are closed; only then is the second tap
        // sure to find nothing to close.
        com.selvolio.chainup.app.TestServer.await(() -> s.position(1, 1) == null && s.position(2, 2) == null && s.position(2, 1) == null);
        page.findViewById(R.id.tv_close_all_position).performClick();
        ClScreen.confirm();
        // With no positions left, the server refuses, and its message is shown in a dialog rather
        // than a toast.
        com.selvolio.chainup.app.TestServer.await(() -> "There is no position to close".equals(ClScreen.message()));
    }

    /** N5: adding 2 contracts at market goes through OrderSubmitter.prepareOrder without a confirmation. */
    @Test
    public void addsToAPosition() throws Exception {
        ClScreen s = new ClScreen();
        View row = longRow(s, 3);
        int before = longQty(s);
        // The add button opens a form whose submit places the order directly, with no confirmation
        // step.
        row.findViewById(R.id.tv_repair).performClick();
        View d = s.dialogView();
        ((android.widget.EditText) d.findViewById(R.id.et_position)).setText("2");
        // The estimate is filled in as soon as a volume is typed.
        assertTrue(ClScreen.text(d, R.id.tv_estimate_value).matches("[0-9.]+"));
        d.findViewById(R.id.cub_submit).performClick();
        com.selvolio.chainup.app.TestServer.await(() -> longQty(s) == before + 2);
        assertEquals(s.main.getString(R.string.toast_trade_success), ClScreen.toast());
    }

    /** N6: a row's take-profit/stop-loss, margin and share buttons open their screens; the P/L title shows its tip. */
    @Test
    public void rowActionsOpenTheirScreens() throws Exception {
        ClScreen s = new ClScreen();
        // The ETH short position is needed later, because its row is the one that carries the
        // margin buttons.
        if (s.position(2, 2) == null) s.open(2, "SELL", 10, 2);
        View row = longRow(s, 2);
        // The shadow of the activity records the intents it starts. Each getNextStartedActivity
        // call takes the next one, so each tap is checked against its own intent.
        org.robolectric.shadows.ShadowActivity main = org.robolectric.Shadows.shadowOf(s.main);

        row.findViewById(R.id.tv_stop_profit_loss).performClick();
        android.content.Intent intent = main.getNextStartedActivity();
        assertEquals(com.selvolio.chainup.new_contract.activity.ClContractStopRateLossActivity.class.getName(), intent.getComponent().getClassName());
        row.findViewById(R.id.iv_share).performClick();
        assertEquals(com.selvolio.chainup.contract.activity.SlHoldShareActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.tv_floating_gains_balance_key).performClick();
        com.selvolio.chainup.app.TestServer.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        com.selvolio.chainup.app.TestServer.await(() -> ClScreen.message() != null);
        assertEquals(s.main.getString(R.string.contract_hold_list_pl_tips), ClScreen.message());

        // ETH-USDT rows are only listed once the all-contracts toggle is on.
        s.page(0).getView().findViewById(R.id.ll_all_product).performClick();
        View isolated = null;
        for (View r : s.rows(s.page(0), 2)) if (ClScreen.text(r, R.id.tv_contract_name).equals("ETHUSDT")) isolated = r;
        // Both the margin value and the adjust-margin button start the same margin screen.
        isolated.findViewById(R.id.tv_margins_value).performClick();
        assertEquals(com.selvolio.chainup.new_contract.activity.ClAdjustMarginActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
        isolated.findViewById(R.id.tv_adjust_margins).performClick();
        assertEquals(com.selvolio.chainup.new_contract.activity.ClAdjustMarginActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
    }
}
