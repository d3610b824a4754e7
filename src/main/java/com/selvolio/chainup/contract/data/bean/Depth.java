/*
 * Parses an order book's bid and ask arrays into DepthData levels, copying each level's key
 * alongside the fields DepthData itself reads.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Both sides of a contract's order book. Each level also carries the "key" that websocket updates
 * match levels by.
 */
public class Depth {
    private List<DepthData> bids = new ArrayList<>();
    private List<DepthData> asks = new ArrayList<>();

    public void fromJson(JSONObject data) {
        if (data == null) {
            return;
        }
        // Both lists are replaced, not merged, and a missing array becomes an empty list.
        bids = levels(data.optJSONArray("bids"));
        asks = levels(data.optJSONArray("asks"));
    }

    private static List<DepthData> levels(JSONArray array) {
        List<DepthData> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Non-object entries are skipped, so a list may hold fewer levels than the array; a
            // missing key reads as 0.
            if (obj == null) {
                continue;
            }
            DepthData data = new DepthData();
            data.fromJson(obj);
            data.setKey(obj.optInt("key"));
            list.add(data);
        }
        return list;
    }

    public List<DepthData> getBids() {
        return bids;
    }

    public List<DepthData> getAsks() {
        return asks;
    }
}
