/*
 * Stores the public info as one JSON string and answers each question by parsing it again through
 * info. Readers therefore see the last save and never share an object with it. Methods that take a
 * publicInfo argument use it instead of the saved copy when it is not null. The current symbol and
 * theme values live in the same preferences under their own keys.
 */
package com.selvolio.chainup.data.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvolio.chainup.app.ChainUpApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The exchange's public info (common/public_info_v5: symbols, market tabs, order limits), saved by
 * the launcher when it loads, and the symbol the user is on. Kept in SharedPreferences.
 */
public final class PublicInfoDataService {
    private static final String PREFS = "public_info";
    private static PublicInfoDataService instance;

    private PublicInfoDataService() {
    }

    /**
     * Created lazily on the first call; synchronized so concurrent first calls get the same
     * instance.
     */
    public static synchronized PublicInfoDataService getInstance() {
        if (instance == null) {
            instance = new PublicInfoDataService();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ChainUpApp.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void savePublicInfo(JSONObject data) {
        // A null value removes the key, after which readers fall back to an empty object.
        prefs().edit().putString("data", data == null ? null : data.toString()).apply();
    }

    /** The given public info, or the saved one when null; an empty object when none is saved. */
    private JSONObject info(JSONObject given) {
        if (given != null) return given;
        try {
            // Parsed fresh on every call, so editing the returned object changes nothing saved.
            // The "{}" default makes a missing save read as empty, so every opt lookup falls back
            // to its default.
            return new JSONObject(prefs().getString("data", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public boolean isBatchCancelEnabled() {
        // Off when the key is absent.
        return info(null).optBoolean("batchCancel");
    }

    /** How many open orders one batch cancel takes. */
    public int getOpenOrderCount() {
        return info(null).optInt("openOrderCount");
    }

    /** The symbols' names, e.g. "btcusdt", in the exchange's order. */
    public List<String> getSymbolList(JSONObject publicInfo) {
        List<String> out = new ArrayList<>();
        JSONArray a = info(publicInfo).optJSONArray("symbols");
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i).optString("symbol"));
        return out;
    }

    /** The quote coins of the symbols, each once (the order screens' quote choices). */
    public List<String> getCoinList(JSONObject publicInfo) {
        // LinkedHashSet drops repeated quotes and keeps first-seen order: quotes usdt, btc, usdt
        // give [usdt, btc].
        LinkedHashSet<String> out = new LinkedHashSet<>();
        JSONArray a = info(publicInfo).optJSONArray("symbols");
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i).optString("quote"));
        return new ArrayList<>(out);
    }

    /** The market tabs: {children: [{biz_name, isHidden, symbols}]}. */
    public JSONObject getMarket() {
        JSONObject m = info(null).optJSONObject("market");
        // The empty fallback is a new object and is not stored.
        return m == null ? new JSONObject() : m;
    }

    /** Whether a signed-in user's favourites are kept on the server (on unless the public info says otherwise). */
    public boolean isLikeSyncOpen(JSONObject publicInfo) {
        return info(publicInfo).optBoolean("likeSync", true);
    }

    /** Whether OTC selling needs the security settings and a payment method (on unless the public info says otherwise). */
    public boolean isOtcSellCheckOpen() {
        return info(null).optBoolean("otcSellCheck", true);
    }

    /** The order screens trade spot; nothing in this app switches them to contracts. */
    public boolean isContract(JSONObject publicInfo) {
        return false;
    }

    /** The margin pair the user is on. */
    public String getCurrentSymbol4Lever() {
        return prefs().getString("currentSymbol4Lever", "");
    }

    /** Whether the public info turns the named switch on (1); no name, no switch. */
    public boolean isFeatureOn(String name) {
        // optInt reads a missing key, or a value that is neither a number nor a numeric string, as
        // 0. Only 1 counts, so 2 is off too.
        return name != null && info(null).optInt(name) == 1;
    }

    public boolean isLendOpen(JSONObject publicInfo) {
        // Same rule as isFeatureOn, read from the given info when there is one.
        return info(publicInfo).optInt("lendOpen") == 1;
    }

    /** The symbols with their precisions ("price", "volume") and tickers; empty before the public info is in. */
    public JSONArray getSymbols() {
        JSONArray a = info(null).optJSONArray("symbols");
        return a == null ? new JSONArray() : a;
    }

    public String getCurrentSymbol() {
        return prefs().getString("currentSymbol", "");
    }

    public void setCurrentSymbol(String symbol) {
        prefs().edit().putString("currentSymbol", symbol).apply();
    }

    /** 0 day, 1 night. */
    public int themeMode() {
        return prefs().getInt("theme_mode", 0);
    }

    /** The logo URL saved for the day or night theme; "" when none is known. */
    public String getThemeName(String name, boolean isDay) {
        return prefs().getString(isDay ? "logo_day" : "logo_night", "");
    }

    /** The pair the grid page trades: the current symbol. */
    public void setGridSymbol(String symbol) {
        // Writes the same key as setCurrentSymbol, so the grid page and the other screens share
        // one current symbol.
        setCurrentSymbol(symbol);
    }
}
