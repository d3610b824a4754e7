/*
 * Holds one fill from a private order stream, filled from JSON by fromJson and printed by toString
 * through the private toJson. Seven keys go each way, but contractId is not among them, so it is
 * set and read only through its setter and getter and is absent from the printed text.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私有Stock下的 「订单成交」数据对应实体
 * 字段名参照币币
 */
public class SDStockTrade {
    // 成交时间
    private String created_at;
    // 成交价格
    private String px;
    // 成交数量
    private String qty;
    //手续费
    private String fee;
    //合约
    private String symbol;
    //合约标识ID
    private int contractId;
    //开平仓，1买开多 2买平空 3卖平多 4卖开空
    private int side;
    //仓位变化
    private String change;


    /**
     * Private and used only by toString. Keys whose string value is still null are left out by
     * put.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("created_at", created_at);
            json.put("px", px);
            json.put("qty", qty);
            json.put("fee", fee);
            json.put("symbol", symbol);
            json.put("side", side);
            json.put("change", change);
        } catch (JSONException e) {
        }

        return json;
    }


    /**
     * Leaves everything as it was on null. Otherwise it overwrites the seven JSON fields, with
     * missing keys giving an empty string, or 0 for side, and it keeps contractId as it was.
     */
    public void fromJson(JSONObject data) {
        if (data == null) {
            return;
        }
        created_at = data.optString("created_at");
        px = data.optString("px");
        qty = data.optString("qty");
        fee = data.optString("fee");
        symbol = data.optString("symbol");
        side = data.optInt("side");
        change = data.optString("change");
    }

    public String getChange() {
        return change;
    }

    /**
     * Returns only what setContractId stored, and 0 if it was never called.
     */
    public int getContractId() {
        return contractId;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFee() {
        return fee;
    }

    public String getPx() {
        return px;
    }

    public String getQty() {
        return qty;
    }

    public int getSide() {
        return side;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setPx(String px) {
        this.px = px;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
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
