package com.selvolio.chainup.gridtrade

import android.text.TextWatcher
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.common.socket.SocketClient
import com.selvolio.chainup.common.widget.dialog.ConfirmCallback
import com.selvolio.chainup.common.widget.dialog.DialogHelper
import com.selvolio.chainup.grid.bean.TradeGridAIBean
import com.selvolio.chainup.new_version.activity.asset.DepositActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.DecimalCompareUtil
import com.selvolio.chainup.util.ToastUtil2
import g.c.a.c.a.b.k_2
import kotlinx.android.synthetic.main.fragment_grid_trade.*

class GridTradeFragment : BaseFragment(), k_2, SocketClient.SocketListener {
    private var tradeGridAiBean: TradeGridAIBean? = null
    private var dialogHelper: g.n.a.b? = null
    private var buyCount = 0
    private var sellCount = 0
    private var baseAmountScale = 0
    private var gridLevels = 0
    private var loaded = false
    //报价/基础币种
    private var quoteCoin2 = "usdt"
    private var baseCoin2 = "btc"
    private var lastPrice = "--"
    private var avgPriceText = "--"
    // Reference value from which checkInput builds both price bounds.
    private var baseValue = "0"
    private var baseAmount = "0"
    private var investAmount = "0"
    private var baseLossMin = "0"
    private var buyAmount = "0"
    // Upper limit for the sell amount, checked only when showDialog is set. A larger amount opens
    // the deposit dialog for the base coin.
    private var amount = "0"
    // Upper limit for the buy amount, checked only when showDialog is set. A larger amount opens
    // the deposit dialog for the quote coin.
    private var balanceLimit = "0"
    private var pricePrecision = 2
    // Selects which of the two rule sets checkInput applies.
    private var hasWarningText = false
    private val textWatcher: TextWatcher

