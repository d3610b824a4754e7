/*
 * Runs the futures order form for one contract at a time. A contract is bound when the contract
 * list first loads or when a ticker is picked from the drop-down, and binding reads that
 * contract's margin mode and leverage from preferences into fullPosition and leverageTab. Those
 * two fields feed both the maximum-openable figure and every order that submitOrder builds, so the
 * position dialog writes them and then recomputes the figure. An order goes from placeOrder
 * through an optional confirmation dialog to submitOrder, and TradeOrderCallback can ask for a
 * fund password and send it again. The order list reloads when its tab changes, when an order
 * event arrives and after a successful trade; listeners added in initView are removed in
 * onDestroyView.
 */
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
import com.selvolio.chainup.contract.widget.pswkeyboard.widget.PasswordKeyboard
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.kline.cache.ContractNotifier
import com.selvolio.chainup.common.SharedPrefsUtils
import com.selvolio.chainup.common.DeviceInfo
import com.selvolio.chainup.swap.trade.ValueListener
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.ResultToastUtil
import kotlin.jvm.internal.Ref
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.common.NumberUtil
import com.selvolio.chainup.contract.adapter.AssetRecordAdapter
import com.selvolio.chainup.contract.adapter.ContractDropAdapter
import com.selvolio.chainup.contract.adapter.ContractPriceEntrustAdapter
import com.selvolio.chainup.contract.adapter.PlanEntrustAdapter
import com.selvolio.chainup.contract.api2.ContractApi
import com.selvolio.chainup.contract.data.bean.Contract
import com.selvolio.chainup.contract.data.bean.ContractOrder
import com.selvolio.chainup.contract.data.bean.ContractTicker
import com.selvolio.chainup.contract.data.bean.ContractTrade
import com.selvolio.chainup.contract.detail.funding.DealRecordFragment
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.event.bus.EventBusUtil
import com.selvolio.chainup.event.bus.EventMessage
import com.selvolio.chainup.kline.cache.LogicWebSocket
import com.selvolio.chainup.swap.trade.calc.ContractCalc
import com.selvolio.chainup.util.KeyboardUtil
import com.selvolio.chainup.wedegit.WrapContentViewPager
import org.json.JSONException
import org.json.JSONObject

class ContractTradeFragment : BaseFragment(), LogicWebSocket.Listener {

    /**
     * Stays 1 until a contract is bound. It keys the per-contract preferences, the websocket group
     * filter and every list query.
     */
    private var contractId = 1
    private var contract: Contract? = null
    /**
     * True for cross margin. It is stored as position type 2, and isolated margin is stored as 1.
     */
    private var fullPosition = false
    /**
     * Null until the first bindContract. Its name is the label on the position-mode view, and its
     * index is the leverage sent with orders and used in maxOpenQty.
     */
    private var leverageTab: TabInfo? = null
    /**
     * Set while the position dialog is open and cleared once it is confirmed.
     */
    private var positionDialog: g.n.a.b? = null
    /**
     * Created on the first bind only; later contract switches reuse it through setContractId.
     */
    private var dealRecordFragment: DealRecordFragment? = null
    /**
     * Shared by reference with dropAdapter, so refilling it in place and notifying the adapter
     * updates the drop-down.
     */
    private val tickers = ArrayList<ContractTicker>()
    private val dropAdapter = ContractDropAdapter(tickers)
    /** How many times the order list was loaded: only the newest load's answer is shown. */
    private var entrustLoads = 0
    /** An order placed or cancelled: the list shown is loaded again. */
    private val orderListener = ContractNotifier.Listener { _, _ -> loadEntrust() }

    override fun getLayoutId(): Int = R.layout.sl_fragment_contract_trade

