package com.selvolio.chainup.contract.data.bean;

import com.selvolio.chainup.kline.cache.ContractManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One side of a user's position in a contract, as the server sends it. Side 1 is long, 2 short;
 * position_type 1 is isolated, 2 cross; status 1 open, 4 closed.
 */
public class ContractPosition {
    private long pid;
    private int instrument_id;
    private String margin_coin;
    private int side;
    private String cur_qty;
    private String freeze_qty;
    private String close_qty;
    private String avg_cost_px;
    private String avg_open_px;
    private String avg_close_px;
    private String oim;
    private String im;
    private String mm;
    private String tax;
    private String earnings;
    private String realised_pnl;
    private String unrealised_pnl;
    private String deductible_margin;
    private int position_type;
    private int leverage;
    private int status;
    private String created_at;
    private String updated_at;

    /**
     * A null argument leaves every field as it was.
     */
    public void fromJson(JSONObject data) {
        if (data == null) {
            return;
        }
        pid = data.optLong("pid");
        instrument_id = data.optInt("instrument_id");
        margin_coin = data.optString("margin_coin");
        side = data.optInt("side");
        cur_qty = data.optString("cur_qty");
        freeze_qty = data.optString("freeze_qty");
        close_qty = data.optString("close_qty");
        avg_cost_px = data.optString("avg_cost_px");
        avg_open_px = data.optString("avg_open_px");
        avg_close_px = data.optString("avg_close_px");
        oim = data.optString("oim");
        im = data.optString("im");
        mm = data.optString("mm");
        tax = data.optString("tax");
        earnings = data.optString("earnings");
        realised_pnl = data.optString("realised_pnl");
        unrealised_pnl = data.optString("unrealised_pnl");
        deductible_margin = data.optString("deductible_margin");
        position_type = data.optInt("position_type");
        leverage = data.optInt("leverage");
        status = data.optInt("status");
        created_at = data.optString("created_at");
        updated_at = data.optString("updated_at");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("pid", pid);
            json.put("instrument_id", instrument_id);
            json.put("margin_coin", margin_coin);
            json.put("side", side);
            json.put("cur_qty", cur_qty);
            json.put("freeze_qty", freeze_qty);
            json.put("close_qty", close_qty);
            json.put("avg_cost_px", avg_cost_px);
            json.put("avg_open_px", avg_open_px);
            json.put("avg_close_px", avg_close_px);
            json.put("oim", oim);
            json.put("im", im);
            json.put("mm", mm);
            json.put("tax", tax);
            json.put("earnings", earnings);
            json.put("realised_pnl", realised_pnl);
            json.put("unrealised_pnl", unrealised_pnl);
            json.put("deductible_margin", deductible_margin);
            json.put("position_type", position_type);
            json.put("leverage", leverage);
            json.put("status", status);
            json.put("created_at", created_at);
            json.put("updated_at", updated_at);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * 1 when the liquidation price lies below the entry price (a long on a linear contract, a
     * short on an inverse one), else 2; 1 while the contract is not loaded.
     */
    public int getLogicPositionType() {
        Contract model = ContractManager.getContract(instrument_id);
        if (model == null) return 1;
        return (side == 1) != model.isReserve() ? 1 : 2;
    }

    public long getPid() {
        return pid;
    }

    public int getInstrument_id() {
        return instrument_id;
    }

    public String getMargin_coin() {
        return margin_coin;
    }

    public int getSide() {
        return side;
    }

    public String getCur_qty() {
        return cur_qty;
    }

    public String getFreeze_qty() {
        return freeze_qty;
    }

    public String getClose_qty() {
        return close_qty;
    }

    public String getAvg_cost_px() {
        return avg_cost_px;
    }

    public String getAvg_open_px() {
        return avg_open_px;
    }

    public String getAvg_close_px() {
        return avg_close_px;
    }

    public String getOim() {
        return oim;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public String getMm() {
        return mm;
    }

    public String getTax() {
        return tax;
    }

    public String getEarnings() {
        return earnings;
    }

    public String getRealised_pnl() {
        return realised_pnl;
    }

    public String getUnrealised_pnl() {
        return unrealised_pnl;
    }

    public String getDeductible_margin() {
        return deductible_margin;
    }

    public int getPosition_type() {
        return position_type;
    }

    public int getLeverage() {
        return leverage;
    }

    public int getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
