/*
 * Holds one account's state in a reward activity, read from a JSON object and written back under
 * the same four keys, so fromJson and toJson round-trip and toString prints the toJson text.
 */
package com.selvolio.chainup.contract.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountReward {

     private String activity_status;
     private boolean participated;
     private boolean conditional_completion;
     private String vol;


    /**
     * A null object returns at once and leaves the fields as they were. Otherwise each field is
     * set again, so a missing key resets it: strings become "" and booleans become false, the
     * optString and optBoolean defaults.
     */
    public void fromJson(JSONObject jsonObject) {

        if (jsonObject == null) return;
        activity_status = jsonObject.optString("activity_status");
        participated = jsonObject.optBoolean("participated");
        conditional_completion = jsonObject.optBoolean("conditional_completion");
        vol = jsonObject.optString("vol");
    }

    public String getActivity_status() {
        return activity_status;
    }

    public String getVol() {
        return vol;
    }

    public boolean isConditional_completion() {
        return conditional_completion;
    }

    public boolean isParticipated() {
        return participated;
    }

    public void setActivity_status(String activity_status) {
        this.activity_status = activity_status;
    }

    public void setConditional_completion(boolean conditional_completion) {
        this.conditional_completion = conditional_completion;
    }

    public void setParticipated(boolean participated) {
        this.participated = participated;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // In org.json, put with a null value removes the key, so strings that were never loaded
        // are left out. Any JSONException is caught and the object built so far is returned.
        try {
            jsonObject.put("activity_status", activity_status);
            jsonObject.put("participated", participated);
            jsonObject.put("conditional_completion", conditional_completion);
            jsonObject.put("vol", vol);


        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        JSONObject object = toJson();
        if (object == null)
            return "";
        return object.toString();
    }
}
