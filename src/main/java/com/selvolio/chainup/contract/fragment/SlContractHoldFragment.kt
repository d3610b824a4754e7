/*
 * Lists the user's open contract positions and lets the user close a position, set
 * stop-profit/loss on it, or adjust its margin. Positions load from ContractApi by margin coin. In
 * contract mode they are narrowed to one instrument. LogicWebSocket "UserProperty" pushes then
 * add, replace or remove entries in the one positions list the adapter renders. Close dialogs
 * check input with checkCloseInput and submit a ContractOrder, resubmitting with an MD5 security
 * password when the server answers ASSERT_PERMISSION_DENIED. The margin dialog previews the
 * liquidation price as the amount changes, calls changeMargin, and every successful action ends in
 * refreshData.
 */
package com.selvolio.chainup.contract.fragment

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.contract.activity.SlStopProfitAndLossActivity
import com.selvolio.chainup.contract.adapter.HoldPositionAdapter
import com.selvolio.chainup.contract.api2.ContractApi
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.kline.cache.LogicWebSocket
import com.selvolio.chainup.swap.trade.ValueListener
import com.selvolio.chainup.swap.trade.calc.ContractCalc
import com.selvolio.chainup.contract.data.bean.Contract
import com.selvolio.chainup.contract.data.bean.ContractAccount
import com.selvolio.chainup.contract.data.bean.ContractOrder
import com.selvolio.chainup.contract.data.bean.ContractPosition
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.common.DeviceInfo
import com.selvolio.chainup.common.NumberUtil
import com.selvolio.chainup.contract.widget.CalculateDialog
import com.selvolio.chainup.contract.widget.MyLinearLayoutManager
import com.selvolio.chainup.contract.widget.listener.PasswordInputListener
import com.selvolio.chainup.contract.widget.pswkeyboard.widget.PasswordKeyboard
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.event.bus.EventBusUtil
import com.selvolio.chainup.event.bus.EventMessage
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.PositionITemView
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.util.DecimalCompareUtil
import com.selvolio.chainup.util.KeyboardUtil
import com.selvolio.chainup.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_sl_contract_hold.*
import kotlin.jvm.internal.Ref
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import org.json.JSONObject

/**
 * Registers itself with LogicWebSocket in initView and unregisters in onDestroy. Which positions
 * it shows is set by setContract (one instrument) or setCoinCode (every instrument with that
 * margin coin).
 */
class SlContractHoldFragment : BaseFragment(), LogicWebSocket.Listener {

    /**
     * Scope in contract mode: its margin_coin picks what to fetch, and positions with another
     * instrument_id are dropped. It is also the source of vol_index in checkCloseInput, even in
     * coin mode.
     */
    private var contract: Contract? = null
    /**
     * Set to true only by setCoinCode; no code here sets it back, so once coin mode is on, later
     * setContract calls keep coin filtering.
     */
    private var coinMode = false
    /**
     * Margin coin used in coin mode; while it is empty, onMessage ignores every push.
     */
    private var coinCode: String = ""

    /**
     * Tags the stop-profit/loss activity launch so onActivityResult can recognise its result; the
     * method's parameter shadows it, hence the this.requestCode comparison there.
     */
    private val requestCode = 0x300
    /**
     * The adapter holds this same instance, so every change is made in place (clear, add, set,
     * removeAt) followed by notifyDataSetChanged; it is also handed to
     * ContractApi.setPositionsForCoin.
     */
    private val positions = ArrayList<ContractPosition>()
    /**
     * Plan orders keyed by position pid, filled only in contract mode; a later order with the same
     * pid overwrites an earlier one.
     */
    private val profitOrders = HashMap<Long, ContractOrder>()
    private val lossOrders = HashMap<Long, ContractOrder>()

    private var positionAdapter: HoldPositionAdapter? = null
    /**
     * Kept so the click listeners inside the close dialogs can dismiss it before confirming or
     * submitting.
     */
    private var closeDialog: g.n.a.b? = null
    /**
     * Kept so adjustMargin can dismiss the margin dialog once the change succeeds.
     */
    private var depositDialog: g.n.a.b? = null

    override fun getLayoutId(): Int = R.layout.fragment_sl_contract_hold

    /**
     * Null while detached; every dialog opener applies !! to it, so dialogs must only be opened
     * while the fragment is attached.
     */
    private fun getAppCompatActivity() = activity as AppCompatActivity?

    override fun initView() {
        // The adapter gets the positions list itself rather than a copy, which is why the in-place
        // updates elsewhere show up on refresh.
        positionAdapter = HoldPositionAdapter(positions, this)

        rv_hold_contract.layoutManager = MyLinearLayoutManager(context)
        rv_hold_contract.adapter = positionAdapter

        positionAdapter?.bindToRecyclerView(rv_hold_contract)
        // Shown whenever positions is empty, including after refreshData clears it for a
        // logged-out or hidden state.
        positionAdapter?.setEmptyView(R.layout.ly_empty_withdraw_address)

        // From here on pushes reach onMessage, which hands each parsed position to the UI thread
        // before touching the list.
        LogicWebSocket.getInstance()?.addListener(this)

        positionAdapter?.setListener(object : HoldPositionAdapter.PositionActionListener {
            override fun onStopProfitLoss(info: ContractPosition) {
                Log.e("=======", info.pid.toString())
                // The position goes along as the "infoBean" extra; a RESULT_OK answer under
                // requestCode triggers a reload in onActivityResult.
                val intent = Intent(activity, SlStopProfitAndLossActivity::class.java)
                intent.putExtra("infoBean", info)
                startActivityForResult(intent, requestCode)
            }

            override fun onClosePosition(info: ContractPosition, isQuick: Boolean) {
                if (isQuick) {
                    showQuickCloseDialog(info)
                } else {
                    showLimitCloseDialog(info)
                }
            }

            override fun onMarginEdit(info: ContractPosition) {
                showAdjustDepositDialog(info)
            }
        })

        // First load; while hidden, detached or logged out this only clears the list.
        refreshData()
    }

    /**
     * Only redraws the current list; it does not fetch anything, unlike refreshData.
     */
    fun refreshIfVisible() {
        if (isHidden) {
            return
        }

        positionAdapter?.notifyDataSetChanged()
    }

    /**
     * Pushes may have been missed while the socket was down, so a visible fragment reloads
     * everything instead of waiting for the next push.
     */
    override fun onReconnected() {
        if (isHidden) {
            return
        }

        refreshData()
    }

