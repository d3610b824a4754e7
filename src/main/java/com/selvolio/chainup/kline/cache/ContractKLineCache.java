/*
 * Caches candlestick bars for futures contracts, one list per contract symbol per chart interval,
 * and fills those lists from ContractApi one time window at a time. Each load method picks its
 * request from the state of its cached list: a first window ending now when the list is empty, a
 * refresh from the newest cached bar up to now, or a page of older history ending at the oldest
 * cached bar. Responses are converted by toKLineBean and merged into the same list, which stays
 * ordered oldest first, and that list object is what the caller's listener receives. A per-symbol
 * loading flag is set before each request and cleared by the first successful response, and a
 * successful response that finds it already cleared is not merged. The minus helpers turn a bar id
 * (or now, when given zero) into the start of a request window.
 */
package com.selvolio.chainup.kline.cache;

import android.text.TextUtils;

import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractSpot;
import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.swap.trade.ValueListener;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.new_version.kline.bean.KLineBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractKLineCache {
    /**
     * The shared object handed out by getInstance; null until the first call creates it.
     */
    private static ContractKLineCache instance;

    /**
     * Creates the shared object on the first call and returns that same object on every later
     * call, so all users of getInstance see the same cached lists and flags.
     */
    public static ContractKLineCache getInstance() {
        if (instance == null) {
            instance = new ContractKLineCache();
        }
        return instance;
    }

    /**
     * Public, so code can also build its own object, whose maps start empty and are not shared
     * with the one from getInstance.
     */
    public ContractKLineCache() {
    }

    /**
     * Each of these maps goes from contract symbol to that symbol's bars for one interval. Every
     * list is kept in ascending id order, oldest at index 0 and newest at the end, because
     * refreshes append and history pages are inserted at the front.
     */
    private Map<String, List<KLineBean>> oneMinute = new HashMap<>();
    private Map<String, List<KLineBean>> fiveMinute = new HashMap<>();
    private Map<String, List<KLineBean>> fifteenMinute = new HashMap<>();
    private Map<String, List<KLineBean>> thirtyMinute = new HashMap<>();
    private Map<String, List<KLineBean>> oneHour = new HashMap<>();
    private Map<String, List<KLineBean>> fourHour = new HashMap<>();
    private Map<String, List<KLineBean>> oneDay = new HashMap<>();
    private Map<String, List<KLineBean>> thirtyDay = new HashMap<>();
    private Map<String, List<KLineBean>> sevenDay = new HashMap<>();

    // per-symbol flags: true while a request is waiting for its response
    private Map<String, Boolean> oneMinuteLoading = new HashMap<>();
    private Map<String, Boolean> fiveMinuteLoading = new HashMap<>();
    private Map<String, Boolean> fifteenMinuteLoading = new HashMap<>();
    private Map<String, Boolean> thirtyMinuteLoading = new HashMap<>();
    private Map<String, Boolean> oneHourLoading = new HashMap<>();
    private Map<String, Boolean> fourHourLoading = new HashMap<>();
    /**
     * The one-day flags; loadOneDay reads and writes this map, alongside the oneDay bar list.
     */
    private Map<String, Boolean> dayLoading = new HashMap<>();
    private Map<String, Boolean> thirtyDayLoading = new HashMap<>();
    private Map<String, Boolean> sevenDayLoading = new HashMap<>();

    /**
     * Current time in epoch milliseconds, used as the end of every first-load and refresh window.
     */
    private static long currentTimeMillis() {
        return new Date().getTime();
    }

    // 50 小时前
    private static long minus50Hours(long start) {
        // A start of zero means now; any other value is read as epoch milliseconds, which is how
        // the load methods pass the id of their oldest cached bar.
        Date now;
        if (start == 0) {
            now = new Date();
        } else {
            now = new Date(start);
        }
        // Adding hours through Calendar is plain millisecond arithmetic: 50 hours is 180,000,000
        // ms, so a start of 1,000,000,000,000 gives 999,820,000,000.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(now);
        cal.add(java.util.Calendar.HOUR, -50);
        return cal.getTime().getTime();
    }

    /**
     * Window for five-minute bars: 1000 minutes is 200 bars of five minutes, or 60,000,000 ms.
     */
    private static long minus1000Minutes(long start) {
        Date now;
        if (start == 0) {
            now = new Date();
        } else {
            now = new Date(start);
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(now);
        cal.add(java.util.Calendar.MINUTE, -1000);
        return cal.getTime().getTime();
    }

    /**
     * Window for one-minute bars: 200 minutes is 200 bars, or 12,000,000 ms.
     */
    private static long minus200Minutes(long start) {
        Date now;
        if (start == 0) {
            now = new Date();
        } else {
            now = new Date(start);
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(now);
        cal.add(java.util.Calendar.MINUTE, -200);
        return cal.getTime().getTime();
    }

    /**
     * Window for thirty-minute bars: 100 hours is 6000 minutes, which is 200 bars of thirty
     * minutes.
     */
    private static long minus100Hours(long start) {
        Date now;
        if (start == 0) {
            now = new Date();
        } else {
            now = new Date(start);
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(now);
        cal.add(java.util.Calendar.HOUR, -100);
        return cal.getTime().getTime();
    }

    /**
     * Window for four-hour bars: 800 hours divided by 4 is 200 bars, or 2,880,000,000 ms.
     */
    private static long minus800Hours(long start) {
        Date now;
        if (start == 0) {
            now = new Date();
        } else {
            now = new Date(start);
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(now);
        cal.add(java.util.Calendar.HOUR, -800);
        return cal.getTime().getTime();
    }

    /**
     * Shared by loadOneDay and loadThirtyDay: 200 days is 200 one-day bars, but only about 6 or 7
     * thirty-day bars.
     */
    private static long minus200Days(long start) {
        Date now;
        if (start == 0) {
            now = new Date();
        } else {
            now = new Date(start);
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(now);
        // Adding days keeps the wall-clock time of day and steps across year boundaries, so across
        // a daylight-saving change the result can differ from 200 × 24 hours by the size of that
        // shift.
        cal.add(java.util.Calendar.DAY_OF_YEAR, -200);
        return cal.getTime().getTime();
    }

    /**
     * Window for one-hour bars: 200 hours is 200 bars, or 720,000,000 ms.
     */
    private static long minus200Hours(long start) {
        Date now;
        if (start == 0) {
            now = new Date();
        } else {
            now = new Date(start);
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(now);
        cal.add(java.util.Calendar.HOUR, -200);
        return cal.getTime().getTime();
    }

    // 1400 天前
    private static long minus1400Days(long start) {
        // Window for seven-day bars: 1400 days divided by 7 is 200 bars, roughly 3.8 years back.
        Date now;
        if (start == 0) {
            now = new Date();
        } else {
            now = new Date(start);
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(now);
        cal.add(java.util.Calendar.DAY_OF_YEAR, -1400);
        return cal.getTime().getTime();
    }

    /**
     * Converts one API candle into a chart bar. The id is the candle timestamp, which the load
     * methods treat as epoch milliseconds: they pass it to new Date and divide it by 1000 for a
     * request. Prices are scaled to 8 decimal places and volume to 2 before each value is cast to
     * float.
     */
    public KLineBean toKLineBean(ContractSpot spot) {
        KLineBean bean = new KLineBean();
        bean.setId(spot.getTimestamp());
        bean.setOpenPrice((float) BigDecimalUtils.scale(spot.getOpen(), 8));
        bean.setClosePrice((float) BigDecimalUtils.scale(spot.getClose(), 8));
        bean.setHighPrice((float) BigDecimalUtils.scale(spot.getHigh(), 8));
        bean.setLowPrice((float) BigDecimalUtils.scale(spot.getLow(), 8));
        bean.setVolume((float) BigDecimalUtils.scale(spot.getQty(), 2));
        return bean;
    }

    /**
     * Loads 15-minute bars for one contract and reports through listener. Once the list holds
     * bars, refresh picks between fetching newer bars and paging older history. If no contract
     * matches contractId, or a history call finds 1000 or more bars, the method returns without a
     * request and the listener is never called.
     */
    public void loadFifteenMinute(int contractId, boolean refresh, ValueListener<List<KLineBean>> listener) {
        Contract contract = ContractManager.getContract(contractId);
        if (contract == null) {
            return;
        }
        String symbol = contract.getSymbol();
        // Stored on first use so the callback, which looks the list up again by symbol, always
        // finds a non-null list.
        List<KLineBean> list = fifteenMinute.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            fifteenMinute.put(symbol, list);
        }
        long start = 0;
        long end = 0;
        if (list.size() == 0) { // 获取最新
            // First load: 50 hours ending now, or 200 fifteen-minute bars.
            start = minus50Hours(0);
            end = currentTimeMillis();
        } else {
            int total = list.size();
            if (refresh) { // 更新最新
                // The window starts at the newest cached bar, not after it, so the response can
                // repeat that bar; the callback uses that overlap to replace the cached copy.
                start = list.get(total - 1).getId();
                end = currentTimeMillis();
            } else {
                // History paging stops at 1000 bars. If every page returns 200, sizes go 200, 400,
                // 600, 800, 1000, and the fifth history call returns. Refreshes still append past
                // that size, because only history is capped.
                if (total < 1000) { // 获取历史
                    // The page ends at the oldest cached bar and starts 50 hours before it; an
                    // oldest id of 1,000,000,000,000 gives start 999,820,000,000 and end
                    // 1,000,000,000,000.
                    start = minus50Hours(list.get(0).getId());
                    end = list.get(0).getId();
                } else {
                    return;
                }
            }
        }
        // Put before the request so the callback's get always finds an entry; unboxing a missing
        // entry would throw.
        fifteenMinuteLoading.put(symbol, true);
        // Times are sent in whole seconds, so 999,820,000,000 ms becomes 999,820,000. The interval
        // is sent as a count plus a unit letter, here 15 and M.
        ContractApi.getInstance().getContractSpots(
                contractId,
                (start / 1000),
                (end / 1000),
                15,
                "M",
                new ValueListener<List<ContractSpot>>() {
                    @Override
                    public void onValueChanged(String err, String msg, List<ContractSpot> spots) {
                        // Only a reply with err OK and msg Success is merged. Any other pair is
                        // passed straight to the listener with a null list, and the flag stays
                        // true.
                        if (TextUtils.equals(err, "OK") && TextUtils.equals(msg, "Success")) {
                            // A false flag means an earlier successful reply has already finished,
                            // for example when two loads overlap. This later reply then gets null
                            // and leaves the cache alone.
                            if (fifteenMinuteLoading.get(symbol)) {
                                fifteenMinuteLoading.put(symbol, false);
                                // The flag is already cleared at this point, so a null spots list
                                // ends the cycle without touching the cache.
                                if (spots == null) {
                                    listener.onValueChanged(err, msg, null);
                                    return;
                                }
                                List<KLineBean> newList = new ArrayList<>();
                                for (ContractSpot spot : spots) {
                                    newList.add(toKLineBean(spot));
                                }

                                // Looked up again by symbol rather than captured from the outer
                                // method, so the merge writes into the list stored when the reply
                                // arrives.
                                List<KLineBean> list = fifteenMinute.get(symbol);
                                if (refresh) {
                                    // If the reply's first bar has the newest cached id, the
                                    // cached copy is dropped and replaced by the reply's version.
                                    // Example: cached ids end at T; reply T, T+15m gives …, T
                                    // (new), T+15m. Only the reply's first bar is compared, so
                                    // later repeats are appended as they come.
                                    if (newList.size() > 0 &&
                                            list.size() > 0 &&
                                            newList.get(0).getId() == list.get(list.size() - 1).getId()) {
                                        list.remove(list.size() - 1);
                                    }
                                    list.addAll(newList);
                                } else {
                                    if (list.size() > 0) {
                                        // Drops reply bars from the end while their id is at or
                                        // after the oldest cached id, so bars the two share are
                                        // not added twice. Example: cache starts at T, reply
                                        // T−30m, T−15m, T keeps T−30m, T−15m. This relies on the
                                        // reply being in ascending id order.
                                        while (newList.size() > 0 && newList.get(newList.size() - 1).getId() >= list.get(0).getId()) {
                                            newList.remove(newList.size() - 1);
                                        }
                                    }
                                    // Inserted at index 0 so older bars go in front and the list
                                    // stays oldest first.
                                    list.addAll(0, newList);
                                }
                                // The listener gets the cached list object itself, so changes a
                                // caller makes to it change the cache.
                                listener.onValueChanged(err, msg, list);
                            } else {
                                listener.onValueChanged(err, msg, null);
                            }
                        } else {
                            listener.onValueChanged(err, msg, null);
                        }
                    }
                }
        );
    }

    /**
     * Same flow as loadFifteenMinute for thirty-day bars, sent as 30 and D. The first load and
     * each history page both span 200 days.
     */
    public void loadThirtyDay(int contractId, boolean refresh, ValueListener<List<KLineBean>> listener) {
        Contract contract = ContractManager.getContract(contractId);
        if (contract == null) {
            return;
        }
        String symbol = contract.getSymbol();
        List<KLineBean> list = thirtyDay.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            thirtyDay.put(symbol, list);
        }
        long start = 0;
        long end = 0;
        if (list.size() == 0) { // 获取最新
            // 200 days before now, which holds only about 6 or 7 thirty-day bars.
            start = minus200Days(0);
            end = currentTimeMillis();
        } else {
            int total = list.size();
            if (refresh) { // 更新最新
                start = list.get(total - 1).getId();
                end = currentTimeMillis();
            } else {
                if (total < 1000) { // 获取历史
                    // The page ends at the oldest cached bar and starts 200 calendar days before
                    // it.
                    start = minus200Days(list.get(0).getId());
                    end = list.get(0).getId();
                } else {
                    return;
                }
            }
        }
        // Flag for the thirty-day list of this symbol; the reply below clears it before merging.
        thirtyDayLoading.put(symbol, true);
        ContractApi.getInstance().getContractSpots(
                contractId,
                (start / 1000),
                (end / 1000),
                30,
                "D",
                new ValueListener<List<ContractSpot>>() {
                    @Override
                    public void onValueChanged(String err, String msg, List<ContractSpot> spots) {
                        if (TextUtils.equals(err, "OK") && TextUtils.equals(msg, "Success")) {
                            // A false flag here means an earlier reply already merged, so this one
                            // returns null and leaves the list unchanged.
                            if (thirtyDayLoading.get(symbol)) {
                                thirtyDayLoading.put(symbol, false);
                                if (spots == null) {
                                    listener.onValueChanged(err, msg, null);
                                    return;
                                }
                                List<KLineBean> newList = new ArrayList<>();
                                for (ContractSpot spot : spots) {
                                    newList.add(toKLineBean(spot));
                                }

                                List<KLineBean> list = thirtyDay.get(symbol);
                                if (refresh) {
                                    if (newList.size() > 0 &&
                                            list.size() > 0 &&
                                            newList.get(0).getId() == list.get(list.size() - 1).getId()) {
                                        // Replaces a repeated newest bar with the reply's version,
                                        // as in the fifteen-minute merge.
                                        list.remove(list.size() - 1);
                                    }
                                    list.addAll(newList);
                                } else {
                                    if (list.size() > 0) {
                                        // Trims overlap at the boundary with the oldest cached bar
                                        // before inserting at the front.
                                        while (newList.size() > 0 && newList.get(newList.size() - 1).getId() >= list.get(0).getId()) {
                                            newList.remove(newList.size() - 1);
                                        }
                                    }
                                    list.addAll(0, newList);
                                }
                                // Success, and the listener receives the shared cached list.
                                listener.onValueChanged(err, msg, list);
                            } else {
                                listener.onValueChanged(err, msg, null);
                            }
                        } else {
                            listener.onValueChanged(err, msg, null);
                        }
                    }
                }
        );
    }

    /**
     * Same flow for thirty-minute bars, sent as 30 and M, with 100-hour windows.
     */
    public void loadThirtyMinute(int contractId, boolean refresh, ValueListener<List<KLineBean>> listener) {
        Contract contract = ContractManager.getContract(contractId);
        if (contract == null) {
            return;
        }
        String symbol = contract.getSymbol();
        List<KLineBean> list = thirtyMinute.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            thirtyMinute.put(symbol, list);
        }
        long start = 0;
        long end = 0;
        if (list.size() == 0) { // 获取最新
            // 100 hours is 6000 minutes, so the first load covers 200 thirty-minute bars.
            start = minus100Hours(0);
            end = currentTimeMillis();
        } else {
            int total = list.size();
            if (refresh) { // 更新最新
                start = list.get(total - 1).getId();
                end = currentTimeMillis();
            } else {
                if (total < 1000) { // 获取历史
                    // An oldest id of 1,000,000,000,000 gives start 999,640,000,000, which is
                    // 360,000,000 ms or 100 hours earlier.
                    start = minus100Hours(list.get(0).getId());
                    end = list.get(0).getId();
                } else {
                    return;
                }
            }
        }
        // Must be set before the call, or the unboxing check in the reply could throw.
        thirtyMinuteLoading.put(symbol, true);
        ContractApi.getInstance().getContractSpots(
                contractId,
                (start / 1000),
                (end / 1000),
                30,
                "M",
                new ValueListener<List<ContractSpot>>() {
                    @Override
                    public void onValueChanged(String err, String msg, List<ContractSpot> spots) {
                        if (TextUtils.equals(err, "OK") && TextUtils.equals(msg, "Success")) {
                            // Only the first successful reply since the flag was set merges; later
                            // ones get null.
                            if (thirtyMinuteLoading.get(symbol)) {
                                thirtyMinuteLoading.put(symbol, false);
                                if (spots == null) {
                                    listener.onValueChanged(err, msg, null);
                                    return;
                                }
                                List<KLineBean> newList = new ArrayList<>();
                                for (ContractSpot spot : spots) {
                                    newList.add(toKLineBean(spot));
                                }

                                List<KLineBean> list = thirtyMinute.get(symbol);
                                if (refresh) {
                                    if (newList.size() > 0 &&
                                            list.size() > 0 &&
                                            newList.get(0).getId() == list.get(list.size() - 1).getId()) {
                                        // Dropping the cached newest bar here avoids two bars with
                                        // the same id after the append.
                                        list.remove(list.size() - 1);
                                    }
                                    list.addAll(newList);
                                } else {
                                    if (list.size() > 0) {
                                        // Overlapping bars are removed from the reply's end, never
                                        // from the cache.
                                        while (newList.size() > 0 && newList.get(newList.size() - 1).getId() >= list.get(0).getId()) {
                                            newList.remove(newList.size() - 1);
                                        }
                                    }
                                    list.addAll(0, newList);
                                }
                                // The listener gets the updated cached list, not a copy.
                                listener.onValueChanged(err, msg, list);
                            } else {
                                listener.onValueChanged(err, msg, null);
                            }
                        } else {
                            listener.onValueChanged(err, msg, null);
                        }
                    }
                }
        );
    }

    /**
     * Same flow for four-hour bars, sent as 4 and H, with 800-hour windows of 200 bars.
     */
    public void loadFourHour(int contractId, boolean refresh, ValueListener<List<KLineBean>> listener) {
        Contract contract = ContractManager.getContract(contractId);
        if (contract == null) {
            return;
        }
        String symbol = contract.getSymbol();
        List<KLineBean> list = fourHour.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            fourHour.put(symbol, list);
        }
        long start = 0;
        long end = 0;
        if (list.size() == 0) { // 获取最新
            // 800 hours before now, or 200 four-hour bars.
            start = minus800Hours(0);
            end = currentTimeMillis();
        } else {
            int total = list.size();
            if (refresh) { // 更新最新
                start = list.get(total - 1).getId();
                end = currentTimeMillis();
            } else {
                if (total < 1000) { // 获取历史
                    // An oldest id of 1,000,000,000,000 gives start 997,120,000,000, which is
                    // 2,880,000,000 ms earlier; in seconds the request spans 997,120,000 to
                    // 1,000,000,000.
                    start = minus800Hours(list.get(0).getId());
                    end = list.get(0).getId();
                } else {
                    return;
                }
            }
        }
        // Set for this symbol only; other symbols and intervals have their own entries.
        fourHourLoading.put(symbol, true);
        ContractApi.getInstance().getContractSpots(
                contractId,
                (start / 1000),
                (end / 1000),
                4,
                "H",
                new ValueListener<List<ContractSpot>>() {
                    @Override
                    public void onValueChanged(String err, String msg, List<ContractSpot> spots) {
                        if (TextUtils.equals(err, "OK") && TextUtils.equals(msg, "Success")) {
                            // If an earlier reply already cleared the flag, this one is reported
                            // as null and not merged.
                            if (fourHourLoading.get(symbol)) {
                                fourHourLoading.put(symbol, false);
                                if (spots == null) {
                                    listener.onValueChanged(err, msg, null);
                                    return;
                                }
                                List<KLineBean> newList = new ArrayList<>();
                                for (ContractSpot spot : spots) {
                                    newList.add(toKLineBean(spot));
                                }

                                List<KLineBean> list = fourHour.get(symbol);
                                if (refresh) {
                                    if (newList.size() > 0 &&
                                            list.size() > 0 &&
                                            newList.get(0).getId() == list.get(list.size() - 1).getId()) {
                                        // The reply's first bar replaces the cached newest bar
                                        // when their ids match.
                                        list.remove(list.size() - 1);
                                    }
                                    list.addAll(newList);
                                } else {
                                    if (list.size() > 0) {
                                        // Bars at or after the oldest cached id are dropped from
                                        // the reply before the front insert.
                                        while (newList.size() > 0 && newList.get(newList.size() - 1).getId() >= list.get(0).getId()) {
                                            newList.remove(newList.size() - 1);
                                        }
                                    }
                                    list.addAll(0, newList);
                                }
                                // Success path: the listener gets the cached list after the merge.
                                listener.onValueChanged(err, msg, list);
                            } else {
                                listener.onValueChanged(err, msg, null);
                            }
                        } else {
                            listener.onValueChanged(err, msg, null);
                        }
                    }
                }
        );
    }

    /**
     * Same flow for five-minute bars, sent as 5 and M, with 1000-minute windows of 200 bars.
     */
    public void loadFiveMinute(int contractId, boolean refresh, ValueListener<List<KLineBean>> listener) {
        Contract contract = ContractManager.getContract(contractId);
        if (contract == null) {
            return;
        }
        String symbol = contract.getSymbol();
        List<KLineBean> list = fiveMinute.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            fiveMinute.put(symbol, list);
        }
        long start = 0;
        long end = 0;
        if (list.size() == 0) { // 获取最新
            // 1000 minutes before now, which is 60,000,000 ms.
            start = minus1000Minutes(0);
            end = currentTimeMillis();
        } else {
            int total = list.size();
            if (refresh) { // 更新最新
                start = list.get(total - 1).getId();
                end = currentTimeMillis();
            } else {
                if (total < 1000) { // 获取历史
                    // An oldest id of 1,000,000,000,000 gives start 999,940,000,000; in seconds
                    // that is 999,940,000 to 1,000,000,000.
                    start = minus1000Minutes(list.get(0).getId());
                    end = list.get(0).getId();
                } else {
                    return;
                }
            }
        }
        // Set before the call so the reply can read it without a missing entry.
        fiveMinuteLoading.put(symbol, true);
        ContractApi.getInstance().getContractSpots(
                contractId,
                (start / 1000),
                (end / 1000),
                5,
                "M",
                new ValueListener<List<ContractSpot>>() {
                    @Override
                    public void onValueChanged(String err, String msg, List<ContractSpot> spots) {
                        if (TextUtils.equals(err, "OK") && TextUtils.equals(msg, "Success")) {
                            // Replies after the first successful one get null, and the cache is
                            // not changed twice.
                            if (fiveMinuteLoading.get(symbol)) {
                                fiveMinuteLoading.put(symbol, false);
                                if (spots == null) {
                                    listener.onValueChanged(err, msg, null);
                                    return;
                                }
                                List<KLineBean> newList = new ArrayList<>();
                                for (ContractSpot spot : spots) {
                                    newList.add(toKLineBean(spot));
                                }
                                List<KLineBean> list = fiveMinute.get(symbol);
                                if (refresh) {
                                    if (newList.size() > 0 &&
                                            list.size() > 0 &&
                                            newList.get(0).getId() == list.get(list.size() - 1).getId()) {
                                        // Replaces the cached newest bar when the reply starts
                                        // with the same id.
                                        list.remove(list.size() - 1);
                                    }
                                    list.addAll(newList);
                                } else {
                                    if (list.size() > 0) {
                                        // Reply bars that overlap the cached start are trimmed
                                        // from the end before the insert.
                                        while (newList.size() > 0 && newList.get(newList.size() - 1).getId() >= list.get(0).getId()) {
                                            newList.remove(newList.size() - 1);
                                        }
                                    }
                                    list.addAll(0, newList);
                                }
                                // The listener gets the cached list object itself.
                                listener.onValueChanged(err, msg, list);
                            } else {
                                listener.onValueChanged(err, msg, null);
                            }
                        } else {
                            listener.onValueChanged(err, msg, null);
                        }
                    }
                }
        );

    }

    /**
     * Same flow for one-hour bars, sent as 1 and H, with 200-hour windows.
     */
    public void loadOneHour(int contractId, boolean refresh, ValueListener<List<KLineBean>> listener) {
        Contract contract = ContractManager.getContract(contractId);
        if (contract == null) {
            return;
        }
        String symbol = contract.getSymbol();
        List<KLineBean> list = oneHour.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            oneHour.put(symbol, list);
        }
        long start = 0;
        long end = 0;
        if (list.size() == 0) { // 获取最新
            // 200 hours before now, or 200 one-hour bars.
            start = minus200Hours(0);
            end = currentTimeMillis();
        } else {
            int total = list.size();
            if (refresh) { // 更新最新
                start = list.get(total - 1).getId();
                end = currentTimeMillis();
            } else {
                if (total < 1000) { // 获取历史
                    // An oldest id of 1,000,000,000,000 gives start 999,280,000,000, which is
                    // 720,000,000 ms earlier.
                    start = minus200Hours(list.get(0).getId());
                    end = list.get(0).getId();
                } else {
                    return;
                }
            }
        }
        // Flag for this symbol's hourly list, cleared by the first successful reply.
        oneHourLoading.put(symbol, true);
        ContractApi.getInstance().getContractSpots(
                contractId,
                (start / 1000),
                (end / 1000),
                1,
                "H",
                new ValueListener<List<ContractSpot>>() {
                    @Override
                    public void onValueChanged(String err, String msg, List<ContractSpot> spots) {
                        if (TextUtils.equals(err, "OK") && TextUtils.equals(msg, "Success")) {
                            // A cleared flag sends null to the listener and skips the merge.
                            if (oneHourLoading.get(symbol)) {
                                oneHourLoading.put(symbol, false);
                                if (spots == null) {
                                    listener.onValueChanged(err, msg, null);
                                    return;
                                }
                                List<KLineBean> newList = new ArrayList<>();
                                for (ContractSpot spot : spots) {
                                    newList.add(toKLineBean(spot));
                                }
                                List<KLineBean> list = oneHour.get(symbol);
                                if (refresh) {
                                    if (newList.size() > 0 &&
                                            list.size() > 0 &&
                                            newList.get(0).getId() == list.get(list.size() - 1).getId()) {
                                        // The reply's first bar wins over a cached bar with the
                                        // same id.
                                        list.remove(list.size() - 1);
                                    }
                                    list.addAll(newList);
                                } else {
                                    if (list.size() > 0) {
                                        // Trims bars the reply shares with the cached start so the
                                        // front insert adds only older bars.
                                        while (newList.size() > 0 && newList.get(newList.size() - 1).getId() >= list.get(0).getId()) {
                                            newList.remove(newList.size() - 1);
                                        }
                                    }
                                    list.addAll(0, newList);
                                }
                                // The listener gets the same list object that stays in oneHour.
                                listener.onValueChanged(err, msg, list);
                            } else {
                                listener.onValueChanged(err, msg, null);
                            }
                        } else {
                            listener.onValueChanged(err, msg, null);
                        }
                    }
                }
        );
    }

    /**
     * Same flow for one-day bars, sent as 1 and D, with 200-day windows. It uses the dayLoading
     * map for its flag.
     */
    public void loadOneDay(int contractId, boolean refresh, ValueListener<List<KLineBean>> listener) {
        Contract contract = ContractManager.getContract(contractId);
        if (contract == null) {
            return;
        }
        String symbol = contract.getSymbol();
        List<KLineBean> list = oneDay.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            oneDay.put(symbol, list);
        }
        long start = 0;
        long end = 0;
        if (list.size() == 0) { // 获取最新
            // 200 calendar days before now, or 200 one-day bars.
            start = minus200Days(0);
            end = currentTimeMillis();
        } else {
            int total = list.size();
            if (refresh) { // 更新最新
                start = list.get(total - 1).getId();
                end = currentTimeMillis();
            } else {
                if (total < 1000) { // 获取历史
                    // The page starts 200 calendar days before the oldest cached bar, at the same
                    // wall-clock time of day.
                    start = minus200Days(list.get(0).getId());
                    end = list.get(0).getId();
                } else {
                    return;
                }
            }
        }
        // The one-day flag lives in dayLoading, not a map named after oneDay.
        dayLoading.put(symbol, true);
        ContractApi.getInstance().getContractSpots(
                contractId,
                (start / 1000),
                (end / 1000),
                1,
                "D",
                new ValueListener<List<ContractSpot>>() {
                    @Override
                    public void onValueChanged(String err, String msg, List<ContractSpot> spots) {
                        if (TextUtils.equals(err, "OK") && TextUtils.equals(msg, "Success")) {
                            // Once the flag is cleared, later successful replies get null and
                            // leave the list unchanged.
                            if (dayLoading.get(symbol)) {
                                dayLoading.put(symbol, false);
                                if (spots == null) {
                                    listener.onValueChanged(err, msg, null);
                                    return;
                                }
                                List<KLineBean> newList = new ArrayList<>();
                                for (ContractSpot spot : spots) {
                                    newList.add(toKLineBean(spot));
                                }
                                List<KLineBean> list = oneDay.get(symbol);
                                if (refresh) {
                                    if (newList.size() > 0 &&
                                            list.size() > 0 &&
                                            newList.get(0).getId() == list.get(list.size() - 1).getId()) {
                                        // The reply's copy replaces a cached bar with the same id
                                        // at the newest end.
                                        list.remove(list.size() - 1);
                                    }
                                    list.addAll(newList);
                                } else {
                                    if (list.size() > 0) {
                                        // Bars the reply shares with the oldest cached day are
                                        // trimmed from the end before the insert.
                                        while (newList.size() > 0 && newList.get(newList.size() - 1).getId() >= list.get(0).getId()) {
                                            newList.remove(newList.size() - 1);
                                        }
                                    }
                                    list.addAll(0, newList);
                                }
                                // The listener gets the updated cached list.
                                listener.onValueChanged(err, msg, list);
                            } else {
                                listener.onValueChanged(err, msg, null);
                            }
                        } else {
                            listener.onValueChanged(err, msg, null);
                        }
                    }
                }
        );

    }

    /**
     * Same flow for one-minute bars, sent as 1 and M, with 200-minute windows.
     */
    public void loadOneMinute(int contractId, boolean refresh, ValueListener<List<KLineBean>> listener) {
        Contract contract = ContractManager.getContract(contractId);
        if (contract == null) {
            return;
        }
        String symbol = contract.getSymbol();
        List<KLineBean> list = oneMinute.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            oneMinute.put(symbol, list);
        }
        long start = 0;
        long end = 0;
        if (list.size() == 0) { // 获取最新
            // 200 minutes before now, or 200 one-minute bars.
            start = minus200Minutes(0);
            end = currentTimeMillis();
        } else {
            int total = list.size();
            if (refresh) { // 更新最新
                start = list.get(total - 1).getId();
                end = currentTimeMillis();
            } else {
                if (total < 1000) { // 获取历史
                    // An oldest id of 1,000,000,000,000 gives start 999,988,000,000, which is
                    // 12,000,000 ms earlier.
                    start = minus200Minutes(list.get(0).getId());
                    end = list.get(0).getId();
                } else {
                    return;
                }
            }
        }
        // Set before the call so the reply's flag check finds an entry.
        oneMinuteLoading.put(symbol, true);
        ContractApi.getInstance().getContractSpots(
                contractId,
                (start / 1000),
                (end / 1000),
                1,
                "M",
                new ValueListener<List<ContractSpot>>() {
                    @Override
                    public void onValueChanged(String err, String msg, List<ContractSpot> spots) {
                        if (TextUtils.equals(err, "OK") && TextUtils.equals(msg, "Success")) {
                            // Only the first successful reply since the flag was set updates the
                            // cache.
                            if (oneMinuteLoading.get(symbol)) {
                                oneMinuteLoading.put(symbol, false);
                                if (spots == null) {
                                    listener.onValueChanged(err, msg, null);
                                    return;
                                }
                                List<KLineBean> newList = new ArrayList<>();
                                for (ContractSpot spot : spots) {
                                    newList.add(toKLineBean(spot));
                                }

                                List<KLineBean> list = oneMinute.get(symbol);
                                if (refresh) {
                                    if (newList.size() > 0 &&
                                            list.size() > 0 &&
                                            newList.get(0).getId() == list.get(list.size() - 1).getId()) {
                                        // A repeated newest bar is replaced by the reply's
                                        // version.
                                        list.remove(list.size() - 1);
                                    }
                                    list.addAll(newList);
                                } else {
                                    if (list.size() > 0) {
                                        // Bars at or after the oldest cached id are dropped from
                                        // the reply before the insert.
                                        while (newList.size() > 0 && newList.get(newList.size() - 1).getId() >= list.get(0).getId()) {
                                            newList.remove(newList.size() - 1);
                                        }
                                    }
                                    list.addAll(0, newList);
                                }
                                // The listener gets the cached list object itself.
                                listener.onValueChanged(err, msg, list);
                            } else {
                                listener.onValueChanged(err, msg, null);
                            }
                        } else {
                            listener.onValueChanged(err, msg, null);
                        }
                    }
                }
        );

    }

    /**
     * Same flow for seven-day bars, sent as 7 and D, with 1400-day windows of 200 bars.
     */
    public void loadSevenDay(int contractId, boolean refresh, ValueListener<List<KLineBean>> listener) {
        Contract contract = ContractManager.getContract(contractId);
        if (contract == null) {
            return;
        }
        String symbol = contract.getSymbol();
        List<KLineBean> list = sevenDay.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            sevenDay.put(symbol, list);
        }
        long start = 0;
        long end = 0;
        if (list.size() == 0) { // 获取最新
            // 1400 calendar days before now, or 200 seven-day bars.
            start = minus1400Days(0);
            end = currentTimeMillis();
        } else {
            int total = list.size();
            if (refresh) { // 更新最新
                start = list.get(total - 1).getId();
                end = currentTimeMillis();
            } else {
                if (total < 1000) { // 获取历史
                    // The page ends at the oldest cached bar and starts 1400 calendar days before
                    // it.
                    start = minus1400Days(list.get(0).getId());
                    end = list.get(0).getId();
                } else {
                    return;
                }
            }
        }
        // Flag for this symbol's seven-day list, cleared by the first successful reply.
        sevenDayLoading.put(symbol, true);
        ContractApi.getInstance().getContractSpots(
                contractId,
                (start / 1000),
                (end / 1000),
                7,
                "D",
                new ValueListener<List<ContractSpot>>() {
                    @Override
                    public void onValueChanged(String err, String msg, List<ContractSpot> spots) {
                        if (TextUtils.equals(err, "OK") && TextUtils.equals(msg, "Success")) {
                            // A reply that finds the flag already cleared gets null and does not
                            // merge.
                            if (sevenDayLoading.get(symbol)) {
                                sevenDayLoading.put(symbol, false);
                                if (spots == null) {
                                    listener.onValueChanged(err, msg, null);
                                    return;
                                }
                                List<KLineBean> newList = new ArrayList<>();
                                for (ContractSpot spot : spots) {
                                    newList.add(toKLineBean(spot));
                                }
                                List<KLineBean> list = sevenDay.get(symbol);
                                if (refresh) {
                                    if (newList.size() > 0 &&
                                            list.size() > 0 &&
                                            newList.get(0).getId() == list.get(list.size() - 1).getId()) {
                                        // Drops the cached newest bar when the reply starts with
                                        // the same id, so the fresh copy takes its place.
                                        list.remove(list.size() - 1);
                                    }
                                    list.addAll(newList);
                                } else {
                                    if (list.size() > 0) {
                                        // Trims bars the reply shares with the cached start, which
                                        // relies on ascending reply order.
                                        while (newList.size() > 0 && newList.get(newList.size() - 1).getId() >= list.get(0).getId()) {
                                            newList.remove(newList.size() - 1);
                                        }
                                    }
                                    list.addAll(0, newList);
                                }
                                // The listener gets the merged cached list, the same object held
                                // in sevenDay.
                                listener.onValueChanged(err, msg, list);
                            } else {
                                listener.onValueChanged(err, msg, null);
                            }
                        } else {
                            listener.onValueChanged(err, msg, null);
                        }
                    }
                }
        );

    }

}
