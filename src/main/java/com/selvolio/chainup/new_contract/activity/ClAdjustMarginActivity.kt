/*
 * Lets the user move margin into or out of one position. start passes the position in the intent,
 * and initView reads it back, shows the contract name, current margin and margin coin, and wires
 * the button. On a tap the amount is checked, the radio group chooses add or remove, and
 * ContractApi.modifyMargin is called. The screen closes only after the server reports success.
 */
package com.selvolio.chainup.new_contract.activity

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.net.api.ContractApi
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.ResultToastUtil
import org.json.JSONObject

/** Adds margin to an isolated position or takes some out. */
class ClAdjustMarginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.cl_activity_adjust_margin

    override fun onPageCreate(savedInstanceState: android.os.Bundle?) {
        initView()
    }

    override fun initView() {
        // The cast throws if the extra is missing, so the screen must be opened through start,
        // which stores the position under the same "bean" key.
        val bean = intent.getSerializableExtra("bean") as ClContractPositionBean
        val marginCoin = ConfigHelper.getCoinUnit(this, bean.contractId)
        findViewById<TextView>(R.id.tv_contract_name).text = ConfigHelper.getContractName(this, bean.contractId)
        // holdAmount is the position's current margin, rounded to the margin coin's precision from
        // ConfigHelper before it is shown.
        findViewById<TextView>(R.id.tv_margins_value).text = getString(R.string.sl_str_current_position_margin, marginCoin) + " " +
            BigDecimalUtils.toFixedString(bean.holdAmount, ConfigHelper.getCoinPrecision(this, bean.contractId))
        findViewById<TextView>(R.id.tv_base_symbol).text = marginCoin
        val button = findViewById<CommonlyUsedButton>(R.id.btn_adjust_deposit)
        button.setEnable(true)
        button.setListener(object : CommonlyUsedButton.ButtonActionListener {
            override fun onAction() {
                val amount = findViewById<EditText>(R.id.et_deposit_amount).text.toString()
                // Only amounts above zero pass: "0.5" against "0" gives 1, while "0" gives 0 and
                // "-1" gives -1, and both of those show the empty-volume toast.
                if (BigDecimalUtils.compareTo(amount, "0") != 1) {
                    ResultToastUtil.showToast(this@ClAdjustMarginActivity, false, getString(R.string.transfer_tip_emptyVolume))
                    return
                }
                // Anything but the remove button counts as adding, including no selection at all,
                // where checkedRadioButtonId is -1.
                val add = findViewById<RadioGroup>(R.id.rg_deposit).checkedRadioButtonId != R.id.rb_sub_deposit
                // The server takes 1 for adding margin and 2 for removing it, and the amount goes
                // out as typed. If the request fails, onSuccess never runs and the screen stays
                // open.
                addDisposable(ContractApi().modifyMargin(bean.id, amount, if (add) 1 else 2, object : ApiCallback(this@ClAdjustMarginActivity, true) {
                    override fun onSuccess(jsonObject: JSONObject) {
                        ResultToastUtil.showToast(this@ClAdjustMarginActivity, true, getString(R.string.sl_str_adjust_succeed))
                        finish()
                    }
                }))
            }
        })
    }

    companion object {
        fun start(activity: Activity, bean: ClContractPositionBean) {
            activity.startActivity(Intent(activity, ClAdjustMarginActivity::class.java).putExtra("bean", bean))
        }
    }
}
