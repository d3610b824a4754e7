/*
 * Calls the swap API against the test server and checks both the answers and what they leave in
 * ContractManager, in the account and position caches and on the event bus. The calls go through
 * Answer, which waits for each callback. loadContracts() fills the contract cache before account
 * or order calls. The helpers build orders from SwapScreens.marketOrder, wrap one oid for the
 * cancel calls, and look orders up by oid.
 */
package com.selvolio.chainup.contract.api2;

import com.google.gson.JsonObject;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.common.DeviceInfo;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractAccount;
import com.selvolio.chainup.contract.data.bean.ContractCashBook;
import com.selvolio.chainup.contract.data.bean.ContractFundingRate;
import com.selvolio.chainup.contract.data.bean.ContractIndex;
import com.selvolio.chainup.contract.data.bean.ContractLiqRecord;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.contract.data.bean.ContractOrders;
import com.selvolio.chainup.contract.data.bean.ContractPosition;
import com.selvolio.chainup.contract.data.bean.ContractTicker;
import com.selvolio.chainup.contract.data.bean.ContractTrade;
import com.selvolio.chainup.contract.data.bean.Depth;
import com.selvolio.chainup.contract.data.bean.DepthData;
import com.selvolio.chainup.contract.data.bean.InsuranceFund;
import com.selvolio.chainup.event.bus.EventBusUtil;
import com.selvolio.chainup.event.bus.EventMessage;
import com.selvolio.chainup.kline.cache.ContractManager;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import exchange.server.ExchangeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C1-C4: the swap SDK (ContractApi) against the replacement server, with its caches and events. */
@RunWith(RobolectricTestRunner.class)
public class ContractApiTest {
    /**
     * One shared instance. Its caches carry over between calls within a test, which getPosition
     * and getAccountByCoin rely on.
     */
    private final ContractApi api = ContractApi.getInstance();

    /** C1: contracts, tickers, depth, trades, indexes, funding rates and risk reserves. */
    @Test
    public void marketDataFillsTheCachesAndTellsListeners() throws Exception {
        TestServer.start();
        List<Integer> events = new ArrayList<>();
        // Records the ids of the cache events; only the contracts event is asserted, and only
        // right after the contracts load.
        ContractManager.getInstance().addListener(events::add);
        Answer<List<Contract>> contracts = new Answer<>();
        api.getContracts(0, contracts);
        // The server holds three contracts, and instrument 1 is BTC-USDT.
        assertEquals(3, contracts.get().data.size());
        assertEquals("BTC-USDT", ContractManager.getContract(1).getSymbol());
        assertEquals(Collections.singletonList(ContractManager.CONTRACTS_EVENT), events);

        Answer<List<ContractTicker>> tickers = new Answer<>();
        api.getTickers(0, tickers);
        assertEquals(3, tickers.get().data.size());
        assertFalse(ContractManager.getTicker(2).getLast_px().isEmpty());

        Answer<Depth> depth = new Answer<>();
        api.getDepth(1, 5, depth);
        assertTrue(depth.get().ok());
        List<DepthData> bids = depth.data.getBids(), asks = depth.data.getAsks();
        // Bids are sorted from the highest down, and the best ask is above the best bid.
        assertTrue(new BigDecimal(bids.get(0).getPrice()).compareTo(new BigDecimal(bids.get(1).getPrice())) > 0);
        assertTrue(new BigDecimal(asks.get(0).getPrice()).compareTo(new BigDecimal(bids.get(0).getPrice())) > 0);

        Answer<List<ContractTrade>> trades = new Answer<>();
        api.getTrades(1, trades);
        assertEquals(1, trades.get().data.get(0).getInstrument_id());
        Answer<List<ContractIndex>> indexes = new Answer<>();
        api.getIndexes(indexes);
        assertEquals(3, indexes.get().data.size());
        Answer<List<ContractFundingRate>> rates = new Answer<>();
        api.getFundingRates(1, rates);
        // Instrument 1 has six funding-rate entries; instrument 2 has three risk-reserve entries.
        assertEquals(6, rates.get().data.size());
        Answer<List<InsuranceFund>> funds = new Answer<>();
        api.getRiskReserves(2, funds);
        assertEquals(3, funds.get().data.size());
    }

