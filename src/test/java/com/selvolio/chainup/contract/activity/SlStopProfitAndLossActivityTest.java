/*
 * Drives the take-profit and stop-loss screen of a position against the test server and checks
 * what the server ends up holding. Positions come from the SwapScreens helpers, and plans() and
 * shown() read the server's plan orders under the lock of its shared state. cancelThenSubmit
 * reaches the screen the way a user does, through the position row and the intent that row starts.
 * The other tests build the screen straight from a ContractPosition placed in an intent by open().
 * typed() enters a price and reads back the warning beside that field, or null when none is
 * visible.
 */
package com.selvolio.chainup.contract.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.data.bean.ContractPosition;
import com.selvolio.chainup.kline.cache.ContractManager;

import com.selvolio.chainup.contract.SwapScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import static com.selvolio.chainup.contract.SwapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C17: take-profit / stop-loss of a position, opened from its row; the warnings per side. */
@RunWith(RobolectricTestRunner.class)
public class SlStopProfitAndLossActivityTest {

    /**
     * Runs after every test, passed or failed, so a socket opened by one test is closed before the
     * next test starts.
     */
    @After
    public void closeSocket() {
        SwapScreens.closeSocket();
    }

    /**
     * Keeps only the open orders (status 1) of the given pid, in the server list's order. The loop
     * holds the same lock as state(), so the list is not walked while it is being changed under
     * that lock.
     */
    private static List<JsonObject> plans(long pid) {
        List<JsonObject> out = new java.util.ArrayList<>();
        synchronized (state()) {
            for (JsonObject o : state().planOrders)
                if (o.get("pid").getAsLong() == pid && o.get("status").getAsInt() == 1) out.add(o);
        }
        return out;
    }

    /** The oldest open take-profit (1) or stop-loss (2) order of the position: the one the screen shows. */
    private static JsonObject shown(long pid, int type) {
        // Returns the first match in plans() order, and null when the position has no open order
        // of that type. Callers that go on to call get() on the result fail with a
        // NullPointerException in that case.
        for (JsonObject o : plans(pid)) if (o.get("type").getAsInt() == type) return o;
        return null;
    }

    /** Loads the BTC long's TP/SL and cancels them, then sets new ones; the server holds what was done. */
    @Test
    public void cancelThenSubmit() throws InterruptedException {
        // Opens the main screen on the positions tab so that the position list exists to tap.
        MainActivity main = launcher(R.string.sl_ui1_positions);
        // Opens a position on instrument 1, side 1. Only its pid is kept, to pick out its plan
        // orders later.
        long pid = openPosition(1, 1).get("pid").getAsLong();
        // These are the server's own objects, not copies, so the status asserts after the cancel
        // see the server's later changes to them.
        JsonObject tpOld = shown(pid, 1), slOld = shown(pid, 2);
        // Tapping the TP/SL cell of the BTC row starts the screen for a result; the intent is
        // taken from the shadow instead of a real launch.
        row(rows(main, R.id.rv_hold_contract), "BTC").findViewById(R.id.tv_stop_profit_loss).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric does not run a started activity by itself, so the screen is built and set up
        // by hand from the captured intent.
        SlStopProfitAndLossActivity screen = Robolectric.buildActivity(SlStopProfitAndLossActivity.class, intent).setup().get();
        // The cancel button shows from the layout on, so the load is awaited by the take-profit it fills.
        TestServer.await(() -> ((CheckBox) screen.findViewById(R.id.cb_stop_profit)).isChecked());
        // The cancel button is only asserted once the loaded take-profit has ticked its checkbox;
        // an earlier check would pass even with nothing loaded.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_cancel).getVisibility());
        // compareTo is used instead of equals so a server "27000.00" and a typed "27000" still
        // match, since BigDecimal.equals also compares scale.
        assertEquals(0, tpOld.get("px").getAsBigDecimal().compareTo(new BigDecimal(((EditText) screen.findViewById(R.id.et_profit_price)).getText().toString())));
        screen.findViewById(R.id.btn_cancel).performClick();
        // Finishing the screen is the signal that the cancel round trip is over.
        TestServer.await(screen::isFinishing);
        // Both the old take-profit and the old stop-loss are now status 4. They are checked
        // through the references taken before the screen opened.
        assertEquals(4, tpOld.get("status").getAsInt());
        assertEquals(4, slOld.get("status").getAsInt());

        // A second screen is built from the same intent. Both old orders are cancelled, so nothing
        // is loaded into it and the fields start empty.
        SlStopProfitAndLossActivity again = Robolectric.buildActivity(SlStopProfitAndLossActivity.class, intent).setup().get();
        String last = ContractManager.getTicker(1).getLast_px();
        // With a last price of 30000, tp is 31000 and sl is 29000: above and below the last price,
        // as a long needs, so no warning blocks the confirm.
        String tp = new BigDecimal(last).add(new BigDecimal(1000)).toPlainString();
        String sl = new BigDecimal(last).subtract(new BigDecimal(1000)).toPlainString();
        ((CheckBox) again.findViewById(R.id.cb_stop_profit)).setChecked(true);
        ((EditText) again.findViewById(R.id.et_profit_price)).setText(tp);
        // The profit estimate only becomes visible once the box is ticked and a price is typed.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_profit_estimate).getVisibility());
        ((CheckBox) again.findViewById(R.id.cb_stop_loss)).setChecked(true);
        ((EditText) again.findViewById(R.id.et_loss_price)).setText(sl);
        again.findViewById(R.id.btn_confirm).performClick();
        TestServer.await(again::isFinishing);
        // The new orders are the last two open ones of the position, with the take-profit
        // submitted before the stop-loss. Each plans() call takes a fresh snapshot.
        JsonObject tpNew = plans(pid).get(plans(pid).size() - 2), slNew = plans(pid).get(plans(pid).size() - 1);
        assertEquals(1, tpNew.get("type").getAsInt());
        assertEquals(0, new BigDecimal(tp).compareTo(tpNew.get("px").getAsBigDecimal()));
        assertEquals(2, slNew.get("type").getAsInt());
        assertEquals(0, new BigDecimal(sl).compareTo(slNew.get("px").getAsBigDecimal()));
    }

