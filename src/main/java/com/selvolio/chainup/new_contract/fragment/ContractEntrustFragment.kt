/*
 * Shows the logged-in user's open orders for one contract in a list, either normal orders or
 * trigger orders, chosen by orderType. The host supplies the contract with setContractInfo, the
 * position count with setHoldCount and the mode with setOrderType, and refreshList reloads the
 * current mode. Each loader fetches its list, parses every JSON entry with Gson into a
 * ClCurrentOrderBean, sets its plan flag, and posts EventMessage 81 with both order counts. It
 * fills the adapter only if the mode still matches when the response arrives. Tapping a row's
 * cancel button asks for confirmation, cancels the order on the server, then reloads the active
 * mode.
 */
package com.selvolio.chainup.new_contract.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chainup.exchange.bikicoin.R
import com.google.gson.Gson
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.common.LanguageUtil
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.event.message.EventDispatcher
import com.selvolio.chainup.event.message.EventMessage
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.net.api.ContractApi
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_contract.adapter.OrderListAdapter
import com.selvolio.chainup.new_contract.bean.ClCurrentOrderBean
import com.selvolio.chainup.new_version.view.EmptyView
import com.selvolio.chainup.util.LogUtil
import kotlinx.android.synthetic.main.fragment_cl_contract_entrust.*
import org.json.JSONObject

