/*
 * Holds one WebSocket subscription. The constructor supplies channel and raw json, while event,
 * symbol, symbols, time and step start with defaults and are set later through setters. Nothing
 * here builds or checks json against the other fields; each value is stored and returned exactly
 * as given.
 */
package com.selvolio.chainup.bean.kline;

public final class WsLinkBean {
    /**
     * Channel and json have no default, so they stay null if the constructor receives null.
     */
    private String channel;
    private String event = "";
    private String json;
    private String symbol = "";
    /**
     * Step starts as "0", unlike the other optional strings, which start empty.
     */
    private String step = "0";
    private String time = "";
    private String symbols = "";

    public WsLinkBean(String channel, String json) {
        super();
        this.channel = channel;
        this.json = json;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final String getEvent() {
        return this.event;
    }

    public final String getJson() {
        return this.json;
    }

    public final String getStep() {
        return this.step;
    }

    public final String getSymbol() {
        return this.symbol;
    }

    public final String getSymbols() {
        return this.symbols;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final void setEvent(String event) {
        this.event = event;
    }

    public final void setJson(String json) {
        this.json = json;
    }

    public final void setStep(String step) {
        this.step = step;
    }

    public final void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public final void setSymbols(String symbols) {
        this.symbols = symbols;
    }

    public final void setTime(String time) {
        this.time = time;
    }
}
