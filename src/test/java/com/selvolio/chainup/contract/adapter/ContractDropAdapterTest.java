/*
 * Opens the contract switcher on the trade page, checks the change text of ETH-USDT against its
 * cached ticker, and then picks that contract. It then checks that the page title changes, the
 * switcher closes, and the open-orders list reloads with the new contract's orders counted from
 * the server.
 */
package com.selvolio.chainup.contract.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.kline.cache.ContractManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.futures.fragment.Screens.*;
import static org.junit.Assert.assertEquals;

/** C22: the contract switcher: every contract with its 24h change; a tap switches the trade page to it. */
@RunWith(RobolectricTestRunner.class)
public class ContractDropAdapterTest {

    @Test
    public void pickingATickerSwitchesTheTradePage() {
        ExchangeServer server = server();
        TestServer.signIn();
        MainActivity main = launcher(true);
        View page = tradePage(main);
        click(page.findViewById(R.id.tv_contract_name));
        RecyclerView drop = page.findViewById(R.id.rv_contract_drop);
        // Waits until the switcher lists every contract the server holds, so row 1 is really
        // there.
        await(() -> rows(drop) == server.state.contracts.size());

        // Row 1 is the ETH-USDT contract, whose ticker is instrument 2.
        View eth = row(drop, 1);
        double change = Double.parseDouble(ContractManager.getTicker(2).getChange_rate()) * 100;
        // The expected text is change_rate times 100, rounded to 2 places, with "+" when the value
        // is zero or above. For example, 0.0123 gives "+1.23%" and -0.005 gives "-0.50%".
        assertEquals((change >= 0 ? "+" : "") + NumberUtil.getDecimal(2).format(BigDecimalUtils.scale(change, 2)) + "%", text(eth, R.id.tv_contract_chg));
        click(eth.findViewById(R.id.rl_content));
        assertEquals("ETH-USDT", text(page, R.id.tv_contract_name));
        assertEquals(View.GONE, drop.getVisibility());
        RecyclerView orders = page.findViewById(R.id.rv_entrust);
        // Counts the open ETH orders of user 100001, meaning any status but 4, as the list should
        // show them after the switch.
        long open = server.state.swapOrders.stream().filter(o -> o.get("uid").getAsLong() == 100001
                && o.get("instrument_id").getAsInt() == 2 && o.get("status").getAsInt() != 4).count();
        // Waits until the reloaded list matches that count and its first row is an ETH-USDT order.
        // When the count is 0, an empty list is enough.
        await(() -> orders.getAdapter() != null && rows(orders) == open && (open == 0 || "ETH-USDT".equals(text(row(orders, 0), R.id.tv_contract_name))));
    }
}