class ContractEntrustFragment : BaseFragment() {
    private var adapter: OrderListAdapter? = null
    /**
     * 0 selects normal orders and 1 selects trigger orders; both loaders and the cancel call
     * branch on it.
     */
    private var orderType = 0
    /**
     * -1 means no contract is set yet, and both loaders do nothing until setContractInfo replaces
     * it.
     */
    private var contractId = -1
    /**
     * While this is 0, both loaders return early, so no orders are fetched until setHoldCount
     * gives a non-zero value.
     */
    private var holdCount = 0
    /**
     * The adapter is created on this list; clearList empties it and passes it back to the adapter.
     */
    private val orderList: ArrayList<ClCurrentOrderBean> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_cl_contract_entrust
    }

    override fun initViews() {
        rv_hold_contract.layoutManager = LinearLayoutManager(context)
        // Without a context the adapter stays null, and every later adapter?. call does nothing.
        adapter = context?.let { OrderListAdapter(it, orderList) }
        rv_hold_contract.adapter = adapter
        // With no context, initViews returns here, so the cancel listener and the guide bar are
        // never set up.
        adapter?.setEmptyView(EmptyView(context ?: return))

        adapter?.setOnItemChildClickListener { baseAdapter, view, position ->
            // Only the cancel buttons cancel; the row's other buttons are not for that.
            if (view.id == R.id.tv_cancel_common || view.id == R.id.tv_cancel_plan) {
                // The cast relies on the adapter holding only ClCurrentOrderBean items, as both
                // loaders supply.
                val orderCurrentBean = baseAdapter.data[position] as ClCurrentOrderBean
                confirmCancelOrder(orderCurrentBean.id)
            }
        }

        // The guide bar follows a stored flag, and its close button clears that flag, so the bar
        // stays hidden on later visits.
        if (UserDataService.getInstance().isShowContractGuide()) {
            guideBar?.visibility = View.VISIBLE
        } else {
            guideBar?.visibility = View.GONE
        }

        guideBarClose?.setOnClickListener {
            UserDataService.getInstance().setShowContractGuide(false)
            guideBar?.visibility = View.GONE
        }
    }

    fun refreshList() {
        if (orderType == 0) {
            loadNormalOrders()
        } else {
            loadTriggerOrders()
        }
    }

    fun loadNormalOrders() {
        // After logout the list is emptied at once instead of keeping the previous account's
        // orders.
        if (!UserDataService.getInstance().isLogin()) {
            clearList()
            return
        }

        if (contractId == -1) {
            return
        }
        if (holdCount == 0) {
            return
        }
        // This guard and the one before setNewData stop normal orders from filling the list while
        // trigger orders are selected. loadTriggerOrders has the mirror checks.
        if (orderType == 1) {
            return
        }
        addDisposable(getContractApi().getCurrentOrderList(contractId.toString(), 0, 1, object : ApiCallback(true) {
                override fun onSuccess(jsonObject: JSONObject) {
                    LogUtil.d("=======", "14")
                    val newOrderList = arrayListOf<ClCurrentOrderBean>()
                    val data = jsonObject.optJSONObject("data")
                    // A missing or JSON-null orderList leaves newOrderList empty, so the adapter
                    // shows its empty view.
                    if (!data.isNull("orderList")) {
                        val orderList = data.optJSONArray("orderList")
                        val len = orderList.length()
                        for (i in 0 until len) {
                            val orderJson = orderList.getString(i)
                            val orderEntity = Gson().fromJson(orderJson, ClCurrentOrderBean::class.java)
                            // plan = false marks a normal order; the trigger loader sets true.
                            orderEntity.plan = false
                            newOrderList.add(orderEntity)
                        }
                    }
                    // Publish the current and trigger order counts
                    val eventAction = EventMessage(81)
                    val countObj = JSONObject()
                    // In the normal-order response "count" is the normal count and "count_extra"
                    // the trigger count; the trigger loader reads them the other way round, so
                    // "current" and "trigger" always mean the same thing in event 81.
                    countObj.put("current", data.optInt("count"))
                    countObj.put("trigger", data.optInt("count_extra"))
                    eventAction.setContent(countObj)
                    EventDispatcher.post(eventAction)
                    if (orderType == 0) adapter?.setNewData(newOrderList)
                }
            } ))
    }

    fun loadTriggerOrders() {
        if (!UserDataService.getInstance().isLogin()) {
            clearList()
            return
        }
        if (contractId == -1) {
            return
        }
        if (holdCount == 0) {
            return
        }
        // Mirror of the normal loader's guard: trigger orders are fetched only when orderType is
        // not 0.
        if (orderType == 0) {
            return
        }
        addDisposable(getContractApi().getTriggerOrderList(contractId.toString(), 0, 1, callback = object : ApiCallback(true) {
                override fun onSuccess(jsonObject: JSONObject) {
                    val newOrderList = arrayListOf<ClCurrentOrderBean>()
                    val data = jsonObject.optJSONObject("data")
                    if (!data.isNull("trigOrderList")) {
                        val orderList = data.optJSONArray("trigOrderList")
                        val len = orderList.length()
                        for (i in 0 until len) {
                            val orderJson = orderList.getString(i)
                            val orderEntity = Gson().fromJson(orderJson, ClCurrentOrderBean::class.java)
                            orderEntity.plan = true
                            newOrderList.add(orderEntity)
                        }
                    }

                    val eventAction = EventMessage(81)
                    val countObj = JSONObject()
                    // Here "count" belongs to trigger orders, so the keys are swapped, e.g.
                    // count=2 and count_extra=5 give current=5 and trigger=2.
                    countObj.put("current", data.optInt("count_extra"))
                    countObj.put("trigger", data.optInt("count"))
                    eventAction.setContent(countObj)
                    EventDispatcher.post(eventAction)

                    if (orderType == 1) adapter?.setNewData(newOrderList)
                }
            } ))
    }

    fun setOrderType(type: Int) {
        this.orderType = type
        // Clearing first means rows of the previous mode do not stay on screen while the new
        // request runs.
        clearList()
        if (orderType == 1) {
            loadTriggerOrders()
        } else {
            loadNormalOrders()
        }
    }

    fun clearList() {
        this.orderList.clear()
        adapter?.setNewData(orderList)
    }

    fun setHoldCount(count: Int) {
        // This only stores the count; nothing loads until the next refreshList, setOrderType or
        // setContractInfo call.
        this.holdCount = count
    }

    fun setContractInfo(contractJson: JSONObject) {
        contractId = contractJson.getInt("id")
        // The contract id is saved before loading, whatever the load's result.
        ConfigHelper.saveContractId(context, contractId)
        if (orderType == 0) {
            loadNormalOrders()
        } else {
            loadTriggerOrders()
        }
    }

    private fun confirmCancelOrder(orderId: String) {
        DialogHelper.showConfirmDialog(context!!,LanguageUtil.getString(this@ContractEntrustFragment ,"sl_str_cancel_order_tips"),false,object :
            DialogHelper.ConfirmCallback {
            override fun onConfirm() {
                // orderType == 1 tells the server whether orderId is a trigger order, using the
                // mode at the moment of confirmation.
                addDisposable(getContractApi().cancelOrder(contractId.toString(),orderId,orderType == 1,object : ApiCallback() {
                        override fun onSuccess(jsonObject: JSONObject) {
                            // The reload follows the mode active when the response arrives, which
                            // may differ from the mode of the cancelled order.
                            if (orderType == 0) {
                                loadNormalOrders()
                            } else {
                                loadTriggerOrders()
                            }
                        }
                    }))
            }

        },LanguageUtil.getString(this@ContractEntrustFragment ,"common_text_tip"),LanguageUtil.getString(this@ContractEntrustFragment ,"common_text_btnConfirm"),LanguageUtil.getString(this@ContractEntrustFragment ,"common_text_btnCancel"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
