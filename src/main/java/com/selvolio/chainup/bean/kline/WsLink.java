/*
 * Models a WebSocket request whose JSON keys, through Gson, are "event" and "params", with "cb_id"
 * and "channel" nested inside params. Building with only an event string fills params with a fixed
 * default pair. The two-argument constructor keeps exactly what it is given, including null
 * params.
 */
package com.selvolio.chainup.bean.kline;

import com.google.gson.annotations.SerializedName;

public final class WsLink {
    @SerializedName("event")
    private String event;
    @SerializedName("params")
    private Params params;

    /**
     * Starts with an empty event and still gets the default params from the one-argument
     * constructor.
     */
    public WsLink() {
        this("");
    }

    /**
     * Chains to the two-argument constructor with null params, then replaces them with a default
     * Params, so this path never leaves params null.
     */
    public WsLink(String event) {
        this(event, null);
        this.event = event;
        this.params = new Params("自定义", "hhh");
    }

    public final String getEvent() {
        return this.event;
    }

    public final Params getParams() {
        return this.params;
    }

    public final void setEvent(String event) {
        this.event = event;
    }

    public final void setParams(Params params) {
        this.params = params;
    }

    public WsLink(String event, Params params) {
        super();
        this.event = event;
        this.params = params;
    }

    public static final class Params {
        @SerializedName("cb_id")
        private String cbId;
        @SerializedName("channel")
        private String channel;

        public final String getCbId() {
            return this.cbId;
        }

        public final String getChannel() {
            return this.channel;
        }

        public final void setCbId(String cbId) {
            this.cbId = cbId;
        }

        public final void setChannel(String channel) {
            this.channel = channel;
        }

        public Params(String cbId, String channel) {
            super();
            this.cbId = cbId;
            this.channel = channel;
        }
    }
}
