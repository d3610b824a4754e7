/*
 * Drives ContractTradeFragment on the launcher through the Screens helpers against the shared test
 * server. The first test switches to isolated 20x. It checks that "max open" follows the typed
 * price, places a buy through the confirm dialog with "do not remind" ticked, then arms one
 * fund-password challenge on the server so that the next order asks for the password on a popup
 * keyboard. The second test swaps the server's swap/tickers handler, reaching it by reflection, so
 * the tickers answer arrives last, and checks that max open is still worked out. Server state
 * outlives each test, so every change made here is undone afterwards.
 */
package com.selvolio.chainup.futures.fragment;

import android.view.View;
import android.widget.EditText;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.common.SharedPrefsUtils;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.swap.trade.calc.ContractCalc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.futures.fragment.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** C28: the trade page: margin mode and leverage, an order confirmed with "do not ask again", then one sent again with the fund password; the most that can be opened. */
@RunWith(RobolectricTestRunner.class)
public class ContractTradeFragmentTest {

    /** The fund-password challenge of a failed run must not hold up the next tests' orders. */
    @After
    public void noChallengeLeft() {
        // Runs even when a test fails part way, so a challenge left armed cannot make later orders
        // wait for a password.
        server().state.users.get(0).addProperty("fundPasswordChallenges", 0);
    }

    @Test
    public void leverageOrderConfirmAndFundPassword() {
        ExchangeServer server = server();
        MainActivity main = launcher(true);
        // Set to true so the buy below must go through the confirmation dialog.
        SharedPrefsUtils.getInstance(main).putBoolean("TradeConfirm", true);
        View page = tab(main, R.string.sl_ui2_tab_trade, ContractTradeFragment.class).requireView();
        await(() -> "BTC-USDT".equals(text(page, R.id.tv_contract_name)));

        click(page.findViewById(R.id.tv_position_mode));
        View mode = dialog(main);
        // The et_price field of this mode dialog carries the leverage, and choosing the gradual
        // position button gives the "Isolated" label asserted below.
        click(mode.findViewById(R.id.rb_gradually_position));
        ((EditText) mode.findViewById(R.id.et_price)).setText("20");
        click(mode.findViewById(R.id.tv_confirm_btn));
        assertEquals("Isolated 20X", text(page, R.id.tv_position_mode));

        ((EditText) page.findViewById(R.id.et_price)).setText("28010");
        // "Max open" follows the price typed, without another refresh
        Contract c = ContractManager.getContract(1);
        double available = BigDecimalUtils.scale(ContractApi.getInstance().getAccountByCoin(c.getMargin_coin()).getAvailable_vol());
        // Max open is floor(available × 20 ÷ the notional calcNotional gives for one contract at
        // 28010). For example, with 1000 available and a notional of 28.01, 1000 × 20 ÷ 28.01 ≈
        // 714.03, which floors to 714.
        double maxOpen = Math.floor(available * 20 / ContractCalc.calcNotional("1", "28010", c));
        // The expected count is formatted with the contract's vol_index decimals, the same way the
        // label formats it.
        assertEquals(main.getString(R.string.sl_ui2_max_open, NumberUtil.getDecimal(c.getVol_index()).format(maxOpen)),
                text(page, R.id.tv_position_zuidazhangdie));
        ((EditText) page.findViewById(R.id.et_volume)).setText("3");
        click(page.findViewById(R.id.btn_buy_up));
        View confirm = dialog(main);
        // Ticking this before confirming is what stores TradeConfirm as false, which the assertion
        // further down checks.
        click(confirm.findViewById(R.id.cb_not_remind));
        click(confirm.findViewById(R.id.tv_confirm));
        await(() -> main.getString(R.string.toast_trade_success).equals(ShadowToast.getTextOfLatestToast()));
        // Matched by numeric price, and the newest of the seed user's orders at that price wins.
        JsonObject placed = order(server.state.swapOrders, "28010");
        assertEquals(20, placed.get("leverage").getAsInt());
        // These are the values the server stored: the leverage of 20 chosen above, position_type 1
        // and side 1 for btn_buy_up.
        assertEquals(1, placed.get("position_type").getAsInt());
        assertEquals(1, placed.get("side").getAsInt());
        assertFalse(SharedPrefsUtils.getInstance(main).getBoolean("TradeConfirm", true));

        // One armed challenge makes the server demand the fund password on the next order.
        server.state.users.get(0).addProperty("fundPasswordChallenges", 1);
        // Clears the first order's success toast so that it cannot satisfy the wait below.
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.et_price)).setText("28020");
        ((EditText) page.findViewById(R.id.et_volume)).setText("2");
        click(page.findViewById(R.id.btn_buy_down));
        // Cleared again after the click, so only a toast shown once the password has been typed
        // can end the wait.
        ShadowToast.reset();
        ((EditText) popup().getContentView().findViewById(R.id.et_password)).setText("123456");
        await(() -> main.getString(R.string.toast_trade_success).equals(ShadowToast.getTextOfLatestToast()));
        // No confirm dialog appears this time because TradeConfirm is now off, and btn_buy_down is
        // sent as side 4.
        assertEquals(4, order(server.state.swapOrders, "28020").get("side").getAsInt());
    }

    /** "Max open" uses the last price also when the tickers answer comes after the balances (held back here). */
    @Test
    public void maxOpenWhenTickersAnswerLast() throws Exception {
        ExchangeServer server = server();
        // The private routes map and its route's private field "h" hold the original handler,
        // which the replacement delegates to and the finally block puts back.
        Object route = ((Map<?, ?>) field(ExchangeServer.class, "routes").get(server)).get("swap/tickers");
        ExchangeServer.Handler tickers = (ExchangeServer.Handler) field(route.getClass(), "h").get(route);
        // Single-contract queries fail with "HELD", and the full list is answered only after 500
        // ms, so the balances arrive before the tickers.
        server.swap("swap/tickers", false, r -> {
            // one contract's ticker: what screens left open by other tests poll; not answered meanwhile
            if (r.query.containsKey("instrumentID")) throw new ExchangeServer.ApiError("HELD", "held back");
            Thread.sleep(500);
            return tickers.handle(r);
        });
        try {
            idle();
            // Emptying the ticker cache keeps the page from using a ticker left over from an
            // earlier test.
            ContractManager.tickers = new ArrayList<>();
            MainActivity main = launcher(true);
            View page = tradePage(main);
            // Once the ticker is in the cache, idle lets the page run its update before the label
            // is read.
            await(() -> ContractManager.getTicker(1) != null);
            idle();
            assertNotEquals(main.getString(R.string.sl_ui2_max_open, "0"), text(page, R.id.tv_position_zuidazhangdie));
        } finally {
            // Put back in finally, so later tests get normal ticker answers even when an assertion
            // fails.
            server.swap("swap/tickers", false, tickers);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
