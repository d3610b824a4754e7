/*
 * Carries one transfer: a coin code, the amount as a string and a numeric direction in type.
 * fromJson reads these from JSON and toJson writes them back under the same keys for toString to
 * print.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractTransfer {
  /**
   * 币种代码
   */
  private String coin_code;
  /**
   * 转账金额
   */
  private String vol;
  /**
   * 转入/转出
   */
  private int type;

  /**
   * A null argument returns without changes, and missing keys give an empty string for text and 0
   * for type.
   */
  public void fromJson(JSONObject data) {
    if (data == null) {
      return;
    }
    coin_code = data.optString("coin_code");
    vol = data.optString("vol");
    type = data.optInt("type");
  }

  public String getCoin_code() {
    return coin_code;
  }

  public int getType() {
    return type;
  }

  public String getVol() {
    return vol;
  }

  public void setCoin_code(String coin_code) {
    this.coin_code = coin_code;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setVol(String vol) {
    this.vol = vol;
  }

  /**
   * Null fields are omitted from the result because put with a null value drops the key.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("coin_code", coin_code);
      json.put("vol", vol);
      json.put("type", type);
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
