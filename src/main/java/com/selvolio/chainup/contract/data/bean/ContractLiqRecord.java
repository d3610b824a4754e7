/*
 * Holds one record with several ids, a type code, price-like and amount-like values kept as
 * strings, and the creation text, all taken from a JSON object. fromJson reads each of the ten
 * fields with opt* lookups, the getters and setters expose them unchanged, and toJson writes them
 * back under the same keys.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No value is converted or checked here; prices and amounts keep the exact text they arrived with.
 */
public class ContractLiqRecord {

    private long oid;
    private int instrument_id;
    private long pid;
    private long uid;
    /**
     * The type code is stored as an int exactly as received; a missing key gives 0.
     */
    private int type;
    private String trigger_px;
    private String order_px;
    private String mmr;
    private String subsidies;
    private String created_at;

    /**
     * Null input leaves every field as it was. Missing keys give 0 for the long and int ids and ""
     * for the string fields, which are the org.json opt* defaults.
     */
    public void fromJson(JSONObject jsObj) {

        if (jsObj == null) {
            return;
        }

        this.oid = jsObj.optLong("oid");

        this.instrument_id = jsObj.optInt("instrument_id");

        this.pid = jsObj.optLong("pid");

        this.uid = jsObj.optLong("uid");

        this.type = jsObj.optInt("type");

        this.trigger_px = jsObj.optString("trigger_px");

        this.order_px = jsObj.optString("order_px");

        this.mmr = jsObj.optString("mmr");

        this.subsidies = jsObj.optString("subsidies");

        this.created_at = jsObj.optString("created_at");

    }

    public String getCreated_at() {
        return created_at;
    }

    public int getInstrument_id() {
        return instrument_id;
    }

    public String getMmr() {
        return mmr;
    }

    public long getOid() {
        return oid;
    }

    public String getOrder_px() {
        return order_px;
    }

    public long getPid() {
        return pid;
    }

    public String getSubsidies() {
        return subsidies;
    }

    public String getTrigger_px() {
        return trigger_px;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setInstrument_id(int instrument_id) {
        this.instrument_id = instrument_id;
    }

    public void setMmr(String mmr) {
        this.mmr = mmr;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setOrder_px(String order_px) {
        this.order_px = order_px;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSubsidies(String subsidies) {
        this.subsidies = subsidies;
    }

    public void setTrigger_px(String trigger_px) {
        this.trigger_px = trigger_px;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * 将对象转换为json对象
     */
    public JSONObject toJson() {
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("oid", oid);
            jsObj.put("instrument_id", instrument_id);
            jsObj.put("pid", pid);
            jsObj.put("uid", uid);
            jsObj.put("type", type);
            jsObj.put("trigger_px", trigger_px);
            jsObj.put("order_px", order_px);
            jsObj.put("mmr", mmr);
            jsObj.put("subsidies", subsidies);
            jsObj.put("created_at", created_at);
        } catch (JSONException e) {
        }

        return jsObj;
    }

    @Override
    public String toString() {

        // toJson always builds a new object here, so the result is that object's JSON text.
        JSONObject jsObj = this.toJson();
        if (jsObj == null) {
            return "";
        }

        return jsObj.toString();
    }

}
