/*
 * Holds one price-chart candle as Gson fills it from a k-line row. The @SerializedName annotations
 * map the row's short JSON keys onto the longer field names. The getters and setters only read and
 * write those fields.
 */
package com.selvolio.chainup.new_version.kline.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One chart candle. id is the candle's start time; the JSON names are those of the market
 * websocket's k-line rows.
 */
public class KLineBean {
    /**
     * Stays 0 when the row has no id key, because Gson leaves a field it finds no key for at its
     * Java default.
     */
    private long id;
    @SerializedName("open")
    private float openPrice;
    @SerializedName("close")
    private float closePrice;
    @SerializedName("high")
    private float highPrice;
    @SerializedName("low")
    private float lowPrice;
    /**
     * Read from the row's "vol" key, like the four prices, as a float.
     */
    @SerializedName("vol")
    private float volume;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(float openPrice) {
        this.openPrice = openPrice;
    }

    public float getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(float closePrice) {
        this.closePrice = closePrice;
    }

    public float getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(float highPrice) {
        this.highPrice = highPrice;
    }

    public float getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(float lowPrice) {
        this.lowPrice = lowPrice;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
