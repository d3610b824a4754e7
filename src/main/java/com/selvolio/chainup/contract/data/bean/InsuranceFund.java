/*
 * Holds one instrument's amount at a timestamp. fromJson reads it from JSON, and toJson writes it
 * back under the same three keys for toString to print.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceFund {
    private int instrument_id;
    private long timestamp;
    private String vol;

    /**
     * A null argument changes nothing. Missing keys give 0 for the id and timestamp and an empty
     * string for vol.
     */
    public void fromJson(JSONObject data) {
        if (data == null) {
            return;
        }
        instrument_id =  data.optInt("instrument_id");
        timestamp = data.optLong("timestamp");
        vol = data.optString("vol");
    }

    public int getInstrument_id() {
        return instrument_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVol() {
        return vol;
    }

    public void setInstrument_id(int instrument_id) {
        this.instrument_id = instrument_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    /**
     * vol is omitted from the output while it is null, since put drops a key whose value is null,
     * and any JSONException is ignored.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("instrument_id", instrument_id);
            json.put("timestamp", timestamp);
            json.put("vol", vol);
        } catch (JSONException e) {
        }

        return json;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();

        if (json == null) {
            return "";
        }

        return json.toString();
    }
}
