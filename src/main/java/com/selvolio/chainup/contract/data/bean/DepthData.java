/*
 * Models one order record. fromJson fills seventeen fields from matching JSON keys, and toJson
 * writes the same seventeen back for toString to print. Prices, volumes and fees stay as strings
 * as received, while way, category, status and errno are integer codes. The fields key, mark and
 * position are outside both JSON methods, so they keep only what their setters store and are lost
 * when the object round-trips through JSON.
 */
package com.selvolio.chainup.contract.data.bean;

import android.text.TextUtils;

import com.selvolio.chainup.common.BigDecimalUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DepthData {
  /**
   * 订单号
   */
  private long oid;
  /**
   * Not filled by fromJson or written by toJson, so it changes only through setKey.
   */
  private int key;
  /**
   * * 挂单来源标记
   */
  private int mark;
  /**
   * * 持仓编号
   */
  private int position;
  /**
   * Read from the "errno" key, and 0 when that key is missing.
   */
  private int errno;
  private String created_at;
  private String finished_at;
  private String swap_vol;
  /**
   * 期货代码，用对应id
   */
  private String stock_code;
  /**
   * 挂单价格
   */
  private String price;
  /**
   * 1买多 2买平 3卖平 4卖空
   */
  private int way;
  /**
   * 合约张数
   */
  private String vol;
  /**
   * 已成交量
   */
  private String done_vol;
  /**
   * * 类型(1:限价 2:市价)
   */
  private int category;
  /**
   * * 手续费
   */
  private String fee;
  /**
   * 手续费率
   */
  private String fee_ratio;
  /**
   * 手续费币种
   */
  private String fee_coin_code;
  /**
   * 已成手续费
   */
  private String done_fee;
  /**
   * Read from "account_id" as a long, and 0 when missing.
   */
  private long account_id;
  /**
   * 订单状态
   */
  private int status;

  /**
   * Leaves the object untouched on null. Otherwise every listed field is overwritten, with missing
   * keys giving 0 for numbers and an empty string for text, while key, mark and position keep
   * their earlier values.
   */
  public void fromJson(JSONObject data) {
    if (data == null) {
      return;
    }
    oid = data.optLong("oid");
    stock_code = data.optString("stock_code");
    price = data.optString("price");
    vol = data.optString("vol");
    done_vol = data.optString("done_vol");
    swap_vol = data.optString("swap_vol");
    way = data.optInt("way");
    category = data.optInt("category");
    fee = data.optString("fee");
    fee_ratio = data.optString("fee_ratio");
    fee_coin_code = data.optString("fee_coin_code");
    done_fee = data.optString("done_fee");
    account_id = data.optLong("account_id");
    created_at = data.optString("created_at");
    finished_at = data.optString("finished_at");
    status = data.optInt("status");
    errno = data.optInt("errno");
  }

  public long getAccount_id() {
    return account_id;
  }

  public int getCategory() {
    return category;
  }

  public String getCreated_at() {
    return created_at;
  }

  public String getDone_fee() {
    return done_fee;
  }

  public String getDone_vol() {
    return done_vol;
  }

  public int getErrno() {
    return errno;
  }

  public String getFee() {
    return fee;
  }

  public String getFee_coin_code() {
    return fee_coin_code;
  }

  public String getFee_ratio() {
    return fee_ratio;
  }

  public String getFinished_at() {
    return finished_at;
  }

  public int getKey() {
    return key;
  }

  public int getMark() {
    return mark;
  }

  public long getOid() {
    return oid;
  }

  public int getPosition() {
    return position;
  }

  /**
   * Replaces a null or empty price with "0" in the field itself, so after this call toJson also
   * writes "0" and getPriceDemals reads "0".
   */
  public String getPrice() {
    if (TextUtils.isEmpty(price)) {
      price = "0";
    }
    return price;
  }

  /**
   * Passes the raw price field and the wanted number of decimal places to BigDecimalUtils.scale
   * and returns its double. It does not go through getPrice, so an empty price reaches scale
   * unchanged unless getPrice ran first.
   */
  public double getPriceDemals(int demal) {
    return BigDecimalUtils.scale(price, demal);
  }

  public int getStatus() {
    return status;
  }

  public String getStock_code() {
    return stock_code;
  }

  public String getSwap_vol() {
    return swap_vol;
  }

  public String getVol() {
    return vol;
  }

  public int getWay() {
    return way;
  }

  public void setAccount_id(long account_id) {
    this.account_id = account_id;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  public void setCreated_at(String created_at) {
    this.created_at = created_at;
  }

  public void setDone_fee(String done_fee) {
    this.done_fee = done_fee;
  }

  public void setDone_vol(String done_vol) {
    this.done_vol = done_vol;
  }

  public void setErrno(int errno) {
    this.errno = errno;
  }

  public void setFee(String fee) {
    this.fee = fee;
  }

  public void setFee_coin_code(String fee_coin_code) {
    this.fee_coin_code = fee_coin_code;
  }

  public void setFee_ratio(String fee_ratio) {
    this.fee_ratio = fee_ratio;
  }

  public void setFinished_at(String finished_at) {
    this.finished_at = finished_at;
  }

  public void setKey(int key) {
    this.key = key;
  }

  public void setMark(int mark) {
    this.mark = mark;
  }

  public void setOid(long oid) {
    this.oid = oid;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStock_code(String stock_code) {
    this.stock_code = stock_code;
  }

  public void setSwap_vol(String swap_vol) {
    this.swap_vol = swap_vol;
  }

  public void setVol(String vol) {
    this.vol = vol;
  }

  public void setWay(int way) {
    this.way = way;
  }

  /**
   * Builds a fresh object per call. Null string fields are dropped by put, while the numeric
   * fields always appear, as 0 when never set.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("oid", oid);
      json.put("stock_code", stock_code);
      json.put("price", price);
      json.put("vol", vol);
      json.put("done_vol", done_vol);
      json.put("swap_vol", swap_vol);
      json.put("way", way);
      json.put("category", category);
      json.put("fee", fee);
      json.put("fee_ratio", fee_ratio);
      json.put("fee_coin_code", fee_coin_code);
      json.put("done_fee", done_fee);
      json.put("account_id", account_id);
      json.put("created_at", created_at);
      json.put("finished_at", finished_at);
      json.put("status", status);
      json.put("errno", errno);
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
