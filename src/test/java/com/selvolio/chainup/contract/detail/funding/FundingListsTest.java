/*
 * Checks the funding-rate and insurance-fund tabs of the trade page against the test server's
 * lists for contract 1. Each list has one header row at position 0 before the data rows, so the
 * expected count is the server's matching entries plus one. The funding test also leaves for the
 * liquidation-calculator tab and comes back, checking that the list still holds each rate only
 * once.
 */
package com.selvolio.chainup.contract.detail.funding;

import androidx.recyclerview.widget.RecyclerView;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.calculate.fragment.LiquidationCalculateFragment;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.kline.cache.ContractManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.futures.fragment.Screens.*;
import static org.junit.Assert.assertEquals;

/** C24 and C25: the funding-rate and insurance-fund histories, under a three- and a two-column header. */
@RunWith(RobolectricTestRunner.class)
public class FundingListsTest {

    @Test
    public void fundingRatesOnceEachAfterComingBack() {
        ExchangeServer server = server();
        MainActivity main = launcher(false);
        tradePage(main);
        RecyclerView list = tab(main, R.string.sl_ui2_tab_funding, FundingRateFragment.class).requireView().findViewById(ViewIds.recycler_fund_layout);
        // the trade page's contract (BTC-USDT) only
        long rates = server.state.fundingRates.stream().filter(f -> f.get("contract_id").getAsInt() == 1).count();
        // For example, 3 rates for contract 1 make 4 rows: the header, then the rates.
        await(() -> rows(list) == rates + 1);
        assertEquals(main.getString(R.string.sl_str_funds_rate_interval), text(row(list, 0), R.id.tv_header_center));
        JsonObject first = server.state.fundingRates.get(0);
        // The server's first rate is expected in row 1, multiplied by 100, formatted by
        // getDecimal(4) and followed by "%"; this assumes the server's first entry belongs to
        // contract 1.
        assertEquals(NumberUtil.getDecimal(4).format(BigDecimalUtils.multiplyToDouble(first.get("rate").getAsString(), "100")) + "%", text(row(list, 1), R.id.tv_funding_rate));
        assertEquals("8h", text(row(list, 1), R.id.tv_funding_interval));

        tab(main, R.string.sl_ui2_tab_liq_calc, LiquidationCalculateFragment.class);
        // The funding fragment's list is looked up again after the tab switch, and settle lets
        // pending loads finish, so rows added twice would show as a count above rates + 1.
        RecyclerView again = tab(main, R.string.sl_ui2_tab_funding, FundingRateFragment.class).requireView().findViewById(ViewIds.recycler_fund_layout);
        settle();
        assertEquals(rates + 1, rows(again));
    }

    @Test
    public void insuranceFundBalances() {
        ExchangeServer server = server();
        MainActivity main = launcher(false);
        tradePage(main);
        RecyclerView list = tab(main, R.string.sl_ui2_tab_insurance, InsuranceFundFragment.class).requireView().findViewById(ViewIds.recycler_fund_layout);
        // Reserves are matched by instrument_id, where funding rates use contract_id.
        long funds = server.state.riskReserves.stream().filter(f -> f.get("instrument_id").getAsInt() == 1).count();
        await(() -> rows(list) == funds + 1);
        assertEquals(main.getString(R.string.sl_str_balance_insurance_fund), text(row(list, 0), R.id.tv_header_right));
        JsonObject first = server.state.riskReserves.get(0);
        Contract c = ContractManager.getContract(first.get("instrument_id").getAsInt());
        // The balance is scaled to the contract's value_index decimals, formatted by
        // getDecimal(-1), and followed by a space and the contract's margin coin.
        assertEquals(NumberUtil.getDecimal(-1).format(BigDecimalUtils.scale(first.get("vol").getAsString(), c.getValue_index())) + " " + c.getMargin_coin(),
                text(row(list, 1), R.id.tv_remain_value));
    }
}
