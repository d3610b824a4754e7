/*
 * Tests the take-profit/stop-loss screen and the adjust-margin screen that a position row opens.
 * Each test opens the contract screen, makes sure the seed user holds the position it needs, and
 * starts the screen directly with a ClContractPositionBean built from the server's position JSON.
 * After submitting, the test waits for the screen to finish and checks the result in the server
 * state: plan orders in the first test, the position's margin in the second.
 */
package com.selvolio.chainup.new_contract.activity;

import android.content.Intent;
import android.widget.EditText;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.new_contract.ClScreen;
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** N6: the take-profit/stop-loss and margin screens a position row opens. */
@RunWith(RobolectricTestRunner.class)
public class ClContractStopRateLossActivityTest {

    /**
     * Copies the position id, contract, side (1 becomes BUY, anything else SELL) and margin "im"
     * from the server JSON, and fixes the close price at 30000, which the screens compare entered
     * prices against.
     */
    private static ClContractPositionBean bean(JsonObject p) {
        ClContractPositionBean b = new ClContractPositionBean();
        b.setId(p.get("pid").getAsInt());
        b.setContractId(p.get("instrument_id").getAsInt());
        b.setOrderSide(p.get("side").getAsInt() == 1 ? "BUY" : "SELL");
        b.setClosePrice("30000");
        b.setHoldAmount(p.get("im").getAsString());
        return b;
    }

    @Test
    public void setsTakeProfitAndStopLossOfALongPosition() throws Exception {
        ClScreen s = new ClScreen().open();
        // The server may already hold this position, so one is opened (long, quantity 2, cross)
        // only when there is none.
        if (s.position(1, 1) == null) s.open(1, "BUY", 2, 1);
        JsonObject p = s.position(1, 1);
        ClContractStopRateLossActivity a = Robolectric.buildActivity(ClContractStopRateLossActivity.class,
                new Intent().putExtra("bean", bean(p))).setup().get();
        ((EditText) a.findViewById(R.id.et_profit_price)).setText("29000");
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals(a.getString(R.string.sl_str_stop_rate_high_tips), ClScreen.toast());

        ((EditText) a.findViewById(R.id.et_profit_price)).setText("33000");
        ((EditText) a.findViewById(R.id.et_loss_price)).setText("28000");
        a.findViewById(R.id.btn_confirm).performClick();
        TestServer.await(a::isFinishing);
        int tp = 0, sl = 0;
        synchronized (s.server.state) {
            for (JsonObject o : s.server.state.planOrders)
                if (o.get("pid").equals(p.get("pid")) && o.get("status").getAsInt() == 1) {
                    if (o.get("type").getAsInt() == 1 && o.get("px").getAsString().equals("33000")) tp++;
                    if (o.get("type").getAsInt() == 2 && o.get("px").getAsString().equals("28000")) sl++;
                }
        }
        assertEquals(1, tp);
        assertEquals(1, sl);

        // the position row shows each trigger price with the market label (they close at market)
        s.open();
        String m = s.main.getString(R.string.cl_tradeform_mprice), shown = "";
        for (android.view.View row : s.rows(s.page(0), 1))
            shown += ClScreen.text(row, R.id.tv_stop_profit) + " " + ClScreen.text(row, R.id.tv_stop_loss) + ";";
        assertTrue(shown, shown.contains("33000/" + m + " 28000/" + m + ";"));
    }

    @Test
    public void addsMarginToAnIsolatedPosition() throws Exception {
        ClScreen s = new ClScreen().open();
        // Needs an isolated (2) short on contract 2, the kind of position whose margin can be
        // adjusted.
        if (s.position(2, 2) == null) s.open(2, "SELL", 10, 2);
        JsonObject p = s.position(2, 2);
        ClAdjustMarginActivity a = Robolectric.buildActivity(ClAdjustMarginActivity.class, new Intent().putExtra("bean", bean(p))).setup().get();
        // The screen shows the current margin rounded to 4 decimals.
        assertEquals(a.getString(R.string.sl_str_current_position_margin, "USDT") + " " + com.selvolio.chainup.common.BigDecimalUtils.toFixedString(p.get("im").getAsString(), 4),
                ClScreen.text(a.getWindow().getDecorView(), R.id.tv_margins_value));
        ((EditText) a.findViewById(R.id.et_deposit_amount)).setText("5");
        a.findViewById(R.id.btn_adjust_deposit).performClick();
        TestServer.await(a::isFinishing);
        // The margin must grow by exactly the 5 added; compareTo ignores differences in scale.
        assertEquals(0, s.position(2, 2).get("im").getAsBigDecimal().compareTo(p.get("im").getAsBigDecimal().add(new java.math.BigDecimal(5))));
    }
}
