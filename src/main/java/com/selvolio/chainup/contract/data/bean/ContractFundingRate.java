/*
 * Holds one funding-rate entry: a contract id, the rate as a string, a numeric timestamp and the
 * created_at text, read from JSON by fromJson and written back by toJson under the same four keys.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractFundingRate {

    /*
     * 资金费用信息
     * */

    private int contract_id;
    private String rate;
    /**
     * Kept as a long, next to the string created_at; both are stored exactly as received and never
     * converted into each other.
     */
    private long timestamp;
    private String created_at;

    /**
     * Null input is ignored. Missing keys give 0 for contract_id and timestamp and "" for rate and
     * created_at.
     */
    public void fromJson(JSONObject jsObj) {

        if (jsObj == null) {
            return;
        }

        this.contract_id = jsObj.optInt("contract_id");

        this.rate = jsObj.optString("rate");

        this.timestamp = jsObj.optLong("timestamp");

        this.created_at = jsObj.optString("created_at");

    }

    public int getContract_id() {
        return contract_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getRate() {
        return rate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContract_id(int contract_id) {
        this.contract_id = contract_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 将对象转换为json对象
     */
    public JSONObject toJson() {
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("contract_id", contract_id);
            jsObj.put("rate", rate);
            jsObj.put("timestamp", timestamp);
            jsObj.put("created_at", created_at);
        } catch (JSONException e) {
        }

        return jsObj;
    }

    @Override
    public String toString() {
        JSONObject jsObj = this.toJson();
        if (jsObj == null) {
            return "";
        }

        return jsObj.toString();
    }

}
