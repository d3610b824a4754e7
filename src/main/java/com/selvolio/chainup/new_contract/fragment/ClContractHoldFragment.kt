/*
 * Lists the user's open contract positions, works out each row's unrealized profit and return rate
 * on the device, and opens dialogs to close, quick-close, add to, reverse or share a position.
 * refreshPositions loads positions and account balances. It fills allPositions and the filtered
 * positionList, hands the list to the adapter and a view model shared with the activity, and posts
 * the row count, profit total and asset total on the event bus. A 3-second timer runs while the
 * fragment is visible, and bus events either trigger a full reload or feed a new price to
 * recalcAllPositions, which recomputes rows locally. The order dialogs read assetMap, which only
 * the last refresh fills, to check or estimate cost; successful trades reload the list or post
 * event 82.
 */
package com.selvolio.chainup.new_contract.fragment

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chainup.exchange.bikicoin.R
import com.coorchice.library.SuperTextView
import com.google.gson.Gson
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.bean.eventbean.LoginBean
import com.selvolio.chainup.swap.filter.Predicate
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.common.LanguageUtil
import com.selvolio.chainup.contract.activity.SlHoldShareActivity
import com.selvolio.chainup.contract.widget.CalculateDialog
import com.selvolio.chainup.contract.widget.MyLinearLayoutManager
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.event.bus.EventBusUtil
import com.selvolio.chainup.event.bus.EventMessage
import com.selvolio.chainup.http.api.ChainUpApi
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.retrofit.ApiObserver
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_contract.ClContractFragment
import com.selvolio.chainup.new_contract.activity.ClAdjustMarginActivity
import com.selvolio.chainup.new_contract.activity.ClContractStopRateLossActivity
import com.selvolio.chainup.new_contract.adapter.HoldPositionAdapter
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean
import com.selvolio.chainup.new_contract.listener.ClContractHoldListener
import com.selvolio.chainup.new_contract.callback.OrderSubmitter
import com.selvolio.chainup.new_contract.callback.RefreshCallback
import com.selvolio.chainup.new_contract.viewmodel.ContractPositionViewModel
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.EmptyView
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback
import com.selvolio.chainup.ui.dialog.DialogHelper.DialogCallback
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.util.LogUtil
import com.selvolio.chainup.util.StringUtil
import com.selvolio.chainup.util.ToastUtil
import com.selvolio.chainup.util.ResultToastUtil
import com.selvolio.chainup.wedegit.ScreenUtil
import com.selvolio.chainup.wedegit.SpaceItemDecoration
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_cl_contract_hold.*
import lib.app.base.AppHolder
import net.socket.ws.model.request.ChannelRequests
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColorResource
import org.json.JSONObject
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * 合约持仓UI
 */
@SuppressLint("RestrictedApi", "CheckResult")
class ClContractHoldFragment : BaseFragment() {
    /**
     * Built over positionList in initView. refreshPositions later assigns a new list object to
     * positionList and then calls setNewData, so the adapter follows the replacement rather than
     * the first list.
     */
    private var adapter: HoldPositionAdapter? = null
    /**
     * Rows in display order: positions of the current contract first, then the others, or only the
     * current contract's positions when the show-all setting is off. Click handlers index this
     * list with the adapter position, so it must hold the same rows the adapter shows.
     */
    private var positionList = ArrayList<ClContractPositionBean>() //列表展示的持仓
    /**
     * Every position from the last response, whatever the filter. The profit totals are summed
     * over this list. Its beans are the same objects as the ones in positionList, so a change
     * through either list shows in both.
     */
    private var allPositions = ArrayList<ClContractPositionBean>() //所有的持仓列表
    /**
     * The latest price delivered by event 58. recalcAllPositions writes it into closePrice for
     * each row of the current contract.
     */
    private var lastPrice = "0.00"
    /**
     * Dismissed and cleared in onDestroy together with closeDialog.
     */
    private var tipDialog: g.n.a.b? = null
    /**
     * Holds whichever close or quick-close dialog was opened last. The confirm methods dismiss and
     * clear it before they show their confirmation, so only the confirmation stays on screen.
     */
    private var closeDialog: g.n.a.b? = null
    /**
     * Holds the add-to-position dialog. It is dismissed when the order submitter reports a
     * refresh.
     */
    private var estimateDialog: g.n.a.b? = null
    /**
     * Index of the row whose add-to-position dialog was opened; -1 means none. It is used only
     * together with selectedId.
     */
    private var selectedIndex = -1
    /**
     * Id of that same position. A refresh pushes new data to the dialog only when the row at
     * selectedIndex still carries this id, so a reordered list never feeds another position into
     * the dialog.
     */
    private var selectedId = -1
    /**
     * Maps coin symbol to canUseAmount from the last response's accountList. A symbol that is not
     * present reads as null, and callers here treat that as "0" where they check a balance.
     */
    private var assetMap = HashMap<String, String>()


    /**
     * Scoped to the host activity, so other fragments of that activity see the same
     * positionsLiveData. initView must assign it before any refresh response arrives, because
     * reading a lateinit property before assignment throws.
     */
    lateinit var viewModel: ContractPositionViewModel

    // 数量单位 0：张 1：币
    private var positionMode = 0

    /**
     * Returns the unit mode (0 contracts, 1 coin) read most recently by refreshPositions or by a
     * dialog opener. It stays 0 until one of them runs.
     */
    fun getPositionMode(): Int {
        return positionMode
    }

    /**
     * 定时刷新
     */
    private var timerDisposable: Disposable? = null

    /**
     * Called with the fresh bean after a reload or a price recalculation when the selected row is
     * still in place. pushRepairDialog installs the listener that updates the open add-to-position
     * dialog.
     */
    private var positionListener: ClContractHoldListener? = null

    /**
     * Replaces any earlier listener, so only one receiver is active at a time.
     */
    fun setPositionListener(listener: ClContractHoldListener) {
        positionListener = listener
    }

    /**
     * Dismisses the two dialogs and drops the references so they do not stay attached after the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        tipDialog?.dismiss()
        tipDialog = null
        closeDialog?.dismiss()
        closeDialog = null
    }

    //RecyclerView是否滚动到顶部回调
    private var predicate: Predicate? = null

    /**
     * The scroll listener calls this on every scroll, passing true when the list cannot scroll
     * further up. A null value skips the call.
     */
    fun getScrollCallback(): Predicate? {
        return predicate
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cl_contract_hold
    }

