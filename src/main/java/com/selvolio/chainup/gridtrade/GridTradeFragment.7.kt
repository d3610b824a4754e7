package com.selvolio.chainup.gridtrade

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.lib.socket.SocketClient.SocketListener
import com.selvolio.chainup.lib.ui.dialog.DialogHelper
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.router.navigation.RouteNavigator
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.DateUtil
import com.selvolio.chainup.util.ToastUtil2
import g.c.a.c.a.b.k_2

class GridTradeFragment : BaseFragment(), k_2, SocketListener {
    private var loaded = false

    private lateinit var klineInterval: String
    private var quoteCoin2 = "usdt"

    private var gridLevels = 0
    private var buyAmount = "0"
    private var amount = "0"
    private var sellAmount = "0"

    private var isAmountEdited = false


    private fun initKLineChart() {
        // K线相关的配置
        v_kline?.setAdapter(viewModel)
        v_kline?.resetChart()
        v_kline?.initChartStyle()
        v_kline?.setTopPadding(0)
        v_kline?.setBottomPadding(0)
        v_kline.setMainDrawLine(true)
        v_kline.refreshDraw()
        v_kline.setLineWidth(2f)
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in Int; the label shows the
        // start date of the seven-day window.
        tv_kline.text =
            DateUtil.formatDate(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000) + " | " + "7日"

    }


    private val priceWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    private var amountWatcher: TextWatcher? = null