    /**
     * Wires the form's views. The listeners added at the end are removed again in onDestroyView.
     */
    override fun initView() {
        val root = requireView()
        val drop = root.requireViewById<RecyclerView>(R.id.rv_contract_drop)
        drop.layoutManager = LinearLayoutManager(context)
        drop.adapter = dropAdapter
        root.requireViewById<View>(R.id.tv_contract_name).setOnClickListener {
            // The contract name works as a toggle for the drop-down list.
            drop.visibility = if (drop.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        root.requireViewById<View>(R.id.tv_position_mode).setOnClickListener { showPositionDialog() }
        // The typed price enters the value of one contract, so each edit recomputes the most that
        // can be opened.
        root.requireViewById<EditText>(R.id.et_price).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = notifyPositionChanged()
        })
        // The checked button's tag becomes a percentage volume. For example, a tag of 25 gives
        // "25%", which submitOrder resolves against maxOpenQty. clearCheck gives an id with no
        // view, so the listener returns without touching the volume.
        root.requireViewById<RadioGroup>(R.id.rg_volume_ratio).setOnCheckedChangeListener { group, checkedId ->
            val ratio = group.findViewById<View>(checkedId)?.tag ?: return@setOnCheckedChangeListener
            root.requireViewById<EditText>(R.id.et_volume).setText("$ratio%")
            // The max-open line is hidden while a ratio stands in for the volume. resetOrderForm
            // and the position confirm show it again.
            root.requireViewById<View>(R.id.tv_position_zuidazhangdie).visibility = View.GONE
        }
        // btn_buy_up opens a long and btn_buy_down opens a short. Both stay enabled, and each
        // press goes to placeOrder.
        for ((id, isBuy) in listOf(R.id.btn_buy_up to true, R.id.btn_buy_down to false)) {
            root.requireViewById<CommonlyUsedButton>(id).apply {
                setEnable(true)
                setListener(object : CommonlyUsedButton.ButtonActionListener {
                    override fun onAction() = placeOrder(isBuy)
                })
            }
        }
        root.requireViewById<RecyclerView>(R.id.rv_entrust).layoutManager = LinearLayoutManager(context)
        // Any tab change reloads the list for the newly checked tab.
        root.requireViewById<RadioGroup>(R.id.rg_entrust).setOnCheckedChangeListener { _, _ -> loadEntrust() }
        // Registered here and removed in onDestroyView, which keeps websocket and order callbacks
        // tied to this view's lifetime.
        LogicWebSocket.getInstance()?.addListener(this)
        ContractNotifier.getInstance().addListener(orderListener)
    }

    /** The contracts and their tickers (the drop-down), then the first contract or the one chosen before; the balances when signed in. */
    override fun initData() {
        // Balances are needed by maxOpenQty, so the max-open line is refreshed when they arrive.
        if (UserDataService.getInstance().isLogin()) ContractApi.getInstance().queryAccounts(0) { _, _, _ -> notifyPositionChanged() }
        // Prefers the contract for the current contractId when ContractManager holds it, otherwise
        // the first one in the list. The view check drops an answer that arrives after the view is
        // gone.
        ContractApi.getInstance().getContracts(0) { code, _, list ->
            if (code == "OK" && view != null) (ContractManager.getContract(contractId) ?: list?.firstOrNull())?.let { bindContract(it) }
        }
        // The drop-down is refilled only on success. Otherwise the old tickers stay.
        ContractApi.getInstance().getTickers(0) { code, _, list ->
            if (code == "OK" && list != null) {
                tickers.clear()
                tickers.addAll(list)
                dropAdapter.notifyDataSetChanged()
                notifyPositionChanged()
            }
        }
    }

