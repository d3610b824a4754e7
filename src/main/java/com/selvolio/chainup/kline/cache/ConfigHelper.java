package com.selvolio.chainup.kline.cache;

import android.content.Context;

import com.selvolio.chainup.common.SharedPrefsUtils;
import com.selvolio.chainup.contract.data.bean.Contract;

/**
 * The user's swap display settings, kept in the app's preferences.
 */
public class ConfigHelper {
    /**
     * The unit volumes are shown in: 0 contracts (the default), 1 the base coin.
     */
    public static int getTransUnit(Context context) {
        return SharedPrefsUtils.getInstance(context).getInt("sl_trans_unit", 0);
    }

    /** Decimals of the contract's prices; 8 while it is not loaded. */
    public static int getPricePrecision(Context context, int instrumentId) {
        Contract contract = ContractManager.getContract(instrumentId);
        return contract == null ? 8 : contract.getPrice_index();
    }

    /** One contract's face value with its coin, e.g. "0.001 BTC"; "" while it is not loaded. */
    public static CharSequence getContractValue(Context context, int instrumentId) {
        Contract contract = ContractManager.getContract(instrumentId);
        return contract == null ? "" : contract.getFace_value() + " " + contract.getBase_coin();
    }

    /** The contract's margin coin; "" while it is not loaded. */
    public static String getCoinName(Context context, int instrumentId) {
        Contract contract = ContractManager.getContract(instrumentId);
        return contract == null ? "" : contract.getMargin_coin();
    }

    /** 2 for a mixed-margin contract (quoted in neither USDT nor USD), else 1. */
    public static int getLeverageType(Context context, int instrumentId) {
        Contract contract = ContractManager.getContract(instrumentId);
        return contract != null && contract.isMixContract() ? 2 : 1;
    }

    /** How long plan orders live: 0 a day (the default), 1 a week. */
    public static int getLifeCycleMode(Context context) {
        return SharedPrefsUtils.getInstance(context).getInt("sl_life_cycle_mode", 0);
    }

    /** The price unrealised profit is reckoned at: 0 the fair price (the default), 1 the last price. */
    public static int getPnlPriceType(Context context) {
        return SharedPrefsUtils.getInstance(context).getInt("sl_pnl_price_type", 0);
    }
}
