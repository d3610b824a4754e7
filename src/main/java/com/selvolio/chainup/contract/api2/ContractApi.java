/*
 * Wraps the contract-trading backend's HTTP endpoints and keeps in-memory caches filled from their
 * responses. Each request method builds a URL or a JSON body from the statically imported URL
 * constants and sends it through HttpClientManager using ContractManager.context. It parses the
 * reply envelope (errno, message, data) with org.json and reports a code, a message and a parsed
 * value to a ValueListener: NONETWORK with a localized timeout text on transport errors, ERROR
 * with the exception text on unparsable bodies. Some replies also refresh caches held by the
 * single instance (accounts, positions by coin and by instrument, open and plan orders by
 * instrument), which the synchronous getters such as getAccountByCoin, getPosition and
 * getOrderSummary read back, so those getters only return data after the matching query has
 * succeeded. Changes are announced through EventBusUtil, ContractNotifier and ContractManager's
 * static tickers and contracts lists.
 */
package com.selvolio.chainup.contract.api2;

import android.text.TextUtils;
import android.util.Log;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractAccount;
import com.selvolio.chainup.contract.data.bean.ContractCashBook;
import com.selvolio.chainup.contract.data.bean.ContractFundingRate;
import com.selvolio.chainup.contract.data.bean.ContractIndex;
import com.selvolio.chainup.contract.data.bean.ContractLiqRecord;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.contract.data.bean.ContractOrders;
import com.selvolio.chainup.contract.data.bean.ContractPosition;
import com.selvolio.chainup.contract.data.bean.ContractSpot;
import com.selvolio.chainup.contract.data.bean.ContractTicker;
import com.selvolio.chainup.contract.data.bean.ContractTrade;
import com.selvolio.chainup.contract.data.bean.Depth;
import com.selvolio.chainup.contract.data.bean.InsuranceFund;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.kline.cache.ContractNotifier;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.DeviceInfo;
import com.selvolio.chainup.common.HttpClientManager;
import com.selvolio.chainup.common.NumberUtil;
import com.selvolio.chainup.swap.trade.ValueListener;
import com.selvolio.chainup.swap.trade.calc.PriceQuantity;
import com.selvolio.chainup.event.bus.EventBusUtil;
import com.selvolio.chainup.event.bus.EventMessage;
import com.selvolio.chainup.util.LogUtil;

import okhttp3.Headers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.selvolio.chainup.contract.api.ContractApi.*;

/***
 *  API
 */
public class ContractApi {

    /**
     * The single shared object created by getInstance; every cache field below lives on it, so all
     * callers read and write the same accounts, positions and order lists.
     */
    private static ContractApi instance;
    /**
     * When true, queryAccounts and getCashBooks read bundled asset JSON instead of calling the
     * network; it starts false and nothing in this class ever sets it.
     */
    boolean useLocalData = false;

    // 账户资产
    private List<ContractAccount> accounts = new ArrayList<>();;
    // 合约持仓
    private Map<String, List<ContractPosition>> positionsByCoin = new HashMap<>();
    // 合约持仓
    private Map<Integer, List<ContractPosition>> positionsByInstrument = new HashMap<>();
    // 当前委托
    private Map<Integer, List<ContractOrder>> openOrdersByInstrument = new HashMap<>();
    // 计划委托
    private Map<Integer, List<ContractOrder>> planOrdersByInstrument = new HashMap<>();


    /**
     * 发送合约资产变动通知
     */
    private void postAssetChangeEvent() {
        // Posts an EventMessage with code 35 through EventBusUtil. It is called after the account
        // cache or a position cache has been written (loadLocalAccounts, queryAccounts,
        // getUserPositions, getUserPositionsByCoin), so subscribers can read the fresh values back
        // through the getters.
        EventMessage msg = new EventMessage(35);
        LogUtil.d("DEBUG", "----合约资产变动通知-----");
        EventBusUtil.post(msg);
    }

    /**
     * 本地数据测试合约账户
     */
    private void loadLocalAccounts() {
        // Reads contractAccount.json from the app assets through the context stored in
        // ContractManager, so that context must already be set before local mode is used;
        // DeviceInfo.parseList turns the text into ContractAccount objects.
        String json = DeviceInfo.readAsset(ContractManager.context, "contractAccount.json");
        List<ContractAccount> list = DeviceInfo.parseList(json, ContractAccount.class);
        // Clears before adding so the cache holds exactly the file's accounts rather than a merge
        // with earlier ones; the asset-change event is posted only after the list is complete, so
        // listeners never see a half-filled cache.
        accounts.clear();
        accounts.addAll(list);
        postAssetChangeEvent();
    }

    /**
     * Lazy creation: the first call builds the instance and every later call returns the same
     * object, so the caches survive for the whole process until clearCache empties them.
     */
    public static ContractApi getInstance() {
        if (instance == null) {
            instance = new ContractApi();
        }
        return instance;
    }

    /**
     * 操作合约保证金
     * @param instrumentID 合约id
     * @param pid 持仓id
     * @param vol 保证金币数
     * @param side 持仓方向
     */
    public void changeMargin(int instrumentID, long pid, String vol, int side, ValueListener<Void> listener) {

        // The body carries instrument_id, pid, vol, side and a nonce. vol stays the caller's
        // string so its decimal text is sent unchanged. JSONObject.put only throws for a null key
        // or a non-finite number, and neither occurs with these keys and int/long/String values,
        // so the empty catch is never reached in practice.
        JSONObject body = new JSONObject();
        try {
            body.put("instrument_id", instrumentID);
            body.put("pid", pid);
            body.put("vol", vol);
            body.put("side", side);
            // The nonce is the current time in milliseconds, so two calls made within the same
            // millisecond send the same value.
            body.put("nonce", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }

        // Posts the JSON text to changeMarginUrl. The result reaches the caller only through
        // listener, and neither callback checks it for null, so callers must always pass one.
        HttpClientManager.getInstance(ContractManager.context).postJson(changeMarginUrl, body.toString(), new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                LogUtil.d("DEBUG", "marginOper : " + msg);
                // Whatever the transport error was, the listener gets NONETWORK plus the localized
                // request-timeout string; the original msg only goes to the debug log.
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optString returns a default instead of throwing when errno or message is
                    // missing, so a reply without them still reaches the listener rather than the
                    // ERROR branch.
                    String code = object.optString("errno");
                    String msg = object.optString("message");
                    // Only the status pair is forwarded; the value is always null because the
                    // listener is typed Void and the reply's data is not read.
                    listener.onValueChanged(code, msg, null);
                } catch (JSONException e) {
                    Log.e("DEBUG", "marginOper : " + e.toString());
                    // Reached when the body is not a JSON object (for example an HTML error page);
                    // the listener gets ERROR with the exception text as its message.
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });

    }

