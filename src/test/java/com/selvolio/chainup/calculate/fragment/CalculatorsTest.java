/*
 * Drives the P&L and liquidation calculator tabs through the launcher with the static helpers from
 * Screens, and checks the result dialog against numbers computed independently with ContractCalc.
 * The expected values are rounded and formatted with the same DoubleUtil and NumberUtil calls at
 * the contract's own precision, so only the screen's arithmetic and wiring are under test. Both
 * calculators read their leverage and direction from one CalculateViewModel scoped to the
 * activity, which is why a choice made on one tab shows on the other and survives the views being
 * dropped. Results are always read by label from the last dialog shown, through value().
 */
package com.selvolio.chainup.calculate.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.contract.data.bean.TabInfo;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.sl.util.DoubleUtil;
import com.selvolio.chainup.sl.viewmodel.CalculateViewModel;
import com.selvolio.chainup.swap.trade.calc.ContractCalc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.selvolio.chainup.futures.fragment.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** C26 and C27: the P&L and liquidation calculators (one choice of contract, leverage and direction for both) against ContractCalc. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    @Test
    public void profitLongThenShortThenLiquidationOfTheShort() {
        MainActivity main = launcher(false);
        tradePage(main);
        View profit = tab(main, R.string.sl_ui2_tab_profit_calc, ProfitCalculateFragment.class).requireView();
        // The contract loads asynchronously, so the name must appear before ContractManager is
        // asked for contract 1 and before any input is typed.
        await(() -> "BTC-USDT".equals(text(profit, R.id.tv_contract_value)));
        Contract btc = ContractManager.getContract(1);
        click(profit.findViewById(R.id.btn_calculate));
        // With no volume, pressing calculate shows only a toast asking for the volume and opens no
        // result dialog.
        assertEquals(main.getString(R.string.sl_ui2_input_volume), ShadowToast.getTextOfLatestToast());

        type(profit, "100", "30000", "31000");
        click(profit.findViewById(R.id.btn_calculate));
        // With 100 contracts opened at 30000 and closed at 31000, the long gains 100 × 0.001 ×
        // 1000 = 100, which the next line confirms through ContractCalc with contract value 0.001.
        assertEquals("100USDT", value(main, R.string.sl_str_pl));
        assertEquals(money(ContractCalc.calcLongProfit("100", "30000", "31000", "0.001", false), btc) + "USDT", value(main, R.string.sl_str_pl));
        // At leverage 10 the margin is 100 × 0.001 × 30000 / 10 = 300, and the profit rate 100 /
        // 300 gives 33.33%.
        assertEquals("300 USDT", value(main, R.string.sl_str_take_up_margin));
        assertEquals("33.33%", value(main, R.string.sl_str_profit_rate1));

        click(profit.findViewById(R.id.rl_direction));
        RecyclerView directions = dialog(main).findViewById(R.id.rv_tabs);
        // Row 1 of the direction list is the short side; the label check confirms it before the
        // same inputs are recalculated.
        click(row(directions, 1));
        assertEquals(main.getString(R.string.sl_str_open_short), text(profit, R.id.tv_direction_value));
        click(profit.findViewById(R.id.btn_calculate));
        // The same 1000 move against a short gives the mirrored loss.
        assertEquals("-100USDT", value(main, R.string.sl_str_pl));

        View liquidation = tab(main, R.string.sl_ui2_tab_liq_calc, LiquidationCalculateFragment.class).requireView();
        // The liquidation tab shows the short chosen on the profit tab because both read the
        // shared view model.
        assertEquals(main.getString(R.string.sl_str_open_short), text(liquidation, R.id.tv_direction_value));
        // This calculator has no close price, so the close price argument to type() is null and
        // that field is skipped.
        assertEquals(View.GONE, liquidation.findViewById(R.id.ll_close_price).getVisibility());
        type(liquidation, "100", "30000", null);
        click(liquidation.findViewById(R.id.btn_calculate));
        // Builds the order the liquidation screen calculates from, with the same contract,
        // leverage 10, volume and open price as typed.
        ContractOrder shortOrder = new ContractOrder();
        shortOrder.setInstrument_id(1);
        shortOrder.setLeverage(10);
        shortOrder.setQty("100");
        shortOrder.setPx("30000");
        shortOrder.setPosition_type(1);
        shortOrder.setCategory(1);
        shortOrder.setSide(4);
        // The expected price is rounded to the contract's price precision before formatting, as
        // the dialog shows it.
        double expected = DoubleUtil.round(ContractCalc.calculateLiquidationPrice(shortOrder, null, btc), btc.getPrice_index());
        assertEquals(NumberUtil.getDecimal(-1).format(expected) + " USDT", value(main, R.string.sl_str_forced_close_price));
        // The initial margin rate is 1 / leverage, so leverage 10 gives 10.00%.
        assertEquals("10.00%", value(main, R.string.sl_str_initial_margin_rate));
        assertEquals("0.50%", value(main, R.string.sl_str_maintenance_margin_rate));
    }

    /** Choices made while the calculators' views are gone (the pager dropped them) show when they come back. */
    @Test
    public void choicesWhileTheViewsAreGone() {
        MainActivity main = launcher(false);
        ProfitCalculateFragment profit = tab(main, R.string.sl_ui2_tab_profit_calc, ProfitCalculateFragment.class);
        await(() -> "BTC-USDT".equals(text(profit.requireView(), R.id.tv_contract_value)));
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Moving to page 0 and laying the pager out lets it drop the calculator page's views;
        // idle() then runs the pending fragment work, and the assertion proves the view is really
        // gone.
        pager.setCurrentItem(0, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        idle();
        assertNull(profit.getView());
        // The same activity-scoped instance the calculator fragments observe, so these values are
        // set while no view is listening.
        CalculateViewModel choices = new ViewModelProvider(main).get(CalculateViewModel.class);
        choices.getLeverage().setValue(new TabInfo("20X", 20));
        choices.getDirection().setValue(new TabInfo(main.getString(R.string.sl_str_open_short), 1));
        // Reopening the tab builds new views, which must take the leverage and direction from the
        // model rather than from defaults.
        View liquidation = tab(main, R.string.sl_ui2_tab_liq_calc, LiquidationCalculateFragment.class).requireView();
        assertEquals("20X", text(liquidation, R.id.tv_leverage_value));
        assertEquals(main.getString(R.string.sl_str_open_short), text(liquidation, R.id.tv_direction_value));
    }

    /**
     * Fills the three inputs of a calculator page; a null close leaves the close field untouched
     * for pages that hide it.
     */
    private static void type(View page, String volume, String open, String close) {
        ((EditText) page.findViewById(R.id.et_volume)).setText(volume);
        ((EditText) page.findViewById(R.id.et_open_price)).setText(open);
        if (close != null) ((EditText) page.findViewById(R.id.et_close_price)).setText(close);
    }

    /**
     * Rounds to the contract's value precision (not its price precision), since P&L is an amount.
     */
    private static String money(double v, Contract c) {
        return NumberUtil.getDecimal(-1).format(DoubleUtil.round(v, c.getValue_index()));
    }

    /** The value next to the label in the result dialog shown last. */
    private static String value(MainActivity main, int label) {
        // Scans each row of the dialog's content for a name equal to the label text; a missing
        // label fails with that text, not with a null.
        ViewGroup rows = dialog(main).findViewById(R.id.ll_content);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (main.getString(label).equals(text(rows.getChildAt(i), R.id.tv_name))) return text(rows.getChildAt(i), R.id.tv_value);
        throw new AssertionError("no row " + main.getString(label));
    }
}
