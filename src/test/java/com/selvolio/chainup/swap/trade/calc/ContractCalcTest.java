/*
 * Checks ContractCalc's math against the contract specs served by TestServer. setUp fetches the
 * contract list through ContractApi and blocks on the answer, so ContractManager can return
 * contract 1. The tests cover the pending-order summary that feeds an order's cost estimate, the
 * volume format chosen by the sl_trans_unit preference, the tiered margin rates, and the
 * liquidation prices of isolated positions. Every expected number follows from the served specs,
 * so changing them changes these values.
 */
package com.selvolio.chainup.swap.trade.calc;

import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.common.SharedPrefsUtils;
import com.selvolio.chainup.contract.api2.Answer;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.contract.data.bean.ContractPosition;
import com.selvolio.chainup.kline.cache.ContractManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** C7: contract math on the server's contract specs (1 BTC-USDT linear, 2 ETH-USDT linear, 3 BTC-USD inverse). */
@RunWith(RobolectricTestRunner.class)
public class ContractCalcTest {
    private Contract btc;

    @Before
    public void contracts() throws InterruptedException {
        TestServer.start();
        Answer<List<Contract>> contracts = new Answer<>();
        ContractApi.getInstance().getContracts(0, contracts);
        // Blocks until the contract list answers, so the specs are in place before getContract
        // reads them.
        contracts.get();
        btc = ContractManager.getContract(1);
    }

    /** The pending orders' summary feeds the order estimate; the unit setting picks the volume format. */
    @Test
    public void orderEstimateCountsPendingOrdersAndVolumesFollowTheUnit() {
        ContractApi api = ContractApi.getInstance();
        // Two pending buys at leverage 100: quantity 10 at 29000 and quantity 40000 at 28000.
        api.putOpenOrders(1, Arrays.asList(order("29000", "10", 100), order("28000", "40000", 100)));
        PriceQuantity pending = api.getOrderSummary(1, 1);
        // The summary's price field is the total pending quantity: 10 + 40000 = 40010.
        assertEquals("40010", pending.getPrice());
        // The amount is price times quantity summed: 10 × 29000 + 40000 × 28000 = 1,120,290,000;
        // times the 0.001 multiplier this is the 1,120,290 notional. The new order's 300 is
        // likewise 10 × 30000 × 0.001, and each 0.18 fee is 300 × 0.0006.
        assertEquals("1120290000.0000", pending.getAmount());
        // 300 new + 1,120,290 pending notional is past the 1,000,000 risk limit: IMR 0.02, margin 6, fees 2 × 0.18.
        assertEquals("6.360000000", ContractCalc.calcOrderEstimate(order("30000", "10", 100), null, pending, btc).getText());

        // With unit 0 the volume stays in contracts, so 10 prints as 10.
        assertEquals("10", ContractCalc.formatVolumeValue(btc, 10, 30000));
        // Unit 1 shows the volume in coin: 10 contracts × 0.001 = 0.01. The preference is shared,
        // so it is set back to 0 for later tests.
        SharedPrefsUtils.getInstance(ContractManager.context).putInt("sl_trans_unit", 1);
        assertEquals("0.01", ContractCalc.formatVolumeValue(btc, 10, 30000));
        SharedPrefsUtils.getInstance(ContractManager.context).putInt("sl_trans_unit", 0);
    }

    /** IMR/MMR rise one base rate per risk-limit step past the base, capped at 1 and 0.5. */
    @Test
    public void marginRatesRiseByRiskLimitTier() {
        // At the 1,000,000 base the IMR is the base 0.01. 1,500,000 still falls in the first step
        // above and gives 0.02, while 1,500,001 starts the next step at 0.03, so each step spans
        // 500,000 and includes its upper bound.
        assertEquals(0.01, ContractCalc.calcImrRate("1000000", btc), 0);
        assertEquals(0.02, ContractCalc.calcImrRate("1500000", btc), 0);
        assertEquals(0.03, ContractCalc.calcImrRate("1500001", btc), 0);
        // A very large limit runs into the IMR cap of 1.
        assertEquals(1.0, ContractCalc.calcImrRate("100000000", btc), 0);
        // In the first step above the base, where the IMR would be 0.02, the MMR is 0.01.
        assertEquals(0.01, ContractCalc.calcMmrRate("1200000", btc), 0);
        assertEquals(0.5, ContractCalc.calcMmrRate("100000000", btc), 0);
    }

    /** Isolated positions: long and short on linear contracts, long on an inverse one, and a fully covered long. */
    @Test
    public void liquidationPriceOfIsolatedPositions() throws Exception {
        // (2950 − (295 − 14.75)) / (100 × 0.001 × (1 − 0.0006))
        assertEquals(26713.5, ContractCalc.calcLiquidationPrice(position(1, 1, "100", "29500", "295", "14.75"), null, btc), 0);
        // (1025 + (51.25 − 5.125)) / (50 × 0.01 × (1 + 0.0006))
        assertEquals(2140.97, ContractCalc.calcLiquidationPrice(position(2, 2, "50", "2050", "51.25", "5.125"), null, ContractManager.getContract(2)), 0);
        // 1 / ((10 × 100 / 30000 + (0.00333333 − 0.00016667)) / (10 × 100 × (1 + 0.0006))), solved in 1/price to 8 decimals
        assertEquals(27413.7, ContractCalc.calcLiquidationPrice(position(3, 1, "10", "30000", "0.00333333", "0.00016667"), null, ContractManager.getContract(3)), 10);
        // An initial margin of 3000 covers the whole 100 × 29500 × 0.001 = 2950 notional, so no
        // liquidation price exists and 0 is returned.
        assertEquals(0, ContractCalc.calcLiquidationPrice(position(1, 1, "100", "29500", "3000", "14.75"), null, btc), 0);
    }

    /**
     * A buy (side 1) on contract 1 with nothing filled yet, at the given price, quantity and
     * leverage.
     */
    private static ContractOrder order(String px, String qty, int leverage) {
        ContractOrder o = new ContractOrder();
        o.setInstrument_id(1);
        o.setSide(1);
        o.setCategory(1);
        o.setPx(px);
        o.setQty(qty);
        o.setCum_qty("0");
        o.setLeverage(leverage);
        return o;
    }

    /**
     * Builds the position through fromJson, as the app reads it. Side 1 is the long and side 2 the
     * short in these cases, and position_type 1 is the isolated kind they test.
     */
    private static ContractPosition position(int instrument, int side, String qty, String px, String im, String mm) throws Exception {
        ContractPosition p = new ContractPosition();
        p.fromJson(new JSONObject().put("instrument_id", instrument).put("side", side).put("cur_qty", qty).put("avg_cost_px", px)
                .put("im", im).put("mm", mm).put("position_type", 1));
        return p;
    }
}