    /**
     * 获取成交明细
     * @param instrumentID 合约instrumentID
     * @param oid 订单编号
     */
    public void getOrderTrades(int instrumentID, long oid, ValueListener<List<ContractOrder>> listener) {
        // Both query values are numbers, so plain concatenation needs no URL encoding; e.g.
        // instrumentID 3 and oid 99 give orderTradesUrl + "?instrumentID=3&oid=99".
        String url = orderTradesUrl + "?instrumentID=" + instrumentID + "&oid=" + oid;

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "orderTrades : " + msg);
                // The network-error path tolerates a missing listener and simply returns after
                // logging.
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    // Expected shape is {errno, message, data:{trades:[...]}}; a missing data
                    // object or trades array ends the call with the status and a null list instead
                    // of an empty one.
                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    JSONArray array = result.optJSONArray("trades");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractOrder> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws when an element is not an object, so one malformed
                        // element sends the whole reply to the ERROR branch instead of being
                        // skipped.
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        // Each trade element is parsed by ContractOrder.fromJson, so fills are
                        // delivered with the same bean type used for orders.
                        ContractOrder order = new ContractOrder();
                        order.fromJson(obj);
                        list.add(order);
                    }

                    if (listener == null)
                        return;

                    // An empty trades array yields an empty, non-null list, which callers can tell
                    // apart from the null sent when the array is missing.
                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    Log.e("DEBUG", "orderTrades : " + e.toString());
                    if (listener == null)
                        return;

                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });

    }

    /**
     * 设置某个资产的持仓缓存
     */
    public void setPositionsForCoin(String coinCode, List<ContractPosition> positions) {
        positionsByCoin.put(coinCode, positions);
    }

    /**
     * 获取合约k线
     * @param instrumentID 合约id
     * @param from 起始时间
     * @param to 终止时间
     */
    public void getContractSpots(int instrumentID, long from, long to, int countback, String resolution, ValueListener<List<ContractSpot>> listener) {
        // Parameters are appended only for a positive instrumentID; with 0 or less the bare
        // klineUrl is requested and from, to, countback and resolution are all dropped.
        String url = klineUrl;

        if (instrumentID > 0) {
            url += "?instrumentID=" + instrumentID;
            url += "&startTime=" + from;
            url += "&endTime=" + to;
            // countback is sent under the query name unit, after startTime and endTime, which
            // carry from and to unchanged.
            url += "&unit=" + countback;
            // resolution is inserted verbatim, so it must already be text that is valid in a URL
            // query.
            url += "&resolution=" + resolution;
        }

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "queryContractSpot : " + msg);
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    // For this endpoint data is the array itself, not an object wrapping a named
                    // array as in the order, trade and position replies.
                    JSONArray array = object.optJSONArray("data");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Spots are kept in the order the server sent them; no sorting or
                    // de-duplication is applied.
                    List<ContractSpot> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractSpot spot = new ContractSpot();
                        spot.fromJson(obj);
                        list.add(spot);
                    }

                    if (listener == null)
                        return;

                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    Log.e("DEBUG", "queryContractSpot : " + e.toString());
                    if (listener == null)
                        return;

                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 获取合约市场深度
     * @param instrumentID 合约id
     * @param count 档数
     */
    public void getDepth(int instrumentID, int count, ValueListener<Depth> listener) {
        // depthUrl is joined directly with the id, so it must already end with the instrument
        // query key; count is appended with & only when positive, e.g. id 5 and count 20 give
        // depthUrl + "5&count=20", and count 0 leaves just depthUrl + "5".
        String url = depthUrl + instrumentID;

        if (count > 0) {
            url += "&count=" + count;
        }

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "queryDepth : " + msg);
                if (listener == null)
                    return;

                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    // data is a single object passed whole to Depth.fromJson; the book is handed
                    // to the listener and is not cached here.
                    JSONObject result = object.optJSONObject("data");

                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    Depth depth = new Depth();
                    depth.fromJson(result);
                    // Unlike the list endpoints there is no listener null check before this call,
                    // so a listener is required on the success path.
                    listener.onValueChanged(code, msg, depth);
                } catch (JSONException e) {
                    Log.e("DEBUG", "queryDepth : " + e.toString());
                    if (listener == null)
                        return;

                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 获取风险保证金
     * @param instrumentID 合约id
     */
    public void getRiskReserves(int instrumentID, ValueListener<? super List<InsuranceFund>> listener) {
        // A positive instrumentID adds the filter; with 0 or less the bare URL is requested with
        // no instrument filter.
        String url = riskReservesUrl;

        if (instrumentID > 0) {
            url += "?instrumentID=" + instrumentID;
        }

        // The lower-bounded wildcard lets callers pass a listener typed for a supertype of the
        // list, such as ValueListener<Object>; every branch calls it without a null check, so one
        // must be supplied.
        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                LogUtil.d("DEBUG", "riskReserves : " + msg);
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    // data is read directly as the array of funds; a reply whose data is an object
                    // or absent reports the status with null.
                    JSONArray array = object.optJSONArray("data");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Each element becomes an InsuranceFund through its own fromJson, in server
                    // order.
                    List<InsuranceFund> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        InsuranceFund fund = new InsuranceFund();
                        fund.fromJson(obj);
                        list.add(fund);
                    }

                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    LogUtil.d("DEBUG", "riskReserves : " + e.toString());
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 更新资产缓存
     */
    public void updateAccount(ContractAccount account) {
        // Replaces in place the first cached account whose coin code matches the argument's,
        // keeping its list position. If nothing matches the cache is left unchanged, so this never
        // adds a new coin, and no asset-change event is posted either way. account must be
        // non-null since its coin code is read inside the loop.
        for (int i = 0; i < accounts.size(); i++) {
            ContractAccount ca = accounts.get(i);
            if (ca == null) {
                continue;
            }

            // TextUtils.equals treats two null coin codes as equal, so an argument with a null
            // code replaces the first cached entry that also has a null code.
            if (TextUtils.equals(ca.getCoin_code(), account.getCoin_code())) {
                accounts.set(i, account);
                return;
            }
        }

    }

    public void onInstrumentSwitched(int oldID) {
    }

    /**
     * 缓存当前委托
     */
    public void putOpenOrders(int instrumentID, List<ContractOrder> orders) {
        // Stores the caller's list object under the instrument id, replacing any earlier entry;
        // getOrderSummary reads this same object later, so later edits to the list by the caller
        // show up there.
        openOrdersByInstrument.put(instrumentID, orders);
    }

    /**
     * 缓存计划委托
     */
    public void putPlanOrders(int instrumentID, List<ContractOrder> orders) {
        // Same replace-by-key behaviour for plan orders; passing null stores a mapping to null
        // rather than removing the key.
        planOrdersByInstrument.put(instrumentID, orders);
    }

    /**
     * 提交订单
     * @param order 订单数据
     */
    public void submitOrder(ContractOrder order, ValueListener<String> listener) {
        // The request body is the string from ContractOrder.toString, posted unchanged as the JSON
        // body to submitOrderUrl.
        String body = order.toString();

        HttpClientManager.getInstance(ContractManager.context).postJson(submitOrderUrl, body, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "submitOrder : " + msg);
                if (listener == null)
                    return;

                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    // A reply without a data object reports the status with a null oid and returns
                    // before the ORDER_UPDATE dispatch, so notifier subscribers only hear about
                    // submissions that came back with data.
                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    if (listener != null) {
                        // The new order id is read as text from data.oid; optString yields a
                        // default rather than throwing if oid is missing.
                        listener.onValueChanged(code, msg, result.optString("oid"));
                    }

                    // Dispatch happens after the listener call and carries the submitted order
                    // object, not anything parsed from the reply, to ContractNotifier subscribers.
                    ContractNotifier.getInstance().dispatch(ContractNotifier.ORDER_UPDATE, order);
                } catch (JSONException e) {
                    Log.e("DEBUG", "submitOrder : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }


            }
        });
    }
    /**
     * Same request and reply handling as submitOrder, but sent through postJsonWithParam so the
     * extra params string travels with the request; it shares submitOrderUrl and the submitOrder
     * log tag.
     */
    public void submitOrderWithParam(ContractOrder order,String params,ValueListener<String> listener) {
        String body = order.toString();

        // params is passed to HttpClientManager untouched; how it is attached to the request is
        // decided there, not here.
        HttpClientManager.getInstance(ContractManager.context).postJsonWithParam(submitOrderUrl, body, params,new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "submitOrder : " + msg);
                if (listener == null)
                    return;

                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    if (listener != null) {
                        listener.onValueChanged(code, msg, result.optString("oid"));
                    }

                    ContractNotifier.getInstance().dispatch(ContractNotifier.ORDER_UPDATE, order);
                } catch (JSONException e) {
                    Log.e("DEBUG", "submitOrder : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }


            }
        });
    }

    /**
     * 提交计划订单
     * @param order 订单数据
     */
    public void submitPlanOrder(ContractOrder order, ValueListener<String> listener) {
        // Same flow as submitOrder against submitPlanOrderUrl; success also dispatches
        // ORDER_UPDATE with the submitted order, so ContractNotifier subscribers get the same
        // event for plan and normal submissions.
        String body = order.toString();

        HttpClientManager.getInstance(ContractManager.context).postJson(submitPlanOrderUrl, body, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "submitPlanOrder : " + msg);
                if (listener == null)
                    return;

                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    if (listener != null) {
                        listener.onValueChanged(code, msg, result.optString("oid"));
                    }
                    ContractNotifier.getInstance().dispatch(ContractNotifier.ORDER_UPDATE, order);
                } catch (JSONException e) {
                    Log.e("DEBUG", "submitPlanOrder : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * Plan-order counterpart of submitOrderWithParam: identical parsing, with params forwarded to
     * postJsonWithParam and the same ORDER_UPDATE dispatch on success.
     */
    public void submitPlanOrderWithParam(ContractOrder order, String params,ValueListener<String> listener) {
        String body = order.toString();

        HttpClientManager.getInstance(ContractManager.context).postJsonWithParam(submitPlanOrderUrl, body, params,new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "submitPlanOrder : " + msg);
                if (listener == null)
                    return;

                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    if (listener != null) {
                        listener.onValueChanged(code, msg, result.optString("oid"));
                    }
                    ContractNotifier.getInstance().dispatch(ContractNotifier.ORDER_UPDATE, order);
                } catch (JSONException e) {
                    Log.e("DEBUG", "submitPlanOrder : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 获取合约行情
     * @param instrumentID 合约id
     */
    public void getTickers(int instrumentID, ValueListener<List<ContractTicker>> listener) {
        // A positive id adds the instrumentID filter; the id also decides which ContractManager
        // ticker cache the reply updates further down.
        String url = tickersUrl;
        if (instrumentID > 0)
            url += "?instrumentID=" + instrumentID;

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "tickers : " + msg);
                if (listener == null)
                    return;

                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    // The listener check comes before the cache update, so without a listener the
                    // method returns here and ContractManager's tickers are not refreshed at all.
                    JSONObject result = object.optJSONObject("data");
                    if (listener == null)
                        return;

                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Tickers sit under data.tickers; a missing array reports the status with null
                    // and leaves the caches untouched.
                    JSONArray array = result.optJSONArray("tickers");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractTicker> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractTicker ticker = new ContractTicker();
                        ticker.fromJson(obj);
                        list.add(ticker);
                    }

                    // Sorts ascending by instrument_id in place, e.g. tickers for ids 3, 1, 2 end
                    // up in the order 1, 2, 3, before being cached or handed to the listener.
                    Collections.sort(list, (t0, t1) -> {
                        if (t0.getInstrument_id() > t1.getInstrument_id())
                            return 1;

                        return -1;
                    });

                    // Only an id of exactly 0 replaces ContractManager.tickers with the whole
                    // sorted list. Any other id stores just the first entry through setTicker
                    // under that id, and an empty list leaves both caches as they were.
                    if (instrumentID == 0) {
                        ContractManager.tickers = list;
                    } else {
                        if (list.size() > 0)
                            ContractManager.setTicker(instrumentID, list.get(0));
                    }

                    if (listener == null)
                        return;
                    // The listener receives the same sorted list object that may now also be
                    // referenced by ContractManager.tickers.
                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    Log.e("DEBUG", "tickers : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 获取最近成交
     * @param instrumentID 合约id
     */
    public void getTrades(int instrumentID, ValueListener<? super List<ContractTrade>> listener) {
        // Without a positive id the bare tradesUrl is requested, with no instrument filter.
        String url = tradesUrl;

        if (instrumentID > 0)
            url += "?instrumentID=" + instrumentID;

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "trades : " + msg);
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                // The listener check comes before any parsing, so without a listener the reply
                // body is ignored entirely; nothing here is cached.
                if (listener == null)
                    return;

                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Recent trades come from data.trades and each element is parsed by
                    // ContractTrade.fromJson in server order.
                    JSONArray array = result.optJSONArray("trades");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractTrade> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractTrade trade = new ContractTrade();
                        trade.fromJson(obj);
                        list.add(trade);
                    }

                    if (listener == null)
                        return;

                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    Log.e("DEBUG", "trades : " + e.toString());
                    if (listener == null)
                        return;

                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 获取用户委托
     * @param instrumentID 合约id
     * @param offset 偏移量
     * @param size 每页结果数
     * @param status 状态
     */
    public void getUserOrders(int instrumentID, int offset, int size, int status, ValueListener<List<ContractOrder>> listener) {
        // offset always directly follows the first query key. With a positive id the URL is
        // userOrdersUrl?instrumentID=ID&offset=O, otherwise userOrdersUrl?offset=O, and size and
        // status are always appended after it; e.g. id 7, offset 0, size 20, status 1 give
        // ?instrumentID=7&offset=0&size=20&status=1.
        String url;
        if (instrumentID > 0) {
            url = userOrdersUrl + "?instrumentID=" + instrumentID + "&offset=" + offset;
        } else {
            url = userOrdersUrl + "?offset=" + offset;
        }
        url += "&size=" + size;
        url += "&status=" + status;

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "userOrders : " + msg);
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    // Returning here without a listener also skips the open-order cache update
                    // below, so a caller that only wants the cache refreshed still has to pass a
                    // listener.
                    if (listener == null)
                        return;
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Orders are read from data.orders; a missing data object or array reports
                    // null and leaves openOrdersByInstrument unchanged.
                    JSONArray array = result.optJSONArray("orders");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractOrder> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractOrder order = new ContractOrder();
                        order.fromJson(obj);
                        list.add(order);
                    }

                    // Only status 1 or 2 refreshes the open-order cache, keyed by the requested
                    // instrumentID (0 for an unfiltered query). Each page replaces the previous
                    // entry rather than appending, so with offset > 0 the cache holds only that
                    // page, and an empty page stores null so getOrderSummary then finds no orders.
                    if (status == 2 || status == 1) {
                        if (list.size() > 0) {
                            openOrdersByInstrument.put(instrumentID, list);
                        } else {
                            openOrdersByInstrument.put(instrumentID, null);
                        }
                    }

                    if (listener == null)
                        return;

                    // The listener receives the same list object that was just put into the cache,
                    // so changing it also changes what getOrderSummary reads.
                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    Log.e("DEBUG", "userOrders : " + e.toString());
                    if (listener == null)
                        return;

                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });

    }

    /**
     * 获取计划委托
     * @param instrumentID 合约id
     * @param offset 偏移量
     * @param size 每页结果数
     * @param status 状态
     */
    public void getUserPlanOrders(int instrumentID, int offset, int size, int status, ValueListener<List<ContractOrder>> listener) {
        // Builds the URL exactly like getUserOrders, using userPlanOrdersUrl: offset right after
        // the first key, then size and status always appended.
        String url;
        if (instrumentID > 0) {
            url = userPlanOrdersUrl + "?instrumentID=" + instrumentID + "&offset=" + offset;
        } else {
            url = userPlanOrdersUrl + "?offset=" + offset;
        }
        url += "&size=" + size;
        url += "&status=" + status;

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "userPlanOrders : " + msg);
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    // As in getUserOrders, no listener means no parsing and no plan-order cache
                    // update.
                    if (listener == null)
                        return;
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    JSONArray array = result.optJSONArray("orders");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractOrder> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractOrder order = new ContractOrder();
                        order.fromJson(obj);
                        list.add(order);
                    }

                    // Here only status 2 writes planOrdersByInstrument, keyed by the requested id;
                    // a non-empty page replaces the entry and an empty page stores null.
                    if (status == 2) {
                        if (list.size() > 0) {
                            planOrdersByInstrument.put(instrumentID, list);
                        } else {
                            planOrdersByInstrument.put(instrumentID, null);
                        }
                    }

                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    Log.e("DEBUG", "userPlanOrders : " + e.toString());
                    if (listener == null)
                        return;

                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });

    }

    /**
     * 获取用户持仓
     * @param instrumentID 合约id
     * @param status 状态
     * @param offset 偏移量
     * @param size 每页结果数
     */
    public void getUserPositions(int instrumentID, int status, int offset, int size, ValueListener<List<ContractPosition>> listener) {
        // Separators depend on what has already been appended. With a positive id, status and
        // paging follow with &. Without it, status opens the query with ?, and paging uses ? only
        // when status was left out. Paging is added only when size > 0, and status only when
        // positive; e.g. id 0, status 0, offset 10, size 5 give userPositionsUrl?offset=10&size=5.
        String url = userPositionsUrl;
        if (instrumentID > 0) {
            url += "?instrumentID=" + instrumentID;
            if (status > 0)
                url += "&status=" + status;

            if (size > 0) {
                url += "&offset=" + offset + "&size=" + size;
            }
        } else {
            if (status > 0)
                url += "?status=" + status;

            if (size > 0) {
                url += (status > 0 ? "&" : "?") + "offset=" + offset + "&size=" + size;
            }
        }

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "userPositions : " + msg);
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    // Expected shape is {data:{positions:[...]}}; a missing object or array
                    // reports null and leaves both position caches unchanged.
                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    JSONArray array = result.optJSONArray("positions");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractPosition> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractPosition position = new ContractPosition();
                        position.fromJson(obj);
                        list.add(position);
                    }

                    // Caches change only after a complete parse. A non-empty list with status 1 is
                    // stored under instrumentID, and for the unfiltered request (id 0)
                    // positionsByCoin is also rebuilt. A non-empty list with any other status
                    // changes nothing, while an empty list stores null under instrumentID whatever
                    // the status.
                    if (list.size() > 0) {
                        if (status == 1) {
                            positionsByInstrument.put(instrumentID, list);
                            if (instrumentID == 0) {
                                // Cleared before regrouping so coins that no longer have positions
                                // drop out. E.g. positions p1, p2, p3 with margin coins A, B, A
                                // give A→[p1, p3] and B→[p2], preserving server order within each
                                // coin.
                                positionsByCoin.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    ContractPosition position = list.get(i);
                                    if (position == null)
                                        continue;

                                    String coinCode = position.getMargin_coin();
                                    // A coin's list is created the first time that coin is seen,
                                    // so the add on the next line always has a target.
                                    if (positionsByCoin.get(coinCode) == null)
                                        positionsByCoin.put(coinCode, new ArrayList<>());

                                    positionsByCoin.get(coinCode).add(position);
                                }
                            }
                        }
                    } else {
                        positionsByInstrument.put(instrumentID, null);
                    }


                    // The caches are already written at this point, so a call without a listener
                    // still refreshes them, but then neither of the two events below is posted.
                    if (listener == null)
                        return;
                    listener.onValueChanged(code, msg, list);
                    // After the listener has the list, an EventMessage with code 36 is posted,
                    // followed by the asset-change event from postAssetChangeEvent.
                    EventBusUtil.post(new EventMessage(36));

                    postAssetChangeEvent();
                } catch (JSONException e) {
                    Log.e("DEBUG", "userPositions : " + e.toString());
                    if (listener == null)
                        return;

                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 按币种获取用户持仓
     */
    public void getUserPositionsByCoin(String coinCode, int status, int offset, int size, ValueListener<List<ContractPosition>> listener) {
        // Uses the same URL rules as getUserPositions, with a non-empty coinCode taking
        // instrumentID's place as the first query key; the coin code is concatenated without URL
        // encoding.
        String url = userPositionsUrl;
        if (!TextUtils.isEmpty(coinCode)) {
            url += "?coinCode=" + coinCode;
            if (status > 0)
                url += "&status=" + status;

            if (size > 0) {
                url += "&offset=" + offset + "&size=" + size;
            }
        } else {
            if (status > 0)
                url += "?status=" + status;

            if (size > 0) {
                url += (status > 0 ? "&" : "?") + "offset=" + offset + "&size=" + size;
            }
        }

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "userPositions : " + msg);
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    JSONArray array = result.optJSONArray("positions");

                    if (array == null) {
                        // A reply with data but no positions array maps this coin to null and
                        // still posts the asset-change event, so screens showing this coin are
                        // told it has no positions.
                        positionsByCoin.put(coinCode, null);
                        listener.onValueChanged(code, msg, null);
                        postAssetChangeEvent();
                        return;
                    }

                    List<ContractPosition> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractPosition position = new ContractPosition();
                        position.fromJson(obj);
                        list.add(position);
                    }

                    // A non-empty list is cached under coinCode only for status 1, replacing any
                    // list getUserPositions built for that coin; an empty list maps the coin to
                    // null for every status, which getPositionsByCoin then returns.
                    if (list.size() > 0) {
                        if (status == 1) {
                            positionsByCoin.put(coinCode, list);
                        }
                    } else {
                        positionsByCoin.put(coinCode, null);
                    }

                    // The cache write above happens even without a listener, but the asset-change
                    // event on the next lines is posted only when one is given.
                    if (listener == null)
                        return;
                    listener.onValueChanged(code, msg, list);
                    // Only the asset-change event is posted here; the code-36 event sent by
                    // getUserPositions is not.
                    postAssetChangeEvent();
                } catch (JSONException e) {
                    Log.e("DEBUG", "userPositions : " + e.toString());
                    if (listener == null)
                        return;

                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 获取用户资产
     */
    public void queryAccounts(int instrumentID, ValueListener<List<ContractAccount>> listener) {
        // In local mode the bundled file fills the cache and posts the asset-change event; the
        // listener is never called and no request is made.
        if (useLocalData) {
            loadLocalAccounts();
            return;
        }

        // A positive id adds the instrument filter; whether the result may replace the whole cache
        // depends on this id below.
        String url = accountsUrl;
        if (instrumentID > 0) {
            url += "?instrumentID=" + instrumentID;
        }

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "accounts : " + msg);
                if (listener != null)
                    listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                // Without a listener nothing is parsed, so neither the account cache nor the
                // asset-change event is touched.
                if (listener == null)
                    return;
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Accounts are read from data.accounts; a missing object or array reports null
                    // and leaves the cache unchanged.
                    JSONArray array = result.optJSONArray("accounts");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // An array holding only a JSON null serializes as [null]; that case counts as
                    // no accounts, so the cache is cleared and the listener gets null, without an
                    // asset-change event being posted.
                    if (TextUtils.equals(array.toString(), "[null]")) {
                        accounts.clear();
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractAccount> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws on a non-object element, sending the whole reply to
                        // the ERROR branch and leaving the cache as it was.
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractAccount account = new ContractAccount();
                        account.fromJson(obj);
                        list.add(account);
                    }

                    // Only an unfiltered request (id 0) with results replaces the whole cache; a
                    // filtered query's accounts go to the listener but are not stored, so the
                    // cache keeps its full set.
                    if (list.size() > 0 && instrumentID == 0) {
                        accounts.clear();
                        accounts.addAll(list);
                    }

                    if (listener != null) {
                        listener.onValueChanged(code, msg, list);
                    }

                    // The asset-change event is posted after every parsed account list; the else
                    // branch also empties the cache when an unfiltered request returned no
                    // accounts, so old balances are not left behind.
                    if (list.size() > 0) {
                        postAssetChangeEvent();
                    } else {
                        if (instrumentID == 0) {
                            accounts.clear();
                        }
                        postAssetChangeEvent();
                    }

                } catch (JSONException e) {
                    Log.e("DEBUG", "accounts : " + e.toString());
                    if (listener != null)
                        listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 计算持仓数据
     * @param instrumentID 合约id
     * @param mask mask数值位
     * @param pid 持仓id
     * @param isLongPos true：多仓，false：空仓
     */
    public void calculatePosition(int instrumentID, int mask, long pid, boolean isLongPos, ValueListener<ContractPosition> listener) {
        // Builds {mask, positons:[{instrument_id, long_position or short_position:{pid}}]} with
        // exactly one entry; isLongPos decides which key carries the pid. The request uses the key
        // positons, while the reply is read from positions below.
        JSONObject body = new JSONObject();
        try {
            body.put("mask", mask);

            JSONArray array = new JSONArray();
            {
                JSONObject obj = new JSONObject();
                obj.put("instrument_id", instrumentID);
                if (isLongPos) {
                    JSONObject l = new JSONObject();
                    l.put("pid", pid);
                    obj.put("long_position", l);
                } else {
                    JSONObject s = new JSONObject();
                    s.put("pid", pid);
                    obj.put("short_position", s);
                }

                array.put(obj);
            }
            body.put("positons", array);
        } catch (JSONException ignored) {
        }

        // Posts to calculateUrl; the error path checks for a listener, but the success path calls
        // it without checking, so one must be supplied whenever a reply arrives.
        HttpClientManager.getInstance(ContractManager.context).postJson(calculateUrl, body.toString(), new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                LogUtil.d("DEBUG", "calculate : " + msg);
                if (listener != null)
                    listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    JSONArray array = result.optJSONArray("positions");
                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Only the first element of data.positions is read. The same isLongPos flag
                    // picks its long_position or short_position object, which is parsed into a new
                    // ContractPosition and passed to the listener without touching any cache.
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        if (obj == null) {
                            listener.onValueChanged(code, msg, null);
                            return;
                        }

                        if (isLongPos) {
                            ContractPosition p = new ContractPosition();
                            p.fromJson(obj.optJSONObject("long_position"));
                            listener.onValueChanged(code, msg, p);
                        } else {
                            ContractPosition p = new ContractPosition();
                            p.fromJson(obj.optJSONObject("short_position"));
                            listener.onValueChanged(code, msg, p);
                        }
                    } else {
                        // An empty positions array reports the status with a null position.
                        listener.onValueChanged(code, msg, null);
                    }
                } catch (JSONException e) {
                    LogUtil.d("DEBUG", "calculate : " + e.toString());
                    if (listener != null)
                        listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 撤单
     * @param orders 可撤订单
     */
    public void cancelOrders(ContractOrders orders, ValueListener<? super List<Long>> listener) {
        // The orders argument is serialized by its own toJson and becomes the single element of
        // the orders array, so one call sends one ContractOrders group plus a millisecond nonce.
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(orders.toJson());
            body.put("orders", array);
            body.put("nonce", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }

        // Posts to cancelOrdersUrl; the network-error path returns quietly when there is no
        // listener.
        HttpClientManager.getInstance(ContractManager.context).postJson(cancelOrdersUrl, body.toString(), new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "cancelOrder : " + msg);
                if (listener == null)
                    return;

                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // data.failed lists the ids the server reports as not cancelled; when the
                    // array is missing the list stays empty, so an empty result means no failures
                    // were reported.
                    List<Long> oids = new ArrayList<>();
                    JSONArray array = result.optJSONArray("failed");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // getLong throws when an entry cannot be read as a long, sending the
                            // whole reply to the ERROR branch and skipping the ORDER_CANCEL
                            // dispatch.
                            oids.add(array.getLong(i));
                        }
                    }

                    if (listener != null)
                        listener.onValueChanged(code, msg, oids);

                    // ORDER_CANCEL is dispatched with a null payload after every reply that had
                    // data, even when some ids failed, so subscribers learn only that a cancel
                    // happened, not which orders.
                    ContractNotifier.getInstance().dispatch(ContractNotifier.ORDER_CANCEL, null);
                } catch (JSONException e) {
                    Log.e("DEBUG", "cancelOrder : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }
    /**
     * Same body and reply handling as cancelOrders, sent through postJsonWithParam with the extra
     * params string; success also dispatches ORDER_CANCEL.
     */
    public void cancelOrdersWithParam(ContractOrders orders, String params,ValueListener<? super List<Long>> listener) {
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(orders.toJson());
            body.put("orders", array);
            body.put("nonce", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }

        HttpClientManager.getInstance(ContractManager.context).postJsonWithParam(cancelOrdersUrl, body.toString(),params, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "cancelOrder : " + msg);
                if (listener == null)
                    return;

                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<Long> oids = new ArrayList<>();
                    JSONArray array = result.optJSONArray("failed");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            oids.add(array.getLong(i));
                        }
                    }

                    if (listener != null)
                        listener.onValueChanged(code, msg, oids);

                    ContractNotifier.getInstance().dispatch(ContractNotifier.ORDER_CANCEL, null);
                } catch (JSONException e) {
                    Log.e("DEBUG", "cancelOrder : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 计划委托撤单
     * @param orders 可撤订单
     */
    public void cancelPlanOrders(ContractOrders orders, ValueListener<List<Long>> listener) {
        // Builds the same body as cancelOrders (one ContractOrders group plus nonce) but posts it
        // to cancelPlanOrdersUrl.
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(orders.toJson());
            body.put("orders", array);
            body.put("nonce", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }

        HttpClientManager.getInstance(ContractManager.context).postJson(cancelPlanOrdersUrl, body.toString(), new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "cancelPlanOrders : " + msg);
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Failed plan-order ids are collected from data.failed exactly as in
                    // cancelOrders; a missing array gives an empty list.
                    List<Long> oids = new ArrayList<>();
                    JSONArray array = result.optJSONArray("failed");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            oids.add(array.getLong(i));
                        }
                    }

                    if (listener != null)
                        listener.onValueChanged(code, msg, oids);
                    // Plan cancellations dispatch the same ORDER_CANCEL event with a null payload,
                    // so subscribers cannot tell them from normal cancellations.
                    ContractNotifier.getInstance().dispatch(ContractNotifier.ORDER_CANCEL, null);
                } catch (JSONException e) {
                    Log.e("DEBUG", "cancelPlanOrders : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }
    /**
     * Plan-order cancel through postJsonWithParam; parsing, failed-id collection and the
     * ORDER_CANCEL dispatch match cancelPlanOrders.
     */
    public void cancelPlanOrdersWithParam(ContractOrders orders, String params,ValueListener<List<Long>> listener) {
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(orders.toJson());
            body.put("orders", array);
            body.put("nonce", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }

        HttpClientManager.getInstance(ContractManager.context).postJsonWithParam(cancelPlanOrdersUrl, body.toString(),params, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "cancelPlanOrders : " + msg);
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<Long> oids = new ArrayList<>();
                    JSONArray array = result.optJSONArray("failed");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            oids.add(array.getLong(i));
                        }
                    }

                    if (listener != null)
                        listener.onValueChanged(code, msg, oids);
                    ContractNotifier.getInstance().dispatch(ContractNotifier.ORDER_CANCEL, null);
                } catch (JSONException e) {
                    Log.e("DEBUG", "cancelPlanOrders : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 获取现金流水
     */
    public void getCashBooks(int instrumentID, int[] actions, String coinCode, int limit, int offset, ValueListener<List<ContractCashBook>> listener) {
        // In local mode contractAssetsRecord.json is parsed and reported at once with code OK and
        // message Success, before any request is built; the listener must be non-null here and in
        // every network branch.
        if (useLocalData) {
            String json = DeviceInfo.readAsset(ContractManager.context, "contractAssetsRecord.json");
            List<ContractCashBook> cashBooks = DeviceInfo.parseList(json, ContractCashBook.class);
            listener.onValueChanged("OK", "Success", cashBooks);
            return;
        }

        // Each filter is added only when meaningful: contract_id for a positive id, action when
        // actions is non-null, coin_code when non-empty, limit when positive, offset when zero or
        // more. E.g. id 0, actions {1, 2}, coin null, limit 20 and offset 0 give
        // {"action":[1,2],"limit":20,"offset":0}.
        JSONObject body = new JSONObject();
        try {
            if (instrumentID > 0)
                body.put("contract_id", instrumentID);

            if (actions != null) {
                JSONArray array = new JSONArray();
                // Copies the ints one by one into a JSONArray; an empty actions array still sends
                // action as [].
                for (int i = 0; i < actions.length; i++) {
                    array.put(actions[i]);
                }
                body.put("action", array);
            }

            if (!TextUtils.isEmpty(coinCode)) {
                body.put("coin_code", coinCode);
            }

            if (limit > 0)
                body.put("limit", limit);

            // offset 0 is sent, so a negative offset is the way to leave it out of the body.
            if (offset >= 0)
                body.put("offset", offset);
        } catch (JSONException ignored) {
        }

        HttpClientManager.getInstance(ContractManager.context).postJson(cashBooksUrl, body.toString(), new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "cashBooks : " + msg);
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractCashBook> list = new ArrayList<>();
                    // A missing cash_books array gives an empty list rather than null, unlike most
                    // list endpoints here; only a missing data object yields null.
                    JSONArray array = result.optJSONArray("cash_books");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            if (obj == null)
                                continue;

                            ContractCashBook cashBook = new ContractCashBook();
                            cashBook.fromJson(obj);
                            list.add(cashBook);
                        }
                    }

                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    Log.e("DEBUG", "cashBooks : " + e.toString());
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });

    }

    /**
     * 清除缓存数据
     */
    public void clearCache() {
        // Empties all five caches without posting any event, so subscribers are not told; the
        // getters then return null or an empty list until the next queries refill them.
        positionsByCoin.clear();
        positionsByInstrument.clear();
        openOrdersByInstrument.clear();
        planOrdersByInstrument.clear();
        accounts.clear();
    }

    /**
     * 获取合约配置
     * @param instrumentID 合约id
     */
    public void getContracts(int instrumentID, ValueListener<List<Contract>> listener) {
        // A positive id adds the filter; as shown below, the result replaces the global contract
        // list in either case.
        String url = instrumentsUrl;
        if (instrumentID > 0) {
            url += "?instrumentID=" + instrumentID;
        }

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "contracts : " + msg);
                if (listener == null)
                    return;
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    // With no listener the method returns before parsing, so
                    // ContractManager.contracts is not updated and no CONTRACTS_EVENT is sent.
                    if (listener == null)
                        return;

                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Contracts are read from data.instruments; a missing object or array reports
                    // null and leaves ContractManager.contracts as it was.
                    JSONArray array = result.optJSONArray("instruments");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<Contract> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        Contract contract = new Contract();
                        contract.fromJson(obj);
                        list.add(contract);
                    }

                    // Sorts ascending by instrument_id, e.g. ids 3, 1, 2 become 1, 2, 3, so
                    // ContractManager.contracts is always stored in id order.
                    Collections.sort(list, (c0, c1) -> {
                        if (c0.getInstrument_id() > c1.getInstrument_id())
                            return 1;

                        return -1;
                    });
                    // Replaces ContractManager.contracts even for a filtered request, so a
                    // positive instrumentID narrows the global list to what that one query
                    // returned; getOrderSummary and getPosition look contracts up through
                    // ContractManager.
                    ContractManager.contracts = list;
                    if (listener != null)
                        listener.onValueChanged(code, msg, list);
                    // CONTRACTS_EVENT is sent only after the list is stored and the listener has
                    // run, so observers reading ContractManager see the new contracts.
                    ContractManager.getInstance().notifyChanged(ContractManager.CONTRACTS_EVENT);
                } catch (JSONException e) {
                    Log.e("DEBUG", "contracts : " + e.toString());
                    if (listener == null)
                        return;
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 创建合约账户
     * @param instrumentID 合约id
     */
    public void createContractAccount(int instrumentID, ValueListener<Void> listener) {
        // Uses a GET to createAccountUrl with an optional instrumentID; only errno and message are
        // reported, the value is always null, and a listener is required on both paths.
        String url = createAccountUrl;
        if (instrumentID > 0)
            url += "?instrumentID=" + instrumentID;

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                LogUtil.d("DEBUG", "createContractAccount : " + msg);
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");
                    listener.onValueChanged(code, msg, null);
                } catch (JSONException e) {
                    LogUtil.d("DEBUG", "createContractAccount : " + e.toString());
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });

    }

    /**
     * 获取合约资金费率接口
     */
    public void getFundingRates(int instrumentID, ValueListener<? super List<ContractFundingRate>> listener) {
        // A positive id adds the filter; otherwise the bare fundingRateUrl is requested.
        String url = fundingRateUrl;
        if (instrumentID > 0)
            url += "?instrumentID=" + instrumentID;

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                LogUtil.d("DEBUG", "fundingrate : " + msg);
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    // data is read directly as the array of rates; nothing is cached.
                    JSONArray array = object.optJSONArray("data");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractFundingRate> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractFundingRate rate = new ContractFundingRate();
                        rate.fromJson(obj);
                        list.add(rate);
                    }

                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    LogUtil.d("DEBUG", "fundingrate : " + e.toString());
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 获取某资产的持仓
     * @param coinCode 币种
     */
    public List<ContractPosition> getPositionsByCoin(String coinCode) {
        // Returns the cached list object itself, or null when the coin was never fetched or its
        // last fetch stored null for an empty result; edits to the returned list change the cache.
        return positionsByCoin.get(coinCode);
    }

    /**
     * 获取某个资产的账户
     */
    public ContractAccount getAccountByCoin(String coinCode) {
        // A null or empty coin code returns null at once; otherwise the scan returns the first
        // cached account with that code, so a duplicate code later in the list is never returned.
        if (TextUtils.isEmpty(coinCode))
            return null;
        for (int i = 0; i < accounts.size(); i++) {
            ContractAccount account = accounts.get(i);
            if (account == null)
                continue;
            if (TextUtils.equals(account.getCoin_code(), coinCode)) {
                return account;
            }
        }

        return null;
    }

    /**
     * 获取全部资产账户
     */
    public List<ContractAccount> getAccounts() {
        // Returns the live cache list, not a copy; queryAccounts and clearCache clear and refill
        // it in place, so holders see those changes.
        return accounts;
    }

    /**
     * 汇总某方向当前委托的数量与金额
     */
    public PriceQuantity getOrderSummary(int instrumentID, int side) {
        // Sums the open orders cached for instrumentID on the given side: each adds its unfilled
        // quantity (qty minus cum_qty) and that quantity times its price as returned by
        // BigDecimalUtils.scale. With scale leaving px as it is, orders (qty 10, cum_qty 4, px
        // 100) and (qty 5, cum_qty 0, px 110) give quantity 6 + 5 = 11 and amount 600 + 550 =
        // 1150.
        PriceQuantity pqData = new PriceQuantity();
        // Reads the list stored by getUserOrders or putOpenOrders; a missing key or a stored null
        // both give zero totals.
        List<ContractOrder> orders = openOrdersByInstrument.get(instrumentID);

        double qty = 0;
        double px = 0;

        if (orders != null && orders.size() > 0) {
            for (int i = 0; i < orders.size(); i++) {
                ContractOrder order = orders.get(i);
                if (order == null)
                    continue;

                if (order.getSide() == side) {
                    double remain = BigDecimalUtils.subtractToDouble(order.getQty(), order.getCum_qty());
                    qty += remain;

                    double tmp = BigDecimalUtils.multiply(remain, BigDecimalUtils.scale(order.getPx()));
                    px += tmp;
                }
            }
        }

        // Formatting needs the contract; when ContractManager has none for this id, the returned
        // PriceQuantity is left with its default fields.
        Contract contract = ContractManager.getContract(instrumentID);

        if (contract != null) {
            // The amount total uses the contract's value_index and the quantity total its
            // vol_index, each turned into a DecimalFormat by NumberUtil.getDecimal.
            DecimalFormat pf = NumberUtil.getDecimal(contract.getValue_index());
            DecimalFormat qf = NumberUtil.getDecimal(contract.getVol_index());
            pqData.setAmount(pf.format(px));
            pqData.setPrice(qf.format(qty));
        }

        return pqData;
    }

    /**
     * 获取某个合约的持仓
     * @return 合约持仓
     */
    public ContractPosition getPosition(int instrumentID, int side) {
        // Looks positions up through the margin-coin cache, not positionsByInstrument: the
        // contract's margin coin selects the list, then the first entry matching both instrument
        // id and side is returned. The result is null when the contract is unknown, the coin has
        // no cached list, or nothing matches.
        Contract contract = ContractManager.getContract(instrumentID);
        if (contract == null)
            return null;

        String coinCode = contract.getMargin_coin();
        List<ContractPosition> ps = positionsByCoin.get(coinCode);

        if (ps != null && ps.size() > 0) {
            for (int i = 0; i < ps.size(); i++) {
                ContractPosition p = ps.get(i);
                if (p == null)
                    continue;

                if (p.getInstrument_id() == instrumentID && p.getSide() == side) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * 获取指数信息
     */
    public void getIndexes(ValueListener<List<ContractIndex>> listener) {
        // Takes no filter and always requests indexesUrl; the listener is called without null
        // checks on every path.
        String url = indexesUrl;
        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                LogUtil.d("DEBUG", "indexes : " + msg);
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    // data is the array of indexes itself; each element is parsed by
                    // ContractIndex.fromJson and nothing is cached.
                    JSONArray array = object.optJSONArray("data");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractIndex> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractIndex index = new ContractIndex();
                        index.fromJson(obj);
                        list.add(index);
                    }

                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    LogUtil.d("DEBUG", "indexes : " + e.toString());
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

    /**
     * 获取当前爆仓单
     * @param oid 用户委托id
     */
    public void getLiqRecords(long oid, ValueListener<List<ContractLiqRecord>> listener) {
        // A positive oid is sent as orderID; with 0 or less the bare URL is requested, with no
        // order filter.
        String url = userLiqRecordsUrl;
        if (oid > 0) {
            url += "?orderID=" + oid;
        }

        HttpClientManager.getInstance(ContractManager.context).get(url, new HttpClientManager.HttpCallback() {
            @Override
            public void onError(String msg) {
                Log.e("DEBUG", "liqRecord : " + msg);
                listener.onValueChanged("NONETWORK", ContractManager.context.getString(R.string.warn_request_timeout), null);
            }

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("errno");
                    String msg = object.optString("message");

                    JSONObject result = object.optJSONObject("data");
                    if (result == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    // Records come from data.records; a missing object or array reports the status
                    // with null, and an empty array yields an empty list.
                    JSONArray array = result.optJSONArray("records");

                    if (array == null) {
                        listener.onValueChanged(code, msg, null);
                        return;
                    }

                    List<ContractLiqRecord> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj == null)
                            continue;

                        ContractLiqRecord record = new ContractLiqRecord();
                        record.fromJson(obj);
                        list.add(record);
                    }

                    listener.onValueChanged(code, msg, list);
                } catch (JSONException e) {
                    Log.e("DEBUG", "liqRecord : " + e.toString());
                    listener.onValueChanged("ERROR", e.toString(), null);
                }
            }
        });
    }

}
