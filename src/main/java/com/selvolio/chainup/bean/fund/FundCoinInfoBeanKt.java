/*
 * Flags a coin as small when its BTC valuation is missing or at most 0.0001.
 */
package com.selvolio.chainup.bean.fund;

/**
 * 小额资产
 */
public final class FundCoinInfoBeanKt {
    public static final boolean isTooSmall(FundCoinInfoBean coinInfo) {
        return coinInfo.getAllBtcValuatin() == null || ((Double.parseDouble(coinInfo.getAllBtcValuatin()) <= 0.0001));
    }
}