    /** C2: accounts, positions (by instrument, by coin, paged), the server's calculation, cash books. */
    @Test
    public void accountsAndPositionsFillTheCachesAndPostEvents() throws Exception {
        TestServer.signIn();
        loadContracts();
        Events subscriber = new Events();
        List<Integer> posted = subscriber.types;
        // Registered only for the account and position calls and unregistered afterwards, so the
        // later calls add nothing to the list.
        EventBusUtil.register(subscriber);
        Answer<List<ContractAccount>> accounts = new Answer<>();
        api.queryAccounts(0, accounts);
        assertTrue(accounts.get().ok());
        assertNotNull(api.getAccountByCoin("USDT"));
        // Loading the accounts posts event 35 once.
        assertEquals(Collections.singletonList(35), posted);

        Answer<List<ContractPosition>> positions = new Answer<>();
        api.getUserPositions(0, 1, 0, 0, positions);
        assertTrue(positions.get().ok());
        ContractPosition longBtc = api.getPosition(1, 1);
        assertEquals("BTC-USDT long", 1, longBtc.getInstrument_id());
        assertTrue(api.getPositionsByCoin("USDT").contains(longBtc));
        // Loading the positions adds 36 and then another 35, so the list reads 35, 36, 35.
        assertEquals(List.of(35, 36, 35), posted);
        EventBusUtil.unregister(subscriber);

        Answer<List<ContractPosition>> page = new Answer<>();
        // A page limit of 1 returns exactly one position.
        api.getUserPositions(0, 0, 0, 1, page);
        assertEquals(1, page.get().data.size());
        Answer<List<ContractPosition>> byCoin = new Answer<>();
        api.getUserPositionsByCoin("USDT", 1, 0, 0, byCoin);
        // Asking by coin returns at least the two USDT positions.
        assertTrue(byCoin.get().data.size() >= 2);

        Answer<ContractPosition> calculated = new Answer<>();
        api.calculatePosition(1, 64, longBtc.getPid(), true, calculated);
        // The answer is checked only for the same pid and a non-empty deductible margin.
        assertEquals(longBtc.getPid(), calculated.get().data.getPid());
        assertFalse(calculated.data.getDeductible_margin().isEmpty());
        Answer<Void> created = new Answer<>();
        api.createContractAccount(3, created);
        assertTrue(created.get().ok());
        Answer<List<ContractCashBook>> books = new Answer<>();
        api.getCashBooks(0, null, "USDT", 10, 0, books);
        assertTrue(books.get().ok());
    }

