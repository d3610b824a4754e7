/*
 * Drives the grid trade page through the launcher against the test server. One group of tests
 * checks the header, the agreement dialog and the pair switch. Another checks the level counts and
 * the minimum and linked amounts, computed with GridLevelMath. Others walk the launch rules in
 * order, create a grid and check the balances it reserves, and page, share, record and stop the
 * running grids. Small helpers type into and click the page's views, then wait, and the expected
 * prices are built from the last price shown on the page.
 */
package com.selvolio.chainup.gridtrade;

import static com.selvolio.chainup.gridtrade.GridScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.data.service.PublicInfoDataService;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.grid.activity.GridTradeRecordActivity;
import com.selvolio.chainup.grid.activity.GridTradeShareActivity;
import com.selvolio.chainup.grid.bean.TradeGridAIBean;
import com.selvolio.chainup.grid.bean.TradeGridBean;
import com.selvolio.chainup.gridtrade2.GridLevelMath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;

@RunWith(RobolectricTestRunner.class)
public class GridTradeFragmentTest {

    /**
     * Scans every spot trade and keeps the price of the last one for the symbol; with no trade for
     * it the result is 0.
     */
    private static BigDecimal lastPrice(String symbol) {
        String price = "0";
        for (JsonObject t : server().state.spotTrades) if (t.get("symbol").getAsString().equals(symbol)) price = t.get("price").getAsString();
        return new BigDecimal(price);
    }

    /**
     * The comparison is numeric, so a scale difference such as "100.0" against 100 still matches.
     * Empty text gives false, so a polling wait tries again instead of failing to parse.
     */
    private static boolean shows(GridTradeFragment grid, int id, BigDecimal value) {
        String text = text(grid, id);
        return !text.isEmpty() && new BigDecimal(text).compareTo(value) == 0;
    }

    private static String text(GridTradeFragment grid, int id) {
        return ((TextView) view(grid, id)).getText().toString();
    }

    private static void type(GridTradeFragment grid, int id, String value) {
        ((EditText) view(grid, id)).setText(value);
        // The condition is always true; the wait only lets the page react to the new text before
        // the next read.
        waitUntil(() -> true);
    }

    private static void click(GridTradeFragment grid, int id) {
        view(grid, id).performClick();
        waitUntil(() -> true);
    }

