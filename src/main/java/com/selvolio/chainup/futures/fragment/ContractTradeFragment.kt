package com.selvolio.chainup.futures.fragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.contract.data.bean.TabInfo
import com.selvolio.chainup.contract.widget.ConfirmDialog
import com.selvolio.chainup.contract.widget.bubble.BubbleSeekBar
import com.selvolio.chainup.contract.widget.listener.PasswordInputListener
import com.selvolio.chainup.contract.widget.pswkeyboard.widget.PasswordKeyboardWindow
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.common.SharedPrefsUtils
import com.selvolio.chainup.futures.common.UtilSystem
import com.selvolio.chainup.swap.trade.ValueListener
import com.selvolio.chainup.lib.dialog.callback.ConfirmCallback
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.ToastUtil2
import kotlin.jvm.internal.Ref

class ContractTradeFragment : BaseFragment() {

    private inner class PositionDialogBinder : g.n.a.d.a {
        override fun a(holder: g.n.a.c.b?) {
            if (holder == null) return

            val priceTv = holder.c<ImageView>(R.id.tv_add)
            val priceSubTv = holder.c<ImageView>(R.id.tv_sub)
            val priceEt = holder.c<EditText>(R.id.et_price)
            val confirmTv = holder.c<CommonlyUsedButton>(R.id.tv_confirm_btn)
            val tipTv = holder.c<TextView>(R.id.tv_sl_tip)
            val positionBar = holder.c<BubbleSeekBar>(R.id.sb_seekbar)
            val allRadioBtn = holder.c<RadioButton>(R.id.rb_full_position)
            val partRadioBtn = holder.c<RadioButton>(R.id.rb_gradually_position)
            val isAllPosition = Ref.BooleanRef()
            isAllPosition.element = isFullPosition()
            confirmTv.setEnable(true)

            if (isFullPosition()) {
                allRadioBtn.isChecked = true
            } else {
                partRadioBtn.isChecked = true
            }
            bindPositionViews(priceTv, priceSubTv, priceEt, tipTv, positionBar, isFullPosition())

            positionBar.configBuilder.apply {
                min(minPrice().toFloat())
                max(maxPrice().toFloat())
                progress(tabInfo()!!.index)
                build()
            }

            positionBar.setOnProgressChangedListener(SeekBarProgressListener(priceEt))

            priceTv.setOnClickListener(PriceAddClickListener(priceEt, positionBar))

            priceSubTv.setOnClickListener(PriceSubClickListener(priceEt, positionBar))

            priceEt.addTextChangedListener(PriceTextWatcher(positionBar, priceEt))

            confirmTv.isClicked = true
            confirmTv.listener = PositionConfirmListener(isAllPosition, positionBar)

            val radioGroup = holder.c<RadioGroup>(R.id.rg_position)
            radioGroup?.setOnCheckedChangeListener(
                PositionCheckListener(
                    isAllPosition,
                    priceTv,
                    priceSubTv,
                    priceEt,
                    tipTv,
                    positionBar
                )
            )
        }

        private inner class SeekBarProgressListener(private val mPriceEt: EditText) :
            BubbleSeekBar.OnProgressChangedListener {
            override fun onStartTrackingTouch(
                bubbleSeekBar: BubbleSeekBar,
                i: Int,
                v: Float
            ) {
            }

            override fun onStopTrackingTouch(
                bubbleSeekBar: BubbleSeekBar,
                i: Int,
                v: Float
            ) {
            }

            override fun onProgressChanged(
                bubbleSeekBar: BubbleSeekBar,
                i: Int,
                v: Float
            ) {
                mPriceEt.setText(i.toString())
                mPriceEt.setSelection(i.toString().length)
            }
        }

        private inner class PriceAddClickListener(
            private val mPriceEt: EditText,
            private val positionBar: BubbleSeekBar
        ) :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!isInvalidPrice(mPriceEt.text.toString())) {
                    val cur = mPriceEt.text.toString().toInt() + 1
                    if (cur > maxPrice().toInt()) {
                        mPriceEt.setText(maxPrice().toString())
                    } else {
                        mPriceEt.setText(cur.toString())
                    }
                    positionBar.setProgress(mPriceEt.text.toString().toFloat())
                    mPriceEt.setSelection(mPriceEt.text.toString().length)
                }
            }
        }

        private inner class PriceSubClickListener(
            private val mPriceEt: EditText,
            private val positionBar: BubbleSeekBar
        ) :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!isInvalidPrice(mPriceEt.text.toString())) {
                    val cur = mPriceEt.text.toString().toInt() - 1
                    if (cur < minPrice().toInt()) {
                        mPriceEt.setText(minPrice().toString())
                    } else {
                        mPriceEt.setText(cur.toString())
                    }
                    positionBar.setProgress(mPriceEt.text.toString().toFloat())
                    mPriceEt.setSelection(mPriceEt.text.toString().length)
                }
            }
        }

        private inner class PriceTextWatcher(
            private val positionBar: BubbleSeekBar,
            private val mPriceEt: EditText
        ) :
            TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val progress: Float
                if (TextUtils.isEmpty(editable.toString())) {
                    progress = minPrice().toFloat()
                } else {
                    // Both bounds are checked against the value typed before any correction
                    val typed = mPriceEt.text.toString().toInt()
                    if (typed > maxPrice().toInt()) {
                        mPriceEt.setText(maxPrice().toString())
                        mPriceEt.setSelection(maxPrice().toString().length)
                    }
                    if (typed < minPrice().toInt()) {
                        mPriceEt.setText(minPrice().toString())
                        mPriceEt.setSelection(minPrice().toString().length)
                    }
                    progress = mPriceEt.text.toString().toFloat()
                }
                positionBar.setProgress(progress)
            }
        }

        private inner class PositionCheckListener(
            private val isAllPosition: Ref.BooleanRef,
            private val priceTv: ImageView,
            private val priceSubTv: ImageView,
            private val mPriceEt: EditText,
            private val tipTv: TextView,
            private val positionBar: BubbleSeekBar
        ) : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, checkId: Int) {
                var isAll = false
                when (checkId) {
                    R.id.rb_full_position -> {
                        isAllPosition.element = true
                        isAll = true
                    }
                    R.id.rb_gradually_position -> {
                        isAllPosition.element = false
                    }
                    else -> return@onCheckedChanged
                }
                bindPositionViews(
                    priceTv,
                    priceSubTv,
                    mPriceEt,
                    tipTv,
                    positionBar,
                    isAll
                )

            }
        }

        private inner class PositionConfirmListener(
            private val isAllPosition: Ref.BooleanRef,
            private val positionBar: BubbleSeekBar
        ) :
            CommonlyUsedButton.ButtonActionListener {
            override fun onAction() {
                positionDialog()?.dismiss()
                applyPositionMode(isAllPosition.element)
                if (!isFullPosition()){
                    updateTabInfo(
                        TabInfo(
                            context?.getString(R.string.sl_str_gradually_position)
                                .plus(positionBar.progress).plus("X"), positionBar.progress
                        )
                    )
                }
                submitPosition(isFullPosition(),
                    positionBar.progress.toString())

                refreshPositionList()
                notifyPositionChanged()
                clearPositionInput()
                resetPositionTabs()

                // A volume given as a percentage is cleared together with its ratio selection
                val et_volume = view?.findViewById<EditText>(R.id.et_volume)
                if (et_volume?.text.toString().contains("%")) {
                    val et_volume = view?.findViewById<EditText>(R.id.et_volume)
                    et_volume?.setText("")
                    val radio = view?.findViewById<RadioGroup>(R.id.rg_volume_ratio)
                    radio?.clearCheck()
                    val tv_position_zuidazhangdie =
                        view?.findViewById<TextView>(R.id.tv_position_zuidazhangdie)
                    tv_position_zuidazhangdie?.visibility = View.VISIBLE
                }

                dismissPositionAfterConfirm()
            }
        }
    }

    private inner class TradeOrderCallback<T>(
        private val symbol: String,
        private val isBuy: Boolean,
        private val side: String,
        price: String
    ) : ValueListener<String> {
        override fun onValueChanged(info: String, msg: String, error: String) {
            val commBtn = requireView().findViewById<CommonlyUsedButton>(
                if (isBuy) R.id.btn_buy_up else R.id.btn_buy_down
            )
            commBtn.hideLoading()

            if (TextUtils.equals(info, "ASSERT_PERMISSION_DENIED")) {
                // The order is sent again once the fund password has been entered
                val mSecurityPswDialog = PasswordKeyboardWindow(activity)
                mSecurityPswDialog.showAtLocation(
                    requireView().findViewById<CommonlyUsedButton>(
                        R.id.btn_buy_up
                    ), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0
                )
                mSecurityPswDialog.setPasswordListener(object : PasswordInputListener {
                    override fun onPasswordEntered(securityPsw: String) {
                        val nesPsw = UtilSystem.toMD5(securityPsw)
                        submitOrder(side, symbol, nesPsw, isBuy)
                        mSecurityPswDialog.dismiss()
                    }
                })
            } else if (TextUtils.equals(info, "OK") && TextUtils.equals(msg, "Success")) {
                ToastUtil2.showToast(
                    getString(R.string.toast_trade_success), false
                )
                resetOrderForm()
                onTradeSucceeded()
            } else {
                ToastUtil2.showToast(msg, false)
            }
        }
    }

    private class TradeConfirmClickListener(
        private val dialog: ConfirmDialog,
        private val isTradeOptimizationOpen: Boolean,
        private val heightRiskTip: String
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
            if (!TextUtils.isEmpty(heightRiskTip) && isTradeOptimizationOpen) {
                SharedPrefsUtils.getInstance(ContractManager.context)
                    .putBoolean2("TradeWarnConfirm", !dialog.isChecked())
            } else {
                SharedPrefsUtils.getInstance(ContractManager.context)
                    .putBoolean2("TradeConfirm", !dialog.isChecked())
            }
        }
    }

    private class NoOpListener : ConfirmCallback {
        override fun onDismiss() {}
    }

    private class OrderConfirmClickListener(
        private val dialog: ConfirmDialog,
        private val isTradeOptimizationOpen: Boolean,
        private val heightRiskTip: String,
        private val fragment: ContractTradeFragment,
        private val side: String,
        private val symbol: String,
        private val isBuy: Boolean,
        volume: String,
        price: String
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
            if (!TextUtils.isEmpty(heightRiskTip) && isTradeOptimizationOpen) {
                SharedPrefsUtils.getInstance(ContractManager.context)
                    .putBoolean2("TradeWarnConfirm", !dialog.isChecked())
            } else {
                SharedPrefsUtils.getInstance(ContractManager.context)
                    .putBoolean2("TradeConfirm", !dialog.isChecked())
            }
            fragment.submitOrder(side, symbol, "", isBuy)
        }
    }
}