    /** C3: plain and plan orders submitted, listed and cancelled; the fund-password retry; fills and liquidations. */
    @Test
    public void ordersAreSubmittedListedAndCancelled() throws Exception {
        ExchangeServer server = TestServer.start();
        TestServer.signIn();
        loadContracts();
        ContractOrder order = order(1, 1, "20000", "2");
        JsonObject user = server.state.users.get(0);
        // Changed under the state's lock so that the server does not read the user while the
        // counter is being set.
        synchronized (server.state) {
            user.addProperty("fundPasswordChallenges", 1);
        }
        Answer<String> denied = new Answer<>();
        api.submitOrder(order, denied);
        // With a challenge pending, a plain submit is refused with ASSERT_PERMISSION_DENIED and no
        // order is placed.
        assertEquals("ASSERT_PERMISSION_DENIED", denied.get().code);
        Answer<String> placed = new Answer<>();
        // The retry carries the MD5 of the password and succeeds; its data is the new oid as text.
        api.submitOrderWithParam(order, DeviceInfo.toMd5("123456"), placed);
        assertTrue(placed.get().ok());
        long oid = Long.parseLong(placed.data);

        Answer<List<ContractOrder>> open = new Answer<>();
        api.getUserOrders(1, 0, 0, 1, open);
        assertNotNull(find(open.get().data, oid));
        Answer<List<Long>> cancelled = new Answer<>();
        api.cancelOrders(orders(1, oid), cancelled);
        // An empty list in the cancel answer is what a full success looks like here.
        assertEquals(Collections.emptyList(), cancelled.get().data);
        Answer<List<ContractOrder>> after = new Answer<>();
        api.getUserOrders(1, 0, 0, 1, after);
        assertNull(find(after.get().data, oid));

        // A plan order with trend 2 and an execution price of 25000.
        ContractOrder plan = order(1, 1, "25000", "1");
        plan.setTrend(2);
        plan.setExec_px("25000");
        Answer<String> planned = new Answer<>();
        api.submitPlanOrder(plan, planned);
        long planOid = Long.parseLong(planned.get().data);
        Answer<List<ContractOrder>> plans = new Answer<>();
        api.getUserPlanOrders(1, 0, 0, 1, plans);
        assertNotNull(find(plans.get().data, planOid));
        Answer<List<Long>> planCancelled = new Answer<>();
        api.cancelPlanOrders(orders(1, planOid), planCancelled);
        assertEquals(Collections.emptyList(), planCancelled.get().data);

        Answer<String> taker = new Answer<>();
        // A buy of 3 at 30100, expected to fill on submission; its first fill is read back by oid.
        api.submitOrder(order(1, 1, "30100", "3"), taker);
        Answer<List<ContractOrder>> fills = new Answer<>();
        api.getOrderTrades(1, Long.parseLong(taker.get().data), fills);
        // stripTrailingZeros removes any scale, so for example "3.0000" compares as "3".
        assertEquals("3", new BigDecimal(fills.get().data.get(0).getQty()).stripTrailingZeros().toPlainString());
        Answer<List<ContractLiqRecord>> liq = new Answer<>();
        api.getLiqRecords(0, liq);
        // The server holds exactly one liquidation record for the user.
        assertEquals(1, liq.get().data.size());
    }

    /** C4: adding margin to an isolated position raises its margin by that amount. */
    @Test
    public void changeMarginChangesThePositionsMargin() throws Exception {
        TestServer.signIn();
        loadContracts();
        ContractPosition before = openLong();
        Answer<Void> changed = new Answer<>();
        api.changeMargin(1, before.getPid(), "10", 1, changed);
        assertTrue(changed.get().ok());
        // The margin after the change equals the old margin plus 10. For example, 150.5 becomes
        // 160.5; compareTo ignores any difference in scale.
        assertEquals(0, new BigDecimal(before.getIm()).add(BigDecimal.TEN).compareTo(new BigDecimal(openLong().getIm())));
    }

    /**
     * Fills the contract cache that the account, position and order calls read; the answer itself
     * is not checked.
     */
    private void loadContracts() throws InterruptedException {
        Answer<List<Contract>> contracts = new Answer<>();
        api.getContracts(0, contracts);
        contracts.get();
    }

    /**
     * Reloads the positions and returns the cached long of instrument 1. Called before and after
     * the margin change, each call takes a fresh read.
     */
    private ContractPosition openLong() throws InterruptedException {
        Answer<List<ContractPosition>> positions = new Answer<>();
        api.getUserPositions(0, 1, 0, 0, positions);
        positions.get();
        return api.getPosition(1, 1);
    }

    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(EventMessage m) {
            types.add(m.getType());
        }
    }

    private static ContractOrder order(int instrument, int side, String px, String qty) {
        // Starts from the market order SwapScreens builds, then sets category 1 and a price so
        // that it rests at px or fills against the book.
        ContractOrder o = com.selvolio.chainup.contract.SwapScreens.marketOrder(instrument, side, qty, 0);
        o.setCategory(1);
        o.setPx(px);
        return o;
    }

    /**
     * Wraps one oid and its contract in the container that the cancel calls take.
     */
    private static ContractOrders orders(int instrument, long oid) {
        ContractOrder o = new ContractOrder();
        o.setOid(oid);
        ContractOrders orders = new ContractOrders();
        orders.setContract_id(instrument);
        orders.setOrders(Collections.singletonList(o));
        return orders;
    }

    private static ContractOrder find(List<ContractOrder> list, long oid) {
        // Returns null when the oid is not in the list; the "cancelled" assert relies on that.
        for (ContractOrder o : list) if (o.getOid() == oid) return o;
        return null;
    }
}
