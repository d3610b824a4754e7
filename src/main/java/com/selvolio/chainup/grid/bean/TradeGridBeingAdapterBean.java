/*
 * Plain mutable holder for a buy price and a sell price, both kept as strings that start empty
 * rather than null, with no parsing or checks.
 */
package com.selvolio.chainup.grid.bean;

public final class TradeGridBeingAdapterBean {

    private String buyPrice = "";

    private String sellPrice = "";

    public final String getBuyPrice() {
        return this.buyPrice;
    }

    public final String getSellPrice() {
        return this.sellPrice;
    }

    public final void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public final void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }
}
