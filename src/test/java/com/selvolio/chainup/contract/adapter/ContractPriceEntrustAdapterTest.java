/*
 * Checks the order lists of the trade page against the server. An open order is cancelled through
 * the confirm dialog and the fund-password popup, and the server records the cancel. The history
 * shows a liquidation with its detail dialog and support link, and an order the system cancelled
 * with its reason and detail screen. The fills on that detail screen are compared with the
 * server's trades.
 */
package com.selvolio.chainup.contract.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.activity.SlContractEntrustDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.futures.fragment.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C19: current orders (cancel, fund-password retry) and order history (status, cancel reason, detail, liquidation). */
@RunWith(RobolectricTestRunner.class)
public class ContractPriceEntrustAdapterTest {

    /** The fund-password challenge of a failed run must not hold up the next tests' orders. */
    @After
    public void noChallengeLeft() {
        // Clears the challenge counter whether or not the test passed, so a challenge left over
        // from a failed run cannot refuse the next test's orders.
        server().state.users.get(0).addProperty("fundPasswordChallenges", 0);
    }

    @Test
    public void openOrderCancelledAfterFundPassword() {
        ExchangeServer server = server();
        TestServer.signIn();
        // 27110 only marks this order, so its row can be found by price later.
        placeOrder(1, 1, "27110", "4");
        MainActivity main = launcher(true);
        RecyclerView list = entrustList(tradePage(main), R.id.rb_current_entrust);
        await(() -> rowWith(list, R.id.tv_entrust_price_value, "27110") != null);

        // Set only after the list has loaded, so that it is the cancel that gets challenged and
        // the password popup appears.
        server.state.users.get(0).addProperty("fundPasswordChallenges", 1);
        click(rowWith(list, R.id.tv_entrust_price_value, "27110").findViewById(R.id.tv_cancel));
        click(dialog(main).findViewById(R.id.dialog_confirm));
        ((EditText) popup().getContentView().findViewById(R.id.et_password)).setText("123456");
        // The cancel string as the latest toast shows that the cancel went through.
        await(() -> main.getString(R.string.sl_str_cancel).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> rowWith(list, R.id.tv_entrust_price_value, "27110") == null);
        JsonObject order = order(server.state.swapOrders, "27110");
        assertEquals(4, order.get("status").getAsInt());
        // Errno 1 is the user's own cancel, the same errno that the history labels as
        // user-cancelled.
        assertEquals(1, order.get("errno").getAsInt());
    }

    @Test
    public void historyLiquidationReasonAndDetail() {
        ExchangeServer server = server();
        TestServer.signIn();
        placeOrder(3, 1, "0", "1000");  // a market buy larger than the BTC-USD book: the rest is cancelled (errno 6)
        MainActivity main = launcher(true);
        View page = tradePage(main);

        RecyclerView history = entrustList(page, R.id.rb_history_entrust);
        // The liquidation is the history row whose detail button reads as force-close details.
        await(() -> rowWith(history, R.id.tv_detail, main.getString(R.string.sl_str_force_close_details)) != null);
        View liquidated = rowWith(history, R.id.tv_detail, main.getString(R.string.sl_str_force_close_details));
        assertEquals(main.getString(R.string.sl_str_order_complete), text(liquidated, R.id.tv_order_type));
        // a record time without fractional seconds (2020-01-02T03:04:05Z) is shown too
        for (JsonObject r : server.state.liqRecords) r.addProperty("created_at", "2020-01-02T03:04:05Z");
        // The expected time is formatted in the default time zone, the same way the dialog is
        // expected to show it.
        String when = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(1577934245000L));
        click(liquidated.findViewById(R.id.tv_detail));
        // dialog() throws an AssertionError while no dialog is open yet, so the wait treats that
        // as "not yet" instead of failing.
        await(() -> { try { return text(dialog(main), R.id.tv_content).contains(main.getString(R.string.sl_str_fall) + "25000"); } catch (AssertionError e) { return false; } });
        assertTrue(text(dialog(main), R.id.tv_content).contains(when));
        click(dialog(main).findViewById(R.id.tv_confirm));
        // Confirming opens the support page through an ACTION_VIEW intent started from the
        // application context.
        Intent web = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("https://support.example/"));

        click(page.findViewById(R.id.tv_contract_name));
        RecyclerView drop = page.findViewById(R.id.rv_contract_drop);
        await(() -> rows(drop) == server.state.contracts.size());
        // Row 2 of the switcher is the BTC-USD contract, which the market order was placed on.
        click(row(drop, 2).findViewById(R.id.rl_content));
        // this test's market order: BTC-USD, 1000 contracts, the rest cancelled by the system
        java.util.function.Predicate<View> systemCancelled = r -> "BTC-USD".equals(text(r, R.id.tv_contract_name))
                && text(r, R.id.tv_entrust_volume_value).startsWith("1000")
                && main.getString(R.string.sl_str_system_canceled).equals(text(r, R.id.tv_order_type));
        // Waits because the history reloads after the switch before this row appears.
        await(() -> rowWhere(history, systemCancelled) != null);
        View cancelled = rowWhere(history, systemCancelled);
        click(cancelled.findViewById(R.id.tv_detail));
        // Errno 6 shows the no-liquidity reason in the dialog.
        assertEquals(main.getString(R.string.sl_ui2_cancel_reason_no_liquidity), text(dialog(main), R.id.tv_content));

        // Tapping the status label opens the order's detail screen, which is built by hand below
        // from the captured intent.
        click(cancelled.findViewById(R.id.tv_order_type));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SlContractEntrustDetailActivity.class.getName(), detail.getComponent().getClassName());
        SlContractEntrustDetailActivity screen = Robolectric.buildActivity(SlContractEntrustDetailActivity.class, detail).setup().get();
        assertEquals(main.getString(R.string.sl_ui2_cancel_reason_no_liquidity), text(screen.getWindow().getDecorView(), R.id.tv_reason));
        JsonObject market = null;
        // Finds the server's order for this test (instrument 3, errno 6); the last match is kept.
        for (JsonObject o : server.state.swapOrders) if (o.get("instrument_id").getAsInt() == 3 && o.get("errno").getAsInt() == 6) market = o;
        assertNotNull(market);
        long fills = 0;
        for (JsonObject t : server.state.swapTrades) if (t.get("oid").getAsLong() == market.get("oid").getAsLong()) fills++;
        // Copied to a final local so that the lambda below can read it.
        long expected = fills;
        RecyclerView trades = screen.findViewById(R.id.rv_trades);
        // The detail screen lists exactly one row per server trade of that oid.
        await(() -> trades.getAdapter() != null && rows(trades) == expected);
    }
}
