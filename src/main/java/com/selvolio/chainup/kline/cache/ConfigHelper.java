/*
 * Serves contract lookups from an in-memory map filled by saveContractList. Every getter goes
 * through getContractInfo, which yields an empty object for an unknown id, so lookups made before
 * the list arrives give "" or 0 rather than throwing. The user's own choices live in two stores:
 * the contract_config preferences and SharedPrefsUtils.
 */
package com.selvolio.chainup.kline.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lib.app.base.AppHolder;

/**
 * The CL contracts' configuration as the server sends
 * it (id, symbol, contractType, contractSide 1 forward / 2 reverse, multiplier, multiplierCoin,
 * marginCoin, marginRate, quote, base, minLever, maxLever, coinResultVo{...}), and the user's
 * contract settings kept in SharedPreferences.
 */
public final class ConfigHelper {
    /**
     * Shared by all callers and guarded by the class lock in saveContractList and
     * getContractJsonById. LinkedHashMap keeps the server's order; an id repeated in the list
     * keeps the later entry in the first one's position.
     */
    private static final Map<Integer, JSONObject> CONTRACTS = new LinkedHashMap<>();

    private ConfigHelper() {
    }

    /** Keeps the contract list the server sent (cl/public_info). */
    public static synchronized void saveContractList(JSONArray list) {
        // Cleared first, so the map holds exactly the latest list; a null list leaves it empty.
        CONTRACTS.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            // optInt gives 0 for a missing id, so such entries share key 0 and the last one wins.
            if (c != null) CONTRACTS.put(c.optInt("id"), c);
        }
    }

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to the application context from AppHolder.
        return (context != null ? context : AppHolder.INSTANCE.getContext()).getSharedPreferences("contract_config", Context.MODE_PRIVATE);
    }

    public static synchronized JSONObject getContractJsonById(Context context, int id) {
        return CONTRACTS.get(id);
    }

    /** The contract's configuration; an empty object for an unknown id. */
    public static JSONObject getContractInfo(Context context, int id) {
        JSONObject c = getContractJsonById(context, id);
        return c != null ? c : new JSONObject();
    }

    private static JSONObject coinResult(Context context, int id) {
        JSONObject r = getContractInfo(context, id).optJSONObject("coinResultVo");
        return r != null ? r : new JSONObject();
    }

    /** e.g. "BTCUSDT" */
    public static String getContractName(Context context, int id) {
        // E.g. symbol "BTC-USDT" gives "BTCUSDT"; an unknown id gives "".
        return getContractInfo(context, id).optString("symbol").replace("-", "");
    }

    /** The contract's name with its kind, e.g. "BTCUSDT Perpetual". */
    public static String getContractValue(Context context, int id) {
        // The kind is always the perpetual label, read through AppHolder's context.
        return getContractName(context, id) + " " + lib.app.base.AppHolder.INSTANCE.getContext().getString(com.chainup.exchange.bikicoin.R.string.cl_contract_perpetual);
    }

    /** The coin the contract is margined in. */
    public static String getCoinName(Context context, int id) {
        return getCoinUnit(context, id);
    }

    /** 1 for a contract margined in its quote coin (forward), 2 for one margined in its base coin (reverse, "mixed"). */
    public static int getLeverageType(Context context, int id) {
        // getContractType answers only 1 or 0, so 0, which includes an unknown id, maps to 2.
        return getContractType(context, id) == 1 ? 1 : 2;
    }

    /** e.g. "BTC/USDT" */
    public static String getPairName(Context context, Integer id) {
        // A null id gives "" without a lookup; "BTC-USDT" becomes "BTC/USDT".
        return id == null ? "" : getContractInfo(context, id).optString("symbol").replace("-", "/");
    }

    public static String getSymbol(Context context, int id) {
        return getContractInfo(context, id).optString("symbol");
    }

    /** The contract's multiplier: what one contract is worth in multiplierCoin. */
    public static String getUnit(Context context, int id) {
        return getContractInfo(context, id).optString("multiplier");
    }

    public static String getMultiplierCoin(Context context, int id) {
        return getContractInfo(context, id).optString("multiplierCoin");
    }

    public static String getCoinUnit(Context context, int id) {
        return getContractInfo(context, id).optString("marginCoin");
    }

    public static String getmarginTagFromContractId(Context context, int id) {
        return getCoinUnit(context, id);
    }

    public static int getPricePrecision(Context context, int id) {
        // Read from the nested coinResultVo; a missing object or key gives 0 decimals.
        return coinResult(context, id).optInt("symbolPricePrecision");
    }

    public static int getSymbolPricePrecisionById(Context context, int id) {
        return getPricePrecision(context, id);
    }

    public static int getMarginCoinPrecision(Context context, int id) {
        return coinResult(context, id).optInt("marginCoinPrecision");
    }

    public static int getCoinPrecision(Context context, int id) {
        return getMarginCoinPrecision(context, id);
    }

    /** Decimals of a coin volume: those of the multiplier. */
    public static int getVolumePrecision(Context context, int id) {
        return getMultiplierPrecision(getUnit(context, id));
    }

    public static int getMultiplierPrecision(String multiplier) {
        try {
            // stripTrailingZeros drops padding, so "0.0100" counts 2 decimals; a whole multiplier
            // such as "10" becomes 1E+1 with scale -1, clamped to 0; a blank or non-numeric
            // multiplier throws NumberFormatException and gives 0.
            return Math.max(0, new BigDecimal(multiplier).stripTrailingZeros().scale());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int getMultiplierDecimals(JSONObject contract) {
        return getMultiplierPrecision(contract == null ? "" : contract.optString("multiplier"));
    }

    /** 1 for a forward (linear) contract, 0 for a reverse one. */
    public static int getContractType(Context context, int id) {
        // Compared as text, so a numeric 1 in the JSON matches too through optString; any other
        // value, or none, gives 0.
        return "1".equals(getContractInfo(context, id).optString("contractSide")) ? 1 : 0;
    }

    /** The volume unit the user chose: 0 contracts, 1 coin. */
    public static int getContractStatus(Context context) {
        // Defaults to 0, contracts, until setContractStatus stores a choice.
        return prefs(context).getInt("volumeUnit", 0);
    }

    public static void setContractStatus(Context context, int unit) {
        prefs(context).edit().putInt("volumeUnit", unit).apply();
    }

    /** 1: a conditional order executes at market; otherwise at its limit price. */
    public static int getTriggerPriceType(Context context) {
        return prefs(context).getInt("triggerPriceType", 0);
    }

    /** The trade mode sent with an order. */
    public static int getTradeMode(Context context) {
        return prefs(context).getInt("tradeMode", 0);
    }

    /** The contract the trade screens show; -1 before one is chosen. */
    public static int getCurrentContractId(Context context) {
        // The stored id is applied only when it matches a loaded contract; otherwise lookups get
        // an empty object.
        return prefs(context).getInt("currentContractId", -1);
    }

    public static void saveContractId(Context context, int id) {
        prefs(context).edit().putInt("currentContractId", id).apply();
    }

    /** A new client order code. */
    public static String getOrderCode(Context context) {
        // A random UUID with its dashes removed: 32 hex characters, new on every call.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The unit volumes are shown in: 0 contracts (the default), 1 the base coin.
     */
    public static int getTransUnit(Context context) {
        // Read from SharedPrefsUtils, not from the contract_config preferences of the methods
        // above, so the two stores are written separately.
        return com.selvolio.chainup.common.SharedPrefsUtils.getInstance(context).getInt("sl_trans_unit", 0);
    }

    /** How long plan orders live: 0 a day (the default), 1 a week. */
    public static int getLifeCycleMode(Context context) {
        return com.selvolio.chainup.common.SharedPrefsUtils.getInstance(context).getInt("sl_life_cycle_mode", 0);
    }

    /** The price unrealised profit is reckoned at: 0 the fair price (the default), 1 the last price. */
    public static int getPnlPriceType(Context context) {
        return com.selvolio.chainup.common.SharedPrefsUtils.getInstance(context).getInt("sl_pnl_price_type", 0);
    }
}
