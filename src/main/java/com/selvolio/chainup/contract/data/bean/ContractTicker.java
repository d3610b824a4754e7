package com.selvolio.chainup.contract.data.bean;

import android.content.Context;

import com.selvolio.chainup.kline.cache.ContractManager;

import org.json.JSONObject;

/**
 * 24-hour market figures of one contract; prices and amounts are kept as strings.
 */
public class ContractTicker {
    private int instrument_id;
    private String name;
    private String last_px;
    private String fair_px;
    private String index_px;
    private String change_rate;
    private String change_value;
    private String qty24;
    private String funding_rate;
    private int block;
    private int status;

    public void fromJson(JSONObject data) {
        if (data == null) {
            return;
        }
        instrument_id = data.optInt("instrument_id");
        name = data.optString("name");
        last_px = data.optString("last_px");
        fair_px = data.optString("fair_px");
        index_px = data.optString("index_px");
        change_rate = data.optString("change_rate");
        change_value = data.optString("change_value");
        qty24 = data.optString("qty24");
        funding_rate = data.optString("funding_rate");
        block = data.optInt("block");
        status = data.optInt("status");
    }

    /**
     * The contract's name in the app's language, or "" while the contract is not loaded.
     */
    public String getDisplayName(Context context) {
        Contract contract = ContractManager.getContract(instrument_id);
        return contract == null ? "" : contract.getDisplayName(context);
    }

    public int getInstrument_id() {
        return instrument_id;
    }

    public String getName() {
        return name;
    }

    public String getLast_px() {
        return last_px;
    }

    public String getFair_px() {
        return fair_px;
    }

    public String getIndex_px() {
        return index_px;
    }

    public String getChange_rate() {
        return change_rate;
    }

    public String getChange_value() {
        return change_value;
    }

    public String getQty24() {
        return qty24;
    }

    public String getFunding_rate() {
        return funding_rate;
    }

    public int getBlock() {
        return block;
    }

    public int getStatus() {
        return status;
    }
}