    /**
     * The order matters: the adapter must exist before it is attached, and the checkbox listener
     * is set before the stored preference is applied. Applying that preference fires the listener,
     * and so a reload, only when it differs from the layout's initial state, because
     * CompoundButton calls its listener only on a real change.
     */
    override fun initView() {
        adapter = HoldPositionAdapter(positionList)
        // activity!! throws if the fragment is not attached at this point.
        viewModel = ViewModelProvider(activity!!).get(ContractPositionViewModel::class.java)
        updateLayoutVisibility()
        // Stores the choice and reloads. The show-all filter is applied inside the response
        // handler, not on the rows already shown.
        all_position.setOnCheckedChangeListener { _, isChecked ->
            UserDataService.getInstance().setShowAllPosition(isChecked)
            refreshPositions()
        }
        all_position.isChecked = UserDataService.getInstance().isShowAllPosition()
        // A tap on the surrounding row flips the checkbox, which goes through the same listener
        // and reload.
        ll_all_product?.setOnClickListener {
            all_position.isChecked = !all_position.isChecked
        }
        rv_hold_contract.layoutManager = MyLinearLayoutManager(context)
        //初始化分隔线
        rv_hold_contract?.addItemDecoration(
            SpaceItemDecoration(currentActivity, ScreenUtil.dp2px(
                currentActivity,
                3f
            ), R.color.bg_color
            )
        )
        rv_hold_contract.adapter = adapter
        // If there is no context, initView returns here and the child-click and scroll listeners
        // below are never set.
        adapter?.setEmptyView(EmptyView(context ?: return))
        // Each branch reads positionList with the adapter position. Any exception a branch throws,
        // for example an index past the end of positionList, is logged and dropped, so the tap has
        // no effect.
        adapter?.setOnItemChildClickListener { _, view, position ->
            try {
                when (view.id) {
                    R.id.tv_close_position -> {//平仓
                        showPositionEditor(positionList[position])
                    }
                    R.id.tv_quick_close_position -> {
                        showQuickCloseDialog(positionList[position])
                    }
                    R.id.tv_adjust_margins -> {
                        currentActivity?.let { ClAdjustMarginActivity.start(it, positionList[position]) }
                    }
                    R.id.tv_stop_profit_loss -> { //止盈止损
                        currentActivity?.let { ClContractStopRateLossActivity.start(it, positionList[position]) }
                    }
                    R.id.tv_change_long_and_short -> { //切换仓位
                        positionLongShort(positionList[position])
                    }
                    R.id.tv_margins_value -> {//调整保证金
                        currentActivity?.let { ClAdjustMarginActivity.start(it, positionList[position]) }
                    }
                    R.id.iv_share -> { //分享
                        shareHoldPosition(position)
                    }
                    R.id.tv_repair -> { //补仓
                        // Records which row's dialog is open before showing it, so later refreshes
                        // and price ticks can find the row again by index and id.
                        selectedIndex = position
                        selectedId = positionList[position].id
                        pushRepairDialog(positionList[position])
                    }
                    R.id.tv_floating_gains_balance_key -> {//收益
                        DialogHelper.showPopuTipes(context!!, getString(R.string.contract_hold_list_pl_tips), true, null, "", btnCenterStr = LanguageUtil.getString(this, "alert_common_i_understand"))
                    }
                    R.id.cprv_view -> {
                        showRiskTips()
                    }
                    R.id.tv_forced_close_price -> {//强平价
                        DialogHelper.showPopuTipes(context!!, LanguageUtil.getStringConverted(this, "cl_liquidated_tip_str", true), true, null, LanguageUtil.getString(this, "cl_calculator_text11"), LanguageUtil.getString(this, "alert_common_i_understand"))
                    }

                }
            } catch (e: Exception) {
                LogUtil.d(TAG, "点击持仓报错" + e.message)
            }
        }

        // canScrollVertically(-1) is false only when nothing is left above, so the callback
        // receives true exactly when the list is at its top.
        rv_hold_contract.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (getScrollCallback() == null) {
                    return
                }
                getScrollCallback()!!.matches(!rv_hold_contract.canScrollVertically(-1))
            }
        })
        // Closing all positions needs a confirmation. Cancel does nothing.
        tv_close_all_position?.setOnClickListener {
            currentActivity?.let {
                DialogHelper.showHoldCloseAllDialog(it, object : DialogCallback {
                    override fun onConfirm() {
                        closeAllPositions()
                    }

                    override fun onCancel() {
                    }

                })
            }
        }


    }

    // 跳转分享持仓
    private fun shareHoldPosition(position: Int) {
        // When copy-trade info is already loaded, the copy settings are fetched before the share
        // screen opens. Otherwise the share screen opens with default arguments.
        val bean = positionList[position]
        if (UserDataService.getInstance().haveSquareInfo()) {//已经获取了跟单信息
            fetchShareInfo(bean)
        } else {
            SlHoldShareActivity.start(currentActivity!!, true, "", 0, 0L, bean = bean)
        }

    }

    /**
     * Requests the copy settings for this contract on the io scheduler and handles the result on
     * the main thread. The loading indicator is hidden on both error and success, and an error
     * opens no share screen.
     */
    private fun fetchShareInfo(bean: ClContractPositionBean) {
        loadingShow()
        ChainUpApi.getLoanApi()
            .getMineCopySettings(bean.contractId.toString(), "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<Map<String, String>>() {
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    loadingHide()

                }

                override fun onHandleSuccess(t: Map<String, String>?) {
                    loadingHide()
                    // A null or empty map means there is no copy target, so the share screen opens
                    // with defaults.
                    if (t == null || t.isEmpty()) {
                        SlHoldShareActivity.start(currentActivity!!, true, "", 0, 0L, bean = bean)
                        return
                    }
                    val target = t["target"]
                    // A target that names a different contract is passed on with that contract's
                    // margin tag and numeric id. A blank target, or one equal to this contract's
                    // id, falls back to the default share.
                    if (target != null && !TextUtils.isEmpty(target) && target != bean.contractId.toString()) {
                        val name = ConfigHelper.getmarginTagFromContractId(activity, target.toInt())
                        SlHoldShareActivity.start(currentActivity!!, true, "", 0, 0L, true, name, target.toInt(), bean)
                    } else {
                        SlHoldShareActivity.start(currentActivity!!, true, "", 0, 0L, bean = bean)
                    }

                }

            })

    }

    /**
     * 计算持仓的实时盈亏和回报率
     */
    private fun calcIncomeAndRate(
        contractDetailInfo: JSONObject,
        positionInfo: ClContractPositionBean,
        closePrice: String,
        volume: String,
        isVolUnit: Boolean = false
    ): Pair<String, String> {
        // Reads the contract's multiplier, margin rate and contractSide; "1" selects the forward
        // formulas of BigDecimalUtils. Any orderSide other than "BUY" is treated as side 1, a
        // short.
        val multiplier = contractDetailInfo.optString("multiplier")
        val multiplierPrecision = ConfigHelper.getMultiplierPrecision(multiplier)
        val marginRate = contractDetailInfo.optString("marginRate")
        val isForward = contractDetailInfo.optString("contractSide") == "1"
        val side = if (positionInfo.orderSide != "BUY") 1 else 0
        // The margin-coin precision is looked up by the contract JSON's id, while the price
        // precision uses the position's contractId. Both round the inputs to the margin and income
        // calculations.
        val marginCoinPrecision = ConfigHelper.getMarginCoinPrecision(chainUpApp, contractDetailInfo.optInt("id"))
        val pricePrecision = ConfigHelper.getPricePrecision(chainUpApp, positionInfo.contractId)
        var realVolume = volume
        // When isVolUnit is false, the volume is in contracts and is converted to coin by
        // multiplying by the multiplier at the multiplier's precision. For example, 10 contracts
        // with multiplier 0.01 give 0.1 coin.
        if (!isVolUnit) {
            realVolume = BigDecimalUtils.mulStr(volume, multiplier, multiplierPrecision)
        }
        // The opening margin is computed from the position's average open price, rounded to price
        // precision, and its leverage. It is the base for the return rate.
        val openMargin = BigDecimalUtils.calcOpenMargin(
            isForward,
            realVolume,
            BigDecimalUtils.formatScale(positionInfo.openAvgPrice, pricePrecision),
            positionInfo.leverageLevel.toString(),
            marginRate,
            marginCoinPrecision
        )
        // The income compares the same rounded open price with closePrice for the position's side.
        // The caller chooses closePrice: a live price, the index price, or a price typed in a
        // dialog.
        val income = BigDecimalUtils.calcIncome(
            isForward,
            side,
            realVolume,
            BigDecimalUtils.formatScale(positionInfo.openAvgPrice, pricePrecision),
            closePrice,
            marginRate,
            marginCoinPrecision
        )
        // The return rate is income divided by opening margin to 16 decimal places. For example,
        // an income of 2.5 on a margin of 25 gives 0.1.
        val rate = BigDecimalUtils.divStr(income, openMargin, 16)
        return Pair(income, rate)
    }

    /**
     * 切换仓位
     */
    private fun positionLongShort(bean: ClContractPositionBean) {
        // Reads the contract's config to price the reversed position before asking the user to
        // confirm.
        val contractInfo = ConfigHelper.getContractInfo(chainUpApp, bean.contractId)
        val marginCoinPrecision = contractInfo.getJSONObject("coinResultVo").optInt("marginCoinPrecision")
        val multiplier = contractInfo.getString("multiplier")
        val contractSide = contractInfo?.optString("contractSide")
        val marginRate = contractInfo?.optString("marginRate")
        val marginCoin = contractInfo?.optString("marginCoin")
        val multiplierPrecision = ConfigHelper.getMultiplierDecimals(contractInfo)
        // In contract mode the position volume is used as is. In coin mode it is multiplied by the
        // multiplier, for example 200 contracts × 0.001 = 0.2.
        val volume = if (ConfigHelper.getContractStatus(chainUpApp) == 0) bean.positionVolume
        else BigDecimalUtils.mulStr(bean.positionVolume, multiplier, multiplierPrecision)
        // Prices the new side at the position's close price, using price type 2. The result is a
        // string whose first space-separated token is the amount and whose remainder is shown to
        // the user.
        val costTemp = BigDecimalUtils.calcOrderCost(
            true,
            contractSide.equals("1"),
            2,
            bean.closePrice,
            volume,
            multiplier,
            bean.leverageLevel.toString(),
            marginRate,
            marginCoinPrecision,
            marginCoin
        )
        // For "12.5 USDT", cost becomes "12.5". A result without a space gives "0", which always
        // passes the balance check below.
        val list = costTemp.split(" ")
        val cost = if (list.size > 1) list[0] else "0"
        val canUseAmount = assetMap[marginCoin]
        // If the cost exceeds the available balance of the margin coin (a missing balance counts
        // as 0), an error dialog shows the full cost string and nothing is sent.
        if (BigDecimalUtils.compareTo(cost, canUseAmount ?: "0") == 1) {
            currentActivity?.let {
                val tips = String.format(
                    resources.getString(R.string.cl_hold_position_change_sell_or_buy_insufficient),
                    costTemp
                )
                DialogHelper.showOpenOrderErrorDialog(it, tips, null)
            }
            return
        }
        // The explanatory tip appears unless the user chose to hide it. Both paths end in
        // confirmChangePosition.
        if (!UserDataService.getInstance().isHideChangePositionTip()) {
            val act = currentActivity ?: return
            DialogHelper.showChangePositionTipDialog(act, object : DialogCallback {
                override fun onConfirm() {
                    confirmChangePosition(bean)
                }

                override fun onCancel() {
                }
            })
        } else {
            confirmChangePosition(bean)
        }
    }

    /**
     * 确认切换仓位
     */
    private fun confirmChangePosition(bean: ClContractPositionBean) {
        // Shows a second confirmation with the position's details, then sends the reverse request
        // by position id. The request is added to the fragment's disposables.
        val act = currentActivity ?: return
        CalculateDialog.showChangePositionDialog(act, bean, object : ConfirmCallback {
            override fun onConfirm() {
                addDisposable(tradeService.changePositionSide(bean.id, object : ApiCallback(currentActivity, false) {
                    override fun onFailure(code: Int, msg: String?) {
                        // Failure codes 11000–11009 and 10022 show the server message in a dialog.
                        // Every other failure shows a failure toast.
                        if (code in 11000..11009 || code == 10022) {
                            val errorActivity = mActivity ?: return
                            DialogHelper.showOpenOrderErrorDialog(errorActivity, msg ?: "", null)
                        } else {
                            ResultToastUtil.showToast(mActivity, false, msg)
                        }
                    }

                    override fun onSuccess(jsonObject: JSONObject) {
                        // On success, the server message is toasted and event 82 is posted.
                        // onMessageEvent here has no case for 82, so this list updates on the next
                        // timer tick or reload.
                        ResultToastUtil.showToast(mActivity, true, jsonObject.optString("msg"))
                        EventBusUtil.post(EventMessage(82))
                    }
                }))
            }
        })
    }

    /**
     * 持仓风险提示
     */
    private fun showRiskTips() {
        val act = currentActivity ?: return
        DialogHelper.showRiskDialog(
            act,
            resources.getString(R.string.cl_contract_hold_risk),
            null,
            btnText = resources.getString(R.string.alert_common_iknow)
        )
    }

    /**
     * 刷新持仓页面
     */
    private fun refreshPositions() {
        // positionMode is read again on every reload, so getPositionMode follows the unit setting.
        positionMode = ConfigHelper.getContractStatus(context)
        // When logged out, the list is cleared and shown empty, and no request is made. Otherwise
        // the shown rows stay until the response replaces them.
        if (!UserDataService.getInstance().isLogin()) {
            positionList.clear()
            adapter?.setNewData(positionList)
            postProfitEvent(BigDecimal.ZERO)
            return
        }
        // The success handler does the rest. When the response has no positionList, positionList
        // and allPositions keep their earlier rows, but they are still pushed to the adapter and
        // the view model, and the totals are recomputed from them.
        val holdCall = tradeService.getContractPositions(object : ApiCallback() {
            override fun onSuccess(jsonObject: JSONObject) {
                jsonObject.optJSONObject("data")?.let { data ->
                    if (!data.isNull("positionList")) {

                        var openPositionsList = ArrayList<ClContractPositionBean>() //排序后的持仓列表
                        val currentContractList = ArrayList<ClContractPositionBean>() //当前合约信息列表
                        val otherContractList = ArrayList<ClContractPositionBean>() //其他合约信息列表
                        // allPositions is rebuilt only when the response carries positionList.
                        allPositions.clear()
                        val curContract = ConfigHelper.getCurrentContractId(this@ClContractHoldFragment.activity)
                        val positions = data.optJSONArray("positionList")
                        for (i in 0 until positions.length()) {
                            val contractPositionStr = positions.getString(i)
                            // Each array entry is taken as a JSON string and parsed into a bean
                            // with its own Gson instance.
                            val contractPositionBean = Gson().fromJson(contractPositionStr, ClContractPositionBean::class.java)
                            val contractDetailInfo = ConfigHelper.getContractInfo(chainUpApp, contractPositionBean.contractId)
                            // A missing close price falls back to the index price, so the row's
                            // profit is based on the index price.
                            if (contractPositionBean.closePrice.isNullOrEmpty()) {
                                contractPositionBean.closePrice = contractPositionBean.indexPrice
                            }
                            // Each bean gets its unrealized profit and return rate here, before it
                            // is sorted into a group.
                            val incomeAndRate = calcIncomeAndRate(
                                contractDetailInfo,
                                contractPositionBean,
                                contractPositionBean.closePrice,
                                contractPositionBean.positionVolume
                            )
                            contractPositionBean.openRealizedAmount = incomeAndRate.first
                            contractPositionBean.returnRate = incomeAndRate.second
                            if (curContract == contractPositionBean.contractId) {
                                currentContractList.add(contractPositionBean)
                            } else {
                                otherContractList.add(contractPositionBean)
                            }
                            allPositions.add(contractPositionBean)
                        }
                        // The current contract's rows come first, then the rest, each group in
                        // server order. For example, with current contract 5, the response order
                        // 7, 5, 9, 5 becomes 5, 5, 7, 9.
                        openPositionsList.addAll(currentContractList)
                        openPositionsList.addAll(otherContractList)
                        //过滤一下列表
                        if (!UserDataService.getInstance().isShowAllPosition()) {//只显示当前合约的持仓
                            val dataList = ArrayList<ClContractPositionBean>()
                            for (item in openPositionsList) {
                                if (item.contractId == curContract) {
                                    dataList.add(item)
                                }
                            }
                            openPositionsList = dataList
                        }
                        positionList = openPositionsList
                        // Event 57 carries the number of rows actually shown, that is, after
                        // filtering.
                        val countEvent = EventMessage(57)
                        countEvent.data = positionList.size
                        EventBusUtil.post(countEvent)
                    }

                    //还需要广播出去，更新列表
                    adapter?.setNewData(positionList)
                    // The same list object goes to the adapter and to the LiveData. postValue
                    // delivers it on the main thread later.
                    viewModel.positionsLiveData.postValue(positionList)
                    //计算盈亏总数，展示
                    var profitAmount = BigDecimal("0")
                    // Sums openRealizedAmount over allPositions, counting only positions whose
                    // margin tag equals the current contract's. For example, tags X: 3.2 and −1.5,
                    // and tag Y: 10, give 1.7 when the current contract uses X.
                    val curMarginTag = ConfigHelper.getmarginTagFromContractId(mActivity, ConfigHelper.getCurrentContractId(this@ClContractHoldFragment.activity))
                    for (position in allPositions) {
                        val posTag = ConfigHelper.getmarginTagFromContractId(mActivity, position.contractId)
                        if (curMarginTag == posTag) {//计算当前币种盈余总和
                            profitAmount = profitAmount.add(BigDecimal(position.openRealizedAmount))
                        }
                    }
                    postProfitEvent(profitAmount)
                    //如果之前选中某项,刷新下详情页
                    if (positionList.isNotEmpty()) {
                        // The selected row is passed on only while selectedIndex is inside the
                        // list and that row still has selectedId. With selectedIndex 2 and a list
                        // of two rows, nothing is passed.
                        if (positionList.size > selectedIndex && selectedIndex != -1) {
                            //更新arrowView
                            if (selectedId == positionList.get(selectedIndex).id) {
                                positionListener?.onArrowViewCallBack(positionList.get(selectedIndex))
                            }
                        }
                    }
                    //保证金币种，币币的可用余额
                    if (!data.isNull("accountList")) {
                        // Only a response with accountList touches balances. Otherwise assetMap
                        // keeps the previous values.
                        val currentContractInfo = ConfigHelper.getContractInfo(
                            mActivity,
                            ConfigHelper.getCurrentContractId(this@ClContractHoldFragment.activity)
                        )
                        val currentMarginCoin = currentContractInfo?.optString("marginCoin")
                        val accountList = data.optJSONArray("accountList")
                        assetMap.clear()
                        for (i in 0 until accountList.length()) {
                            val currentAssetCoin = accountList.getJSONObject(i).optString("symbol")
                            // For each account whose symbol is the current contract's margin coin,
                            // its totalAmount is posted as event 78; a non-numeric amount is sent
                            // as 0.
                            if (currentMarginCoin.equals(currentAssetCoin)) { //当前币种的保证金币种
                                val totalAccount = if (StringUtil.isValidNumber(accountList.getJSONObject(i).optString("totalAmount"))) accountList.getJSONObject(i).optString("totalAmount") else "0"
                                postIncomeEvent(BigDecimal(totalAccount))
                            }
                            // Every account's canUseAmount is stored, defaulting to "0" when the
                            // field is absent. The cost checks in the order dialogs read these
                            // values.
                            assetMap.put(currentAssetCoin, accountList.getJSONObject(i).optString("canUseAmount", "0"))
                        }


                    }
                }
            }
        })
        // Ties the request to the fragment's disposables.
        addDisposable(holdCall)
    }

    /**
     * 市价平仓
     */
    internal fun confirmMarketClose(etVolume: EditText, etPrice: EditText, contractDetailInfo: JSONObject, positionInfo: ClContractPositionBean, multiplier: String) {

        // When the field shows a percentage, the amount to close is read from the tag stored under
        // close_position_vol_tag, not from the visible text.
        val closing_volume = (if (etVolume.text.toString().contains("%")) etVolume.getTag(R.id.close_position_vol_tag) else etVolume.text).toString()
        // Stops without sending when checkVolume rejects the amount; checkVolume shows its own
        // toast.
        if (!checkVolume(closing_volume, positionInfo.canCloseVolume)) {
            return
        }
        // The unit in the confirmation text is "contracts" in mode 0 and the contract's base coin
        // in mode 1.
        val volume_unit = if (positionMode == 0) LanguageUtil.getString(this, "sl_str_contracts_unit") else contractDetailInfo.optString("base")
        // Dismisses the editor before the confirmation so the two dialogs do not stack.
        if (closeDialog != null) {
            closeDialog?.dismiss()
            closeDialog = null
        }

        // Closing uses the opposite side: a long is closed with a sell and a short with a buy.
        val switch_str = LanguageUtil.getString(
            this,
            if (positionInfo.orderSide == "BUY") "sl_str_sell_close" else "sl_str_buy_close"
        )

        val tipStr =
            LanguageUtil.getString(this, "contract_action_marketPrice") + " " + switch_str + closing_volume + volume_unit + " " + ConfigHelper.getContractName(context, contractDetailInfo.optInt("id"))
        var closingVol = closing_volume
        // In coin mode the amount is divided by the multiplier to whole contracts, because the
        // order is sent in contracts. For example, 0.25 coin / 0.01 = 25.
        if (positionMode == 1) {
            closingVol = BigDecimalUtils.divStr(
                closingVol,
                multiplier,
                0
            )
        }
        DialogHelper.showCloseDialog(
            currentActivity!!, tipStr,
            object : ConfirmCallback {
                override fun onConfirm() {
                    // Sends a CLOSE order of type 2 with price "0" on the opposite side, using the
                    // position's type and leverage and the volume in contracts. Success reloads
                    // the list.
                    val subscribe = tradeService.onContractTrade(
                        contractDetailInfo.optInt("id"),
                        positionInfo.positionType.toString(),
                        "CLOSE",
                        if (positionInfo.orderSide == "BUY") "SELL" else "BUY",
                        2,
                        positionInfo.leverageLevel,
                        "0",
                        closingVol,
                        false,
                        "",
                        ConfigHelper.getOrderCode(currentActivity),
                        callback = object : ApiCallback(currentActivity, true) {
                            override fun onSuccess(jsonObject: JSONObject) {
                                refreshPositions()
                            }
                        }
                    )
                    addDisposable(subscribe)
                }
            },
            LanguageUtil.getString(this, "contract_action_marketClosing")
        )
    }

    /**
     * 全部平仓
     */
    private fun closeAllPositions() {
        // Failure code 10109 shows the server message in a dialog. Other failures show a toast.
        // Success toasts the message and posts event 82.
        val call = tradeService.onAllColsePosition(object : ApiCallback(currentActivity, false) {
            override fun onFailure(code: Int, msg: String?) {
                if (code == 10109) {
                    mActivity?.let { DialogHelper.showOpenOrderErrorDialog(it, msg ?: "", null) }
                    return
                }
                ResultToastUtil.showToast(mActivity, false, msg)
            }

            override fun onSuccess(jsonObject: JSONObject) {
                ResultToastUtil.showToast(mActivity, true, jsonObject.optString("msg"))
                EventBusUtil.post(EventMessage(82))
            }
        })
        addDisposable(call)
    }

    /**
     * 限价平仓
     */
    internal fun confirmLimitClose(etVolume: EditText, etPrice: EditText, contractDetailInfo: JSONObject, positionInfo: ClContractPositionBean, multiplier: String) {

        // The volume is read as in confirmMarketClose. The price is taken as typed and is only
        // checked for being above zero.
        val closing_volume = (if (etVolume.text.toString().contains("%")) etVolume.getTag(R.id.close_position_vol_tag) else etVolume.text).toString()
        val closing_price = etPrice.text.toString()
        if (!checkVolume(closing_volume, positionInfo.canCloseVolume)) {
            return
        }

        // Returns early on invalid input. A percentage volume skips the volume's numeric check.
        if (!checkLimitInput(closing_volume, closing_price)) {
            return
        }
        val volume_unit = if (positionMode == 0) LanguageUtil.getString(this, "sl_str_contracts_unit") else contractDetailInfo.optString("base")
        if (checkLimitInput(closing_volume, closing_price)) {
            val volume = closing_volume
            if (closeDialog != null) {
                closeDialog?.dismiss()
                closeDialog = null
            }

            val switch_str = LanguageUtil.getString(
                this,
                if (positionInfo.orderSide == "BUY") "sl_str_sell_close" else "sl_str_buy_close"
            )

            // The confirmation text adds the limit price with the contract's quote currency in
            // front of the side, amount and contract name.
            val tipStr =
                LanguageUtil.getString(this, "sl_str_limit_price_tips") + " " + closing_price + contractDetailInfo.optString("quote") + " " + switch_str + " " + closing_volume + volume_unit + " " + ConfigHelper.getContractName(context, contractDetailInfo.optInt("id"))
            var closingVol = volume
            // The same coin-to-contract conversion as the market close. For example, 0.3 coin at
            // multiplier 0.1 gives 3 contracts.
            if (positionMode == 1) {
                closingVol = BigDecimalUtils.divStr(
                    closingVol,
                    multiplier,
                    0
                )
            }
            DialogHelper.showCloseDialog(
                currentActivity!!, tipStr,
                object : ConfirmCallback {
                    override fun onConfirm() {
                        // Sends a CLOSE order of type 1 at the typed price with the converted
                        // volume. Success reloads the list.
                        val subscribe = tradeService.onContractTrade(
                            contractDetailInfo.optInt("id"),
                            positionInfo.positionType.toString(),
                            "CLOSE",
                            if (positionInfo.orderSide == "BUY") "SELL" else "BUY",
                            1,
                            positionInfo.leverageLevel,
                            closing_price,
                            closingVol,
                            false,
                            "",
                            ConfigHelper.getOrderCode(currentActivity),
                            callback = object : ApiCallback(currentActivity, true) {
                                override fun onSuccess(jsonObject: JSONObject) {
                                    refreshPositions()
                                }
                            }
                        )
                        addDisposable(subscribe)
                    }
                },
                LanguageUtil.getString(this, "contract_text_limitPositions")
            )
        }
    }

    /**
     * 检查成交量
     */
    private fun checkVolume(volume: String, canCloseVolume: String): Boolean {
        // The branches are checked in order. Empty input fails; any percentage passes without
        // further checks; zero fails as too low; more than canCloseVolume fails as too high;
        // anything else passes. With canCloseVolume "10", "12" fails and "10" passes.
        val resId = when {
            TextUtils.isEmpty(volume) -> R.string.cl_tradeform_text48
            volume.contains("%") -> return true
            TextUtils.isEmpty(volume) || volume.toDouble() == 0.0 -> R.string.sl_str_volume_too_low
            BigDecimalUtils.compareTo(volume, canCloseVolume) == 1 -> R.string.sl_str_vol_too_max
            else -> return true
        }
        ToastUtil.showToast(getString(resId))
        return false
    }

    /**
     * 检查限价输入参数
     */
    private fun checkLimitInput(closing_volume: String, closing_price: String): Boolean {
        // Empty volume is rejected first. This check toasts with ToastUtil, while the later checks
        // use ResultToastUtil failure toasts.
        if (TextUtils.isEmpty(closing_volume)) {
            ToastUtil.showToast(getString(R.string.cl_tradeform_text48))
            return false
        }
        // Volume and price must both be strictly greater than zero; a percentage volume skips
        // only the volume check.
        if (!closing_volume.contains("%") && BigDecimalUtils.compareTo(closing_volume, "0") != 1) {
            ResultToastUtil.showToast(currentActivity, false, LanguageUtil.getString(this, "sl_str_volume_too_low"))
            return false
        }
        if (BigDecimalUtils.compareTo(closing_price, "0") != 1) {
            ResultToastUtil.showToast(currentActivity, false, LanguageUtil.getString(this, "sl_str_price_too_low"))
            return false
        }
        return true
    }

    /**
     * 各种状态更新预估盈亏
     */
    internal fun updateEstimateView(
        contractDetailInfo: JSONObject,
        positionInfo: ClContractPositionBean,
        etPrice: EditText,
        etVolume: EditText,
        tvProfit: TextView,
        tvProfitUnit: TextView,
        priceType: Int,
        closePrice: String
    ) {
        var price = closePrice
        // priceType 0 is a market close and uses the passed price. Any other type uses the typed
        // price, and an empty one counts as 0.
        if (priceType != 0) {
            price = etPrice.text.toString()
        }

        // An empty price becomes "0", so the estimate is still computed and shown rather than
        // skipped.
        if (isEmptyText(price)) {
            price = "0"
        }

        // In coin mode the volume is already a coin amount, so calcIncomeAndRate skips the
        // multiplier conversion. In contract mode, 10 contracts at multiplier 0.01 are converted
        // to 0.1 coin.
        val isVolumeInCoin = ConfigHelper.getContractStatus(activity) == 1
        contractDetailInfo.getString("multiplier")

        // As in the confirm methods, a percentage amount is read from the tag, not from the
        // visible text.
        val closingVolStr = (if (etVolume.text.toString().contains("%")) etVolume.getTag(R.id.close_position_vol_tag) else etVolume.text).toString()

        // An empty volume is sent as "0". Only the income is shown; the return rate is computed
        // but not displayed.
        val incomeAndRate = calcIncomeAndRate(
            contractDetailInfo,
            positionInfo,
            price,
            if (closingVolStr == "") "0" else closingVolStr,
            isVolumeInCoin
        )

        tvProfit.text = incomeAndRate.first
        tvProfitUnit.text = contractDetailInfo.optString("marginCoin", "")
    }

    /**
     * Only the visibility changes here. The rows arrive with the next reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(bean: LoginBean) {
        updateLayoutVisibility()
    }


    /**
     * POSTING mode runs this on the thread that posted the event, so the adapter calls in these
     * branches run on that thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    override fun onMessageEvent(event: EventMessage) {
        when (event.type) {

            // These types, and 68 below, trigger a full reload from the server.
            52, 60, 61 -> {
                refreshPositions()
            }
            58 -> {
                // Event 58 carries a price string. It is stored even when there are no rows, and
                // rows are recalculated only when some are shown.
                lastPrice = event.data as String
                if (positionList.isEmpty()) {
                    return
                }

                recalcAllPositions()
            }
            68 -> {
                refreshPositions()
            }
            54 -> {
                val bean = event.data as JSONObject
                bean.optInt("openContract")
            }
            80 -> {
                event.data as String
            }
            401 -> {
                // The rows are cleared and shown empty first. The reload then refills them, or,
                // when logged out, leaves them empty.
                positionList.clear()
                adapter?.setNewData(positionList)
                refreshPositions()
            }
            71 -> {
                // The shown rows are cleared without a reload, and allPositions is left as it was.
                positionList.clear()
                adapter?.notifyDataSetChanged()
                updateLayoutVisibility()
            }
        }
    }

    /**
     * 更新价格以后重新计算盈亏
     */
    private fun recalcAllPositions() {
        // Only rows of the current contract take the new price; other rows keep the close price
        // from the last reload.
        val curContract = ConfigHelper.getCurrentContractId(activity)
        val len = positionList.size
        for (i in 0 until len) {
            if (positionList[i].contractId == curContract) {
                positionList[i].openRealizedAmount
                // The new price replaces closePrice. The fallback to the index price applies only
                // when lastPrice itself is empty.
                positionList[i].closePrice = lastPrice
                val bean = positionList[i]
                val contractDetailInfo = ConfigHelper.getContractInfo(chainUpApp, bean.contractId)
                if (bean.closePrice.isNullOrEmpty()) {
                    bean.closePrice = bean.indexPrice
                }
                val incomeAndRate = calcIncomeAndRate(
                    contractDetailInfo,
                    bean,
                    bean.closePrice,
                    bean.positionVolume
                )
                bean.openRealizedAmount = incomeAndRate.first
                bean.returnRate = incomeAndRate.second
                // Rebinds only this row and passes a payload to the adapter, instead of redrawing
                // the whole list.
                adapter?.notifyItemChanged(i, 0x00)

                //持仓变动之后，更新arrowView
                if (i == selectedIndex && selectedId == positionList.get(i).id) {
                    positionListener?.onArrowViewCallBack(positionList.get(i))
                }

            }
        }

        // Updates the same fields through allPositions for the profit total. Shared beans are
        // simply recomputed a second time.
        for (i in 0 until allPositions.size) {
            if (allPositions[i].contractId == curContract) {
                allPositions[i].closePrice = lastPrice
                val bean = allPositions[i]
                val contractDetailInfo = ConfigHelper.getContractInfo(chainUpApp, bean.contractId)
                if (bean.closePrice.isNullOrEmpty()) {
                    bean.closePrice = bean.indexPrice
                }

                val incomeAndRate = calcIncomeAndRate(
                    contractDetailInfo,
                    bean,
                    bean.closePrice,
                    bean.positionVolume
                )
                //持仓的此刻实时盈亏
                bean.openRealizedAmount = incomeAndRate.first
                //持仓单的瞬时回报率
                bean.returnRate = incomeAndRate.second

                //将所有持仓的此时盈余相加，发送消息到合约页面
                var profitAmount = BigDecimal.ZERO
                // This total is built inside the loop, so one event 77 is posted for each
                // current-contract position, each carrying the sum over allPositions at that
                // point.
                val curMarginTag = ConfigHelper.getmarginTagFromContractId(currentActivity, ConfigHelper.getCurrentContractId(activity))
                for (position in allPositions) {
                    val posTag = ConfigHelper.getmarginTagFromContractId(currentActivity, position.contractId)
                    if (curMarginTag == posTag) {//计算当前币种盈余总和
                        profitAmount = profitAmount.add(BigDecimal(position.openRealizedAmount))
                    }
                }
                postProfitEvent(profitAmount)
            }
        }
    }

    private fun bindItemEstimate(
        helper: g.n.a.c.b?,
        etPrice: EditText?,
        etVolume: EditText?,
        tvEstimate: TextView?,
        priceType: Int,
        positionInfo: ClContractPositionBean,
        precision: Int,
        precision_coin: Int,
        isForward: Boolean,
        volumeText: String,
        multiplier: String,
        marginRate: String?,
        volumeUnit: String?,
        marginCoin: String?
    ) {
        // An empty price field counts as "0".
        var price = if (etPrice?.text.toString().isEmpty()) "0" else etPrice?.text.toString()
        // priceType 2 is market. It uses the position's close price instead of the typed price.
        if (priceType == 2) {
            price = positionInfo.closePrice
        }
        // The new average open price combines the existing volume and average with the added
        // volume at the chosen price. The cost estimate uses the leverage, the margin rate and the
        // available margin-coin balance.
        val avgPrice = BigDecimalUtils.calcRepairAvgPrice(positionInfo.positionVolume, positionInfo.openAvgPrice, etVolume?.text.toString(), price, precision, isForward, price, multiplier)
        val cost = BigDecimalUtils.calcEstimateCost(true, priceType, isForward, price, multiplier, assetMap[marginCoin], "0", positionInfo.leverageLevel.toString(), marginRate, precision_coin, volumeUnit)

        helper?.g(R.id.tv_estimate_value, avgPrice)
        helper?.g(R.id.tv_cost, String.format(resources.getString(R.string.cl_hold_position_repair_current_estimate), volumeText, cost))

        // "--" means no average could be computed, so no arrow is shown. An average below the
        // current open price gets the down icon; an equal or higher one gets the up icon. For
        // example, 95 against 100 shows the down icon.
        if (avgPrice == "--") {
            tvEstimate?.setCompoundDrawables(null, null, null, null)
        } else {
            if (BigDecimalUtils.compareTo(avgPrice, positionInfo.openAvgPrice) == -1) {
                tvEstimate?.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.icon_hold_repair_down), null)
            } else {
                tvEstimate?.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.icon_hold_repair_up), null)
            }
        }

    }

    /**
     * 改变布局的显示与隐藏
     */
    private fun updateLayoutVisibility() {
        // The data area is shown only when logged in, checked without prompting the user to log
        // in.
        if (LoginManager.checkLogin(currentActivity, false)) {
            rl_data?.visibility = View.VISIBLE
        } else {
            rl_data?.visibility = View.GONE
        }
    }

    /**
     * 发送盈亏总额
     */
    private fun postProfitEvent(amount: BigDecimal) {
        // Nothing is posted when logged out, including the zero sent by the logged-out branch of
        // refreshPositions.
        if (!LoginManager.checkLogin(currentActivity, false)) {
            return
        }
        val event = EventMessage(77)
        event.data = amount
        EventBusUtil.post(event)
    }

    /**
     * 发送保证金币种总资产
     */
    private fun postIncomeEvent(amount: BigDecimal) {
        // Posted as event 78 without a login check.
        val event = EventMessage(78)
        event.data = amount
        EventBusUtil.post(event)
    }

    private fun startRefreshTimer() {
        // Any earlier timer is disposed first, so only one runs. interval(0, 3) fires at once and
        // then every 3 seconds. Ticks are dropped while the main thread is behind, and each tick
        // starts a new request.
        timerDisposable?.dispose()
        timerDisposable = Flowable.interval(0L, 3L, TimeUnit.SECONDS).onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { refreshPositions() }
            .subscribe()
    }

    override fun fragmentVisibile(isVisibleToUser: Boolean) {
        super.fragmentVisibile(isVisibleToUser)
        LogUtil.d(
            "=======",
            "fragmentVisibile==ClContractHoldFragment==isVisible is " + isVisible + ",mIsVisibleToUser is " + isVisibleToUser + ", parentFragment is " + parentName
        )
        // The timer runs only while the fragment is added and visible and reported visible to the
        // user. Any other state stops it.
        if (isVisible && isVisibleToUser) {
            startRefreshTimer()
        } else {
            timerDisposable?.dispose()
        }
    }

    /**
     * 平仓
     */
    private fun showPositionEditor(bean: ClContractPositionBean) {
        // The block passed to the dialog prefills the price with the position's close price only
        // on its first run, so later runs do not overwrite what the user typed.
        var isFirstBind = true
        positionMode = ConfigHelper.getContractStatus(context)
        val isVolumeInCoin = positionMode == 1
        // 0：市价 其他：限价
        var priceType = 0
        // currentActivity!! throws if the activity is gone. The market id joins the lower-cased
        // contract type and symbol without dashes; type "E" with symbol "BTC-USDT" gives
        // "e_btcusdt".
        val allContractInfo: JSONObject = ConfigHelper.getContractInfo(currentActivity!!, bean.contractId)
        val contractType = allContractInfo.getString("contractType")
        val symbol = allContractInfo.getString("symbol")
        //指数价格id
        val marketId = (contractType + "_" + symbol.replace("-", "")).toLowerCase()
        // The market price is read once when the dialog opens and is passed to every estimate. It
        // does not follow later ticks.
        val lastMarketPrice = ClContractFragment.lastPrice(marketId)
        val contractMultiplier = allContractInfo.getString("multiplier")
        val contractMultiplierPrecision = ConfigHelper.getMultiplierPrecision(contractMultiplier)
        //数量精度
        val volumePrecision = if (isVolumeInCoin) contractMultiplierPrecision else 0
        // Coin mode shows the multiplier coin and accepts multiplier-precision decimals. Contract
        // mode shows "contracts" and allows only whole numbers.
        val unit: String? = if (isVolumeInCoin) {
            allContractInfo?.optString("multiplierCoin")
        } else {
            resources.getString(R.string.sl_str_contracts_unit)
        }
        closeDialog = CalculateDialog.showClosePositionDialog(currentActivity!!, g.n.a.d.a { holder ->
            val etPrice = holder?.c(R.id.et_price) as EditText?
            val etVolume = holder?.c(R.id.et_volume) as EditText?
            val tvProfit = holder?.c(R.id.tv_profit_value) as TextView?
            val tvProfitUnit = holder?.c(R.id.tv_profit_unit) as TextView?
            holder?.g(R.id.tv_volume_unit, unit)
            if (isFirstBind) {
                isFirstBind = false
                etPrice?.setText(bean.closePrice)
            }
            // Listeners are attached only when all four views are present. Otherwise the dialog
            // shows without estimates or a working close button.
            if (etPrice != null && etVolume != null && tvProfit != null && tvProfitUnit != null) {
                // The precision filter limits the decimals typed into the volume field, and the
                // estimate is recomputed each time it accepts a change.
                LanguageUtil.setPrecisionFilter(etVolume, volumePrecision, listener = object : Predicate {
                    override fun matches(value: Any?): Boolean {
                        updateEstimateView(allContractInfo, bean, etPrice, etVolume, tvProfit, tvProfitUnit, priceType, lastMarketPrice)
                        return true
                    }
                })
                etPrice.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                    override fun afterTextChanged(s: Editable?) = updateEstimateView(allContractInfo, bean, etPrice, etVolume, tvProfit, tvProfitUnit, priceType, lastMarketPrice)
                })
                // Toggles between market (0) and limit (1) and recomputes the estimate for the new
                // mode.
                holder?.c<View>(R.id.tv_price_type)?.setOnClickListener {
                    priceType = if (priceType == 0) 1 else 0
                    updateEstimateView(allContractInfo, bean, etPrice, etVolume, tvProfit, tvProfitUnit, priceType, lastMarketPrice)
                }
                holder?.c<View>(R.id.btn_close_position)?.setOnClickListener {
                    if (priceType == 0) {
                        // The multiplier goes in as the divisor when a coin
                        // amount is converted to contracts.
                        confirmMarketClose(etVolume, etPrice, allContractInfo, bean, contractMultiplier)
                    } else {
                        confirmLimitClose(etVolume, etPrice, allContractInfo, bean, contractMultiplier)
                    }
                }
            }
        })
    }

    /**
     * 快速平仓: a share of the position (the ratio buttons) or a typed volume, at market or at a limit price
     */
    private fun showQuickCloseDialog(bean: ClContractPositionBean) {
        // Returns before anything is built if the activity is gone. Reads the unit mode again so
        // the dialog matches the current setting.
        val act = currentActivity ?: return
        positionMode = ConfigHelper.getContractStatus(context)
        // The Ref holders are passed to QuickCloseViewBinder, which reads and changes their
        // element values. Changes made there are seen through the same holders.
        val contractJson = Ref.ObjectRef<JSONObject>()
        contractJson.element = ConfigHelper.getContractInfo(act, bean.contractId)
        val multiplier = contractJson.element.optString("multiplier")
        val multiplierPrecision = ConfigHelper.getMultiplierPrecision(multiplier)
        val showCoin = Ref.BooleanRef()
        showCoin.element = positionMode == 1
        val unit = if (showCoin.element) contractJson.element.optString("multiplierCoin") else getString(R.string.sl_str_contracts_unit)
        // 0: market, 1: limit
        val priceType = Ref.IntRef()
        // Starts in market mode, matching priceType's initial value of 0.
        val isMarketPrice = Ref.BooleanRef()
        isMarketPrice.element = true
        val market = ClContractFragment.marketId(contractJson.element)
        // The binder receives the volume precision (multiplier precision in coin mode, 0 in
        // contract mode) and the ticker channel for the contract's market.
        closeDialog = CalculateDialog.showQuickClosePositionDialog(act, QuickCloseViewBinder(this, bean, showCoin, multiplier, multiplierPrecision,
            if (showCoin.element) multiplierPrecision else 0, contractJson, priceType, unit, ChannelRequests.ticker(market).channel, isMarketPrice))
    }

    /**
     * 补仓
     */
    private fun pushRepairDialog(positionBean: ClContractPositionBean) {
        val act = currentActivity ?: return
        // Inside the block, currentBean starts as the tapped position and is replaced by the
        // listener below whenever a refresh or a price tick brings newer data.
        estimateDialog = CalculateDialog.showRepairPositionDialog(act, g.n.a.d.a { holder ->
            var currentBean = positionBean
            val etPrice = holder?.c(R.id.et_price) as EditText?
            val tvPriceHint = holder?.c(R.id.tv_price_hint) as SuperTextView?
            val etPosition = holder?.c(R.id.et_position) as EditText?
            val tvEstimate = holder?.c(R.id.tv_estimate_value) as TextView?
            val btnSubmit = holder?.c(R.id.cub_submit) as CommonlyUsedButton?
            // 1：限价 2：市价
            var priceType = 2
            val contractInfo = ConfigHelper.getContractInfo(chainUpApp, currentBean.contractId)
            // Prices are shown and filtered with the symbol's price precision. The margin-coin
            // precision is used for the order cost at submit.
            val pricePrecision = contractInfo.getJSONObject("coinResultVo").getInt("symbolPricePrecision")
            val marginCoinPrecision = contractInfo.getJSONObject("coinResultVo").optInt("marginCoinPrecision")
            val multiplier = contractInfo.getString("multiplier")
            val volumePrecision = ConfigHelper.getVolumePrecision(chainUpApp, currentBean.contractId)
            val contractSide = contractInfo?.optString("contractSide")
            val marginRate = contractInfo?.optString("marginRate")
            val marginCoin = contractInfo?.optString("marginCoin")
            val contractName = ConfigHelper.getContractName(context, currentBean.contractId)
            // In contract mode the amount field takes whole contracts; in coin mode it takes
            // volumePrecision decimals of the multiplier coin.
            val volumeUnit = if (ConfigHelper.getContractStatus(AppHolder.getContext()) == 0) {
                resources.getString(R.string.sl_str_contracts_unit)
            } else {
                contractInfo?.optString("multiplierCoin")
            }
            val inputVolumePrecision = if (ConfigHelper.getContractStatus(AppHolder.getContext()) == 0) 0 else volumePrecision
            holder?.g(R.id.tv_contract_name, contractName)
            holder?.g(R.id.tv_open_price_value, BigDecimalUtils.formatScale(currentBean.openAvgPrice, pricePrecision))
            holder?.g(R.id.tv_close_price, BigDecimalUtils.formatScale(currentBean.closePrice, pricePrecision))
            holder?.g(R.id.tv_volume_unit, volumeUnit)
            // The current position shown in the cost line: 100 contracts stay "100 <unit>" in
            // contract mode, and become 100 × multiplier in coin mode, for example 1 at multiplier
            // 0.01.
            var positionText = (if (ConfigHelper.getContractStatus(chainUpApp) == 0) currentBean.positionVolume
            else BigDecimalUtils.mulStr(currentBean.positionVolume, multiplier, volumePrecision)) + " " + volumeUnit
            // The first estimate assumes a market order at the position's close price, matching
            // priceType's initial value of 2.
            val cost = BigDecimalUtils.calcEstimateCost(
                true,
                2,
                contractSide.equals("1"),
                currentBean.closePrice,
                multiplier,
                assetMap[marginCoin],
                "0",
                currentBean.leverageLevel.toString(),
                marginRate,
                volumePrecision,
                volumeUnit
            )
            holder?.g(R.id.tv_cost, String.format(resources.getString(R.string.cl_hold_position_repair_current_estimate), positionText, cost))
            // BUY and SELL get a colored side label. Any other value leaves the label as laid out.
            when (currentBean.orderSide) {
                "SELL" -> {
                    holder?.g(R.id.tv_contract_side, resources.getString(R.string.cl_order_sell))
                    holder?.h(R.id.tv_contract_side, resources.getColor(R.color.main_red))
                }
                "BUY" -> {
                    holder?.g(R.id.tv_contract_side, resources.getString(R.string.cl_order_buy))
                    holder?.h(R.id.tv_contract_side, resources.getColor(R.color.main_green))
                }
            }
            //持仓变动之后刷新补仓信息
            setPositionListener(object : ClContractHoldListener {
                // Keeps the dialog's close price, position text and estimate current. This
                // listener replaces any earlier one, so only the last opened dialog receives
                // updates.
                override fun onArrowViewCallBack(bean: ClContractPositionBean) {
                    currentBean = bean
                    holder?.g(R.id.tv_close_price, BigDecimalUtils.formatScale(bean.closePrice, pricePrecision))
                    positionText = (if (ConfigHelper.getContractStatus(chainUpApp) == 0) currentBean.positionVolume
                    else BigDecimalUtils.mulStr(currentBean.positionVolume, multiplier, volumePrecision)) + " " + volumeUnit
                    bindItemEstimate(holder, etPrice, etPosition, tvEstimate, priceType, currentBean, pricePrecision, volumePrecision, contractSide.equals("1"), positionText, multiplier, marginRate, volumeUnit, marginCoin)
                }
            })
            //市价/限价切换
            tvPriceHint?.setOnClickListener {
                // Market → limit enables the price field, prefills it with the close price and
                // puts the cursor at the end. Limit → market clears it. Both then recompute the
                // estimate.
                if (priceType == 1) {
                    priceType = 2
                    tvPriceHint.setBackgroundResource(R.drawable.bg_trade_et_focused)
                    tvPriceHint.textColorResource = R.color.main_color
                    holder?.d(R.id.tv_market_price_hint, true)
                    holder?.d(R.id.et_price, false)
                    etPrice?.clearFocus()
                    etPrice?.setText("")
                } else if (priceType == 2) {
                    priceType = 1
                    tvPriceHint.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                    tvPriceHint.textColorResource = R.color.normal_text_color
                    holder?.d(R.id.tv_market_price_hint, false)
                    holder?.d(R.id.et_price, true)
                    etPrice?.requestFocus()
                    etPrice?.setText(currentBean.closePrice)
                    etPrice?.setSelection(currentBean.closePrice.length)
                }
                bindItemEstimate(holder, etPrice, etPosition, tvEstimate, priceType, currentBean, pricePrecision, volumePrecision, contractSide.equals("1"), positionText, multiplier, marginRate, volumeUnit, marginCoin)
            }
            if (etPrice != null) {
                // Typed prices are limited to the price precision, and each accepted change
                // recomputes the estimate.
                LanguageUtil.setPrecisionFilter(etPrice, pricePrecision, listener = object : Predicate {
                    override fun matches(value: Any?): Boolean {
                        bindItemEstimate(holder, etPrice, etPosition, tvEstimate, priceType, currentBean, pricePrecision, volumePrecision, contractSide.equals("1"), positionText, multiplier, marginRate, volumeUnit, marginCoin)
                        return true
                    }
                })
            }
            if (etPosition != null) {
                // Typed amounts are limited to the input precision, and each accepted change
                // recomputes the estimate.
                LanguageUtil.setPrecisionFilter(etPosition, inputVolumePrecision, listener = object : Predicate {
                    override fun matches(value: Any?): Boolean {
                        bindItemEstimate(holder, etPrice, etPosition, tvEstimate, priceType, currentBean, pricePrecision, volumePrecision, contractSide.equals("1"), positionText, multiplier, marginRate, volumeUnit, marginCoin)
                        return true
                    }
                })
            }
            // The submit button is always enabled. Checking the inputs is left to the order
            // submitter.
            btnSubmit?.setEnable(true)
            btnSubmit?.setListener(object : CommonlyUsedButton.ButtonActionListener {
                override fun onAction() {
                    // A market order sends price "0" but is priced at the position's close price.
                    // A limit order uses the typed price for both.
                    val price = if (priceType == 2) "0" else etPrice?.text.toString()
                    val closePrice = if (priceType == 2) currentBean.closePrice else etPrice?.text.toString()
                    val costTemp = BigDecimalUtils.calcOrderCost(
                        true,
                        contractSide.equals("1"),
                        priceType,
                        closePrice,
                        etPosition?.text.toString(),
                        multiplier,
                        currentBean.leverageLevel.toString(),
                        marginRate,
                        marginCoinPrecision,
                        marginCoin
                    )
                    // Both sides take the first token of the cost string, or "0" when it has no
                    // space. Any other side uses "0".
                    val orderCost = when (currentBean.orderSide) {
                        "BUY" -> {
                            val list = costTemp.split(" ")
                            if (list.size <= 1) "0" else list[0]
                        }
                        "SELL" -> {
                            val list = costTemp.split(" ")
                            if (list.size <= 1) "0" else list[0]
                        }
                        else -> "0"
                    }
                    // Hands the order to the shared submitter with the available margin-coin
                    // balance (missing counts as "0"), the computed cost and the position's id.
                    // When it reports a refresh, the dialog closes and the list reloads.
                    OrderSubmitter.instance.prepareOrder(
                        currentActivity as BaseActivity,
                        contractInfo,
                        currentBean.orderSide,
                        price,
                        "",
                        etPosition?.text.toString(),
                        assetMap[marginCoin] ?: "0",
                        priceType,
                        0,
                        false,
                        currentBean.closePrice,
                        orderCost,
                        currentBean.positionType.toString(),
                        currentBean.leverageLevel,
                        true,
                        currentBean.id.toString(),
                        true,
                        object : RefreshCallback {
                            override fun onRefresh() {
                                estimateDialog?.dismiss()
                                refreshPositions()
                            }
                        }
                    )
                }
            })
        })
    }
}
