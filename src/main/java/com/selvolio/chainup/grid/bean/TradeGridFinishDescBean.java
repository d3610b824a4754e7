/*
 * Child row under a finished grid run, holding one trade's time, side, price, volume, amount and
 * fee, all as strings that default to empty, and reported as item type 2.
 */
package com.selvolio.chainup.grid.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public final class TradeGridFinishDescBean implements MultiItemEntity, Serializable {
    /**
     * Type 2 differs from the parent bean's type 1, so a multi-type adapter can choose a different
     * layout for these rows; getItemType and getType both return this constant.
     */
    private final int type = 2;

    /**
     * No value is parsed or checked, and a setter given null stores null in place of the empty
     * default.
     */
    private String ctime = "";

    private String orderSide = "";

    private String price = "";

    private String volume = "";

    private String money = "";

    private String tradeFee = "";

    public final String getCtime() {
        return this.ctime;
    }

    @Override
    public int getItemType() {
        return this.type;
    }

    public final String getMoney() {
        return this.money;
    }

    public final String getOrderSide() {
        return this.orderSide;
    }

    public final String getPrice() {
        return this.price;
    }

    public final String getTradeFee() {
        return this.tradeFee;
    }

    public final int getType() {
        return this.type;
    }

    public final String getVolume() {
        return this.volume;
    }

    public final void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public final void setMoney(String money) {
        this.money = money;
    }

    public final void setOrderSide(String orderSide) {
        this.orderSide = orderSide;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setTradeFee(String tradeFee) {
        this.tradeFee = tradeFee;
    }

    public final void setVolume(String volume) {
        this.volume = volume;
    }
}
