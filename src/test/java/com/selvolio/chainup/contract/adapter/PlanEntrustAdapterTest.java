/*
 * Works through trigger orders on the trade page. Two plans are submitted through the API; one is
 * marked as failed directly in the server state, and the other is cancelled through the confirm
 * dialog and the fund-password popup. The history is then checked for the user-cancel label and
 * for the failure label whose dialog names the insufficient-funds reason. Rows are found by their
 * trigger label, the latest-price text followed by the price.
 */
package com.selvolio.chainup.contract.adapter;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.ContractOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import exchange.server.ExchangeServer;
import exchange.server.State;

import static com.selvolio.chainup.futures.fragment.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C20: trigger orders: a current one cancelled after the fund password; the history with the reason a trigger failed. */
@RunWith(RobolectricTestRunner.class)
public class PlanEntrustAdapterTest {

    /** The fund-password challenge of a failed run must not hold up the next tests' orders. */
    @After
    public void noChallengeLeft() {
        // Clears the challenge counter after every test so that a leftover challenge cannot refuse
        // later orders.
        server().state.users.get(0).addProperty("fundPasswordChallenges", 0);
    }

    @Test
    public void cancelAndTriggerFailureReason() {
        ExchangeServer server = server();
        TestServer.signIn();
        plan("26100");
        plan("26200");
        // The 26200 plan is closed in the server state with errno 3, so the history shows it as a
        // failed trigger for insufficient funds.
        State.set(order(server.state.planOrders, "26200"), "status", 4, "errno", 3, "finished_at", State.iso(System.currentTimeMillis()));
        MainActivity main = launcher(true);
        View page = tradePage(main);

        RecyclerView current = entrustList(page, R.id.rb_plan_entrust);
        // Rows are found by this label, for example the latest-price text followed by " 26100".
        String trigger = main.getString(R.string.sl_str_latest_price_simple) + " 26100";
        await(() -> rowWith(current, R.id.tv_trigger_price_value, trigger) != null);
        // The volume shown is the 5 the plan was submitted with.
        assertEquals("5", text(rowWith(current, R.id.tv_trigger_price_value, trigger), R.id.tv_volume_value));
        // Set just before the cancel, so that the cancel request is challenged and the password
        // popup appears.
        server.state.users.get(0).addProperty("fundPasswordChallenges", 1);
        click(rowWith(current, R.id.tv_trigger_price_value, trigger).findViewById(R.id.tv_cancel));
        click(dialog(main).findViewById(R.id.dialog_confirm));
        ((EditText) popup().getContentView().findViewById(R.id.et_password)).setText("123456");
        await(() -> main.getString(R.string.sl_str_cancel).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> rowWith(current, R.id.tv_trigger_price_value, trigger) == null);
        // Errno 1 marks the user's cancel; the server has also closed the order with status 4.
        assertEquals(1, order(server.state.planOrders, "26100").get("errno").getAsInt());
        assertEquals(4, order(server.state.planOrders, "26100").get("status").getAsInt());

        RecyclerView history = entrustList(page, R.id.rb_plan_history);
        await(() -> rowWith(history, R.id.tv_trigger_price_value, trigger) != null);
        // The cancelled plan now shows in the history as cancelled by the user.
        assertEquals(main.getString(R.string.sl_str_user_canceled), text(rowWith(history, R.id.tv_trigger_price_value, trigger), R.id.tv_status));
        View failed = rowWith(history, R.id.tv_trigger_price_value, main.getString(R.string.sl_str_latest_price_simple) + " 26200");
        assertEquals(main.getString(R.string.sl_str_trigger_failed), text(failed, R.id.tv_status));
        click(failed.findViewById(R.id.tv_status));
        String reason = text(dialog(main), R.id.tv_content);
        // The reason text must end with the insufficient reason and name the trigger price with
        // its coin, as in "26200USDT". The text is the failure message.
        assertTrue(reason, reason.endsWith(main.getString(R.string.sl_str_insufficient)) && reason.contains("26200USDT"));
    }

    /** A trigger order of the seed user: close 5 of the long at the market when the last price falls to px. */
    private static void plan(String px) {
        // Submits through the API and waits for the answer code. "OK" is required so that the
        // later lookups by price are sure to find the order.
        ContractOrder o = new ContractOrder();
        o.setInstrument_id(1);
        o.setSide(3);
        o.setCategory(2);
        o.setPx(px);
        o.setQty("5");
        o.setTrend(2);
        o.setTrigger_type(1);
        o.setLife_cycle(24);
        o.setLeverage(10);
        o.setPosition_type(1);
        String[] code = new String[1];
        ContractApi.getInstance().submitPlanOrder(o, (c, m, d) -> code[0] = c);
        await(() -> code[0] != null);
        assertEquals("OK", code[0]);
    }
}