    // Validates the grid form and returns true only if every rule passes. Rules run in order, and
    // the first failure shows its own toast or dialog and returns false, so the user sees one
    // message at a time. Reordering the checks changes which message wins. With showDialog false
    // every balance comparison is skipped, so a true result then says nothing about available
    // funds.
    private fun checkInput(showDialog: Boolean): Boolean {
        // hasWarningText picks one of two rule sets. The false branch checks prices, grid space
        // and counts, then checks amounts against investAmount and baseAmount. The true branch
        // skips all price, space and count checks, checks amounts against buyAmount and
        // baseLossMin, and uses baseAmountScale and gridLevels as the side counts.
        if (!hasWarningText) {
            // If the view is gone, etPriceStart?.text is null and toString() yields the text
            // "null", not an empty string.
            if (etPriceStart?.text.toString().trim().isEmptyInput()) {
                //最低价不能为空
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_min_price_empty))
                return false
            }
            if (etPriceEnd?.text.toString().trim().isEmptyInput()) {
                //最高价不能为空
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_max_price_empty))
                return false
            }
            if (!etPriceStart?.text.toString().trim().isEmptyInput()) {
                // The lower bound is baseValue minus BigDecimalUtils.divide(minPriceRate,
                // baseValue). It is rounded to pricePrecision before comparing, so the rule uses
                // the same figure the toast shows.
                var minPrice = BigDecimalUtils.subtract(baseValue,BigDecimalUtils.divide(tradeGridAiBean?.symbolInfo?.minPriceRate,baseValue).toPlainString()).toPlainString()
                minPrice = BigDecimalUtils.scale(minPrice,pricePrecision).toPlainString()
                // Strictly below fails; a price equal to the rounded bound passes.
                if (DecimalCompareUtil.compare(etPriceStart?.text.toString().trim(),minPrice) == -1) { //最低价小于 minPrice
                    val minRateArrayRes = String.format(resources.getString(R.string.grid_trade_check_min_price_out_cp),
                        BigDecimalUtils.divide(tradeGridAiBean?.symbolInfo?.minPriceRate,"100").toPlainString() + "%" , minPrice + quoteCoin2)
                    ToastUtil2.showToast(false, minRateArrayRes)
                    return false
                }
            }
            if (!etPriceEnd?.text.toString().trim().isEmptyInput()) {
                // The upper bound mirrors the lower one: baseValue plus the same kind of quotient
                // built from maxPriceRate, rounded to pricePrecision. Only a price strictly above
                // it fails.
                var maxPrice = BigDecimalUtils.add(BigDecimalUtils.divide(tradeGridAiBean?.symbolInfo?.maxPriceRate,baseValue).toPlainString() , baseValue).toPlainString()
                maxPrice = BigDecimalUtils.scale(maxPrice,pricePrecision).toPlainString()
                if (DecimalCompareUtil.compare(etPriceEnd?.text.toString().trim(),maxPrice) == 1) { //最高价大于 maxPrice
                    val maxRateArrayRes = String.format(resources.getString(R.string.grid_trade_check_max_price_out_cp),
                        BigDecimalUtils.divide(tradeGridAiBean?.symbolInfo?.maxPriceRate,"100").toPlainString() + "%", maxPrice + quoteCoin2)
                    ToastUtil2.showToast(false, maxRateArrayRes)
                    return false
                }
            }

            //最低价不能大于最高价
            if (BigDecimalUtils.compareTo(etPriceStart?.text.toString().trim(), etPriceEnd?.text.toString().trim()) == 1) {
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_min_price_out_max))
                return false
            }

            if (etGridSpace?.text.toString().trim().isEmptyInput()) {
                //网格空间不能为空
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_space_empty))
                return false
            }
            if (!etGridSpace?.text.toString().trim().isEmptyInput() && !etGridSpace?.text.toString().trim().isEmptyInput()) {
                // minPriceGap is divided by 100 at scale 2 and turned into percent text. The grid
                // space field is compared against that text as a number, so both must be in the
                // same unit.
                val minSpace = BigDecimalUtils.divideWithScale(tradeGridAiBean?.symbolInfo?.minPriceGap,"100",2)
                val minSpaceStr = BigDecimalUtils.toPercentText(minSpace.toPlainString())
                // Only a space strictly below the minimum fails; an equal value passes.
                if (DecimalCompareUtil.compare(etGridSpace?.text.toString().trim(),minSpaceStr.toString()) == -1) {
                    val arrayRes = String.format(resources.getString(R.string.grid_trade_check_space_min),
                        "${minSpaceStr}%")
                    ToastUtil2.showToast(false, arrayRes)
                    return false
                }
            }
            if (!etGridSpace?.text.toString().trim().isEmptyInput() && !etGridSpace?.text.toString().trim().isEmptyInput()) {
                // Same conversion with maxPriceGap; only a space strictly above it fails.
                val maxSpace = BigDecimalUtils.divideWithScale(tradeGridAiBean?.symbolInfo?.maxPriceGap,"100",2)
                val maxSpaceStr = BigDecimalUtils.toPercentText(maxSpace.toPlainString())
                if (DecimalCompareUtil.compare(etGridSpace?.text.toString().trim(),maxSpaceStr.toString()) == 1) {
                    val arrayRes = String.format(resources.getString(R.string.grid_trade_check_space_max),
                        "${maxSpaceStr}%")
                    ToastUtil2.showToast(false, arrayRes)
                    return false
                }
            }

            //网格空间格数不能为空
            if (buyCount == 0 && sellCount == 0) {
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_count_zero))
                return false
            }
            //买入金额不能为空或 0
            if (etBuyMoney?.text.toString().trim().isEmptyInput() && etSellMoney?.text.toString().trim().isEmptyInput()) {
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_pl_empty))
                return false
            }
            // Rejects only when both amounts are filled and both are zero. Other empty or zero
            // combinations fall through to the per-side rules below.
            if (!etBuyMoney?.text.toString().trim().isEmptyInput() && !etSellMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") == 0 && BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") == 0) {
                //您输入的数量过少,买入数量必须大于
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                return false
            } else {
                // With buy grids only, the buy amount must be filled and non-zero, and its toast
                // names the quote coin.
                if (buyCount > 0 && sellCount == 0) {
                    if (etBuyMoney?.text.toString().trim().isEmptyInput()) {
                        //请输入有效的买入金额
                        ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1), quoteCoin2.toString()))
                        return false
                    }
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") == 0) {
                        //您输入的数量过少,买入数量必须大于
                        ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                        return false
                    }
                }
                // With sell grids only, the sell amount must be filled and non-zero, and its toast
                // names the base coin.
                if (sellCount > 0 && buyCount == 0) {
                    if (etSellMoney?.text.toString().trim().isEmptyInput()) {
                        //请输入有效的买入金额
                        ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1), baseCoin2.toString()))
                        return false
                    }
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") == 0) {
                        //您输入的数量过少,买入数量必须大于
                        ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                        return false
                    }
                }
            }

            //判断止损金额是否合理
            if (switchBuyLoss?.isChecked == true) {  //判断金额是否合理
                if (etBuyMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),quoteCoin2.toString()))
                    return false
                }
                if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),investAmount) == -1) {
                    //买入金额范围不能小于
                    ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),investAmount + quoteCoin2))
                    return false
                }
                if (showDialog) {
                    // The buy amount is in the quote coin and is checked against balanceLimit. The
                    // sell amount, in the base coin, is checked against amount.
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),balanceLimit) == 1) { //币对可用余额
                        // With no host activity the check fails silently, with no toast or dialog.
                        val host = hostActivity ?: return false
                        val lossp = String.format(
                            resources.getString(R.string.grid_trade_check_balance),
                            etBuyMoney?.text.toString().trim() + quoteCoin2
                        )
                        DialogHelper.showConfirmDialog(host, lossp, false, object : ConfirmCallback {
                            override fun onConfirm() {
                                DepositActivity.launcher.open(hostActivity!!, getQuoteCurrency())
                            }
                        }, appContext?.getString(R.string.grid_trade_balance_dialog_title) ?: "", appContext?.getString(R.string.grid_trade_balance_dialog_confirm) ?: "", appContext?.getString(R.string.cancel) ?: "")
                        // Fails whether the user confirms or cancels. Confirming only opens the
                        // deposit screen, and the form must be submitted again.
                        return false
                    }
                }
            } else {
                // With the switch off, a blank or zero buy amount skips both the minimum and the
                // balance check. Only a non-zero amount must reach investAmount.
                if (!etBuyMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") != 0) {
                    //判断金额是否合理
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),investAmount) == -1) {
                        ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),investAmount + quoteCoin2))
                        return false
                    }
                    if (showDialog) {
                        if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),balanceLimit) == 1) { //币对可用余额
                            val host = hostActivity ?: return false
                            val lossp = String.format(
                                resources.getString(R.string.grid_trade_check_balance),
                                etBuyMoney?.text.toString().trim() + quoteCoin2
                            )
                            DialogHelper.showConfirmDialog(host, lossp, false, object : ConfirmCallback {
                                override fun onConfirm() {
                                    DepositActivity.launcher.open(hostActivity!!, getQuoteCurrency())
                                }
                            }, appContext?.getString(R.string.grid_trade_balance_dialog_title) ?: "", appContext?.getString(R.string.grid_trade_balance_dialog_confirm) ?: "", appContext?.getString(R.string.cancel) ?: "")
                            return false
                        }
                    }
                }
            }
            // The same switch governs the sell side. When it is on, the sell amount is mandatory,
            // must reach baseAmount and must not exceed amount.
            if (switchBuyLoss?.isChecked == true) {
                if (etSellMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),baseCoin2.toString()))
                    return false
                }
                if (!etSellMoney?.text.toString().trim().isEmptyInput()) {  //判断金额是否合理
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseAmount) == -1) {
                        ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),baseAmount + baseCoin2))
                        return false
                    }
                }
                if (showDialog) {
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),amount) == 1) { //币对可用余额
                        val host = hostActivity ?: return false
                        val loss = String.format(
                            resources.getString(R.string.grid_trade_check_balance),
                            etSellMoney?.text.toString().trim() + baseCoin2
                        )
                        DialogHelper.showConfirmDialog(host, loss, false,object : ConfirmCallback {
                            override fun onConfirm() {
                                DepositActivity.launcher.open(hostActivity!!, getBaseCurrency())
                            }
                        }, appContext?.getString(R.string.grid_trade_balance_dialog_title)?:"", appContext?.getString(R.string.grid_trade_balance_dialog_confirm)?:"", appContext?.getString(R.string.cancel)?:"")
                        return false
                    }
                }
            }
            else {
                if (!etSellMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") != 0) {
                    //判断金额是否合理
                    if (!etSellMoney?.text.toString().trim().isEmptyInput()) {
                        if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(), baseAmount) == -1) {
                            ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min), baseAmount + baseCoin2))
                            return false
                        }
                    }
                    if (showDialog) {
                        if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),amount) == 1) { //币对可用余额
                            val host = hostActivity ?: return false
                            val loss = String.format(
                                resources.getString(R.string.grid_trade_check_balance),
                                etSellMoney?.text.toString().trim() + baseCoin2
                            )
                            DialogHelper.showConfirmDialog(host, loss, false,object : ConfirmCallback {
                                override fun onConfirm() {
                                    DepositActivity.launcher.open(hostActivity!!, getBaseCurrency())
                                }
                            }, appContext?.getString(R.string.grid_trade_balance_dialog_title)?:"", appContext?.getString(R.string.grid_trade_balance_dialog_confirm)?:"", appContext?.getString(R.string.cancel)?:"")
                            return false
                        }
                    }
                }
            }
            // When isUnilateralTransaction is 0, the buy and sell grid counts may differ by at
            // most diffNum. A null diffNum counts as 0, so the counts must then be equal. Example:
            // buyCount 5, sellCount 2 and diffNum 2 give a gap of 3, which is rejected. A null
            // symbolInfo makes the flag null rather than 0, so the rule is skipped.
            if (tradeGridAiBean?.symbolInfo?.isUnilateralTransaction == 0 &&
                    Math.abs(buyCount - sellCount) > (tradeGridAiBean?.symbolInfo?.diffNum?:0)) {
                ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_unilateral_transaction),"${tradeGridAiBean?.symbolInfo?.diffNum}"))
                return false
            }
        } else {
            //买入金额不能为空
            if (etBuyMoney?.text.toString().trim().isEmptyInput() && etSellMoney?.text.toString().trim().isEmptyInput()) {
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_pl_empty))
                return false
            }
            if (!etBuyMoney?.text.toString().trim().isEmptyInput() && !etSellMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") == 0 && BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") == 0) {
                //您输入的数量过少,买入数量必须大于
                ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                return false
            }
            // With baseAmountScale above zero and gridLevels at zero, the buy amount must be
            // filled and non-zero.
            if (baseAmountScale > 0 && gridLevels == 0) {
                if (etBuyMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),quoteCoin2.toString()))
                    return false
                }
                if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") == 0) {
                    //您输入的数量过少,买入数量必须大于
                    ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                    return false
                }
            }
            // The mirror case: gridLevels above zero and baseAmountScale at zero require a filled,
            // non-zero sell amount.
            if (gridLevels > 0 && baseAmountScale == 0) {
                if (etSellMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),baseCoin2.toString()))
                    return false
                }
                if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") == 0) {
                    //您输入的数量过少,买入数量必须大于
                    ToastUtil2.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                    return false
                }
            }
            if (switchBuyLoss?.isChecked == true) {  //判断金额是否合理
                if (etBuyMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),quoteCoin2.toString()))
                    return false
                }
                // This branch uses buyAmount as the buy minimum instead of investAmount.
                if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),buyAmount) == -1) {
                    //买入金额范围不能小于
                    ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),buyAmount + quoteCoin2))
                    return false
                }
                if (showDialog) {
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),balanceLimit) == 1) { //币对可用余额
                        val host = hostActivity ?: return false
                        val lossp = String.format(
                            resources.getString(R.string.grid_trade_check_balance),
                            etBuyMoney?.text.toString().trim() + quoteCoin2
                        )
                        DialogHelper.showConfirmDialog(host, lossp, false, object : ConfirmCallback {
                            override fun onConfirm() {
                                DepositActivity.launcher.open(hostActivity!!, getQuoteCurrency())
                            }
                        }, appContext?.getString(R.string.grid_trade_balance_dialog_title) ?: "", appContext?.getString(R.string.grid_trade_balance_dialog_confirm) ?: "", appContext?.getString(R.string.cancel) ?: "")
                        return false
                    }
                }
            } else {
                if (!etBuyMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") != 0) {
                    //判断金额是否合理
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),buyAmount) == -1) {
                        ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),buyAmount + quoteCoin2))
                        return false
                    }
                    if (showDialog) {
                        if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),balanceLimit) == 1) { //币对可用余额
                            val host = hostActivity ?: return false
                            val lossp = String.format(
                                resources.getString(R.string.grid_trade_check_balance),
                                etBuyMoney?.text.toString().trim() + quoteCoin2
                            )
                            DialogHelper.showConfirmDialog(host, lossp, false, object : ConfirmCallback {
                                override fun onConfirm() {
                                    DepositActivity.launcher.open(hostActivity!!, getQuoteCurrency())
                                }
                            }, appContext?.getString(R.string.grid_trade_balance_dialog_title) ?: "", appContext?.getString(R.string.grid_trade_balance_dialog_confirm) ?: "", appContext?.getString(R.string.cancel) ?: "")
                            return false
                        }
                    }
                }
            }
            if (switchBuyLoss?.isChecked == true) {
                if (etSellMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),baseCoin2.toString()))
                    return false
                }
                if (!etSellMoney?.text.toString().trim().isEmptyInput()) {
                    // This branch uses baseLossMin as the sell minimum instead of baseAmount.
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseLossMin) == -1) {
                        ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),baseLossMin + baseCoin2))
                        return false
                    }
                }
                if (showDialog) {
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),amount) == 1) { //币对可用余额
                        val host = hostActivity ?: return false
                        val loss = String.format(
                            resources.getString(R.string.grid_trade_check_balance),
                            etSellMoney?.text.toString().trim() + baseCoin2
                        )
                        DialogHelper.showConfirmDialog(host, loss, false,object : ConfirmCallback {
                            override fun onConfirm() {
                                DepositActivity.launcher.open(hostActivity!!, getBaseCurrency())
                            }
                        }, appContext?.getString(R.string.grid_trade_balance_dialog_title)?:"", appContext?.getString(R.string.grid_trade_balance_dialog_confirm)?:"", appContext?.getString(R.string.cancel)?:"")
                        return false
                    }
                }
            } else {
                if (!etSellMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") != 0) {
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseLossMin) == -1) {
                        ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),baseLossMin + baseCoin2))
                        return false
                    }
                    if (showDialog) {
                        if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),amount) == 1) { //币对可用余额
                            val host = hostActivity ?: return false
                            val loss = String.format(
                                resources.getString(R.string.grid_trade_check_balance),
                                etSellMoney?.text.toString().trim() + baseCoin2
                            )
                            DialogHelper.showConfirmDialog(host, loss, false,object : ConfirmCallback {
                                override fun onConfirm() {
                                    DepositActivity.launcher.open(hostActivity!!, getBaseCurrency())
                                }
                            }, appContext?.getString(R.string.grid_trade_balance_dialog_title)?:"", appContext?.getString(R.string.grid_trade_balance_dialog_confirm)?:"", appContext?.getString(R.string.cancel)?:"")
                            return false
                        }
                    }
                }
            }
            // Same limit as the other branch, measured between baseAmountScale and gridLevels
            // instead of the buy and sell counts.
            if (tradeGridAiBean?.symbolInfo?.isUnilateralTransaction == 0 &&
                Math.abs(baseAmountScale - gridLevels) > (tradeGridAiBean?.symbolInfo?.diffNum?:0)) {
                ToastUtil2.showToast(false, String.format(resources.getString(R.string.grid_trade_unilateral_transaction),"${tradeGridAiBean?.symbolInfo?.diffNum}"))
                return false
            }
        }
        return true
    }

}
