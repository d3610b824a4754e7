/*
 * Parses a contract id and its list of orders from JSON, building one ContractOrder per array
 * element through ContractOrder.fromJson. toJson writes the id under instrument_id and writes only
 * each order's oid, so its output has a different shape from the input fromJson reads.
 */
package com.selvolio.chainup.contract.data.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractOrders {

    private int contract_id;
    private List<ContractOrder> orders = new ArrayList<>();

    /**
     * Appends to the existing list rather than replacing it, so calling this twice adds each order
     * twice.
     */
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.contract_id = jsonObject.optInt("contract_id");
        if (this.orders == null) {
            this.orders = new ArrayList<ContractOrder>();
        }
        JSONArray jsonOrders = jsonObject.optJSONArray("orders");
        if (jsonOrders != null) {
            // The catch sits outside the loop, so an element that is not an object stops parsing,
            // but orders already added stay in the list.
            try {
                for (int i = 0; i < jsonOrders.length(); i++) {
                    JSONObject jsonOrder = jsonOrders.getJSONObject(i);
                    if (jsonOrder == null) {
                        continue;
                    }

                    ContractOrder order = new ContractOrder();
                    order.fromJson(jsonOrder);

                    this.orders.add(order);
                }
            } catch (JSONException e) {

            }
        }
    }

    public int getContract_id() {
        return contract_id;
    }

    public List<ContractOrder> getOrders() {
        return orders;
    }

    public void setContract_id(int contract_id) {
        this.contract_id = contract_id;
    }

    public void setOrders(List<ContractOrder> orders) {
        this.orders = orders;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("instrument_id", this.contract_id);

            JSONArray jsonOrders = new JSONArray();
            for ( int i = 0; i < this.orders.size(); i++ ) {
                ContractOrder order = this.orders.get(i);
                // Only the oid of each order goes into the array. A null entry in orders would
                // throw a NullPointerException here, which the JSONException catch does not
                // handle.
                jsonOrders.put(order.getOid());
            }
            jsonObject.put("orders", jsonOrders);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = toJson();
        return jsonObject == null ? "" : jsonObject.toString();
    }

}
