/*
 * Holds one contract fill. fromJson copies ten fields from matching JSON keys, and toJson writes
 * the same ten keys back for toString to print. Prices, quantities, fees and the position change
 * stay as the strings received, while the ids and the side code are kept as numbers.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成交
 */
public class ContractTrade {// 买开多
  /**
   * These four codes are the values expected in side, but nothing here checks that side holds one
   * of them, and an absent "side" key leaves it at 0.
   */
  public static final int CONTRACT_ORDER_WAY_BUY_OPEN_LONG = 1;
  //买平空
  public static final int CONTRACT_ORDER_WAY_BUY_CLOSE_SHORT = 2;
  //卖平多
  public static final int CONTRACT_ORDER_WAY_SELL_CLOSE_LONG = 3;
  //卖开空
  public static final int CONTRACT_ORDER_WAY_SELL_OPEN_SHORT = 4;
  /**
   * Read from the "oid" key as a long, and 0 when that key is missing.
   */
  private long oid;
  private long tid;
  //合约ID
  private int instrument_id;
  //成交价格
  private String px;
  //成交数量
  private String qty;
  //maker手续费
  private String make_fee;
  //taker手续费
  private String take_fee;
  //成交方向 1买多 2买平 3卖平 4卖空
  private int side;
  //仓位变化
  private String change;
  //成交时间
  private String created_at;

  /**
   * Overwrites every field from data, with absent keys giving 0 for numbers and an empty string
   * for text. A null argument leaves the object unchanged.
   */
  public void fromJson(JSONObject data) {
    if (data == null) {
      return;
    }
    oid = data.optLong("oid");
    tid = data.optLong("tid");
    instrument_id = data.optInt("instrument_id");
    px = data.optString("px");
    qty = data.optString("qty");
    make_fee = data.optString("make_fee");
    take_fee = data.optString("take_fee");
    side = data.optInt("side");
    change = data.optString("change");
    created_at = data.optString("created_at");
  }

  public String getChange() {
    return change;
  }

  public String getCreated_at() {
    return created_at;
  }

  public int getInstrument_id() {
    return instrument_id;
  }

  public String getMake_fee() {
    return make_fee;
  }

  public long getOid() {
    return oid;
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

  public String getTake_fee() {
    return take_fee;
  }

  public long getTid() {
    return tid;
  }

  public void setChange(String change) {
    this.change = change;
  }

  public void setCreated_at(String created_at) {
    this.created_at = created_at;
  }

  public void setInstrument_id(int instrument_id) {
    this.instrument_id = instrument_id;
  }

  public void setMake_fee(String make_fee) {
    this.make_fee = make_fee;
  }

  public void setOid(long oid) {
    this.oid = oid;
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

  public void setTake_fee(String take_fee) {
    this.take_fee = take_fee;
  }

  public void setTid(long tid) {
    this.tid = tid;
  }

  /**
   * Builds a fresh object on each call. String fields that are still null, as before fromJson
   * runs, are left out because put with a null value removes the key. Any JSONException is
   * swallowed, so the caller gets the keys added so far.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("oid", oid);
      json.put("tid", tid);
      json.put("instrument_id", instrument_id);
      json.put("px", px);
      json.put("qty", qty);
      json.put("make_fee", make_fee);
      json.put("take_fee", take_fee);
      json.put("side", side);
      json.put("change", change);
      json.put("created_at", created_at);
    } catch (JSONException ignored) {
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
