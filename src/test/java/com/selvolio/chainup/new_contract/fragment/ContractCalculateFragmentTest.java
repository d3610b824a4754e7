/*
 * Robolectric tests of the close-price calculator tab of the contract screen and of
 * BigDecimalUtils.calcClosePrice, the rule it applies. The UI test waits until the holding limit
 * has loaded. It checks the defaults and the missing-rate toast. It then reads the result dialog
 * for two levers, resetting the shadow's dialog record in between so that the second wait sees a
 * new dialog. The rule test pins the formula with four direct calls.
 */
package com.selvolio.chainup.new_contract.fragment;

import android.widget.EditText;
import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.new_contract.ClScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** N9: the close-price calculator tab. */
@RunWith(RobolectricTestRunner.class)
public class ContractCalculateFragmentTest {

    @Test
    public void givesTheClosePriceForAReturn() throws Exception {
        ClScreen s = new ClScreen().open();
        ContractCalculateFragment calc = s.page(4);
        // The holding-limit text is only complete once the contract data has loaded, which the
        // first nonzero digit shows.
        TestServer.await(() -> ClScreen.text(calc.getView(), ViewIds.tv_holding_limit).matches(".*[1-9].*"));
        EditText lever = calc.getView().findViewById(ViewIds.et_input);
        assertEquals("20", lever.getText().toString());
        // 1,000,000 x 100 / 20 contracts
        assertEquals(s.main.getString(R.string.cl_holding_amount_limit_str) + "5000000 " + s.main.getString(R.string.contract_text_volumeUnit),
                ClScreen.text(calc.getView(), ViewIds.tv_holding_limit));
        assertEquals("USDT", ClScreen.text(calc.getView(), ViewIds.tv_margin_unit));
        calc.getView().findViewById(ViewIds.btn_calculate).performClick();
        // With no return rate entered, the calculate button only shows a toast.
        assertEquals(s.main.getString(R.string.cl_input_the_return_rate_str), ClScreen.toast());

        ((EditText) calc.getView().findViewById(ViewIds.et_position)).setText("50");
        ((EditText) calc.getView().findViewById(ViewIds.et_open_price)).setText("30000");
        // an emptied lever box counts as the minimum lever (1), where the seek bar went
        lever.setText("");
        calc.getView().findViewById(ViewIds.btn_calculate).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_value) != null);
        // At lever 1: 30000 × (1 + 50% / 1) = 45000, shown with 4 decimals and the unit.
        assertEquals("45000.0000USDT", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_value)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Clears the shadow's record of the dialog, so the next wait cannot match the one just
        // dismissed.
        ShadowDialog.reset();
        lever.setText("10");
        calc.getView().findViewById(ViewIds.btn_calculate).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_content) != null);
        android.view.View row = ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_content)).getChildAt(0);
        // At lever 10: 30000 × (1 + 50% / 10) = 31500. The dialog's first content row pairs the
        // close-price label with this value.
        assertEquals(s.main.getString(R.string.sl_str_close_position_price) + "  31500.0000USDT",
                ((TextView) row.findViewById(R.id.tv_name)).getText() + "  " + ((TextView) row.findViewById(R.id.tv_value)).getText());
    }

    /** Long and short, forward and reverse: the price at which the margin returns the rate; none past a total loss. */
    @Test
    public void closePriceRule() {
        // true and 0: 30000 × (1 + 50% / 10) = 31500.0000.
        assertEquals("31500.0000", BigDecimalUtils.calcClosePrice(true, 0, "50", "30000", "10", 4));
        // true and 1: 30000 × (1 − 5%) = 28500.0000.
        assertEquals("28500.0000", BigDecimalUtils.calcClosePrice(true, 1, "50", "30000", "10", 4));
        // false and 0 divides instead: 30000 / (1 − 5%) = 31578.9474, to 4 places.
        assertEquals("31578.9474", BigDecimalUtils.calcClosePrice(false, 0, "50", "30000", "10", 4));
        // A 1000% rate at 10x is a 100% move, so the price comes out as 0.0000.
        assertEquals("0.0000", BigDecimalUtils.calcClosePrice(true, 1, "1000", "30000", "10", 4));
    }
}
