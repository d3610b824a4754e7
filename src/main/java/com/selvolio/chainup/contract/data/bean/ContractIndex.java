/*
 * Holds an index id and the list of market names found under the first entry of the JSON "members"
 * array. fromJson rebuilds that list in place on every non-null call. toJson writes only index_id,
 * so a fromJson of toJson's output leaves the market list empty.
 */
package com.selvolio.chainup.contract.data.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractIndex {

    /**
     * 指数合约配置，market 为第一个成员的市场名字
     */

    private int index_id;

    public List<String> getMarket() {
        return market;
    }

    public void setMarket(List<String> market) {
        this.market = market;
    }

    /**
     * The list object is reused across fromJson calls. A list passed to setMarket, or one obtained
     * from getMarket, is later cleared and refilled in place.
     */
    private List<String> market;

    /**
     * Null input returns before the clear, so the previous market names remain. Only
     * members[0].market is read; later members are ignored, and entries that are not objects are
     * skipped. For example, members [{market:[{market_name:"a"},5,{market_name:"b"}]}] gives
     * ["a","b"], and an entry lacking market_name adds "".
     */
    public void fromJson(JSONObject jsObj) {

        if (jsObj == null) {
            return;
        }

        this.index_id = jsObj.optInt("index_id");

        if (this.market == null) {
            this.market = new ArrayList<>();
        }
        // Clearing first keeps repeated parses from piling names onto earlier results.
        this.market.clear();

        JSONArray tmp = jsObj.optJSONArray("members");
        if (tmp != null && tmp.length() > 0) {
            JSONObject tmpObj = tmp.optJSONObject(0);
            if (tmpObj != null) {
                // tmp is reused here: from this point it holds the first member's market array
                // instead of the members array.
                tmp = tmpObj.optJSONArray("market");
                if (tmp != null) {
                    for (int i = 0; i < tmp.length(); i++) {
                        tmpObj = tmp.optJSONObject(i);
                        if (tmpObj == null) {
                            continue;
                        }
                        this.market.add(tmpObj.optString("market_name"));
                    }
                }
            }
        }
    }

    public int getIndex_id() {
        return index_id;
    }

    public void setIndex_id(int index_id) {
        this.index_id = index_id;
    }

    /**
     * 将对象转换为json对象
     */
    public JSONObject toJson() {
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("index_id", index_id);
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
