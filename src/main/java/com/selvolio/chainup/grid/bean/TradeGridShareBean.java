/*
 * Serializable bundle of strings describing a grid run for sharing: income, total amount, step,
 * duration, count, the two coin symbols and grid profit, plus an int type. Because it is
 * Serializable, it can go whole into an Intent or Bundle extra.
 */
package com.selvolio.chainup.grid.bean;

import java.io.Serializable;

public final class TradeGridShareBean implements Serializable {

    /**
     * Amounts stay as strings exactly as they were set, so any arithmetic or formatting has to
     * parse them first; an empty string is the default before any setter runs.
     */
    private String income = "";

    private String totalAmount = "";

    private String step = "";

    private String during = "";

    private String count = "";
    /**
     * Unlike the string fields, type has no initializer and stays 0 until setType is called; the
     * code gives no meaning to any particular value.
     */
    private int type;

    private String baseCoin = "";

    private String quoteCoin = "";

    private String gridProfitAmount = "";

    public final String getBaseCoin() {
        return this.baseCoin;
    }

    public final String getCount() {
        return this.count;
    }

    public final String getDuring() {
        return this.during;
    }

    public final String getGridProfitAmount() {
        return this.gridProfitAmount;
    }

    public final String getIncome() {
        return this.income;
    }

    public final String getQuoteCoin() {
        return this.quoteCoin;
    }

    public final String getStep() {
        return this.step;
    }

    public final String getTotalAmount() {
        return this.totalAmount;
    }

    public final int getType() {
        return this.type;
    }

    public final void setBaseCoin(String baseCoin) {
        this.baseCoin = baseCoin;
    }

    public final void setCount(String count) {
        this.count = count;
    }

    public final void setDuring(String during) {
        this.during = during;
    }

    public final void setGridProfitAmount(String gridProfitAmount) {
        this.gridProfitAmount = gridProfitAmount;
    }

    public final void setIncome(String income) {
        this.income = income;
    }

    public final void setQuoteCoin(String quoteCoin) {
        this.quoteCoin = quoteCoin;
    }

    public final void setStep(String step) {
        this.step = step;
    }

    public final void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
