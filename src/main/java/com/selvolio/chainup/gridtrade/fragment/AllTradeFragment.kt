/*
 * Loads one grid's detail for the id in its arguments and writes it into fragment_grid_record_all.
 * The activity-scoped TradeGridViewModel is shared with the other record fragments; this one only
 * writes foundCancelled and reads cancelled. Text views are looked up when the answer arrives, not
 * kept.
 */
package com.selvolio.chainup.gridtrade.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.grid.adapter.TradeTextUtils
import com.selvolio.chainup.grid.api.GridApi
import com.selvolio.chainup.gridtrade.viewmodel.TradeGridViewModel
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.util.ResultToastUtil
import org.json.JSONObject

/** A grid's record, all of it: range, investment, profit, return, run time and rounds. A grid found finished is reported cancelled. */
class AllTradeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_grid_record_all

    override fun initView() {
        // Scoped to the activity, so every record fragment of the screen gets the same
        // TradeGridViewModel instance.
        val viewModel = ViewModelProvider(requireActivity()).get(TradeGridViewModel::class.java)
        // A missing id is sent as "" rather than skipping the request.
        addDisposable(GridApi.getGridOrderDetail(arguments?.getString("id") ?: "", object : ApiCallback() {
            override fun onSuccess(jsonObject: JSONObject) {
                val d = jsonObject.optJSONObject("data") ?: return
                // The answer may arrive after the view is gone; then nothing is written.
                val root = view ?: return
                fun text(id: Int, value: String) = root.findViewById<TextView>(id)?.setText(value)
                text(R.id.tv_record_range, d.optString("priceMin") + " - " + d.optString("priceMax") + " " + d.optString("quoteCoin"))
                text(R.id.tv_record_total, d.optString("totalAmount") + " " + d.optString("quoteCoin"))
                text(R.id.tv_record_profit, d.optString("gridProfitAmount") + " " + d.optString("quoteCoin"))
                text(R.id.tv_record_annualized, d.optString("annualizedReturn") + "%")
                text(R.id.tv_record_during, TradeTextUtils.formatDuringTime(d.optString("runTime")))
                text(R.id.tv_record_count, d.optString("overCount"))
                TradeTextUtils.applyAutoColor(root.findViewById(R.id.tv_record_profit))
                // Status 2 marks a finished grid; foundCancelled is posted only while cancelled is
                // not already true, so a grid already known cancelled is not reported again.
                // postValue works from any thread.
                if (d.optInt("status") == 2 && viewModel.cancelled.value != true) viewModel.foundCancelled.postValue(true)
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                ResultToastUtil.showToast(false, msg)
            }
        }))
    }

    companion object {
        fun newInstance(gridId: String) = AllTradeFragment().apply { arguments = Bundle().apply { putString("id", gridId) } }
    }
}
