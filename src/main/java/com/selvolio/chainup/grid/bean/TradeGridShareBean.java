package com.selvolio.chainup.grid.bean;

import java.io.Serializable;

/**
 * Income, amounts, step, count and duration are held as strings exactly as set. Nothing in this
 * class parses, formats or validates them.
 */
public final class TradeGridShareBean implements Serializable {

    private String income = "";

    private String totalAmount = "";

    private String step = "";

    private String during = "";

    private String count = "";
    /**
     * Unlike the string fields, type has no explicit start value, so it reads 0 until setType is
     * called.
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

    public final void setBaseCoin(String str) {
        this.baseCoin = str;
    }

    public final void setCount(String str) {
        this.count = str;
    }

    public final void setDuring(String str) {
        this.during = str;
    }

    public final void setGridProfitAmount(String str) {
        this.gridProfitAmount = str;
    }

    public final void setIncome(String str) {
        this.income = str;
    }

    public final void setQuoteCoin(String str) {
        this.quoteCoin = str;
    }

    public final void setStep(String str) {
        this.step = str;
    }

    public final void setTotalAmount(String str) {
        this.totalAmount = str;
    }

    public final void setType(int i2) {
        this.type = i2;
    }
}