    /**
     * Builds a ContractPosition from Gson JSON and passes it as the "infoBean" extra. It sets the
     * class name explicitly so that Robolectric resolves the activity, then runs create, start and
     * resume through setup().
     */
    private static SlStopProfitAndLossActivity open(JsonObject p) {
        ContractPosition position = new ContractPosition();
        position.fromJson(toOrgJson(p));
        Intent intent = new Intent().putExtra("infoBean", position);
        intent.setClassName("com.chainup.exchange.bikicoin", SlStopProfitAndLossActivity.class.getName());
        return Robolectric.buildActivity(SlStopProfitAndLossActivity.class, intent).setup().get();
    }

    /**
     * fromJson takes an org.json object, so the Gson tree is re-parsed from its text. A parse
     * error becomes an AssertionError so the test fails instead of throwing a checked exception.
     */
    private static org.json.JSONObject toOrgJson(JsonObject o) {
        try {
            return new org.json.JSONObject(o.toString());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Enters the price and then reads the warning view at once. The result is the warning's text
     * when it is VISIBLE, and null otherwise.
     */
    private static String typed(SlStopProfitAndLossActivity screen, int input, String price, int warning) {
        ((EditText) screen.findViewById(input)).setText(price);
        View w = screen.findViewById(warning);
        return w.getVisibility() == View.VISIBLE ? ((android.widget.TextView) w).getText().toString() : null;
    }

    /** A long's TP must be above the last price and its SL below; a short's the other way round. */
    @Test
    public void warningsPerSide() throws InterruptedException {
        launcher(R.string.sl_ui1_positions);
        // The short below uses instrument 2, whose warnings embed that ticker's last price, so the
        // test waits until the ticker is cached.
        TestServer.await(() -> ContractManager.getTicker(2) != null);
        SlStopProfitAndLossActivity longScreen = open(openPosition(1, 1));
        String last = ContractManager.getTicker(1).getLast_px();
        // Offsets of 10 around the last price. For example, a last price of 30000 gives 29990
        // below and 30010 above.
        String below = new BigDecimal(last).subtract(BigDecimal.TEN).toPlainString();
        String above = new BigDecimal(last).add(BigDecimal.TEN).toPlainString();
        // A long's take-profit below the last price shows the buy last-price warning with that
        // price filled in.
        assertEquals(longScreen.getString(R.string.sl_str_stop_profit_buy_last_price_warning, last),
                typed(longScreen, R.id.et_profit_price, below, R.id.tv_profit_warning));
        // The same field above the last price clears the warning, so typed() returns null.
        assertEquals(null, typed(longScreen, R.id.et_profit_price, above, R.id.tv_profit_warning));
        // A long's stop-loss above the last price shows the buy warning.
        assertEquals(longScreen.getString(R.string.sl_str_stop_profit_buy_warning, last),
                typed(longScreen, R.id.et_loss_price, above, R.id.tv_loss_warning));

        // Opens a position on instrument 2, side 2: the short case, where every rule is mirrored.
        SlStopProfitAndLossActivity shortScreen = open(openPosition(2, 2));
        String last2 = ContractManager.getTicker(2).getLast_px();
        // A step of 1 instead of 10, because this is instrument 2's own last price.
        String below2 = new BigDecimal(last2).subtract(BigDecimal.ONE).toPlainString();
        String above2 = new BigDecimal(last2).add(BigDecimal.ONE).toPlainString();
        assertEquals(shortScreen.getString(R.string.sl_str_stop_profit_sell_last_price_warning, last2),
                typed(shortScreen, R.id.et_profit_price, above2, R.id.tv_profit_warning));
        assertEquals(shortScreen.getString(R.string.sl_str_stop_profit_sell_warning, last2),
                typed(shortScreen, R.id.et_loss_price, below2, R.id.tv_loss_warning));
        // A short's stop-loss above the last price is valid, so no warning is shown.
        assertEquals(null, typed(shortScreen, R.id.et_loss_price, above2, R.id.tv_loss_warning));
    }

    /** The estimate of a BTC-USD (inverse) long's take-profit, in BTC. */
    @Test
    public void inverseEstimate() throws InterruptedException {
        launcher(R.string.sl_ui1_positions);
        // The estimate uses instrument 3's ticker, so the test waits until that ticker is cached.
        TestServer.await(() -> ContractManager.getTicker(3) != null);
        // The position is a literal instead of a server one: instrument 3, side 1, 10 contracts at
        // an average cost of 29000, status 1.
        SlStopProfitAndLossActivity screen = open(com.google.gson.JsonParser.parseString(
                "{\"instrument_id\":3,\"side\":1,\"cur_qty\":\"10\",\"avg_cost_px\":\"29000\",\"status\":1}").getAsJsonObject());
        ((EditText) screen.findViewById(R.id.et_profit_price)).setText(new BigDecimal(ContractManager.getTicker(3).getLast_px()).add(new BigDecimal(1000)).toPlainString());
        String estimate = ((android.widget.TextView) screen.findViewById(R.id.tv_profit_estimate)).getText().toString();
        // The estimate of this contract must be in BTC. The estimate text is passed as the failure
        // message so a wrong unit shows up in the report.
        assertTrue(estimate, estimate.endsWith(" BTC"));
    }
}