    private fun bindClickListeners() {

        // Opening trade history requires a passed login check.
        layout_trade_history?.setOnClickListener { v: View? ->
            if (!LoginManager.checkLogin(
                    getHostActivity(),
                    true
                )
            ) return@setOnClickListener
            RouteNavigator.navigate("/main/GridTradeHistoryActivity", Bundle())
        }

        tv_one_click_config?.setOnClickListener {
            if (isValidConfig(false)) {
                // Empty or zero price input is normalised to "0" before it is sent, so the request
                // never carries a blank string.
                val platformPrice = rig_third_input?.text.toString().trim().let {
                    if (isEmptyInput(it) || BigDecimalUtils.compare(
                            it,
                            "0"
                        ) == 0
                    ) "0" else it
                }
                val platformAmount = rig_fourth_input?.text.toString().trim().let {
                    if (isEmptyInput(it) || BigDecimalUtils.compare(
                            it,
                            "0"
                        ) == 0
                    ) "0" else it
                }
                // visibleToUser is true only after rb_ai is checked. That branch takes the range
                // and step from gridBean.aiInfo with mode "2", and missing values fall back to
                // "0".
                if (visibleToUser) {
                    val stepPercent =
                        BigDecimalUtils.formatDecimal(BigDecimalUtils.divide(gridBean?.aiInfo?.stepPercent ?: "0","100").toPlainString()).toString()
                    sendAiParams(
                        gridBean?.aiInfo?.priceMin ?: "0",
                        gridBean?.aiInfo?.priceMax ?: "0",
                        stepPercent,
                        platformAmount,
                        platformPrice,
                        "2"
                    )

                } else {
                    // The custom branch reads the same three values from the user's fields and
                    // sends mode "1". The spacing field is also a percentage, so "1" becomes
                    // "0.01".
                    val stepPercent = BigDecimalUtils.formatDecimal(BigDecimalUtils.divide(et_custom_space?.text.toString().trim(),"100").toPlainString()).toString()
                    sendAiParams(
                        et_min_price?.text.toString().trim(),
                        et_max_price?.text.toString().trim(),
                        stepPercent,
                        platformAmount,
                        platformPrice,
                        "1"
                    )

                }

            }
        }


        tv_grid_launch_btn?.setEnable(true)
        tv_grid_launch_btn?.setListener(object : CommonlyUsedButton.ClickListener {
            override fun onClick() {
                if (!LoginManager.checkLogin(
                        getHostActivity(),
                        true
                    )
                ) return
                // Launch runs only after the login check and config validation pass. A missing
                // miningSwitch counts as false.
                if (isValidConfig()) applyWarningState(gridBean?.symbolInfo?.miningSwitch ?: false)
            }
        })

        layout_rig_fund?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                RouteNavigator.openFund(getSymbol(),"grid")
            }
        })

        rig_toggle_group?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_ai -> {
                    visibleToUser = true
                    layout_grid_diy_param?.visibility = View.VISIBLE
                    layoutAi?.visibility = View.GONE
                    tv_rig_settled_profit_rate?.text =
                        "${getProfitSummary()}%"
                    startPolling()
                    refreshAiInfo()
                }

                R.id.rb_custom -> {
                    visibleToUser = false
                    layout_grid_diy_param?.visibility = View.GONE
                    layoutAi?.visibility = View.VISIBLE
                    // "--" is a placeholder, so it gets no "%" suffix.
                    tv_rig_settled_profit_rate?.text = if(getProfitRate() == "--") getProfitRate() else "${getProfitRate()}%"
                    startPolling()
                    refreshGridStatus()

                }
            }
        }

        switch_bt?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                buttonView.setBackgroundResource(R.mipmap.open)
                iv_rig_secret_flag?.setImageResource(R.drawable.icon_grid_lock)
                startPolling()
                if (visibleToUser) {
                    applyFourthText(
                        getFloatProfit(),
                        getOrderCount()
                    )
                    applyFirstText(
                        getProfitAmount(),
                        getGridLevels()
                    )
                } else {
                    applyFourthText(
                        getInvestAmount(),
                        getBuyCount()
                    )
                    applyFirstText(
                        getTotalAmount(),
                        getSellCount()
                    )
                }
            } else {
                // When isEqualInvestment is 0 the switch cannot be turned off. Setting isChecked
                // back to true fires this listener again with isChecked true, which restores the
                // open icon and state.
                if (gridBean?.symbolInfo?.isEqualInvestment == 0) {
                    switch_bt?.isChecked = true
                    ToastUtil2.showToast(false,resources.getString(R.string.grid_trade_equal_investment))
                } else {
                    buttonView.setBackgroundResource(R.mipmap.shut_down)
                    iv_rig_secret_flag?.setImageResource(R.drawable.icon_grid_unlock)
                    startPolling()
                    if (visibleToUser) {
                        applyFourthText(getFloatProfit(), getOrderCount())
                        applyFirstText(getProfitAmount(), getGridLevels())
                    } else {
                        applyFourthText(getInvestAmount(), getBuyCount())
                        applyFirstText(getTotalAmount(), getSellCount())

                    }

                }
            }

        }


        // Shared by the min, max and spacing fields, this watcher prefixes "0" to input that
        // starts with ".", so ".5" becomes "0.5". setText fires afterTextChanged again, but the
        // new text no longer starts with ".", so the nesting stops after one level. The cursor is
        // then moved to the end.
        val textWacher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 输入以 "." 开头时在前面补 0
                val min = et_min_price.text.toString()
                if (!isEmptyInput(min.trim())) {
                    if (et_min_price.text.toString().trim().startsWith(".")) {
                        et_min_price.setText("0" + et_min_price.text.toString().trim())
                        et_min_price.setSelection(et_min_price.text.toString().trim().length)
                    }
                }
                val max = et_max_price.text.toString()
                if (!isEmptyInput(max.trim())) {
                    if (et_max_price.text.toString().trim().startsWith(".")) {
                        et_max_price.setText("0" + et_max_price.text.toString().trim())
                        et_max_price.setSelection(et_max_price.text.toString().trim().length)
                    }
                }

                val amount = et_custom_space.text.toString()
                if (!isEmptyInput(amount.trim())) {
                    if (et_custom_space.text.toString().trim().startsWith(".")) {
                        et_custom_space.setText("0" + et_custom_space.text.toString().trim())
                        et_custom_space.setSelection(et_custom_space.text.toString().trim().length)
                    }
                }

                // This runs on every edit of any of the three fields, including the nested call
                // caused by the "0" prefix.
                refreshGridStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }


        et_min_price?.addTextChangedListener(textWacher)
        et_max_price?.addTextChangedListener(textWacher)
        et_custom_space?.addTextChangedListener(textWacher)

        rig_third_input?.addTextChangedListener(priceWatcher)
        rig_fourth_input?.addTextChangedListener(amountWatcher)

        // Toggling this switch only changes its icon and stops polling; it does not restart
        // polling.
        switch_bt_auto?.setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.setBackgroundResource(
                if (isChecked) R.mipmap.open else R.mipmap.shut_down
            )
            stopPolling()
        }

        tv_mining_explain?.setOnClickListener {
            // The explain dialog opens only when both the host activity and miningExplain are
            // non-null. Otherwise the click is ignored.
            DialogHelper.showMiningExplainDialog(
                getHostActivity() ?: return@setOnClickListener,
                gridBean?.symbolInfo?.miningExplain ?: return@setOnClickListener,
                MiningExplainListener()
            )
        }
    }

}
