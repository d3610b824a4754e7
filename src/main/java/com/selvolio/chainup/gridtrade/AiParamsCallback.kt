/*
 * Second step of grid creation: the draft id from createGrid's answer is joined with the two
 * amounts this callback was built with, and the JSON string goes to the fragment's submitOrder,
 * which is expected to pass it on to createGridOrder.
 */
package com.selvolio.chainup.gridtrade

import android.app.Activity
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.util.ResultToastUtil
import org.json.JSONObject

/** Answers createGrid: starts the drafted grid with the quote and base amounts it reserves; a refusal is toasted. */
class AiParamsCallback(
    private val fragment: GridTradeFragment,
    private val quoteAmount: String,
    private val baseAmount: String,
    activity: Activity?
) : ApiCallback(activity) {

    override fun onSuccess(jsonObject: JSONObject) {
        // Without a data object nothing is submitted and no toast is shown.
        val id = jsonObject.optJSONObject("data")?.optString("id") ?: return
        fragment.submitOrder(JSONObject().put("id", id).put("quoteAmount", quoteAmount).put("baseAmount", baseAmount).toString())
    }

    override fun onFailure(code: Int, msg: String?) {
        super.onFailure(code, msg)
        ResultToastUtil.showToast(false, msg)
    }
}

/** A manual grid is started the same way. */
typealias ManualParamsCallback = AiParamsCallback
