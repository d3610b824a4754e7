/*
 * Checks the launcher's current positions page against the test server. It covers the BTC row's
 * values, its take-profit and stop-loss markers, its updates from the server's position pushes,
 * and the close, quick-close and margin dialogs its buttons open. Tests act through the row's
 * views and the dialogs shown, then read the server's state (positions, orders, plan orders,
 * users) to see what arrived. Some tests set fundPasswordChallenges on the first user so that the
 * server asks for the fund password once, answered by typing into the popup keyboard. The
 * SwapScreens socket is closed after each test.
 */
package com.selvolio.chainup.contract.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.contract.data.bean.ContractPosition;

import com.selvolio.chainup.contract.SwapScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import static com.selvolio.chainup.contract.SwapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C13-C16: the current positions page of the launcher, its row actions and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SlContractHoldFragmentTest {

    @After
    public void closeSocket() {
        SwapScreens.closeSocket();
    }

    /**
     * Finds the row mentioning BTC among the positions list's rows.
     */
    private View btcRow(MainActivity main) throws InterruptedException {
        return row(rows(main, R.id.rv_hold_contract), "BTC");
    }

    /** C13: the row shows the position, its take-profit marker, and follows the server's position pushes. */
    @Test
    public void positionsWithMarkersAndPushes() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        JsonObject p = openPosition(1, 1);
        View row = btcRow(main);
        assertTrue(text(row, R.id.tv_holdings_value).startsWith(p.get("cur_qty").getAsString()));
        // The take-profit and stop-loss prices of the position's orders (the oldest of each) show on the row.
        JsonObject tp = null, sl = null;
        // The server's plan orders are read while holding the lock on its state; matches are
        // status 1 orders of this position, the first of type 1 as take-profit and the first of
        // type 2 as stop-loss.
        synchronized (state()) {
            for (JsonObject o : state().planOrders)
                if (o.get("pid").getAsLong() == p.get("pid").getAsLong() && o.get("status").getAsInt() == 1) {
                    if (tp == null && o.get("type").getAsInt() == 1) tp = o;
                    if (sl == null && o.get("type").getAsInt() == 2) sl = o;
                }
        }
        // The markers fill in after the row appears, so the wait holds until the stop-loss value
        // is no longer "--"; compareTo then ignores scale, so 31000 equals 31000.00.
        TestServer.await(() -> !"--".equals(text(btcRowQuiet(main), R.id.tv_stop_loss_value)));
        assertEquals(0, tp.get("px").getAsBigDecimal().compareTo(new BigDecimal(text(btcRowQuiet(main), R.id.tv_stop_rate_value))));
        assertEquals(0, sl.get("px").getAsBigDecimal().compareTo(new BigDecimal(text(btcRowQuiet(main), R.id.tv_stop_loss_value))));
        // Opening 5 more at market: the server pushes the grown position and the row follows,
        // the list changing on the main thread only.
        String before = p.get("cur_qty").getAsString();
        // The adapter's own data list is captured so that the check run on the socket reads what
        // the list holds at the moment of the push.
        List<?> data = ((BaseQuickAdapter<?, ?>) list(main, R.id.rv_hold_contract).getAdapter()).getData();
        // readOnSocket submits the order and reads the position's quantity when the UserProperty
        // push arrives; the quantity must still equal the old one then, showing the list was not
        // changed off the main thread.
        String atPush = readOnSocket("UserProperty", () -> ContractApi.getInstance().submitOrder(marketOrder(1, 1, "5", 0), (c, m, oid) -> { }), () -> {
            for (Object o : data) if (((ContractPosition) o).getPid() == p.get("pid").getAsLong()) return ((ContractPosition) o).getCur_qty();
            return null;
        });
        assertEquals(0, new BigDecimal(before).compareTo(new BigDecimal(atPush)));
        // For example, a position of 10 must show 15 once the main thread applies the push.
        String expected = new BigDecimal(before).add(new BigDecimal(5)).toPlainString();
        TestServer.await(() -> text(btcRowQuiet(main), R.id.tv_holdings_value).startsWith(expected));

        // A BTC short, opened with a stop-loss and closed in full at once: its row goes and its stop-loss ends.
        int shown = rows(main, R.id.rv_hold_contract).size();
        // Side 4 with pid 0 opens a position of 2 on contract 1, read back as openPosition(1, 2).
        ContractApi.getInstance().submitOrder(marketOrder(1, 4, "2", 0), (c, m, oid) -> { });
        TestServer.await(() -> openPosition(1, 2) != null && rowsQuiet(main) == shown + 1);
        // The stop-loss is a plan order of side 2 on that position's pid, with type 2, trigger
        // price 40000, an empty exec_px, trend 1, trigger_type 1 and life_cycle 24.
        ContractOrder stop = marketOrder(1, 2, "2", openPosition(1, 2).get("pid").getAsLong());
        stop.setPx("40000");
        stop.setExec_px("");
        stop.setTrend(1);
        stop.setType(2);
        stop.setTrigger_type(1);
        stop.setLife_cycle(24);
        String[] plan = {null};
        // The plan order's id is kept so it can be found among the server's plan orders after the
        // close.
        ContractApi.getInstance().submitPlanOrder(stop, (c, m, oid) -> plan[0] = oid);
        TestServer.await(() -> plan[0] != null);
        // Side 2 with pid 0 closes all 2 at market; the position then goes, the row count returns,
        // and the plan order ends with status 4 and errno 1.
        ContractApi.getInstance().submitOrder(marketOrder(1, 2, "2", 0), (c, m, oid) -> { });
        TestServer.await(() -> openPosition(1, 2) == null);
        TestServer.await(() -> rowsQuiet(main) == shown);
        JsonObject stopped = null;
        synchronized (state()) {
            for (JsonObject o : state().planOrders) if (o.get("oid").getAsString().equals(plan[0])) stopped = o;
        }
        assertEquals(4, stopped.get("status").getAsInt());
        assertEquals(1, stopped.get("errno").getAsInt());
    }

    /**
     * Turns the InterruptedException into an AssertionError so that the count can be read inside a
     * wait condition.
     */
    private int rowsQuiet(MainActivity main) {
        try {
            return rows(main, R.id.rv_hold_contract).size();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same wrapping as rowsQuiet, for finding the BTC row inside wait conditions.
     */
    private View btcRowQuiet(MainActivity main) {
        try {
            return btcRow(main);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** C14: limit close, confirmed, asked for the fund password once, then listed on the server. */
    @Test
    public void limitCloseWithPasswordRetry() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        btcRow(main).findViewById(R.id.tv_close_position).performClick();
        View dialog = dialogView(main);
        ((EditText) dialog.findViewById(R.id.et_volume)).setText("3");
        ((EditText) dialog.findViewById(R.id.et_price)).setText("31000");
        // The server will ask for the fund password once, on the next order.
        state().users.get(0).addProperty("fundPasswordChallenges", 1);
        dialog.findViewById(R.id.btn_close_position).performClick();
        // Clicking close with valid input opens a confirmation dialog before anything is sent.
        View confirm = dialogWith(main, R.id.dialog_confirm);
        // The message's markup is rendered (coloured price and volume), not shown.
        String message = text(confirm, R.id.tv_content);
        // The message must start with the limit-price tip followed by 31000 USDT, and must hold no
        // unrendered <font markup.
        assertTrue(message, message.startsWith(main.getString(R.string.sl_str_limit_price_tips) + " 31000 USDT") && !message.contains("<font"));
        confirm.findViewById(R.id.dialog_confirm).performClick();
        // After confirming, the password challenge shows a popup keyboard; typing six digits into
        // it lets the order through, and the success toast follows.
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) keyboard.getContentView().findViewById(R.id.et_password)).setText("123456");
        TestServer.await(() -> main.getString(R.string.toast_trade_success).equals(ShadowToast.getTextOfLatestToast()));
        // The last server order is the close: side 3, quantity 3, price 31000, on the long
        // position's pid.
        JsonObject order = lastOrder(state().swapOrders);
        assertEquals(3, order.get("side").getAsInt());
        assertEquals("3", order.get("qty").getAsString());
        assertEquals(0, new BigDecimal("31000").compareTo(order.get("px").getAsBigDecimal()));
        assertEquals(openPosition(1, 1).get("pid").getAsLong(), order.get("pid").getAsLong());
        // The order leaves the book again, so later tests meet the seed's book.
        com.selvolio.chainup.contract.data.bean.ContractOrders cancel = new com.selvolio.chainup.contract.data.bean.ContractOrders();
        cancel.setContract_id(1);
        ContractOrder placed = new ContractOrder();
        placed.setOid(order.get("oid").getAsLong());
        cancel.getOrders().add(placed);
        String[] done = {null};
        ContractApi.getInstance().cancelOrders(cancel, (c, m, failed) -> done[0] = c);
        TestServer.await(() -> done[0] != null);
    }

    /** The close dialog's checks, in order, each with its message; nothing reaches the server. */
    @Test
    public void closeDialogChecks() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        btcRow(main).findViewById(R.id.tv_close_position).performClick();
        View dialog = dialogView(main);
        EditText volume = dialog.findViewById(R.id.et_volume), price = dialog.findViewById(R.id.et_price);
        // The checks run in the order volume, price, maximum volume, each with its own toast; the
        // server's order count must not change.
        int orders = state().swapOrders.size();
        volume.setText("0");
        dialog.findViewById(R.id.btn_close_position).performClick();
        assertEquals(main.getString(R.string.sl_str_volume_too_low), ShadowToast.getTextOfLatestToast());
        volume.setText("1");
        price.setText("");
        dialog.findViewById(R.id.btn_close_position).performClick();
        assertEquals(main.getString(R.string.sl_str_price_too_low), ShadowToast.getTextOfLatestToast());
        price.setText("30000");
        volume.setText("999999");
        dialog.findViewById(R.id.btn_close_position).performClick();
        assertEquals(main.getString(R.string.sl_str_vol_too_max), ShadowToast.getTextOfLatestToast());
        assertEquals(orders, state().swapOrders.size());
        // The price keeps as many decimals as the contract's price unit (0.5: one).
        price.setText("30000.55");
        // The second decimal is dropped: 30000.55 becomes 30000.5.
        assertEquals("30000.5", price.getText().toString());
    }

    /** C15: market close of 50 % of the closable volume, also after the fund password. */
    @Test
    public void quickCloseByPercentage() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        JsonObject p = openPosition(1, 1);
        // The closable volume is cur_qty less freeze_qty.
        BigDecimal closable = p.get("cur_qty").getAsBigDecimal().subtract(p.get("freeze_qty").getAsBigDecimal());
        btcRow(main).findViewById(R.id.tv_quick_close_position).performClick();
        View dialog = dialogView(main);
        // The dialog starts at 100%, and the 50% button sets the field to 50%.
        assertEquals("100%", ((EditText) dialog.findViewById(R.id.et_volume)).getText().toString());
        dialog.findViewById(R.id.rb_close_50).performClick();
        assertEquals("50%", ((EditText) dialog.findViewById(R.id.et_volume)).getText().toString());
        state().users.get(0).addProperty("fundPasswordChallenges", 1);
        dialog.findViewById(R.id.btn_close_position).performClick();
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ((EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.et_password)).setText("123456");
        // The expected quantity is half the closable volume rounded down to whole units, e.g. 7
        // gives 3.
        BigDecimal half = closable.divide(new BigDecimal(2), 0, BigDecimal.ROUND_DOWN);
        // The wait holds until the last server order is a category 2 order on side 3, the close
        // sent after the password was typed.
        TestServer.await(() -> {
            JsonObject o = lastOrder(state().swapOrders);
            return o.get("category").getAsInt() == 2 && o.get("side").getAsInt() == 3;
        });
        assertEquals(0, half.compareTo(lastOrder(state().swapOrders).get("qty").getAsBigDecimal()));
    }

    /** C16: add margin; the preview shows the new liquidation price; the server's margin grows. */
    @Test
    public void addMargin() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        // The position's im before the change must grow by exactly 10.
        BigDecimal im = openPosition(1, 1).get("im").getAsBigDecimal();
        btcRow(main).findViewById(R.id.tv_margins_value).performClick();
        View dialog = dialogView(main);
        ((EditText) dialog.findViewById(R.id.et_deposit_amount)).setText("10");
        // Typing an amount fills in the expected liquidation price.
        assertTrue(text(dialog, R.id.tv_expect_price).length() > 0);
        dialog.findViewById(R.id.btn_adjust_deposit).performClick();
        TestServer.await(() -> main.getString(R.string.sl_str_adjust_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, im.add(BigDecimal.TEN).compareTo(openPosition(1, 1).get("im").getAsBigDecimal()));
    }

    /** A margin change answered after the positions fragment went still tells its result. */
    @Test
    public void marginAnsweredAfterTheFragmentWent() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        btcRow(main).findViewById(R.id.tv_margins_value).performClick();
        View dialog = dialogView(main);
        ((EditText) dialog.findViewById(R.id.et_deposit_amount)).setText("10");
        dialog.findViewById(R.id.btn_adjust_deposit).performClick();
        androidx.fragment.app.FragmentManager pageFragments = page(main, com.selvolio.chainup.app.SwapPositionsPage.class).getChildFragmentManager();
        // commitNow removes the positions fragment at once, before the server answers; the success
        // toast must still appear.
        pageFragments.beginTransaction().remove(pageFragments.getFragments().get(0)).commitNow();
        TestServer.await(() -> main.getString(R.string.sl_str_adjust_succeed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Margin limits: adding is capped at the available balance, reducing at the deductible margin. */
    @Test
    public void marginLimits() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_positions);
        btcRow(main).findViewById(R.id.tv_margins_value).performClick();
        View dialog = dialogView(main);
        EditText amount = dialog.findViewById(R.id.et_deposit_amount);
        // An amount above the limit is replaced by the USDT available balance, cut to the
        // contract's value_index decimals.
        amount.setText("99999999");
        double available = ContractApi.getInstance().getAccountByCoin("USDT").getAvailable_vol_real();
        int decimals = com.selvolio.chainup.kline.cache.ContractManager.getContract(1).getValue_index();
        assertEquals(0, new BigDecimal(amount.getText().toString()).compareTo(new BigDecimal(available).setScale(decimals, BigDecimal.ROUND_DOWN)));
        // Switching to reduce changes the title, and the cap then stays below the position's im.
        dialog.findViewById(R.id.rb_sub_deposit).performClick();
        assertEquals(main.getString(R.string.sl_str_reduce_margin), text(dialog, R.id.tv_deposit_title));
        amount.setText("99999999");
        BigDecimal im = openPosition(1, 1).get("im").getAsBigDecimal();
        assertTrue(new BigDecimal(amount.getText().toString()).compareTo(im) < 0);
        amount.setText("");
        // An empty amount disables the submit button.
        assertTrue(!dialog.findViewById(R.id.btn_adjust_deposit).isEnabled());
    }
}
