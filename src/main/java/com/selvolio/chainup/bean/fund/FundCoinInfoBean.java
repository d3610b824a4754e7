/*
 * Holder with one getter; the value stays a string.
 */
package com.selvolio.chainup.bean.fund;

/** A coin's balance as the funds list reads it: its whole value in BTC. */
public class FundCoinInfoBean {
    private String allBtcValuatin;

    public String getAllBtcValuatin() {
        return allBtcValuatin;
    }
}
