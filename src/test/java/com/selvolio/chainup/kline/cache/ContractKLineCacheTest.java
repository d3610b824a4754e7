/*
 * Checks ContractKLineCache's one-minute to thirty-day loads for contract 1 against the test
 * server. Each load reports through an Answer, and get() blocks until the answer arrives. The
 * plain one-minute load returns the cache's own list. Refreshing replaces the newest candle, and a
 * repeat plain load puts older candles in front until the list holds 1000.
 */
package com.selvolio.chainup.kline.cache;

import android.os.Looper;

import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.api2.Answer;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.new_version.kline.bean.KLineBean;
import com.selvolio.chainup.swap.trade.ValueListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5: the k-line cache's windows per period, refresh, older history and its 1000-candle stop. */
@RunWith(RobolectricTestRunner.class)
public class ContractKLineCacheTest {
    /**
     * Gives the nine load methods one shape, so they can be stored as method references and run in
     * a loop.
     */
    private interface Load {
        void load(ContractKLineCache cache, int id, boolean refresh, ValueListener<List<KLineBean>> l);
    }

    /**
     * JUnit builds a new test object for each test, so each test starts with an empty cache.
     */
    private final ContractKLineCache cache = new ContractKLineCache();

    @Before
    public void contracts() throws InterruptedException {
        // The server is started and the contract list is fetched and awaited before any test loads
        // contract 1.
        TestServer.start();
        Answer<List<Contract>> contracts = new Answer<>();
        ContractApi.getInstance().getContracts(0, contracts);
        contracts.get();
    }

    /** Each of the nine periods loads its newest window: candles oldest first, one per period. */
    @Test
    public void everyPeriodLoadsItsNewestCandles() throws Exception {
        Load[] loads = {ContractKLineCache::loadOneMinute, ContractKLineCache::loadFiveMinute, ContractKLineCache::loadFifteenMinute,
                ContractKLineCache::loadThirtyMinute, ContractKLineCache::loadOneHour, ContractKLineCache::loadFourHour,
                ContractKLineCache::loadOneDay, ContractKLineCache::loadSevenDay, ContractKLineCache::loadThirtyDay};
        // The period of each loader, in the same order as the loads array.
        long[] minutes = {1, 5, 15, 30, 60, 240, 1440, 10080, 43200};
        for (int i = 0; i < loads.length; i++) {
            Answer<List<KLineBean>> answer = new Answer<>();
            loads[i].load(cache, 1, false, answer);
            List<KLineBean> candles = answer.get().data;
            assertFalse(candles.isEmpty());
            for (int k = 1; k < candles.size(); k++) {
                long gap = candles.get(k).getId() - candles.get(k - 1).getId();
                // Ids must rise, so the candles are oldest first, and every gap must be a whole
                // number of periods in milliseconds; for 5 minutes that is 300000.
                assertTrue(gap > 0 && gap % (minutes[i] * 60_000) == 0);
            }
        }
    }

    /** The 1-day and 30-day candles of one contract, asked for together, both arrive. */
    @Test
    public void dayAndThirtyDayLoadTogether() throws Exception {
        Answer<List<KLineBean>> day = new Answer<>(), month = new Answer<>();
        cache.loadOneDay(1, false, day);
        cache.loadThirtyDay(1, false, month);
        assertFalse(day.get().data.isEmpty());
        assertFalse(month.get().data.isEmpty());
    }

    /** Refresh replaces the newest candle; a second plain load puts older candles in front. */
    @Test
    public void refreshReplacesTheNewestAndOlderHistoryGoesInFront() throws Exception {
        List<KLineBean> list = load(false);
        int size = list.size();
        KLineBean newest = list.get(size - 1), oldest = list.get(0);

        // Refresh must answer with the same list object, keep its size and put a new object in the
        // newest slot with the same id.
        assertSame(list, load(true));
        assertEquals(size, list.size());
        assertNotSame(newest, list.get(size - 1));
        assertEquals(newest.getId(), list.get(size - 1).getId());

        load(false);
        assertTrue(list.size() > size);
        // The older candles come first, so the old oldest candle moves to index newSize − oldSize,
        // and ids still rise strictly across the join.
        assertSame(oldest, list.get(list.size() - size));
        for (int k = 1; k < list.size(); k++) assertTrue(list.get(k).getId() > list.get(k - 1).getId());
    }

    /** With 1000 candles cached no older history is asked for; refresh still works. */
    @Test
    public void historyStopsAtAThousandCandles() throws Exception {
        List<KLineBean> list = load(false);
        // The cache's own list is padded at the front with candles one minute apart until it holds
        // 1000.
        while (list.size() < 1000) {
            KLineBean older = new KLineBean();
            older.setId(list.get(0).getId() - 60_000);
            list.add(0, older);
        }
        Answer<List<KLineBean>> none = new Answer<>();
        cache.loadOneMinute(1, false, none);
        // The sleep and the looper idle give any request a chance to run; afterwards the answer's
        // code must still be null and the list must still hold 1000.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, none.code);
        assertEquals(1000, list.size());
        // A refresh must still answer and leave at least 1000 candles.
        assertTrue(load(true).size() >= 1000);
    }

    /**
     * Loads contract 1's one-minute candles and fails unless the answer is ok. It returns
     * answer.data, which the assertSame checks treat as the cache's own list.
     */
    private List<KLineBean> load(boolean refresh) throws InterruptedException {
        Answer<List<KLineBean>> answer = new Answer<>();
        cache.loadOneMinute(1, refresh, answer);
        assertTrue(answer.get().ok());
        return answer.data;
    }
}