    /** Shows the contract: its name, the margin mode and leverage kept for it, its latest trades and the lists below. */
    private fun bindContract(c: Contract) {
        // The contract is stored before the view check, so maxLeverage below already reads the new
        // contract's bounds.
        contract = c
        contractId = c.instrument_id
        val root = view ?: return
        root.requireViewById<TextView>(R.id.tv_contract_name).text = c.symbol
        val prefs = SharedPrefsUtils.getInstance(requireContext())
        // With no stored value the default is 1, so a contract opened for the first time starts in
        // isolated mode.
        fullPosition = prefs.getInt("sl_position_type_$contractId", 1) == 2
        // The default leverage is the smaller of 10 and the contract's maximum. For example, a
        // max_leverage of "5" gives 5, and "100" gives 10.
        val leverage = prefs.getInt("sl_leverage_$contractId", Math.min(10, maxLeverage()))
        // The label joins the mode text, the number and "X", for example the cross string followed
        // by "20X". The number alone becomes the index.
        updateTabInfo(TabInfo(getString(if (fullPosition) R.string.sl_str_full_position else R.string.sl_str_gradually_position) + leverage + "X", leverage))
        resetPositionTabs()
        // The deal-record pager is built once. After that only its contract id changes.
        val deals = dealRecordFragment
        if (deals == null) {
            val pager = root.requireViewById<WrapContentViewPager>(R.id.vp_deal_record)
            dealRecordFragment = DealRecordFragment.companion.newInstance(contractId, pager)
            // A one-page adapter that always returns the single DealRecordFragment.
            pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment = dealRecordFragment!!
                override fun getCount(): Int = 1
            }
        } else deals.setContractId(contractId)
        // The order list and the max-open figure both depend on the contract, so both are
        // refreshed.
        loadEntrust()
        notifyPositionChanged()
    }

    /** A ticker picked in the drop-down (message 13) switches the page to its contract. */
    override fun onMessageEvent(event: EventMessage) {
        super.onMessageEvent(event)
        val ticker = event.data as? ContractTicker
        // Only message 13 carrying a ContractTicker switches contracts. Every other event has
        // already gone to the base class.
        if (event.type != 13 || ticker == null) return
        // The drop-down closes whether or not ContractManager knows the picked contract.
        view?.findViewById<View>(R.id.rv_contract_drop)?.visibility = View.GONE
        ContractManager.getContract(ticker.instrument_id)?.let { bindContract(it) }
    }

    /** Trades pushed for this contract go to the latest-trades list. */
    override fun onMessage(message: String) {
        // A message that is not valid JSON is dropped silently.
        val json = try { JSONObject(message) } catch (e: JSONException) { return }
        // Trades for other contracts are ignored. For example, a group of "Trade:7" is skipped
        // while contractId is 1.
        if (json.optString("group") != "Trade:$contractId") return
        val data = json.optJSONArray("data") ?: return
        val trades = ArrayList<ContractTrade>()
        // Entries that are not JSON objects are skipped rather than failing the whole batch.
        for (i in 0 until data.length()) data.optJSONObject(i)?.let { trades.add(ContractTrade().apply { fromJson(it) }) }
        dealRecordFragment?.addTrades(trades)
    }

    override fun onReconnected() {}

    override fun onDestroyView() {
        // Undoes both registrations from initView before the view is torn down.
        LogicWebSocket.getInstance()?.removeListener(this)
        ContractNotifier.getInstance().removeListener(orderListener)
        super.onDestroyView()
    }

    /** The list chosen below the form: current or finished orders, current or finished plan orders, or the ledger. */
    private fun loadEntrust() {
        // Does nothing when there is no view to show the list in.
        val list = view?.findViewById<RecyclerView>(R.id.rv_entrust) ?: return
        if (!UserDataService.getInstance().isLogin()) {
            // When signed out, the adapter is removed so no earlier user's rows stay on screen.
            list.adapter = null
            return
        }
        val api = ContractApi.getInstance()
        // Each load takes a new number. For example, if two quick tab changes give loads 1 and 2
        // and load 1 answers last, 1 != 2 and its answer is dropped.
        val load = ++entrustLoads
        // Only the callback of the newest load may replace the adapter.
        fun show(code: String?, msg: String?, adapter: RecyclerView.Adapter<*>) { if (load == entrustLoads) showOrders(list, code, msg, adapter) }
        // Any other checked id, including none, falls to the last branch. Every query asks for the
        // first 20 rows.
        when (view?.findViewById<RadioGroup>(R.id.rg_entrust)?.checkedRadioButtonId) {
            // Finished orders are shown without cancel buttons.
            R.id.rb_history_entrust -> api.getUserOrders(contractId, 0, 20, 4) { code, msg, orders ->
                show(code, msg, ContractPriceEntrustAdapter(ArrayList(orders ?: listOf())).apply { setShowCancel(false) })
            }
            R.id.rb_plan_entrust -> api.getUserPlanOrders(contractId, 0, 20, 1) { code, msg, orders ->
                show(code, msg, PlanEntrustAdapter(ArrayList(orders ?: listOf())))
            }
            // Finished plan orders are shown as not cancellable.
            R.id.rb_plan_history -> api.getUserPlanOrders(contractId, 0, 20, 4) { code, msg, orders ->
                show(code, msg, PlanEntrustAdapter(ArrayList(orders ?: listOf())).apply { setCancelable(false) })
            }
            // The ledger is filtered by the contract's margin coin. It is null when no contract is
            // bound.
            R.id.rb_asset_record -> api.getCashBooks(contractId, null, contract?.margin_coin, 20, 0) { code, msg, books ->
                show(code, msg, AssetRecordAdapter(ArrayList(books ?: listOf())))
            }
            else -> api.getUserOrders(contractId, 0, 20, 1) { code, msg, orders ->
                show(code, msg, ContractPriceEntrustAdapter(ArrayList(orders ?: listOf())))
            }
        }
    }

    private fun showOrders(list: RecyclerView, code: String?, msg: String?, adapter: RecyclerView.Adapter<*>) {
        // On failure the previous adapter stays and the server message is shown as a toast.
        if (code == "OK") list.adapter = adapter else ResultToastUtil.showToast(false, msg)
    }

    private fun showPositionDialog() {
        // The dialog reads the contract's leverage bounds, so it is not opened before a contract
        // is bound.
        if (contract == null) return
        // The dialog gets the sl_dialog_position_mode layout, Gravity.BOTTOM and a
        // PositionDialogBinder. It is kept so PositionConfirmListener can dismiss it.
        positionDialog = g.n.a.b.a(childFragmentManager).f(R.layout.sl_dialog_position_mode).k(requireContext(), 1f)
            .e(Gravity.BOTTOM).g(PositionDialogBinder()).b().D()
    }

    private fun positionDialog(): g.n.a.b? = positionDialog

    /** Cross margin (position type 2) rather than isolated (1). */
    private fun isFullPosition(): Boolean = fullPosition

    /**
     * Changes only the in-memory mode. The stored value is written by submitPosition.
     */
    private fun applyPositionMode(isAll: Boolean) {
        fullPosition = isAll
    }

    /** The leverage chosen: its label and, as index, its value. */
    private fun tabInfo(): TabInfo? = leverageTab

    private fun updateTabInfo(tab: TabInfo) {
        leverageTab = tab
    }

    /**
     * Reads the contract's text bound through BigDecimalUtils, then truncates it to an integer.
     * Without a contract the minimum is 1.
     */
    private fun minLeverage(): Int = BigDecimalUtils.scale(contract?.min_leverage ?: "1").toInt()

    /**
     * Without a contract the maximum is 100.
     */
    private fun maxLeverage(): Int = BigDecimalUtils.scale(contract?.max_leverage ?: "100").toInt()

    /**
     * Empty or non-integer text counts as invalid, and the add and sub buttons then do nothing.
     */
    private fun isInvalidLeverage(text: String): Boolean = text.toIntOrNull() == null

    /** The leverage input shows the current leverage; the tip tells what the chosen margin mode means. */
    private fun bindPositionViews(add: ImageView, sub: ImageView, leverageEt: EditText, tip: TextView, bar: BubbleSeekBar, isAll: Boolean) {
        // The input shows the current leverage whichever mode is picked, so switching mode in the
        // dialog resets any typed value to it.
        leverageEt.setText(tabInfo()?.index?.toString() ?: "")
        tip.setText(if (isAll) R.string.sl_ui2_cross_tip else R.string.sl_ui2_isolated_tip)
    }

    /** Keeps the margin mode and leverage for this contract; the orders placed from now on carry them. */
    private fun submitPosition(isFull: Boolean, leverage: String) {
        // The value comes from the seek bar's progress, passed in as text.
        val lev = leverage.toInt()
        // Only the cross label is built here. PositionConfirmListener builds the isolated label
        // before calling this.
        if (isFull) updateTabInfo(TabInfo(getString(R.string.sl_str_full_position) + lev + "X", lev))
        // Stored per contract, and bindContract reads these keys back when the contract is shown
        // again.
        SharedPrefsUtils.getInstance(requireContext()).putInt("sl_position_type_$contractId", if (isFull) 2 else 1)
        SharedPrefsUtils.getInstance(requireContext()).putInt("sl_leverage_$contractId", lev)
    }

    /** Asks the position list to reload (message 34). */
    private fun refreshPositionList() {
        EventBusUtil.post(EventMessage(34))
    }

    /** The most that can be opened depends on the leverage: shown again for the new one. */
    private fun notifyPositionChanged() {
        // Nothing is shown until a contract is bound.
        val c = contract ?: return
        val max = maxOpenQty(c)
        // The figure is formatted with the contract's vol_index decimals.
        view?.findViewById<TextView>(R.id.tv_position_zuidazhangdie)?.text =
            getString(R.string.sl_ui2_max_open, NumberUtil.getDecimal(c.vol_index).format(max))
    }

    private fun clearPositionInput() {
        // Hides the soft keyboard left open by the dialog's leverage input.
        KeyboardUtil.hideKeyboard(view)
    }

    private fun resetPositionTabs() {
        // Shows the leverage tab's label, for example the cross text followed by "20X".
        view?.findViewById<TextView>(R.id.tv_position_mode)?.text = tabInfo()?.name
    }

    private fun dismissPositionAfterConfirm() {
        positionDialog = null
    }

    /** Contracts that the available balance opens at the chosen leverage and the price typed (or the last one). */
    private fun maxOpenQty(c: Contract): Double {
        // With no account for the margin coin (signed out or balances not yet loaded) nothing can
        // be opened.
        val account = ContractApi.getInstance().getAccountByCoin(c.margin_coin) ?: return 0.0
        // An empty price field means a market order, so the ticker's last price is used. If
        // neither exists, the empty string goes to the calculation.
        val price = orderPrice().ifEmpty { ContractManager.getTicker(c.instrument_id)?.last_px ?: "" }
        val one = ContractCalc.calcNotional("1", price, c)
        // Guards against dividing by a zero or negative value for one contract.
        if (one <= 0) return 0.0
        // For example, an available_vol of 100, leverage 10 and a value of 50 for one contract
        // give floor(100 × 10 / 50) = 20. With no leverage tab the multiplier is 1.
        return Math.floor(BigDecimalUtils.scale(account.available_vol) * (tabInfo()?.index ?: 1) / one)
    }

    private fun orderPrice(): String = view?.findViewById<EditText>(R.id.et_price)?.text?.toString()?.trim() ?: ""

    /**
     * Buy opens a long (side 1), sell a short (side 4), at the price typed (limit) or at the market
     * without one. The confirmation is asked unless "do not ask again" was ticked.
     */
    private fun placeOrder(isBuy: Boolean) {
        // Needs a bound contract.
        val c = contract ?: return
        val volume = view?.findViewById<EditText>(R.id.et_volume)?.text?.toString()?.trim() ?: ""
        // A percentage is checked by its number. For example, "25%" gives 25 and passes, while an
        // empty field gives 0 and shows the volume-too-low toast.
        if (BigDecimalUtils.scale(volume.removeSuffix("%").ifEmpty { "0" }) <= 0) {
            ResultToastUtil.showToast(false, getString(R.string.sl_str_volume_too_low))
            return
        }
        val side = if (isBuy) "1" else "4"
        val price = orderPrice()
        // Leverage of 50 or more adds a risk tip. For example, 50 shows it and 49 does not.
        val riskTip = if ((tabInfo()?.index ?: 0) >= 50) getString(R.string.sl_ui2_high_leverage_tip) else ""
        // Separate keys let "do not ask again" for high-leverage orders be set apart from ordinary
        // ones.
        val key = if (riskTip.isNotEmpty()) "TradeWarnConfirm" else "TradeConfirm"
        // Both keys default to true, meaning ask. Once a dialog stores false, orders go straight
        // to submitOrder.
        if (!SharedPrefsUtils.getInstance(ContractManager.context).getBoolean(key, true)) {
            // Sends without a password. A password request comes back through TradeOrderCallback.
            submitOrder(side, c.symbol, "", isBuy)
            return
        }
        // For example, the open-long text, the symbol, "25%", "@", the price or the market-price
        // text, then the leverage label.
        val content = getString(if (isBuy) R.string.sl_str_open_long else R.string.sl_str_open_short) + " " + c.symbol + " " +
                volume + " @ " + price.ifEmpty { getString(R.string.sl_str_market_price_simple) } + " " + tabInfo()?.name
        val dialog = ConfirmDialog(requireContext(), content, riskTip)
        // The confirm action also stores the "do not ask again" choice, then submits.
        dialog.setConfirmListener(OrderConfirmClickListener(dialog, true, riskTip, this, side, c.symbol, isBuy, volume, price))
        dialog.setCancelListener(TradeConfirmClickListener(dialog, true, riskTip))
        dialog.show()
    }

    /** Sends the order of the form; a password (MD5) is sent when the server asked for the fund password. */
    private fun submitOrder(side: String, symbol: String, pwd: String, isBuy: Boolean) {
        // The form is read again at sending time, so a resubmission after a password uses the form
        // as it is then.
        val c = contract ?: return
        val volume = view?.findViewById<EditText>(R.id.et_volume)?.text?.toString()?.trim() ?: return
        val price = orderPrice()
        val order = ContractOrder()
        order.instrument_id = c.instrument_id
        order.side = side.toInt()
        // An empty price gives category 2 with px "0". A typed price gives category 1 with that
        // price.
        order.category = if (price.isEmpty()) 2 else 1
        order.px = price.ifEmpty { "0" }
        // A percentage volume becomes whole contracts. For example, "25%" with a max of 20 gives
        // floor(20 × 25 / 100) = 5, formatted with getDecimal(0); any other text is sent
        // unchanged.
        order.qty = if (volume.endsWith("%")) NumberUtil.getDecimal(0).format(Math.floor(maxOpenQty(c) * BigDecimalUtils.scale(volume.removeSuffix("%")) / 100))
                    else volume
        // Without a leverage tab the order carries 10.
        order.leverage = tabInfo()?.index ?: 10
        order.position_type = if (fullPosition) 2 else 1
        // The button that started the order shows loading until TradeOrderCallback hides it.
        requireView().requireViewById<CommonlyUsedButton>(if (isBuy) R.id.btn_buy_up else R.id.btn_buy_down).showLoading()
        val callback = TradeOrderCallback<String>(symbol, isBuy, side, price)
        // A password goes through submitOrderWithParam; without one the plain submitOrder is used.
        if (pwd.isEmpty()) ContractApi.getInstance().submitOrder(order, callback)
        else ContractApi.getInstance().submitOrderWithParam(order, pwd, callback)
    }

    /**
     * Empties the volume and ratio selection and brings the max-open line back.
     */
    private fun resetOrderForm() {
        view?.findViewById<EditText>(R.id.et_volume)?.setText("")
        view?.findViewById<RadioGroup>(R.id.rg_volume_ratio)?.clearCheck()
        view?.findViewById<View>(R.id.tv_position_zuidazhangdie)?.visibility = View.VISIBLE
    }

    /** The new order shows in the lists and the balance it took in the most that can be opened. */
    private fun onTradeSucceeded() {
        // A successful trade reloads the list shown and then the balances, and the max-open figure
        // is recomputed once they arrive.
        loadEntrust()
        ContractApi.getInstance().queryAccounts(0) { _, _, _ -> notifyPositionChanged() }
    }

    private inner class PositionDialogBinder : g.n.a.d.a {
        /**
         * Wires the dialog's views when it is shown. A null holder leaves the dialog unwired.
         */
        override fun a(holder: g.n.a.c.b?) {
            if (holder == null) return

            val addButton = holder.c<ImageView>(R.id.tv_add)
            val subButton = holder.c<ImageView>(R.id.tv_sub)
            val leverageInput = holder.c<EditText>(R.id.et_price)
            val confirmButton = holder.c<CommonlyUsedButton>(R.id.tv_confirm_btn)
            val tipView = holder.c<TextView>(R.id.tv_sl_tip)
            val positionBar = holder.c<BubbleSeekBar>(R.id.sb_seekbar)
            val allRadioBtn = holder.c<RadioButton>(R.id.rb_full_position)
            val partRadioBtn = holder.c<RadioButton>(R.id.rb_gradually_position)
            // The mode picked inside the dialog lives here, shared by the check and confirm
            // listeners. The fragment's fullPosition changes only on confirm, so closing the
            // dialog any other way keeps the old mode.
            val isAllPosition = Ref.BooleanRef()
            isAllPosition.element = isFullPosition()
            confirmButton.setEnable(true)

            if (isFullPosition()) {
                allRadioBtn.isChecked = true
            } else {
                partRadioBtn.isChecked = true
            }
            bindPositionViews(addButton, subButton, leverageInput, tipView, positionBar, isFullPosition())

            // The bar spans the contract's leverage bounds and starts at the current leverage.
            positionBar.configBuilder.apply {
                min(minLeverage().toFloat())
                max(maxLeverage().toFloat())
                progress(tabInfo()!!.index.toFloat())
                build()
            }

            // Moving the bar writes the input, typing in the input moves the bar, and add and sub
            // change both.
            positionBar.setOnProgressChangedListener(SeekBarProgressListener(leverageInput))

            addButton.setOnClickListener(LeverageAddClickListener(leverageInput, positionBar))

            subButton.setOnClickListener(LeverageSubClickListener(leverageInput, positionBar))

            leverageInput.addTextChangedListener(LeverageTextWatcher(positionBar, leverageInput))

            // Confirm reads the shared mode and the bar's progress, not the input text.
            confirmButton.setListener(PositionConfirmListener(isAllPosition, positionBar))

            val radioGroup = holder.c<RadioGroup>(R.id.rg_position)
            // Changing the mode only refreshes the dialog's views.
            radioGroup?.setOnCheckedChangeListener(
                PositionCheckListener(
                    isAllPosition,
                    addButton,
                    subButton,
                    leverageInput,
                    tipView,
                    positionBar
                )
            )
        }

        /**
         * Copies the bar's integer progress into the leverage input.
         */
        private inner class SeekBarProgressListener(private val leverageInput: EditText) :
            BubbleSeekBar.OnProgressChangedListener {
            override fun onStartTrackingTouch(
                seekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float
            ) {
            }

            override fun onStopTrackingTouch(
                seekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float
            ) {
            }

            override fun onProgressChanged(
                seekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float
            ) {
                // Setting the text also fires LeverageTextWatcher, which sets the bar to the same
                // value. The cursor is then moved to the end.
                leverageInput.setText(progress.toString())
                leverageInput.setSelection(progress.toString().length)
            }
        }

        private inner class LeverageAddClickListener(
            private val leverageInput: EditText,
            private val positionBar: BubbleSeekBar
        ) :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!isInvalidLeverage(leverageInput.text.toString())) {
                    // Steps up by one but not past the maximum. For example, with a maximum of 100
                    // and the input at 100, 101 becomes 100.
                    val cur = leverageInput.text.toString().toInt() + 1
                    if (cur > maxLeverage().toInt()) {
                        leverageInput.setText(maxLeverage().toString())
                    } else {
                        leverageInput.setText(cur.toString())
                    }
                    // The bar follows the corrected text.
                    positionBar.setProgress(leverageInput.text.toString().toFloat())
                    leverageInput.setSelection(leverageInput.text.toString().length)
                }
            }
        }

        private inner class LeverageSubClickListener(
            private val leverageInput: EditText,
            private val positionBar: BubbleSeekBar
        ) :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!isInvalidLeverage(leverageInput.text.toString())) {
                    // Steps down by one but not below the minimum. For example, with a minimum of
                    // 1 and the input at 1, 0 becomes 1.
                    val cur = leverageInput.text.toString().toInt() - 1
                    if (cur < minLeverage().toInt()) {
                        leverageInput.setText(minLeverage().toString())
                    } else {
                        leverageInput.setText(cur.toString())
                    }
                    positionBar.setProgress(leverageInput.text.toString().toFloat())
                    leverageInput.setSelection(leverageInput.text.toString().length)
                }
            }
        }

        private inner class LeverageTextWatcher(
            private val positionBar: BubbleSeekBar,
            private val leverageInput: EditText
        ) :
            TextWatcher {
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

            override fun afterTextChanged(editable: Editable?) {
                val progress: Float
                // An empty input moves the bar to the minimum but leaves the text empty.
                if (TextUtils.isEmpty(editable.toString())) {
                    progress = minLeverage().toFloat()
                } else {
                    // Both bounds are checked against the value typed before any correction
                    val typed = leverageInput.text.toString().toInt()
                    if (typed > maxLeverage().toInt()) {
                        leverageInput.setText(maxLeverage().toString())
                        leverageInput.setSelection(maxLeverage().toString().length)
                    }
                    if (typed < minLeverage().toInt()) {
                        leverageInput.setText(minLeverage().toString())
                        leverageInput.setSelection(minLeverage().toString().length)
                    }
                    progress = leverageInput.text.toString().toFloat()
                }
                // The bar always ends at the value the input holds after any correction.
                positionBar.setProgress(progress)
            }
        }

        private inner class PositionCheckListener(
            private val isAllPosition: Ref.BooleanRef,
            private val addButton: ImageView,
            private val subButton: ImageView,
            private val leverageInput: EditText,
            private val tipView: TextView,
            private val positionBar: BubbleSeekBar
        ) : RadioGroup.OnCheckedChangeListener {
            /**
             * Only the two mode buttons are handled; other ids return without changes.
             */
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
                // Refreshes the tip for the picked mode and resets the input to the current
                // leverage. Nothing is stored until confirm.
                bindPositionViews(
                    addButton,
                    subButton,
                    leverageInput,
                    tipView,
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
            /**
             * Ordering matters here: the mode and leverage tab must be set before the list reload,
             * the max-open recompute and the label refresh, which all read them.
             */
            override fun onAction() {
                positionDialog()?.dismiss()
                applyPositionMode(isAllPosition.element)
                // The isolated label is built here from the bar's progress. For cross,
                // submitPosition builds it.
                if (!isFullPosition()){
                    updateTabInfo(
                        TabInfo(
                            context?.getString(R.string.sl_str_gradually_position)
                                .plus(positionBar.progress).plus("X"), positionBar.progress
                        )
                    )
                }
                // Stores the mode and leverage under this contract's keys.
                submitPosition(isFullPosition(),
                    positionBar.progress.toString())

                // Posts message 34 so the position list reloads.
                refreshPositionList()
                // The max-open figure depends on leverage, so it is recomputed with the new value.
                notifyPositionChanged()
                clearPositionInput()
                resetPositionTabs()

                // A volume given as a percentage is cleared together with its ratio selection
                val volumeInput = view?.findViewById<EditText>(R.id.et_volume)
                // A percentage volume depends on the max-open figure, which has just changed. A
                // fixed volume is kept.
                if (volumeInput?.text.toString().contains("%")) {
                    volumeInput?.setText("")
                    val ratioGroup = view?.findViewById<RadioGroup>(R.id.rg_volume_ratio)
                    ratioGroup?.clearCheck()
                    val maxOpenView =
                        view?.findViewById<TextView>(R.id.tv_position_zuidazhangdie)
                    maxOpenView?.visibility = View.VISIBLE
                }

                // Drops the dialog reference once everything is applied.
                dismissPositionAfterConfirm()
            }
        }
    }

    /**
     * Handles the server's answer to an order and always ends the button's loading state first.
     */
    private inner class TradeOrderCallback<T>(
        private val symbol: String,
        private val isBuy: Boolean,
        private val side: String,
        price: String
    ) : ValueListener<String> {
        override fun onValueChanged(code: String, msg: String, orderId: String?) {
            val button = requireView().requireViewById<CommonlyUsedButton>(
                if (isBuy) R.id.btn_buy_up else R.id.btn_buy_down
            )
            button.hideLoading()

            // This code means the server wants the fund password before accepting the order.
            if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
                // The order is sent again once the fund password has been entered
                val keyboard = PasswordKeyboard(activity)
                // The keyboard is shown at the bottom centre, anchored through the buy-up button.
                keyboard.showAtLocation(
                    requireView().findViewById<CommonlyUsedButton>(
                        R.id.btn_buy_up
                    ), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0
                )
                keyboard.setPasswordListener(object : PasswordInputListener {
                    override fun onPasswordEntered(password: String) {
                        // The typed password is hashed with DeviceInfo.toMd5 before it is sent.
                        val md5Password = DeviceInfo.toMd5(password)
                        // The same side and symbol are sent again. Volume and price are read from
                        // the form at this point.
                        submitOrder(side, symbol, md5Password, isBuy)
                        keyboard.dismiss()
                    }
                })
            } else if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                ResultToastUtil.showToast(
                    false, getString(R.string.toast_trade_success)
                )
                // The form is cleared before the list and balances reload.
                resetOrderForm()
                onTradeSucceeded()
            } else {
                // Any other answer shows the server's message, and the form is kept for another
                // try.
                ResultToastUtil.showToast(false, msg)
            }
        }
    }

    /**
     * Cancel action of the confirmation dialog. It closes the dialog and still stores the
     * checkbox. If the box is ticked, the key becomes false and later orders of that kind skip the
     * dialog.
     */
    private class TradeConfirmClickListener(
        private val dialog: ConfirmDialog,
        private val isTradeOptimizationOpen: Boolean,
        private val heightRiskTip: String
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
            // The key is chosen as in placeOrder: the warning key when a risk tip was shown, the
            // plain key otherwise.
            if (!TextUtils.isEmpty(heightRiskTip) && isTradeOptimizationOpen) {
                SharedPrefsUtils.getInstance(ContractManager.context)
                    .putBoolean("TradeWarnConfirm", !dialog.isChecked())
            } else {
                SharedPrefsUtils.getInstance(ContractManager.context)
                    .putBoolean("TradeConfirm", !dialog.isChecked())
            }
        }
    }

    private class NoOpListener : ConfirmCallback {
        override fun onConfirm() {}
    }

    /**
     * Confirm action of the dialog. As a nested class without an outer reference, it is given the
     * fragment so it can call submitOrder.
     */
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
            // Stores the "do not ask again" choice under the same key that placeOrder checked.
            if (!TextUtils.isEmpty(heightRiskTip) && isTradeOptimizationOpen) {
                SharedPrefsUtils.getInstance(ContractManager.context)
                    .putBoolean("TradeWarnConfirm", !dialog.isChecked())
            } else {
                SharedPrefsUtils.getInstance(ContractManager.context)
                    .putBoolean("TradeConfirm", !dialog.isChecked())
            }
            // Sends without a password. If the server asks for one, TradeOrderCallback opens the
            // keyboard.
            fragment.submitOrder(side, symbol, "", isBuy)
        }
    }
}
