/*
 * Checks the contract's recent-trades list on the trade page against the test server's trade
 * state. After signing in and opening the trade page, it finds the DealRecordFragment among the
 * trade tab's children and waits for 20 rows headed by the server's newest trade for contract 1.
 * It then places a buy and waits for the resulting trade to take the first row while the list
 * stays at 20. Last, it hands the adapter a trade whose time has no fractional seconds and checks
 * its time column.
 */
package com.selvolio.chainup.contract.detail.funding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.common.SharedPrefsUtils;
import com.selvolio.chainup.contract.adapter.TradeHistoryAdapter;
import com.selvolio.chainup.contract.data.bean.ContractTrade;
import com.selvolio.chainup.futures.fragment.ContractTradeFragment;
import com.selvolio.chainup.kline.cache.ContractManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.futures.fragment.Screens.*;
import static org.junit.Assert.assertEquals;

/** C23: the latest 20 trades of the contract from REST, then a trade pushed on Trade:1 shows first. */
@RunWith(RobolectricTestRunner.class)
public class DealRecordFragmentTest {

    @Test
    public void latestTradesThenAPushedOne() {
        ExchangeServer server = server();
        TestServer.signIn();
        MainActivity main = launcher(true);
        // With this preference off, clicking buy submits at once; the test waits on the server's
        // trade count and never clicks a confirmation.
        SharedPrefsUtils.getInstance(main).putBoolean("TradeConfirm", false);
        View page = tradePage(main);
        ContractTradeFragment trade = tab(main, R.string.sl_ui2_tab_trade, ContractTradeFragment.class);
        DealRecordFragment deals = null;
        // The last DealRecordFragment among the children is kept; if there is none, deals stays
        // null and the next line throws.
        for (Fragment f : trade.getChildFragmentManager().getFragments()) if (f instanceof DealRecordFragment) deals = (DealRecordFragment) f;
        RecyclerView list = deals.requireView().findViewById(ViewIds.recycler_deep);
        await(() -> rows(list) == 20 && price(newestTrade(server)).equals(text(row(list, 0), R.id.tv_price_value)));

        ((EditText) page.findViewById(R.id.et_price)).setText("35000");
        ((EditText) page.findViewById(R.id.et_volume)).setText("1");
        // The count taken before the click lets the wait below detect the trade that the buy at
        // 35000 produced.
        int before = server.state.swapTrades.size();
        click(page.findViewById(R.id.btn_buy_up));
        await(() -> server.state.swapTrades.size() > before);
        JsonObject pushed = newestTrade(server);
        await(() -> price(pushed).equals(text(row(list, 0), R.id.tv_price_value)));
        await(() -> rows(list) == 20);
        assertEquals(ContextCompat.getColor(main, R.color.main_green), ((TextView) row(list, 0).findViewById(R.id.tv_price_value)).getCurrentTextColor());

        // A trade time without fractional seconds shows too.
        ContractTrade plain = new ContractTrade();
        plain.setInstrument_id(1);
        plain.setPx("30000");
        plain.setQty("1");
        plain.setSide(1);
        plain.setCreated_at("2020-01-02T03:04:05Z");
        ((TradeHistoryAdapter) list.getAdapter()).setTrades(new ArrayList<>(Collections.singletonList(plain)));
        list.getAdapter().notifyDataSetChanged();
        // The expected text formats a fixed instant as HH:mm:ss in the default time zone, so the
        // row must parse created_at without fractional seconds.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(1577934245000L)), text(row(list, 0), R.id.tv_time_value));
    }

    /**
     * Scans the server's trades while holding the lock on server.state and keeps the last match
     * for instrument 1 in list order as the newest; it returns null if there is none.
     */
    private static JsonObject newestTrade(ExchangeServer server) {
        JsonObject newest = null;
        synchronized (server.state) {
            for (JsonObject t : server.state.swapTrades) if (t.get("instrument_id").getAsInt() == 1) newest = t;
        }
        return newest;
    }

    /**
     * Formats a trade's px as the row is expected to: scaled to 8 decimals, then shown through
     * getDecimal with one less than the contract's price_index.
     */
    private static String price(JsonObject trade) {
        return NumberUtil.getDecimal(ContractManager.getContract(1).getPrice_index() - 1).format(BigDecimalUtils.scale(trade.get("px").getAsString(), 8));
    }
}