    /**
     * Drops pushes until a scope is set: coinCode in coin mode, contract otherwise. Only a "group"
     * with no ':' is handled, so "UserProperty" is processed while "UserProperty:x" splits into
     * two keys and is ignored.
     */
    override fun onMessage(result: String) {
        if (coinMode) {
            if (TextUtils.isEmpty(coinCode)) {
                return
            }
        } else {
            if (contract == null) {
                return
            }
        }
        try {
            val response = JSONObject(result)
            val channel = response.optString("group")
            if (TextUtils.isEmpty(channel)) {
                return
            }
            val key = channel.split(":")
            if (key.size == 1) {
                when (key[0]) {
                    "UserProperty" -> {
                        // Each element of "data" may carry a "position" object; elements without
                        // one are skipped.
                        val data = response.optJSONArray("data") ?: return
                        val length = data.length()
                        for (i in 0 until length) {
                            val property = data.optJSONObject(i) ?: continue
                            val positionJson = property.optJSONObject("position") ?: continue
                            val position = ContractPosition()
                            position.fromJson(positionJson)
                            // Every position is posted separately to the UI thread, so the
                            // positions list is only changed there.
                            activity?.runOnUiThread { onPositionChanged(position) }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Bad JSON or a failure while parsing is only printed; the list stays as it was.
            e.printStackTrace()
        }
    }

    /**
     * Merges one pushed position into positions after checking that it falls within the current
     * scope, then publishes the list and redraws.
     */
    private fun onPositionChanged(newPosition: ContractPosition) {
        if (coinMode) {
            // In coin mode the instrument is looked up in ContractManager; unknown instruments and
            // other margin coins are ignored.
            val contract = ContractManager.getContract(newPosition.instrument_id)
            if (contract == null || !TextUtils.equals(contract.margin_coin, coinCode)) {
                return
            }
        } else {
            val instrumentId = newPosition.instrument_id
            val contract = contract ?: return
            if (instrumentId != contract.instrument_id) {
                return
            }
        }
        // Matches by pid. Status 1 replaces the entry only when isLatestItem accepts the new
        // updated_at, so stale pushes are dropped. Any other status removes the entry. A pid not
        // in the list is appended as received.
        var changed = false
        val count = positions.size
        for (i in 0 until count) {
            val position = positions[i]
            if (position.pid != newPosition.pid) {
                continue
            }
            changed = true
            if (newPosition.status == 1) {
                if (position.isLatestItem(newPosition.updated_at)) {
                    positions[i] = newPosition
                }
            } else {
                // Removing inside the loop is fine because the break follows at once, so the
                // shifted indexes are never read.
                positions.removeAt(i)
            }
            break
        }
        if (!changed) {
            positions.add(newPosition)
        }
        // The merged list is stored in ContractApi under the margin coin, and EventMessage 36 is
        // posted after every accepted push.
        ContractApi.getInstance().setPositionsForCoin(if (coinMode) coinCode else contract?.margin_coin, positions)
        EventBusUtil.post(EventMessage(36))

        // Runs on the UI thread, as onMessage already posted this call there.
        activity?.runOnUiThread {
            positionAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("=======","request:"+requestCode+"-------result:"+resultCode)
        // Reloads only for the result of the stop-profit/loss screen and only when it finished
        // with RESULT_OK.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addListener in initView; without it the socket would keep calling into a
        // destroyed fragment.
        LogicWebSocket.getInstance()?.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding leaves the list alone; showing again fetches fresh data, since pushes that arrive
        // while hidden are still merged but a reload catches anything missed.
        if (!hidden) {
            refreshData()
        }
    }

    override fun onMessageEvent(event: EventMessage) {
        super.onMessageEvent(event)
        // EventMessage type 34 from elsewhere in the app forces a reload.
        if (event.type == 34) {
            refreshData()
        }
    }

    fun setContract(contract: Contract) {
        this.contract = contract
        // Reloads at once with the new instrument; coinMode is not touched here.
        refreshData()
    }

    fun setCoinCode(coinCode: String) {
        this.coinCode = coinCode
        coinMode = true
        // Turning on coin mode and reloading means the list now shows every position on this
        // margin coin.
        refreshData()
    }

    private fun refreshData() {
        // Hidden, detached or logged out: the list is emptied and redrawn, and no request is sent.
        if (isHidden || !isAdded || !UserDataService.getInstance().isLogin) {
            positions.clear()
            positionAdapter?.notifyDataSetChanged()
            return
        }

        // In contract mode the coin is null until setContract has been called.
        val coin = if (coinMode) {
            coinCode
        } else {
            contract?.margin_coin
        }
        ContractApi.getInstance()
            .getUserPositionsByCoin(coin, 1, 0, 0, object : ValueListener<List<ContractPosition>> {
                // Replaces the whole list with the response. The code field is not checked, so a
                // failed call with null data leaves the list empty. In contract mode only
                // positions on the current instrument are kept.
                override fun onValueChanged(code: String?, msg: String?, data: List<ContractPosition>?) {
                    closeLoadingDialog()
                    positions.clear()
                    if (!data.isNullOrEmpty()) {
                        val length = data.size
                        for (i in 0 until length) {
                            val position = data[i]
                            if (!coinMode) {
                                val instrumentId = position.instrument_id
                                val currentContract = contract
                                if (currentContract == null || instrumentId != currentContract.instrument_id) {
                                    continue
                                }
                            }
                            positions.add(position)
                        }
                    }
                    // Callbacks may arrive off the UI thread, so the redraw is posted there.
                    activity?.runOnUiThread {
                        positionAdapter?.notifyDataSetChanged()
                    }
                }
            })
        // Profit and loss plan orders are fetched only in contract mode; both maps are emptied
        // before the request goes out.
        if (!coinMode) {
            profitOrders.clear()
            lossOrders.clear()
            // Without a contract the request uses instrument id 0.
            ContractApi.getInstance().getUserPlanOrders(
                contract?.instrument_id ?: 0,
                0,
                0,
                3,
                object : ValueListener<List<ContractOrder>> {
                    override fun onValueChanged(code: String?, msg: String?, data: List<ContractOrder>?) {
                        closeLoadingDialog()
                        // Only an "OK"/"Success" answer fills the maps and passes them to the
                        // adapter; anything else leaves the adapter without a new hand-off.
                        if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                            if (data != null) {
                                val length = data.size
                                for (i in 0 until length) {
                                    // Order type 1 goes to profitOrders, type 2 to lossOrders, and
                                    // any other type is ignored.
                                    if (data[i].type == 1) {
                                        profitOrders[data[i].pid] = data[i]
                                    } else if (data[i].type == 2) {
                                        lossOrders[data[i].pid] = data[i]
                                    }
                                }
                            }
                            // The third argument is always true at this point, since the block
                            // only runs when coinMode is false.
                            positionAdapter?.setProfitLossOrders(profitOrders, lossOrders, !coinMode)
                            positionAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            )
        }
    }

    private fun showLimitCloseDialog(position: ContractPosition) {
        // The dialog reference is stored so LimitCloseClickListener can dismiss it after the input
        // passes the checks.
        closeDialog = CalculateDialog.showLimitClose(getAppCompatActivity()!!, LimitCloseViewBinder(this, position))
    }

    /**
     * Fills the limit-close dialog for one position: price unit, last price, closable volume, a
     * decimal-trimming watcher on the price, and the close button's listener.
     */
    private class LimitCloseViewBinder(
        private val fragment: SlContractHoldFragment,
        private val position: ContractPosition
    ) : g.n.a.d.a {

        override fun a(holder: g.n.a.c.b) {
            // An instrument unknown to ContractManager leaves the dialog empty.
            val contract = ContractManager.getContract(position.instrument_id) ?: return
            holder.c<TextView>(R.id.tv_price_unit).text = contract.quote_coin
            val priceInput = holder.c<EditText>(R.id.et_price)
            val contractTicker = ContractManager.getTicker(position.instrument_id)
            if (null != contractTicker) {
                // Prefills the last traded price when a ticker is cached; otherwise the price
                // field starts empty.
                priceInput.setText(contractTicker.last_px)
            }
            // Closable volume is cur_qty minus freeze_qty scaled to no decimals, e.g. cur_qty "10"
            // and freeze_qty "3" give 7, shown as "7".
            val volumeNumber =
                BigDecimalUtils.scale(BigDecimalUtils.subtractToDouble(position.cur_qty, position.freeze_qty), 0)
            val volumeInput = holder.c<EditText>(R.id.et_volume)
            volumeInput.setText(volumeNumber.toInt().toString())

            // Keeps the typed price within the decimals that contract.px_unit allows.
            priceInput.addTextChangedListener(LimitPriceInputWatcher(priceInput, contract))

            val closeButton = holder.c<CommonlyUsedButton>(R.id.btn_close_position)
            closeButton.setEnable(true)
            closeButton.setListener(
                LimitCloseClickListener(
                    this,
                    volumeInput,
                    priceInput,
                    contract,
                    closeButton
                )
            )
        }

        private class LimitCloseClickListener(
            private val binder: LimitCloseViewBinder,
            private val volumeInput: EditText,
            private val priceInput: EditText,
            private val contract: Contract,
            private val button: CommonlyUsedButton
        ) : CommonlyUsedButton.ButtonActionListener {
            /**
             * Checks input, closes the limit dialog, then asks for confirmation; nothing is
             * submitted until the confirm callback runs.
             */
            override fun onAction() {
                val volume = volumeInput.text.toString()
                val price = priceInput.text.toString()
                // Bad volume or price shows a toast and leaves the dialog open for correction.
                if (!binder.fragment.checkCloseInput(volume, price, binder.position)) {
                    return
                }
                // The input dialog is dismissed before the confirmation dialog opens, so a cancel
                // at that point also discards the typed values.
                binder.fragment.closeDialog?.dismiss()
                // Position side 1 is labelled with the sell-close string and any other side with
                // buy-close, the same split placeLimitCloseOrder uses to pick order side 3 or 2.
                val closeType =
                    if (binder.position.side == 1) binder.fragment.getString(R.string.sl_str_sell_close) else binder.fragment.getString(
                        R.string.sl_str_buy_close
                    )
                var message = binder.fragment.getString(R.string.sl_str_limit_price_tips)
                // Price and volume are wrapped in font tags so they stand out, followed by the
                // unit name and the contract's display name.
                message += "<font color=\"#FF9E12\"> $price </font> ${contract.margin_coin}$closeType<font color=\"#FF9E12\">$volume</font> ${ContractCalc.getUnitName(
                    contract
                )} ${contract.getDisplayName(binder.fragment.getAppCompatActivity())}"
                DialogHelper.showConfirmDialog(
                    binder.fragment.getAppCompatActivity()!!,
                    message,
                    LimitCloseConfirmListener(
                        this,
                        volume,
                        price
                    ),
                    binder.fragment.getString(R.string.contract_limit_balance),
                    binder.fragment.getString(R.string.contract_limit_balance)
                )
            }

            private class LimitCloseConfirmListener(
                private val parent: LimitCloseClickListener,
                private val volume: String,
                private val price: String
            ) : ConfirmCallback {

                /**
                 * Empty password, so the first attempt goes through plain submitOrder; a password
                 * is only added after the server asks for one.
                 */
                override fun onConfirm() {
                    parent.binder.fragment.placeLimitCloseOrder(
                        parent.button,
                        parent.binder.position,
                        volume,
                        price,
                        ""
                    )
                }
            }
        }

        /**
         * Trims the price to as many decimals as px_unit has. For px_unit "0.01": digits = 4 - 1 -
         * 1 = 2, so "123.4567" (dot at 3, 2 + 3 + 1 = 6 < 8) becomes "123.45". For px_unit "1"
         * every dot is removed, so "12.5" becomes "125".
         */
        private class LimitPriceInputWatcher(private val input: EditText, private val contract: Contract) :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var value = input.text.toString()
                if (TextUtils.isEmpty(value)) {
                    return
                }
                val priceUnit = contract.px_unit
                if (priceUnit.contains(".")) {
                    var digits = priceUnit.length - priceUnit.indexOf(".") - 1
                    if (value.contains(".")) {
                        val index = value.indexOf(".")
                        if (digits + index + 1 < value.length) {
                            value = value.substring(0, digits + index + 1)
                            // setText runs this watcher again, but the second pass finds nothing
                            // left to trim, so the recursion ends.
                            input.setText(value)
                        }
                    }
                } else {
                    // Prices without a fractional unit take no decimal point
                    if (value.contains(".")) {
                        value = value.replace(".", "")
                        input.setText(value)
                    }
                }
                // Reached with a lone "." only in the fractional branch (6 is not below length 1,
                // so it survives trimming), and it becomes "0".
                if (value == ".") {
                    value = "0"
                    input.setText(value)
                }

                // Rewriting the text moves the cursor, so it is put back at the end.
                input.setSelection(value.length)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        }
    }

    private fun showQuickCloseDialog(position: ContractPosition) {
        // Stored so QuickCloseClickListener can dismiss it once the volume passes the checks.
        closeDialog = CalculateDialog.showQuickClose(getAppCompatActivity()!!, QuickCloseViewBinder(this, position))
    }

    /**
     * Fills the quick-close dialog: a tip showing cur_qty and the closable maximum, a volume field
     * taking a number or a percentage, preset radio buttons, and the close button.
     */
    private class QuickCloseViewBinder(
        private val fragment: SlContractHoldFragment,
        private val position: ContractPosition
    ) :
        g.n.a.d.a {

        override fun a(holder: g.n.a.c.b) {
            // The lookup result is not used; it only stops the setup when the instrument is
            // unknown.
            ContractManager.getContract(position.instrument_id) ?: return
            val availableView = holder.c<TextView>(R.id.tv_amount_can_be_liquidated)
            val volumeInput = holder.c<EditText>(R.id.et_volume)
            val titleView = holder.c<TextView>(R.id.tv_title)

            // Same closable figure as the limit dialog: cur_qty minus freeze_qty with no decimals,
            // kept as an Int maximum for percentage math.
            val volumeNumber =
                BigDecimalUtils.scale(BigDecimalUtils.subtractToDouble(position.cur_qty, position.freeze_qty), 0)
            val volumeMax = volumeNumber.toInt()
            availableView.text = fragment.getString(
                R.string.sl_str_quick_close_tips,
                position.cur_qty,
                volumeMax.toString()
            )
            volumeInput.setText(volumeMax.toString())
            // The field ends up showing "100%", so submitting without edits closes the whole
            // closable volume.
            volumeInput.setText("100%")
            // Wrapped so VolumeFocusListener can clear the group's check from its own code.
            val radioGroupRef = Ref.ObjectRef<RadioGroup>()
            radioGroupRef.element = holder.c(R.id.rg_trade)
            radioGroupRef.element.setOnCheckedChangeListener(
                TradeTypeRadioListener(
                    volumeInput,
                    titleView
                )
            )
            volumeInput?.onFocusChangeListener = VolumeFocusListener(volumeInput, radioGroupRef)
            val closeButton = holder.c<CommonlyUsedButton>(R.id.btn_close_position)
            closeButton.setEnable(true)
            closeButton.setListener(QuickCloseClickListener(this, volumeInput, volumeMax, closeButton))
        }


        /**
         * Copies the checked button's label (such as a percentage) into the volume field. The
         * negative id sent by clearCheck is ignored. Clearing focus and making the title focusable
         * moves focus off the field, so the next tap on the field triggers VolumeFocusListener
         * again.
         */
        private class TradeTypeRadioListener(private val volume: EditText, private val view: TextView) : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                if (checkedId < 0) {
                    return
                }
                val radioButton = group.findViewById<RadioButton>(checkedId)
                if (radioButton.isChecked) {
                    volume.setText(radioButton.text)
                    volume.clearFocus()
                    view.setFocusableInTouchMode(true)
                }
            }
        }

        /**
         * When the field gains focus while holding a percentage, it empties the field and unchecks
         * the presets so a typed amount does not mix with a preset.
         */
        private class VolumeFocusListener(private val volume: EditText, private val radioGroup: Ref.ObjectRef<RadioGroup>) : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // A percentage preset is cleared once the user starts typing a volume
                    if (volume.getText().toString().contains("%")) {
                        volume.setText("")
                        radioGroup.element?.clearCheck()
                    }
                }
            }
        }

