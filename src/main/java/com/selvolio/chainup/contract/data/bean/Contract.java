/*
 * Describes one tradable contract, loaded from a JSON object by fromJson and written back by
 * toJson under the same keys. Most amounts, ratios and limits stay as the raw strings. A few
 * getters derive values instead of returning a field. getMargin_coin and getPrice_coin pick the
 * base or quote coin from is_reverse. The three *_index getters turn unit strings into counts of
 * decimal places. isMain, isMixContract, isUsdt and isBUsd sort contracts into groups. These
 * getters read is_reverse and the unit strings directly, so those fields must hold values first,
 * normally through fromJson.
 */
package com.selvolio.chainup.contract.data.bean;

import android.content.Context;
import android.text.TextUtils;

import com.selvolio.chainup.kline.cache.ContractManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Contract {

    public static final int CONTRACT_BLOCK_USDT = 1;
    public static final int CONTRACT_BLOCK_MAIN = 2;
    public static final int CONTRACT_BLOCK_INNOVATION = 3;
    public static final int CONTRACT_BLOCK_SIMULATION = 4;


    /**
     * getDisplayName uses this id as the key for its ContractManager lookup, and isMain compares
     * it with 2^15.
     */
    private  int instrument_id;

    private  int index_id;

    private  String symbol;

    private  String name_zh;

    private  String name_en;

    private  int contract_type;

    private  String  base_coin;

    /**
     * isMixContract compares this exactly against "USDT" and "USD".
     */
    private  String quote_coin;

    private  String face_value;

    private  int settlement_interval;

    private  String min_leverage;

    private  String max_leverage;

    /**
     * Price step as a decimal string, such as "0.01". getPrice_index reads its number of decimal
     * places from it.
     */
    private  String  px_unit;

    /**
     * Quantity step string. getVol_index reads its number of decimal places from it.
     */
    private  String qty_unit;

    /**
     * Value step string. getValue_index reads its number of decimal places from it.
     */
    private  String  value_unit;

    private  String min_qty;
    private  String max_qty;
    private  String  liquidation_warn_ratio;

    private  String fast_liquidation_ratio;
    private  int settle_type;
    private  int position_type;

    private  String created_at;

    private  int status;
    /**
     * Only fromJson, setMargin_coin and toJson touch this field. getMargin_coin works out its
     * result from is_reverse instead.
     */
    private  String margin_coin;
    /**
     * Boxed Boolean. Before fromJson or setIs_reverse gives it a value it is null, and
     * getMargin_coin, getPrice_coin and isReserve unbox it.
     */
    private  Boolean is_reverse;

    private  int area;
    private  int underweight_type;
    private  String depth_round;

    private  String base_coin_zh;

    private  String base_coin_en;

    private  String max_funding_rate;
    private  String min_funding_rate;
    private  String risk_limit_base;

    private  String risk_limit_step;

    private String mmr;
    private String imr;

    //手续费
    private String maker_fee_ratio;
    private String taker_fee_ratio;
    private String settle_fee_ratio;

    //计划委托相关信息
    private String plan_order_price_min_scope;
    private String plan_order_price_max_scope;
    private int plan_order_max_count;
    private int plan_order_min_life_cycle;
    private int plan_order_max_life_cycle;


    /**
     * A null object returns at once with the fields unchanged. Otherwise every field is set again,
     * so a missing key resets it: strings to "", ints to 0 and is_reverse to false, the org.json
     * opt defaults. A non-numeric value under an int key also gives 0.
     */
    public void fromJson(JSONObject jsonObject) {

        if (jsonObject == null) return;
        instrument_id = jsonObject.optInt("instrument_id");
        index_id = jsonObject.optInt("index_id");
        symbol = jsonObject.optString("symbol");
        name_zh = jsonObject.optString("name_zh");
        name_en = jsonObject.optString("name_en");
        contract_type = jsonObject.optInt("contract_type");
        base_coin = jsonObject.optString("base_coin");
        quote_coin = jsonObject.optString("quote_coin");
        face_value = jsonObject.optString("face_value");
        settlement_interval = jsonObject.optInt("settlement_interval");
        min_leverage = jsonObject.optString("min_leverage");
        max_leverage = jsonObject.optString("max_leverage");
        px_unit = jsonObject.optString("px_unit");
        qty_unit = jsonObject.optString("qty_unit");
        value_unit = jsonObject.optString("value_unit");
        min_qty = jsonObject.optString("min_qty");
        max_qty = jsonObject.optString("max_qty");
        liquidation_warn_ratio = jsonObject.optString("liquidation_warn_ratio");
        fast_liquidation_ratio = jsonObject.optString("fast_liquidation_ratio");
        settle_type = jsonObject.optInt("settle_type");
        position_type = jsonObject.optInt("position_type");
        created_at = jsonObject.optString("created_at");
        status =jsonObject.optInt("status");
        margin_coin = jsonObject.optString("margin_coin");
        // optBoolean returns a primitive that is autoboxed, so is_reverse is not null after this
        // line.
        is_reverse = jsonObject.optBoolean("is_reverse");
        area = jsonObject.optInt("area");
        underweight_type = jsonObject.optInt("underweight_type");
        depth_round = jsonObject.optString("depth_round");
        base_coin_zh = jsonObject.optString("base_coin_zh");
        base_coin_en = jsonObject.optString("base_coin_en");
        max_funding_rate = jsonObject.optString("max_funding_rate");
        min_funding_rate = jsonObject.optString("min_funding_rate");
        risk_limit_base = jsonObject.optString("risk_limit_base");
        risk_limit_step = jsonObject.optString("risk_limit_step");
        mmr = jsonObject.optString("mmr");
        imr = jsonObject.optString("imr");
        maker_fee_ratio = jsonObject.optString("maker_fee_ratio");
        taker_fee_ratio = jsonObject.optString("taker_fee_ratio");
        settle_fee_ratio = jsonObject.optString("settle_fee_ratio");
        plan_order_price_min_scope = jsonObject.optString("plan_order_price_min_scope");
        plan_order_price_max_scope = jsonObject.optString("plan_order_price_max_scope");
        plan_order_max_count = jsonObject.optInt("plan_order_max_count");
        plan_order_min_life_cycle = jsonObject.optInt("plan_order_min_life_cycle");
        plan_order_max_life_cycle = jsonObject.optInt("plan_order_max_life_cycle");
    }

    public int getArea() {
        return area;
    }

    public String getBase_coin() {
        return base_coin;
    }

    public String getBase_coin_en() {
        return base_coin_en;
    }

    public String getBase_coin_zh() {
        return base_coin_zh;
    }

    public int getContract_type() {
        return contract_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDepth_round() {
        return depth_round;
    }

    /**
     * Reads the names from the contract that ContractManager returns for this instrument_id, not
     * from this object. If the lookup returns null the result is "", even when name_zh and name_en
     * are set here. When isZh is true the Chinese name is returned; otherwise the English one.
     */
    public String getDisplayName(Context context) {
        Contract contract = ContractManager.getContract(instrument_id);
        if (contract != null) {
            if (ContractManager.isZh(context)) {
                 return contract.getName_zh();
            } else {
                 return contract.getName_en();
            }
        }
        return "";
    }

    public String getFace_value() {
        return face_value;
    }

    public String getFast_liquidation_ratio() {
        return fast_liquidation_ratio;
    }

    public String getImr() {
        return imr;
    }

    public int getIndex_id() {
        return index_id;
    }

    public int getInstrument_id() {
        return instrument_id;
    }

    public Boolean getIs_reverse() {
        return is_reverse;
    }

    public String getLiquidation_warn_ratio() {
        return liquidation_warn_ratio;
    }

    public String getMaker_fee_ratio() {
        return maker_fee_ratio;
    }

    public String getMargin_coin() {

        // Returns base_coin when is_reverse is true and quote_coin otherwise. For example, base
        // BTC and quote USDT give USDT for a contract that is not reverse and BTC for a reverse
        // one.
        return is_reverse ? base_coin :  quote_coin;
    }

    public String getMax_funding_rate() {
        return max_funding_rate;
    }

    public String getMax_leverage() {
        return max_leverage;
    }

    public String getMax_qty() {
        return max_qty;
    }

    public String getMin_funding_rate() {
        return min_funding_rate;
    }

    public String getMin_leverage() {
        return min_leverage;
    }

    public String getMin_qty() {
        return min_qty;
    }

    public String getMmr() {
        return mmr;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_zh() {
        return name_zh;
    }

    public int getPlan_order_max_count() {
        return plan_order_max_count;
    }

    public int getPlan_order_max_life_cycle() {
        return plan_order_max_life_cycle;
    }

    public int getPlan_order_min_life_cycle() {
        return plan_order_min_life_cycle;
    }

    public String getPlan_order_price_max_scope() {
        return plan_order_price_max_scope;
    }

    public String getPlan_order_price_min_scope() {
        return plan_order_price_min_scope;
    }

    public int getPosition_type() {
        return position_type;
    }

    public String getPrice_coin() {
        // The opposite choice to getMargin_coin: quote_coin for reverse contracts and base_coin
        // otherwise. For the same contract the two getters always read different fields.
        return is_reverse ? quote_coin : base_coin;
    }

    /**
     * Counts the characters after the decimal point in px_unit. For "0.01" the length is 4 and the
     * point is at index 1, so 4 - 1 - 1 = 2. Trailing zeros count, so "0.10" also gives 2. A
     * string with no point, such as "1" or the "" left by a missing key, gives 0.
     */
    public int getPrice_index() {
        // The exact string "0" is checked first because it has no point and would otherwise fall
        // through to 0. It maps to 8 places instead.
        if(px_unit.equals("0")){
            return 8;
        }
        if(px_unit.contains(".")){
            return px_unit.length() - px_unit.indexOf(".") -1;
        }
        return 0;
    }

    public String getPx_unit() {
        return px_unit;
    }

    public String getQty_unit() {
        return qty_unit;
    }

    public String getQuote_coin() {
        return quote_coin;
    }

    public String getRisk_limit_base() {
        return risk_limit_base;
    }

    public String getRisk_limit_step() {
        return risk_limit_step;
    }

    public String getSettle_fee_ratio() {
        return settle_fee_ratio;
    }

    public int getSettle_type() {
        return settle_type;
    }

    public int getSettlement_interval() {
        return settlement_interval;
    }

    public int getStatus() {
        return status;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTaker_fee_ratio() {
        return taker_fee_ratio;
    }

    public int getUnderweight_type() {
        return underweight_type;
    }

    /**
     * Same rule as getPrice_index, applied to value_unit. For "0.0001", 6 - 1 - 1 = 4. "0" gives 8
     * and a string with no point gives 0.
     */
    public int getValue_index() {
        if(value_unit.equals("0")){
            return 8;
        }
        if(value_unit.contains(".")){
            return value_unit.length() - value_unit.indexOf(".") -1;
        }
        return 0;
    }

    public String getValue_unit() {
        return value_unit;
    }

    /**
     * Same rule applied to qty_unit, so volume decimals follow the quantity step. "0.001" gives 5
     * - 1 - 1 = 3 and "1" gives 0.
     */
    public int getVol_index() {
        if(qty_unit.equals("0")){
            return 8;
        }
        if(qty_unit.contains(".")){
            return qty_unit.length() - qty_unit.indexOf(".") -1;
        }
        return 0;
    }

    public boolean isBUsd() {
        // Compares the derived margin coin, so for a reverse contract this checks base_coin and
        // otherwise quote_coin. TextUtils.equals returns false when that coin is null.
        return TextUtils.equals("BUSD", this.getMargin_coin());
    }

    public boolean isMain() {
        // The int is compared with 2^15 = 32768.0 as a double, so id 32769 is main and id 32768 is
        // not.
        return instrument_id > Math.pow(2, 15D);
    }

    public boolean isMixContract() {
        // True for any quote coin other than exactly "USDT" or "USD". That includes "" from a
        // missing key and case variants such as "usdt".
        return !"USDT".equals(quote_coin) && !"USD".equals(quote_coin);
    }

    public boolean isReserve() {
        // Unboxes is_reverse, so it needs the same prior value as getMargin_coin.
        return is_reverse;
    }

    public boolean isUsdt() {
        // Like isBUsd, it goes through getMargin_coin: a reverse contract counts only when its
        // base coin is "USDT", any other only when its quote coin is.
        return TextUtils.equals("USDT", this.getMargin_coin());
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setBase_coin(String base_coin) {
        this.base_coin = base_coin;
    }

    public void setBase_coin_en(String base_coin_en) {
        this.base_coin_en = base_coin_en;
    }

    public void setBase_coin_zh(String base_coin_zh) {
        this.base_coin_zh = base_coin_zh;
    }

    public void setContract_type(int contract_type) {
        this.contract_type = contract_type;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDepth_round(String depth_round) {
        this.depth_round = depth_round;
    }

    public void setFace_value(String face_value) {
        this.face_value = face_value;
    }

    public void setFast_liquidation_ratio(String fast_liquidation_ratio) {
        this.fast_liquidation_ratio = fast_liquidation_ratio;
    }

    public void setImr(String imr) {
        this.imr = imr;
    }

    public void setIndex_id(int index_id) {
        this.index_id = index_id;
    }

    public void setInstrument_id(int instrument_id) {
        this.instrument_id = instrument_id;
    }

    /**
     * A null set here passes on to the getters that unbox is_reverse.
     */
    public void setIs_reverse(Boolean is_reverse) {
        this.is_reverse = is_reverse;
    }

    public void setLiquidation_warn_ratio(String liquidation_warn_ratio) {
        this.liquidation_warn_ratio = liquidation_warn_ratio;
    }

    public void setMaker_fee_ratio(String maker_fee_ratio) {
        this.maker_fee_ratio = maker_fee_ratio;
    }

    /**
     * Changes only what toJson writes. getMargin_coin, isUsdt and isBUsd still work from
     * is_reverse and the two coin fields.
     */
    public void setMargin_coin(String margin_coin) {
        this.margin_coin = margin_coin;
    }

    public void setMax_funding_rate(String max_funding_rate) {
        this.max_funding_rate = max_funding_rate;
    }

    public void setMax_leverage(String max_leverage) {
        this.max_leverage = max_leverage;
    }

    public void setMax_qty(String max_qty) {
        this.max_qty = max_qty;
    }

    public void setMin_funding_rate(String min_funding_rate) {
        this.min_funding_rate = min_funding_rate;
    }

    public void setMin_leverage(String min_leverage) {
        this.min_leverage = min_leverage;
    }

    public void setMin_qty(String min_qty) {
        this.min_qty = min_qty;
    }

    public void setMmr(String mmr) {
        this.mmr = mmr;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setName_zh(String name_zh) {
        this.name_zh = name_zh;
    }

    public void setPlan_order_max_count(int plan_order_max_count) {
        this.plan_order_max_count = plan_order_max_count;
    }

    public void setPlan_order_max_life_cycle(int plan_order_max_life_cycle) {
        this.plan_order_max_life_cycle = plan_order_max_life_cycle;
    }

    public void setPlan_order_min_life_cycle(int plan_order_min_life_cycle) {
        this.plan_order_min_life_cycle = plan_order_min_life_cycle;
    }

    public void setPlan_order_price_max_scope(String plan_order_price_max_scope) {
        this.plan_order_price_max_scope = plan_order_price_max_scope;
    }

    public void setPlan_order_price_min_scope(String plan_order_price_min_scope) {
        this.plan_order_price_min_scope = plan_order_price_min_scope;
    }

    public void setPosition_type(int position_type) {
        this.position_type = position_type;
    }

    /**
     * getPrice_index calls equals on this value, so it needs a non-null string. A new step also
     * changes the decimal count that getter returns.
     */
    public void setPx_unit(String px_unit) {
        this.px_unit = px_unit;
    }

    /**
     * Feeds getVol_index, which needs a non-null string.
     */
    public void setQty_unit(String qty_unit) {
        this.qty_unit = qty_unit;
    }

    public void setQuote_coin(String quote_coin) {
        this.quote_coin = quote_coin;
    }

    public void setRisk_limit_base(String risk_limit_base) {
        this.risk_limit_base = risk_limit_base;
    }

    public void setRisk_limit_step(String risk_limit_step) {
        this.risk_limit_step = risk_limit_step;
    }

    public void setSettle_fee_ratio(String settle_fee_ratio) {
        this.settle_fee_ratio = settle_fee_ratio;
    }

    public void setSettle_type(int settle_type) {
        this.settle_type = settle_type;
    }

    public void setSettlement_interval(int settlement_interval) {
        this.settlement_interval = settlement_interval;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTaker_fee_ratio(String taker_fee_ratio) {
        this.taker_fee_ratio = taker_fee_ratio;
    }

    public void setUnderweight_type(int underweight_type) {
        this.underweight_type = underweight_type;
    }

    /**
     * Feeds getValue_index, which needs a non-null string.
     */
    public void setValue_unit(String value_unit) {
        this.value_unit = value_unit;
    }

    /**
     * Writes the same keys that fromJson reads, so fromJson on this output restores each loaded
     * field. The stored margin_coin is written, not the result of getMargin_coin. In org.json, put
     * with a null value removes the key, so a field that was never set, including a null
     * is_reverse, is left out. Any JSONException is caught and the object built so far is
     * returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("instrument_id", instrument_id);
            jsonObject.put("index_id", index_id);
            jsonObject.put("symbol", symbol);
            jsonObject.put("name_zh", name_zh);
            jsonObject.put("name_en", name_en);
            jsonObject.put("contract_type", contract_type);
            jsonObject.put("base_coin", base_coin);
            jsonObject.put("quote_coin", quote_coin);
            jsonObject.put("face_value", face_value);
            jsonObject.put("settlement_interval", settlement_interval);
            jsonObject.put("min_leverage", min_leverage);
            jsonObject.put("max_leverage", max_leverage);
            jsonObject.put("px_unit", px_unit);
            jsonObject.put("qty_unit", qty_unit);
            jsonObject.put("value_unit", value_unit);
            jsonObject.put("min_qty", min_qty);
            jsonObject.put("max_qty", max_qty);
            jsonObject.put("liquidation_warn_ratio", liquidation_warn_ratio);
            jsonObject.put("fast_liquidation_ratio", fast_liquidation_ratio);
            jsonObject.put("settle_type", settle_type);
            jsonObject.put("position_type", position_type);
            jsonObject.put("created_at", created_at);
            jsonObject.put("status", status);
            // Writes the raw field, which may differ from the coin getMargin_coin returns.
            jsonObject.put("margin_coin", margin_coin);
            jsonObject.put("is_reverse", is_reverse);
            jsonObject.put("area", area);
            jsonObject.put("underweight_type", underweight_type);
            jsonObject.put("depth_round", depth_round);
            jsonObject.put("base_coin_zh", base_coin_zh);
            jsonObject.put("base_coin_en", base_coin_en);
            jsonObject.put("max_funding_rate", max_funding_rate);
            jsonObject.put("min_funding_rate", min_funding_rate);
            jsonObject.put("risk_limit_base", risk_limit_base);
            jsonObject.put("risk_limit_step", risk_limit_step);
            jsonObject.put("mmr", mmr);
            jsonObject.put("imr", imr);
            jsonObject.put("maker_fee_ratio", maker_fee_ratio);
            jsonObject.put("taker_fee_ratio", taker_fee_ratio);
            jsonObject.put("settle_fee_ratio", settle_fee_ratio);
            jsonObject.put("plan_order_price_min_scope", plan_order_price_min_scope);
            jsonObject.put("plan_order_price_max_scope", plan_order_price_max_scope);
            jsonObject.put("plan_order_max_count", plan_order_max_count);
            jsonObject.put("plan_order_min_life_cycle", plan_order_min_life_cycle);
            jsonObject.put("plan_order_max_life_cycle", plan_order_max_life_cycle);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * The text is the compact JSON from toJson, with the keys in the order listed there.
     */
    @Override
    public String toString() {
        JSONObject object = toJson();
        if (object == null)
            return "";
        return object.toString();
    }
}