    /** P, the last price the page works from, times the factor, at 2 decimals. */
    private static String price(GridTradeFragment grid, String factor) {
        // Example: a shown price of 30000 with factor "0.9" gives 27000.00 after multiplying and
        // rounding HALF_UP to 2 places.
        return new BigDecimal(text(grid, R.id.newPriceText)).multiply(new BigDecimal(factor)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Manual grid from P×lower to P×upper with the step in percent. */
    private static void manualGrid(GridTradeFragment grid, String lower, String upper, String step) {
        // An empty factor leaves that price field empty, which the empty-field rules need.
        type(grid, R.id.et_min_price, lower.isEmpty() ? "" : price(grid, lower));
        type(grid, R.id.et_max_price, upper.isEmpty() ? "" : price(grid, upper));
        type(grid, R.id.et_custom_space, step);
    }

    /** Launch fails with the toast of the rule (its text up to the first format argument). */
    private static void launchFailsWith(GridTradeFragment grid, int rule) {
        // The toast record is reset first, so the latest toast can only come from this click.
        ShadowToast.reset();
        click(grid, R.id.tv_grid_launch_btn);
        String message = grid.getString(rule);
        // Only the text before the first '%' is compared, because the toast fills in the format
        // arguments. For example, a message "at least %1$s" is checked on "at least ".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(message.split("%")[0]));
    }

    /** G1: the grid page in the launcher's trade page: live header, agreement, pair switch. */
    @Test
    public void gridPageShowsLiveTickerAsksAgreementAndSwitchesPair() {
        // The state is also read by the server, so the change is made under its lock; without
        // "agreed_1" the page asks for the agreement.
        synchronized (server().state) {
            seedUser().remove("agreed_1");
        }
        signIn();
        GridTradeFragment grid = openGridPage();
        FragmentActivity activity = grid.requireActivity();

        assertEquals("BTC/USDT", text(grid, R.id.tv_symbol));
        assertTrue(shows(grid, R.id.newPriceText, lastPrice("btcusdt")));
        // The change must show a sign, at least one digit, exactly two decimals and a percent
        // sign, such as "+1.25%".
        waitUntil(() -> text(grid, R.id.roseText).matches("[+-]\\d+\\.\\d\\d%"));
        waitUntil(() -> !grid.getKLines().isEmpty());

        waitUntil(() -> dialogShown(activity));
        dialog(activity).findViewById(R.id.dialog_confirm).performClick();
        waitUntil(() -> UserDataService.getInstance().hasUserData());
        // Confirming the agreement dialog must store agreed_1 as true for the seed user on the
        // server.
        assertTrue(seedUser().get("agreed_1").getAsBoolean());

        // The pair picker lives in the parent trade page's view, not in the grid page.
        grid.getParentFragment().requireView().findViewById(R.id.tv_trade_pair).performClick();
        waitUntil(() -> dialogShown(activity));
        ((android.view.ViewGroup) dialog(activity).findViewById(R.id.rv_tabs))
                .getChildAt(PublicInfoDataService.getInstance().getSymbolList(null).indexOf("ethusdt")).performClick();
        waitUntil(() -> "ETH/USDT".equals(text(grid, R.id.tv_symbol)) && grid.isDataLoaded());
        waitUntil(() -> shows(grid, R.id.newPriceText, lastPrice("ethusdt")));
    }

    /** G2: AI level counts and minimums; manual level counts, profit per grid, warnings, linked amounts. */
    @Test
    public void gridParametersGiveLevelsMinimumsWarningsAndLinkedAmounts() {
        signInGridOpened();
        GridTradeFragment grid = openGridPage();
        // P, the price the page shows; the same value goes into every level count below.
        double p = Double.parseDouble(text(grid, R.id.newPriceText));
        TradeGridAIBean.AiInfo ai = grid.getGridBean().getAiInfo();
        // The first value of levelRange is the number of levels below the price, as
        // GridLevelMathTest shows with (0, 4) for a price under the range.
        int aiBuy = GridLevelMath.levelRange(p, Double.parseDouble(ai.getPriceMin()), Double.parseDouble(ai.getPriceMax()),
                Double.parseDouble(ai.getStepPercent())).getFirst();
        waitUntil(() -> (ai.getStepPercent() + "%").equals(text(grid, R.id.tv_step_percent)));
        // The quote hint is 10 per level below the price at 2 decimals; for example, 8 such levels
        // give "80.00".
        assertEquals(new BigDecimal(10 * aiBuy).setScale(2).toPlainString(), ((EditText) view(grid, R.id.rig_third_input)).getHint().toString());

        click(grid, R.id.rb_custom);
        manualGrid(grid, "0.9", "1.1", "1");
        kotlin.Pair<Integer, Integer> levels = GridLevelMath.levelRange(p, Double.parseDouble(price(grid, "0.9")), Double.parseDouble(price(grid, "1.1")), 1);
        // The same 10-per-level minimum for the manual range from P×0.9 to P×1.1 at a 1% step.
        String minQuote = new BigDecimal(10 * levels.getFirst()).setScale(2).toPlainString();
        assertEquals(minQuote, ((EditText) view(grid, R.id.rig_third_input)).getHint().toString());
        assertEquals("0.8%", text(grid, R.id.tv_rig_settled_profit_rate));
        // The warning is built from the same resource with the minimum plus "USDT" and the count
        // of levels below the price.
        assertEquals(grid.getString(R.string.grid_trade_warning_min, minQuote + "USDT", levels.getFirst().toString()),
                text(grid, R.id.tv_grid_liquidation_warning));

        type(grid, R.id.rig_third_input, "1000");
        // The linked base amount is the quote per level below the price, times the levels above
        // it, divided by P, cut to 4 places. For example, 1000 quote with 10 levels each side at P
        // 30000 gives 100 × 10 / 30000 = 0.0333. The 16-place intermediate steps keep the cut at 4
        // places exact.
        String base = new BigDecimal("1000").divide(new BigDecimal(levels.getFirst()), 16, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(levels.getSecond())).divide(new BigDecimal(text(grid, R.id.newPriceText)), 16, RoundingMode.HALF_UP)
                .setScale(4, RoundingMode.DOWN).toPlainString();
        assertEquals(base, ((EditText) view(grid, R.id.rig_fourth_input)).getText().toString());
    }

    /** G3 rules: checkInput's manual rules, each with its message, in the order it checks them. */
    @Test
    public void manualGridRulesStopAtTheFirstFailingOne() {
        signInGridOpened();
        GridTradeFragment grid = openGridPage();
        click(grid, R.id.rb_custom);
        click(grid, R.id.switch_bt); // equal investment off: amounts are checked one by one
        // Each step below sets only what passes the rules already met and fails the next one, so
        // the order of the steps is the order checkInput uses.
        launchFailsWith(grid, R.string.grid_trade_check_min_price_empty);
        manualGrid(grid, "0.9", "", "");
        launchFailsWith(grid, R.string.grid_trade_check_max_price_empty);
        // P×0.4 passes the empty-field rules but lies outside the lower bound allowed around the
        // price.
        manualGrid(grid, "0.4", "1.1", "");
        launchFailsWith(grid, R.string.grid_trade_check_min_price_out_cp);
        manualGrid(grid, "0.9", "2.5", "");
        launchFailsWith(grid, R.string.grid_trade_check_max_price_out_cp);
        // A lower bound above the upper one.
        manualGrid(grid, "1.1", "0.95", "");
        launchFailsWith(grid, R.string.grid_trade_check_min_price_out_max);
        manualGrid(grid, "0.9", "1.1", "");
        launchFailsWith(grid, R.string.grid_trade_check_space_empty);
        // Steps of 0.05% and 6% fall under and over the allowed step range.
        manualGrid(grid, "0.9", "1.1", "0.05");
        launchFailsWith(grid, R.string.grid_trade_check_space_min);
        manualGrid(grid, "0.9", "1.1", "6");
        launchFailsWith(grid, R.string.grid_trade_check_space_max);
        // A range of P×0.999 to P×1.001 is too narrow for any level at a 1% step.
        manualGrid(grid, "0.999", "1.001", "1");
        launchFailsWith(grid, R.string.grid_trade_check_count_zero);
        manualGrid(grid, "0.9", "1.1", "1");
        launchFailsWith(grid, R.string.grid_trade_check_pl_empty);
        type(grid, R.id.rig_third_input, "0");
        type(grid, R.id.rig_fourth_input, "0");
        launchFailsWith(grid, R.string.grid_trade_check_pl_zero);
        // A range wholly above P, with a quote amount and no base amount, fails the base-amount
        // rule.
        manualGrid(grid, "1.05", "1.2", "1");
        type(grid, R.id.rig_third_input, "100");
        type(grid, R.id.rig_fourth_input, "");
        launchFailsWith(grid, R.string.grid_trade_check_pl_empty_1);
        manualGrid(grid, "0.9", "1.1", "1");
        type(grid, R.id.rig_third_input, "1");
        launchFailsWith(grid, R.string.grid_trade_check_pl_min);
        // A range from P×0.8 to P×1.05 with 300 quote fails the unilateral rule instead.
        manualGrid(grid, "0.8", "1.05", "1");
        type(grid, R.id.rig_third_input, "300");
        launchFailsWith(grid, R.string.grid_trade_unilateral_transaction);

        // 999999 passes every rule checked above; the launch then shows a dialog, and the test
        // only waits for it to close after confirm.
        type(grid, R.id.rig_third_input, "999999");
        click(grid, R.id.tv_grid_launch_btn);
        waitUntil(() -> dialogShown(grid.requireActivity()));
        dialog(grid.requireActivity()).findViewById(R.id.dialog_confirm).performClick(); // deposit: not in this app, logged
        waitUntil(() -> !dialogShown(grid.requireActivity()));
    }

    /** G3 rules: checkInput's rules for an AI grid, which checks only the amounts, against the AI minimums. */
    @Test
    public void aiGridRulesCheckTheAmountsAgainstTheAiMinimums() {
        signInGridOpened();
        GridTradeFragment grid = openGridPage();
        click(grid, R.id.switch_bt); // equal investment off: amounts are checked one by one
        // An AI grid has no price or step fields to fill, so the first failure is the empty
        // amounts.
        launchFailsWith(grid, R.string.grid_trade_check_pl_empty);
        type(grid, R.id.rig_third_input, "0");
        type(grid, R.id.rig_fourth_input, "0");
        launchFailsWith(grid, R.string.grid_trade_check_pl_zero);
        type(grid, R.id.rig_third_input, "1");
        launchFailsWith(grid, R.string.grid_trade_check_pl_min);
        // The minimum message names the coin of the failing amount: USDT for the quote field here,
        // BTC for the base field below.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("USDT"));
        type(grid, R.id.rig_third_input, "10000");
        type(grid, R.id.rig_fourth_input, "0.0001");
        launchFailsWith(grid, R.string.grid_trade_check_pl_min);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("BTC"));
    }

    /**
     * Reads the seed user's "normal" balance for the coin under the state lock, since the server
     * changes it while creating grids.
     */
    private static BigDecimal balance(String coin) {
        synchronized (server().state) {
            return new BigDecimal(server().state.balance(seedUser().get("uid").getAsLong(), coin).get("normal").getAsString());
        }
    }

    /** G3: preview, then create a manual grid with linked amounts; the server runs it and reserves the amounts. */
    @Test
    public void previewThenCreateManualGrid() {
        signInGridOpened();
        GridTradeFragment grid = openGridPage();
        FragmentActivity activity = grid.requireActivity();
        click(grid, R.id.rb_custom);
        manualGrid(grid, "0.9", "1.1", "1");
        type(grid, R.id.rig_third_input, "200");
        // The base amount is read after the quote is typed, because the page fills it in from the
        // quote.
        String base = ((EditText) view(grid, R.id.rig_fourth_input)).getText().toString();

        click(grid, R.id.tv_one_click_config);
        waitUntil(() -> dialogShown(activity));
        // The count line is the second child of the dialog body; the range P×0.9 to P×1.1 at 1%
        // must give 20 levels.
        TextView count = (TextView) ((android.view.ViewGroup) dialog(activity).findViewById(R.id.dialog_body)).getChildAt(1);
        assertTrue(count.getText().toString().endsWith(": 20" + grid.getString(R.string.grid_trade_count)));
        dialog(activity).findViewById(R.id.dialog_confirm).performClick();
        waitUntil(() -> !dialogShown(activity));

        BigDecimal usdt = balance("USDT"), btc = balance("BTC");
        click(grid, R.id.tv_grid_launch_btn);
        waitUntil(() -> grid.getString(R.string.grid_trade_submit_order_success).equals(ShadowToast.getTextOfLatestToast()));
        // The newest grid is the last one in the server's list.
        JsonObject created = server().state.grids.get(server().state.grids.size() - 1);
        assertEquals(1, created.get("status").getAsInt());
        assertEquals(price(grid, "0.9"), created.get("priceMin").getAsString());
        // The normal USDT balance must fall by exactly 200, and the BTC balance by the linked base
        // amount; compareTo ignores any scale difference.
        assertEquals(0, usdt.subtract(new BigDecimal("200")).compareTo(balance("USDT")));
        assertEquals(0, btc.subtract(new BigDecimal(base)).compareTo(balance("BTC")));
    }

    /** G4: balance and the running grids: pages loaded as the list ends, share, record, stop. */
    @Test
    public void runningGridsPageAndOpenShareRecordOrStop() {
        long uid = seedUser().get("uid").getAsLong();
        synchronized (server().state) {
            JsonObject seedGrid = server().state.grids.get(0);
            // Eleven running copies of the first seed grid, each with a fresh id from the server,
            // are added before the page opens.
            for (int i = 0; i < 11; i++) {
                JsonObject copy = seedGrid.deepCopy();
                copy.addProperty("id", String.valueOf(server().state.id()));
                copy.addProperty("status", 1);
                server().state.grids.add(copy);
            }
        }
        signInGridOpened();
        GridTradeFragment grid = openGridPage();
        // The count covers every running grid of the seed user, so the next wait holds only once
        // all pages of the list are in.
        long running = server().state.grids.stream().filter(g -> g.get("uid").getAsLong() == uid && g.get("status").getAsInt() == 1).count();
        waitUntil(() -> grid.getOrderList().size() == running);
        // The balance line shows USDT at 2 decimals and BTC at 4, both rounded HALF_UP, each
        // followed by its coin.
        assertEquals(grid.getString(R.string.grid_trade_balance, balance("USDT").setScale(2, RoundingMode.HALF_UP) + "USDT", balance("BTC").setScale(4, RoundingMode.HALF_UP) + "BTC"),
                text(grid, R.id.tv_grid_balance));

        RecyclerView list = view(grid, R.id.rv_grid);
        TradeGridBean.OrderBean first = grid.getOrderList().get(0);
        // The share icon of the first row starts the share screen with that row's order as the
        // "bean" extra.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GridTradeShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(first.getId(), ((TradeGridBean.OrderBean) share.getSerializableExtra("bean")).getId());
        // The row's description opens the record screen with the pair "BTC/USDT" as the "coin"
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_desc).performClick();
        Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GridTradeRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("BTC/USDT", record.getStringExtra("coin"));

        // Stop asks for confirmation; after confirm the list loses one row and the server marks
        // that grid with status 2.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_stop).performClick();
        waitUntil(() -> dialogShown(grid.requireActivity()));
        dialog(grid.requireActivity()).findViewById(R.id.dialog_confirm).performClick();
        waitUntil(() -> grid.getOrderList().size() == running - 1);
        JsonObject stopped = server().state.grids.stream().filter(g -> g.get("id").getAsString().equals(first.getId())).findFirst().get();
        assertEquals(2, stopped.get("status").getAsInt());
        assertEquals(grid.getString(R.string.grid_trade_cancel_success), ShadowToast.getTextOfLatestToast());
    }
}
