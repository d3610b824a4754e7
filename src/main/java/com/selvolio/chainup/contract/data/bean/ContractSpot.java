/*
 * Parses one candle from a JSON object into read-only fields; prices and volume stay strings.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONObject;

/**
 * One k-line candle of a contract; timestamp is in milliseconds.
 */
public class ContractSpot {
    private long timestamp;
    private String open;
    private String close;
    private String high;
    private String low;
    private String qty;

    public void fromJson(JSONObject data) {
        // A null object leaves the candle untouched, but a present object with a missing key sets
        // that field to 0 or "".
        if (data == null) {
            return;
        }
        timestamp = data.optLong("timestamp");
        open = data.optString("open");
        close = data.optString("close");
        high = data.optString("high");
        low = data.optString("low");
        qty = data.optString("qty");
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getQty() {
        return qty;
    }
}