        private class QuickCloseClickListener(
            private val binder: QuickCloseViewBinder,
            private val volumeInput: EditText,
            private val maxVolume: Int,
            private val button: CommonlyUsedButton
        ) : CommonlyUsedButton.ButtonActionListener {
            /**
             * Turns the field into a whole volume and submits a close without a price. A
             * percentage needs an Int before the '%'. Example: maxVolume 7 and "50%" give 50 /
             * 100.0 = 0.5, then 7 × 0.5 = 3.5 rounded DOWN to "3"; "100%" gives "7". Plain text is
             * taken as typed.
             */
            override fun onAction() {
                if (TextUtils.isEmpty(volumeInput.getText().toString())) {
                    return
                }
                var volume = ""
                if (volumeInput.getText().toString().contains("%")) {
                    var ratio = volumeInput.getText().removeSuffix("%").toString().toInt() / 100.0
                    volume =
                        BigDecimal(maxVolume).multiply(BigDecimal(ratio.toString())).setScale(0, RoundingMode.DOWN).toString()
                } else {
                    volume = volumeInput.getText().toString()
                }
                // The price argument is fixed at "1", so only the volume checks apply to a quick
                // close.
                if (!binder.fragment.checkCloseInput(volume, "1", binder.position)) {
                    return
                }
                binder.fragment.closeDialog?.dismiss()
                // A positive volume makes placeCloseOrder use it rather than the full closable
                // amount.
                binder.fragment.placeCloseOrder(button, binder.position, "", volume.toDouble())
            }

        }
    }

    /**
     * Returns false after a toast when the volume is empty or exactly "0", when the price is
     * empty, or when the volume exceeds cur_qty minus freeze_qty. Example: closable 7 rejects "8"
     * and accepts "7". Only the literal "0" is caught, so "0.0" passes this check.
     */
    private fun checkCloseInput(
        volume: String,
        price: String,
        position: ContractPosition
    ): Boolean {
        if (TextUtils.isEmpty(volume) || "0" == volume) {
            ToastUtil.show(getString(R.string.sl_str_volume_too_low))
            return false
        }
        if (TextUtils.isEmpty(price)) {
            ToastUtil.show(getString(R.string.sl_str_price_too_low))
            return false
        }
        // The format comes from vol_index of the fragment's contract, with 0 when none is set, as
        // in coin mode.
        val df =
            NumberUtil.getDecimal(contract?.vol_index ?: 0)
        val max = BigDecimalUtils.subtractToDouble(position.cur_qty, position.freeze_qty)
        // A compare result of 1 means the typed volume is greater than the formatted maximum.
        if (DecimalCompareUtil.compare(volume, df.format(max)) == 1) {
            ToastUtil.show(getString(R.string.sl_str_vol_too_max))
            return false
        }
        return true
    }

    /**
     * Submits a close order with no price for one position. With no password it uses submitOrder,
     * otherwise submitOrderWithParam. The loading dialog is shown first and MarketCloseCallback
     * closes it.
     */
    private fun placeCloseOrder(
        button: View?,
        position: ContractPosition?,
        securityPassword: String,
        volume: Double = 0.0
    ) {
        showLoadingDialog()
        position ?: return
        button ?: return
        val contract =
            ContractManager.getContract(position.instrument_id) ?: return

        val volumeFormat =
            NumberUtil.getDecimal(contract.vol_index)
        // A volume of 0 or less, the default, closes the whole closable amount, cur_qty minus
        // freeze_qty, formatted with the contract's vol_index.
        val volumeString = if (volume > 0) {
            volumeFormat.format(volume)
        } else {
            volumeFormat.format(
                BigDecimalUtils.subtractToDouble(
                    position.cur_qty,
                    position.freeze_qty
                )
            )
        }

        val order = ContractOrder()
        order.instrument_id = position.instrument_id
        // Each call stamps a fresh nonce, so a resubmit after the password prompt is a new order.
        order.nonce = System.currentTimeMillis()
        order.qty = volumeString
        val side = position.side
        // 卖平
        if (side == 1) {
            order.pid = position.pid
            order.side = 3
        } else {
            // 买平
            order.pid = position.pid
            order.side = 2
        }
        // Category 2 orders carry no px; placeLimitCloseOrder uses category 1 with a price.
        order.category = 2
        // The callback keeps button, position and volume so a password retry resubmits the same
        // close.
        val callback = MarketCloseCallback(this, button, position, volume)
        if (TextUtils.isEmpty(securityPassword)) {
            ContractApi.getInstance().submitOrder(order, callback)
        } else {
            ContractApi.getInstance().submitOrderWithParam(order, securityPassword, callback)
        }
    }

    /**
     * Handles the reply to a close without a price. ASSERT_PERMISSION_DENIED opens a password
     * keyboard anchored to the button. "OK"/"Success" shows a toast, requests account data and
     * reloads positions. Anything else shows the server message.
     */
    private class MarketCloseCallback(
        private val fragment: SlContractHoldFragment,
        private val view: View,
        private val position: ContractPosition,
        private val volume: Double
    ) : ValueListener<String> {

        override fun onValueChanged(code: String?, msg: String?, data: String?) {
            fragment.closeLoadingDialog()
            if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
                val keyboard = PasswordKeyboard(fragment.context)
                keyboard.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                keyboard.setPasswordListener(MarketClosePasswordCallback(this, keyboard))
                return
            }
            if (TextUtils.equals(code, "OK") && TextUtils.equals(
                    msg,
                    "Success"
                )
            ) {
                ToastUtil.show(
                    ContractManager.context,
                    ContractManager.context.getString(R.string.toast_trade_success)
                )
                // Account data is requested again after a close; the result is not used here.
                ContractApi.getInstance().queryAccounts(0, MarketCloseEmptyCallback)
                fragment.refreshData()
            } else {
                ToastUtil.show(ContractManager.context, msg)
            }
        }

        private class MarketClosePasswordCallback(
            private val parent: MarketCloseCallback,
            private val keyboard: PasswordKeyboard
        ) :
            PasswordInputListener {
            /**
             * The password is hashed with DeviceInfo.toMd5 before resubmitting. If the server
             * denies again, the callback opens another keyboard, so the prompt can repeat.
             */
            override fun onPasswordEntered(password: String?) {
                val securityPassword = DeviceInfo.toMd5(password)
                parent.fragment.placeCloseOrder(
                    parent.view,
                    parent.position,
                    securityPassword,
                    parent.volume
                )
                keyboard.dismiss()
            }
        }

        /**
         * Does nothing with the result; it only satisfies the callback queryAccounts requires.
         */
        private object MarketCloseEmptyCallback : ValueListener<List<ContractAccount>> {
            override fun onValueChanged(
                code: String?,
                message: String?,
                data: List<ContractAccount>?
            ) {
            }
        }
    }

    /**
     * Submits a category 1 close at the given price. The volume string is sent as typed, without
     * reformatting. A null or empty password goes through submitOrder, and the button's own
     * loading state replaces the loading dialog.
     */
    private fun placeLimitCloseOrder(
        button: CommonlyUsedButton,
        position: ContractPosition,
        volume: String,
        price: String,
        securityPassword: String?
    ) {
        button.showLoading()
        val order = ContractOrder()
        order.instrument_id = position.instrument_id
        order.nonce = System.currentTimeMillis()
        order.qty = volume
        val side = position.side

        order.pid = position.pid
        // Position side 1 maps to order side 3 and any other side to 2, the same as
        // placeCloseOrder.
        order.side = if (side == 1) {
            3
        } else {
            2
        }

        order.px = price
        order.category = 1
        val callback = LimitCloseCallback(this, button, position, volume, price)
        if (TextUtils.isEmpty(securityPassword)) {
            ContractApi.getInstance().submitOrder(order, callback)
        } else {
            ContractApi.getInstance().submitOrderWithParam(order, securityPassword, callback)
        }
    }

    /**
     * Same reply handling as MarketCloseCallback, but the button's loading state is cleared
     * instead of the loading dialog, and retries resubmit the same volume and price strings.
     */
    private class LimitCloseCallback(
        private val fragment: SlContractHoldFragment,
        private val button: CommonlyUsedButton,
        private val position: ContractPosition,
        private val volume: String,
        private val price: String
    ) : ValueListener<String> {

        override fun onValueChanged(code: String?, msg: String?, data: String?) {
            button.hideLoading()
            if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
                val keyboard = PasswordKeyboard(fragment.context)
                keyboard.showAtLocation(button, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                keyboard.setPasswordListener(LimitClosePasswordCallback(this, keyboard))
                return
            }
            if (TextUtils.equals(code, "OK") && TextUtils.equals(
                    msg,
                    "Success"
                )
            ) {
                ToastUtil.show(
                    ContractManager.context,
                    ContractManager.context.getString(R.string.toast_trade_success)
                )
                ContractApi.getInstance().queryAccounts(0, LimitCloseEmptyCallback)
                fragment.refreshData()
            } else {
                ToastUtil.show(ContractManager.context, msg)
            }
        }

        private class LimitClosePasswordCallback(
            private val parent: LimitCloseCallback,
            private val keyboard: PasswordKeyboard
        ) :
            PasswordInputListener {
            /**
             * Hashes the entered password and repeats the limit close with the original volume and
             * price, then dismisses the keyboard.
             */
            override fun onPasswordEntered(password: String?) {
                val securityPassword = DeviceInfo.toMd5(password)
                parent.fragment.placeLimitCloseOrder(
                    parent.button,
                    parent.position,
                    parent.volume,
                    parent.price,
                    securityPassword
                )
                keyboard.dismiss()
            }
        }

        private object LimitCloseEmptyCallback : ValueListener<List<ContractAccount>> {
            override fun onValueChanged(
                code: String?,
                message: String?,
                data: List<ContractAccount>?
            ) {
            }
        }
    }

    /**
     * The mode flag starts in add mode and is one shared holder: DepositRadioListener writes it,
     * while the watcher, click listener and preview read it.
     */
    private fun showAdjustDepositDialog(position: ContractPosition) {
        val addFlagRef = Ref.BooleanRef()
        addFlagRef.element = true
        depositDialog = CalculateDialog.showAdjustDeposit(
            getAppCompatActivity()!!,
            AdjustDepositViewBinder(this, position, addFlagRef)
        )
    }

    /**
     * Fills the margin dialog: current volume, allocated margin, available balance, current
     * liquidation price, and a live preview of the liquidation price and margin change as the
     * amount is typed or the mode switches.
     */
    private class AdjustDepositViewBinder(
        private val fragment: SlContractHoldFragment,
        private val position: ContractPosition,
        private val addFlag: Ref.BooleanRef
    ) : g.n.a.d.a {

        override fun a(holder: g.n.a.c.b) {
            // Both lookups return the same instrument; basicContract feeds the liquidation and
            // rate calculations, contract the formatting and requests.
            val basicContract = ContractManager.getContract(position.instrument_id) ?: return
            val contract = ContractManager.getContract(position.instrument_id) ?: return
            // Without a cached ticker the dialog stays empty, since fair_px is needed for the
            // volume display.
            val ticker = ContractManager.getTicker(position.instrument_id) ?: return

            val basicFormat =
                NumberUtil.getDecimal(-1)
            val valueFormat =
                NumberUtil.getDecimal(contract.value_index)
            // Values that listeners read later are kept in Ref holders, so an update such as
            // DeductibleCallback's is seen by the next edit.
            val forcedPriceRef = Ref.DoubleRef()
            forcedPriceRef.element = 0.0
            val availableRef = Ref.DoubleRef()
            availableRef.element = 0.0
            val deductibleRef = Ref.DoubleRef()
            deductibleRef.element = 0.0

            val volumeView = holder.c<PositionITemView>(R.id.pit_position_amount)

            // The volume display comes from cur_qty and the ticker's fair_px in the contract's
            // unit.
            val volume = ContractCalc.formatVolumeFromStrings(
                contract,
                position.cur_qty,
                ticker.fair_px
            )
            volumeView.setValue(volume)
            volumeView.setTitle(
                String.format(
                    fragment.getString(R.string.sl_str_current_position_unit),
                    ContractCalc.getUnitName(contract)
                )
            )

            val depositView = holder.c<PositionITemView>(R.id.pit_allocated_deposit)
            // The allocated margin shown is position.im scaled to value_index.
            val deposit = basicFormat.format(
                BigDecimalUtils.scale(
                    position.im,
                    contract.value_index
                )
            )
            depositView.setValue(deposit)
            depositView.setTitle(
                String.format(
                    fragment.getString(R.string.sl_str_current_position_margin),
                    contract.margin_coin ?: ""
                )
            )
            val balanceRef = Ref.ObjectRef<String>()
            // Without an account the balance stays a formatted zero with no coin suffix and
            // available stays 0.0, which caps any add at 0.
            balanceRef.element = basicFormat.format(0.0)

            val account = ContractApi.getInstance()
                .getAccountByCoin(contract.margin_coin ?: "")
            if (account != null) {
                availableRef.element = account.available_vol_real
                balanceRef.element = basicFormat.format(
                    BigDecimalUtils.scale(
                        availableRef.element,
                        contract.value_index
                    )
                ) + contract.margin_coin
            }
            // Type 1 works out the liquidation price without account data and type 2 uses the
            // margin account; type 2 with no account, and any other type, keep 0.0.
            when (position.position_type) {
                1 -> {
                    forcedPriceRef.element =
                        ContractCalc.calcLiquidationPrice(position, null, basicContract)
                }
                2 -> {

                    if (account == null) {

                    } else {
                        forcedPriceRef.element =
                            ContractCalc.calcLiquidationPrice(position, account, basicContract)
                    }
                }
            }

            val imrRate =
                ContractCalc.calcPositionImrRate(position, contract, basicContract)
            // notional is built from cur_qty and avg_close_px; with imrRate it bounds how much
            // margin may be withdrawn.
            val notional =
                ContractCalc.calcNotional(position.cur_qty, position.avg_close_px, contract)

            // Margin that may be taken out: the smaller of both limits, never below zero
            deductibleRef.element = Math.min(
                BigDecimalUtils.subtract(
                    BigDecimalUtils.scale(position.im),
                    BigDecimalUtils.multiply(
                        notional,
                        imrRate
                    )
                ),
                BigDecimalUtils.subtract(
                    BigDecimalUtils.scale(position.im),
                    BigDecimalUtils.multiply(
                        notional,
                        BigDecimalUtils.subtractToDouble("1", contract.liquidation_warn_ratio)
                    )
                )
            )
            // Example: im 100, notional 500, imrRate 0.05 gives 100 - 25 = 75;
            // liquidation_warn_ratio 0.9 gives 100 - 500 × 0.1 = 50; the min is 50. With notional
            // 1000 the second limit is 0, so nothing can be taken out.
            deductibleRef.element = Math.max(0.0, deductibleRef.element)
            // Asks the server for this position's deductible margin; when it answers,
            // DeductibleCallback overwrites the local estimate held in deductibleRef.
            ContractApi.getInstance().calculatePosition(
                contract.instrument_id,
                64,
                position.pid,
                position.side == 1,
                DeductibleCallback(deductibleRef, contract)
            )
            val priceView = holder.c<PositionITemView>(R.id.pit_current_forced_close_price)
            val price = basicFormat.format(
                BigDecimalUtils.scale(
                    forcedPriceRef.element,
                    contract.price_index
                )
            )
            // Shows the liquidation price worked out above, scaled to price_index.
            priceView.setValue(price)
            priceView.setTitle(
                String.format(
                    fragment.getString(R.string.sl_str_current_forced_close_price),
                    contract.quote_coin
                )
            )

            val symbolView = holder.c<TextView>(R.id.tv_base_symbol)
            symbolView.text = contract.margin_coin ?: ""

            val closeButton = holder.c<CommonlyUsedButton>(R.id.btn_adjust_deposit)
            val expectPriceView = holder.c<TextView>(R.id.tv_expect_price)
            val volumeInput = holder.c<EditText>(R.id.et_deposit_amount)
            closeButton.setEnable(true)
            closeButton.setListener(
                AdjustDepositClickListener(
                    this,
                    volumeInput,
                    closeButton,
                    contract
                )
            )

            // First preview with the field empty: deposit counts as "0", so the change is 0 and
            // the button starts disabled.
            fragment.updateDepositPreview(
                volumeInput,
                contract,
                addFlag.element,
                position,
                valueFormat,
                basicContract,
                forcedPriceRef.element,
                expectPriceView,
                balanceRef.element,
                basicFormat,
                deductibleRef.element,
                closeButton
            )
            // Every edit clamps the amount and refreshes the preview and the button state.
            volumeInput.addTextChangedListener(
                DepositInputWatcher(
                    this,
                    availableRef,
                    volumeInput,
                    deductibleRef,
                    contract,
                    valueFormat,
                    basicContract,
                    forcedPriceRef,
                    expectPriceView,
                    balanceRef,
                    basicFormat,
                    closeButton
                )
            )
            val radioGroup = holder.c<RadioGroup>(R.id.rg_deposit)
            // Switching between add and reduce changes the flag, the hint and the title, then
            // refreshes the preview.
            radioGroup?.setOnCheckedChangeListener(
                DepositRadioListener(
                    this,
                    holder,
                    volumeInput,
                    contract,
                    valueFormat,
                    basicContract,
                    forcedPriceRef,
                    expectPriceView,
                    balanceRef,
                    basicFormat,
                    deductibleRef,
                    closeButton
                )
            )
        }

        private class AdjustDepositClickListener(
            private val binder: AdjustDepositViewBinder,
            private val volumeInput: EditText,
            private val button: CommonlyUsedButton,
            private val contract: Contract
        ) : CommonlyUsedButton.ButtonActionListener {
            /**
             * Sends the field text as is; add or reduce is read from the shared flag at click
             * time.
             */
            override fun onAction() {
                val depositText = volumeInput.text.toString()
                binder.fragment.adjustMargin(
                    button,
                    binder.addFlag.element,
                    contract,
                    binder.position,
                    depositText
                )
            }

        }

        /**
         * Clamps the typed amount to the available balance in add mode or to the deductible margin
         * in reduce mode, then refreshes the preview with the current holder values.
         */
        private class DepositInputWatcher(
            private val binder: AdjustDepositViewBinder,
            private val available: Ref.DoubleRef,
            private val input: EditText,
            private val deductible: Ref.DoubleRef,
            private val contract: Contract,
            private val valueFormat: DecimalFormat,
            private val basicContract: Contract,
            private val forcedPrice: Ref.DoubleRef,
            private val expectPriceView: TextView,
            private val balance: Ref.ObjectRef<String>,
            private val defaultFormat: DecimalFormat,
            private val button: CommonlyUsedButton
        ) : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // A lone "." is left alone here; updateDepositPreview turns it into "0." on a
                // later pass.
                if (text == ".") {
                    return
                }
                // Caps the amount at the available balance or at the deductible margin
                if (!TextUtils.isEmpty(text)) {
                    if (binder.addFlag.element) {
                        if (text.toDouble() > available.element) {
                            // Example: available 20.0 and input "25" become "20"; the setText runs
                            // this watcher again, and that nested pass is within the cap.
                            // BigDecimal of a double spells out its full binary value, and
                            // updateDepositPreview later cuts the extra decimals.
                            input.setText(BigDecimal(available.element).toString())
                        }
                    } else {
                        if (text.toDouble() > deductible.element) {
                            input.setText(BigDecimal(deductible.element).toString())
                        }
                    }
                }

                // Runs after any clamping, so the preview and the button always match what the
                // field now shows.
                binder.fragment.updateDepositPreview(
                    input,
                    contract,
                    binder.addFlag.element,
                    binder.position,
                    valueFormat,
                    basicContract,
                    forcedPrice.element,
                    expectPriceView,
                    balance.element,
                    defaultFormat,
                    deductible.element,
                    button
                )
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        }

        private class DepositRadioListener(
            private val binder: AdjustDepositViewBinder,
            private val holder: g.n.a.c.b,
            private val input: EditText,
            private val contract: Contract,
            private val valueFormat: DecimalFormat,
            private val basicContract: Contract,
            private val forcedPrice: Ref.DoubleRef,
            private val expectPriceView: TextView,
            private val balance: Ref.ObjectRef<String>,
            private val defaultFormat: DecimalFormat,
            private val deductible: Ref.DoubleRef,
            private val button: CommonlyUsedButton
        ) : RadioGroup.OnCheckedChangeListener {
            /**
             * Only the two known buttons change the flag; any other id returns early with the flag
             * and preview unchanged. The current text is not re-clamped here, so the new mode's
             * limit applies on the next edit.
             */
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                binder.addFlag.element = when (checkedId) {
                    R.id.rb_add_deposit -> {
                        val inputHint = holder.c<EditText>(R.id.et_deposit_amount)
                        inputHint.hint = binder.fragment.getString(R.string.sl_str_add_margin)
                        val title = holder.c<TextView>(R.id.tv_deposit_title)
                        title.text = binder.fragment.getString(R.string.sl_str_add_margin)
                        true
                    }
                    R.id.rb_sub_deposit -> {
                        val inputHint = holder.c<EditText>(R.id.et_deposit_amount)
                        inputHint.hint =
                            binder.fragment.getString(R.string.sl_str_reduce_margin)
                        val title = holder.c<TextView>(R.id.tv_deposit_title)
                        title.text = binder.fragment.getString(R.string.sl_str_reduce_margin)
                        false
                    }
                    else -> {
                        return
                    }
                }
                binder.fragment.updateDepositPreview(
                    input,
                    contract,
                    binder.addFlag.element,
                    binder.position,
                    valueFormat,
                    basicContract,
                    forcedPrice.element,
                    expectPriceView,
                    balance.element,
                    defaultFormat,
                    deductible.element,
                    button
                )
            }
        }
    }

    /**
     * Refreshes the margin preview. It trims the input to value_index decimals, computes the new
     * margin, and runs the liquidation calculation on a copy of the position. The text shows the
     * liquidation price and its change, and the button is enabled only for a positive amount.
     */
    private fun updateDepositPreview(
        input: EditText,
        contract: Contract,
        add: Boolean,
        position: ContractPosition,
        valueFormat: DecimalFormat,
        basicContract: Contract,
        forcedPrice: Double,
        expectPriceView: TextView,
        balance: String,
        defaultFormat: DecimalFormat,
        deductible: Double,
        button: CommonlyUsedButton
    ) {
        var depositAmount = input.text.toString()
        val index = contract.value_index
        val deposit: String
        val targetPosition = index + 1
        if (depositAmount.contains(".")) {
            // Example: value_index 2 gives targetPosition 3, so "1.2345" (dot at 1) is cut at 4 to
            // "1.23"; "1.23" has length 4, is not past the cut, and stays.
            val cutIndex = depositAmount.indexOf(".") + targetPosition
            if (cutIndex < depositAmount.length) {
                depositAmount = depositAmount.substring(0, cutIndex)
                input.setText(depositAmount)
                input.setSelection(depositAmount.length)
            }
        }

        if (TextUtils.equals(depositAmount, ".")) {
            depositAmount = "0."
            input.setText(depositAmount)
            input.setSelection(depositAmount.length)
        }
        // An empty field counts as "0", which keeps the button disabled and the change at 0.
        deposit = if (TextUtils.isEmpty(depositAmount)) {
            "0"
        } else {
            depositAmount
        }
        // Add mode raises the margin by the amount and reduce mode lowers it, e.g. im "100" and
        // "30" give 130 or 70.
        val newIm = if (add) {
            BigDecimalUtils.addToDouble(position.im, deposit)
        } else {
            BigDecimalUtils.subtractToDouble(position.im, deposit)
        }
        var change = 0.0
        val price: Double
        if (BigDecimalUtils.scale(deposit) > 0) {
            val previewPosition = ContractPosition()
            // Copied through toJson/fromJson so the new margin only changes the copy, never the
            // listed position.
            previewPosition.fromJson(position.toJson())
            previewPosition.im = valueFormat.format(newIm)
            // Position types that cannot be recomputed, such as type 2 with no account, keep the
            // current price, so the change shown is 0.
            price = when (position.position_type) {
                1 -> {
                    ContractCalc.calcLiquidationPrice(previewPosition, null, basicContract)
                }
                2 -> {
                    val account = ContractApi.getInstance()
                        .getAccountByCoin(contract.margin_coin)
                    if (account == null) {
                        forcedPrice
                    } else {
                        ContractCalc.calcLiquidationPrice(previewPosition, account, basicContract)
                    }
                }
                else -> {
                    forcedPrice
                }
            }
            // Positive means the new liquidation price is above the current one, e.g. 95 - 90 = 5.
            change = price - forcedPrice
        } else {
            price = forcedPrice
        }

        // Add mode shows the available balance as the amount; reduce mode shows the deductible
        // margin scaled to value_index.
        if (add) {
            setExpectPriceText(
                true,
                expectPriceView,
                balance,
                defaultFormat.format(BigDecimalUtils.scale(price, contract.price_index)),
                defaultFormat.format(BigDecimalUtils.scale(change, contract.price_index)),
                contract.quote_coin
            )
        } else {
            setExpectPriceText(
                false,
                expectPriceView,
                defaultFormat.format(BigDecimalUtils.scale(deductible, contract.value_index)),
                defaultFormat.format(BigDecimalUtils.scale(price, contract.price_index)),
                defaultFormat.format(BigDecimalUtils.scale(change, contract.price_index)),
                contract.quote_coin
            )
        }
        button.setEnable(
            BigDecimalUtils.scale(deposit) > 0
        )
    }

    /**
     * Writes the expected liquidation price line, putting "+" before changes above "0". The test
     * compares strings, not numbers: "5.0" and "0.00" sort after "0" and gain a "+", while "-3.1"
     * and "0" are shown as given. Callers here always pass a non-null change.
     */
    private fun setExpectPriceText(
        isAdd: Boolean,
        textView: TextView,
        amount: String,
        price: String,
        change: String?,
        quoteCoin: String?
    ) {
        var content: String
        if (change!!.compareTo("0") > 0) {
            if (isAdd) {
                val source = getString(
                    R.string.sl_str_expect_max_price,
                    amount,
                    price,
                    "+$change",
                    quoteCoin
                )
                content = String.format(source)
            } else {
                val source = getString(
                    R.string.sl_str_expect_min_price,
                    amount,
                    price,
                    "+$change",
                    quoteCoin
                )
                content = String.format(source)
            }
        } else {
            if (isAdd) {
                val source = getString(
                    R.string.sl_str_expect_max_price,
                    amount,
                    price,
                    change,
                    quoteCoin
                )
                content = String.format(source)
            } else {
                val source = getString(
                    R.string.sl_str_expect_min_price,
                    amount,
                    price,
                    change,
                    quoteCoin
                )
                content = String.format(source)
            }
        }
        textView.text = content
    }

    /**
     * Overwrites the shared deductible margin with the server's deductible_margin scaled to
     * value_index. Null data keeps the local estimate. The new value reaches the preview and the
     * cap on the next edit or mode switch, since those read the holder each time.
     */
    private class DeductibleCallback(
        private val deductible: Ref.DoubleRef,
        private val contract: Contract
    ) : ValueListener<ContractPosition> {
        override fun onValueChanged(
            code: String?,
            msg: String?,
            data: ContractPosition?
        ) {
            if (data != null) {
                deductible.element = BigDecimalUtils.scale(
                    data.deductible_margin,
                    contract.value_index
                )
            }
        }
    }

    /**
     * Sends a margin change of type 1 to add or 2 to reduce, with the amount as typed. On
     * "OK"/"Success" it refreshes accounts, shows a toast, hides the keyboard, closes the dialog
     * and reloads positions; otherwise it shows the server message and leaves the dialog open.
     */
    private fun adjustMargin(
        button: CommonlyUsedButton,
        add: Boolean,
        contract: Contract,
        position: ContractPosition,
        value: String
    ) {
        button.showLoading()
        val type = if (add) {
            1
        } else {
            2
        }
        ContractApi.getInstance().changeMargin(
            contract.instrument_id,
            position.pid,
            value,
            type, object : ValueListener<Void> {
                override fun onValueChanged(code: String?, msg: String?, data: Void?) {
                    button.hideLoading()
                    if (TextUtils.equals(code, "OK") && TextUtils.equals(
                            msg,
                            "Success"
                        )
                    ) {
                        ContractApi.getInstance().queryAccounts(0, null)
                        ToastUtil.show(
                            ContractManager.context,
                            ContractManager.context.getString(R.string.sl_str_adjust_succeed)
                        )
                        // The keyboard is hidden before the dialog is dismissed, while the focused
                        // input still exists.
                        KeyboardUtil.hideKeyboard(getAppCompatActivity()?.currentFocus)
                        depositDialog?.dismiss()
                        refreshData()
                    } else {
                        ToastUtil.show(ContractManager.context, msg)
                    }
                }
            })
    }
}
