/*
 * Holds one cash-book entry read from a JSON object: several ids, an action code, the coin and
 * amounts kept as strings, plus the creation text. fromJson reads every field with opt* lookups,
 * the getters and setters expose them, and toJson writes the same ten keys back, so a parse
 * followed by toJson keeps the key set.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amounts such as deal_count, fee and last_assets stay as strings, so decimal text passes through
 * unchanged and no arithmetic is done here.
 */
public class ContractCashBook {
    private long book_id;//流水号
    private long account_id;
    private int instrument_id;
    private long ref_id;
    /**
     * The action code is stored as given; this class attaches no meaning to its values.
     */
    private int action;//来源业务
    private String coin_code;
    private String deal_count;//成交量
    private String fee;//业务相关费用，有正有负
    private String last_assets;//业务相关资产变化
    private String created_at;

    /**
     * A null argument leaves the fields unchanged. Missing keys give 0 for the long and int fields
     * and "" for the strings, so an absent entry cannot be told apart from one that is really 0.
     */
    public void fromJson(JSONObject jsObj) {

        if (jsObj == null) {
            return;
        }

        this.book_id = jsObj.optLong("book_id");

        //账户标识
        this.account_id = jsObj.optLong("account_id");

        //合约ID
        this.instrument_id = jsObj.optInt("instrument_id");

        this.ref_id = jsObj.optLong("ref_id");

        this.action = jsObj.optInt("action");

        this.coin_code = jsObj.optString("coin_code");

        this.deal_count = jsObj.optString("deal_count");

        this.fee = jsObj.optString("fee");

        this.last_assets = jsObj.optString("last_assets");

        this.created_at = jsObj.optString("created_at");
    }

    public long getAccount_id() {
        return account_id;
    }

    public int getAction() {
        return action;
    }

    public long getBook_id() {
        return book_id;
    }

    public String getCoin_code() {
        return coin_code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDeal_count() {
        return deal_count;
    }

    public String getFee() {
        return fee;
    }

    public int getInstrument_id() {
        return instrument_id;
    }

    public String getLast_assets() {
        return last_assets;
    }

    public long getRef_id() {
        return ref_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBook_id(long book_id) {
        this.book_id = book_id;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDeal_count(String deal_count) {
        this.deal_count = deal_count;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setInstrument_id(int instrument_id) {
        this.instrument_id = instrument_id;
    }

    public void setLast_assets(String last_assets) {
        this.last_assets = last_assets;
    }

    public void setRef_id(long ref_id) {
        this.ref_id = ref_id;
    }

    /**
     * 将对象转换为json对象
     */
    public JSONObject toJson() {
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("book_id", book_id);
            jsObj.put("account_id", account_id);
            jsObj.put("instrument_id", instrument_id);
            jsObj.put("ref_id", ref_id);
            jsObj.put("action", action);
            jsObj.put("coin_code", coin_code);
            jsObj.put("deal_count", deal_count);
            jsObj.put("fee", fee);
            jsObj.put("last_assets", last_assets);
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
