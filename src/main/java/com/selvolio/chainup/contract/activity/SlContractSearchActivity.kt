/*
 * Lets the user pick a contract from the contracts held by ContractManager and returns the choice
 * to the caller. The list is copied at startup and shown through a ContractSearchAdapter. Each
 * edit of the search box either restores the full list or rebuilds a filtered list by display
 * name. Tapping a row sets RESULT_OK with the row's instrument_id and closes the screen.
 */
package com.selvolio.chainup.contract.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.contract.data.bean.Contract
import com.selvolio.chainup.contract.adapter.ContractSearchAdapter
import com.selvolio.chainup.kline.cache.ContractManager
import java.util.ArrayList
import java.util.HashMap

class SlContractSearchActivity : BaseActivity() {

    companion object {
        /**
         * The caller receives the pick in onActivityResult under request code 1001.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, SlContractSearchActivity::class.java)
            activity.startActivityForResult(intent, 1001)
        }
    }

    private var adapter: ContractSearchAdapter? = null
    /**
     * contractList is the full list for the screen. filteredList is reused by every non-empty
     * query.
     */
    private val contractList = ArrayList<Contract>()
    private val filteredList = ArrayList<Contract>()

    override fun getLayoutId(): Int = R.layout.sl_activity_contract_coin_search

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The adapter is built from contractList, so the data must be loaded before initViews
        // runs.
        loadData()
        initViews()
    }

    fun loadData() {
        // Copies the contracts present at this moment, so later changes in ContractManager do not
        // show on this screen.
        contractList.addAll(ContractManager.contracts)
        (findCachedView(ViewIds.tv_cancel) as TextView).setOnClickListener { finish() }
    }

    fun initViews() {
        adapter = ContractSearchAdapter(contractList)
        val recyclerView = findCachedView(ViewIds.lv_layout) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is bound to the RecyclerView before the empty view is set, because the empty
        // layout is inflated against the bound RecyclerView.
        adapter?.bindToRecyclerView(findCachedView(ViewIds.lv_layout) as RecyclerView?)
        adapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // getItem reads the adapter's current data, so position counts within the filtered
                // list whenever a query is active.
                val contract = adapter?.getItem(position) as Contract
                val intent = Intent()
                intent.putExtra("instrumentId", contract.instrument_id)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        (findCachedView(ViewIds.et_search) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val query = s.toString()
                // An empty query hands the full contractList back to the adapter.
                if (TextUtils.isEmpty(query)) {
                    adapter?.setNewData(contractList)
                    adapter?.notifyDataSetChanged()
                    return
                }
                // After the first filter, filteredList is the adapter's own data, so clearing and
                // refilling it changes the shown rows in place before notify. For example, "btc"
                // matches a name like "BTCUSDT".
                filteredList.clear()
                for (i in contractList.indices) {
                    val contract = contractList[i]

                    // The query and the display name are both upper-cased, so case does not matter.
                    if (contract.getDisplayName(this@SlContractSearchActivity).toUpperCase().contains(query.toUpperCase())) {
                        filteredList.add(contract)
                    }
                }
                adapter?.setNewData(filteredList)
                adapter?.notifyDataSetChanged()
            }

        })

    }

    /**
     * Maps view id to the view found for it. It is created on first use.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Repeated lookups return the stored view. An id that findViewById cannot find is stored as
     * null, and it is searched again on every call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
 }
