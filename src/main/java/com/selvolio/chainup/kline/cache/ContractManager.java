/*
 * Static state shared by the swap code: contracts and tickers are public lists searched linearly
 * by instrument id, with null when nothing matches. The singleton instance holds only the listener
 * list, which notifyChanged walks with CONTRACTS_EVENT or another event code.
 */
package com.selvolio.chainup.kline.cache;

import android.content.Context;
import android.text.TextUtils;

import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractTicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The swap contracts and their tickers as last loaded by ContractApi, the app context the swap
 * code uses, and listeners told when the contract list changes.
 */
public class ContractManager {
    public static final int CONTRACTS_EVENT = 1;

    public static Context context;
    public static String languageType = Locale.getDefault().toString();
    public static List<Contract> contracts = new ArrayList<>();
    public static List<ContractTicker> tickers = new ArrayList<>();

    private static ContractManager instance;
    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onChanged(int event);
    }

    public static ContractManager getInstance() {
        if (instance == null) {
            instance = new ContractManager();
        }
        return instance;
    }

    public static Contract getContract(int instrumentId) {
        for (Contract contract : contracts) {
            if (contract.getInstrument_id() == instrumentId) {
                return contract;
            }
        }
        return null;
    }

    public static ContractTicker getTicker(int instrumentId) {
        for (ContractTicker ticker : tickers) {
            if (ticker.getInstrument_id() == instrumentId) {
                return ticker;
            }
        }
        return null;
    }

    /**
     * Replaces the contract's ticker, or adds it when the contract had none.
     */
    public static void setTicker(int instrumentId, ContractTicker ticker) {
        // Works on a copy and swaps the whole list in at the end, so code iterating the old list
        // is not disturbed by the change.
        List<ContractTicker> list = new ArrayList<>(tickers);
        ContractTicker old = getTicker(instrumentId);
        if (old != null) {
            list.set(list.indexOf(old), ticker);
        } else {
            list.add(ticker);
        }
        tickers = list;
    }

    public static boolean isChinese(String language) {
        // Matches any locale string starting with zh in any case, e.g. "zh_CN" and "ZH_tw" but not
        // "en_US"; empty or null gives false.
        return !TextUtils.isEmpty(language) && language.toLowerCase(Locale.ROOT).startsWith("zh");
    }

    public static boolean isZh(Context context) {
        return isChinese(context.getResources().getConfiguration().locale.toString());
    }

    public void addListener(Listener listener) {
        // A listener already present is not added twice, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged(int event) {
        // Iterates a copy, so a listener may add or remove listeners while being notified without
        // a ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onChanged(event);
        }
    }
}
