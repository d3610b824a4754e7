/*
 * Shows the user's favourite trading pairs in a sortable list with live ticker updates. When there
 * are none, it shows a grid of suggested pairs that can be picked and added in one action.
 * onResume picks the source: when logged in with server sync on, favourites are fetched through
 * RequestCallback and applied by handleSymbolsResponse; otherwise showSelfLikes reads the local
 * LikeDataService store and falls back to loadPreLikes when it is empty. Three lists are shared:
 * sortLikeList is what the adapter shows and what column clicks sort, synchronizeMarketList keeps
 * the unsorted order that a third click restores, and serverOriDataList backs the suggestion grid.
 * The socket subscription follows visibility: notifyDataChanged subscribes the current list, while
 * hiding, pausing or losing the visible hint removes the listener.
 */
package com.selvolio.chainup.entrust

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.data.service.LikeDataService
import com.selvolio.chainup.data.service.PublicInfoDataService
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_market.MarketHelper
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.ui.adapter.LikeMarketAdapter
import com.selvolio.chainup.ui.adapter.PreLikeAdapter
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.lib.socket.SocketClient
import com.selvolio.chainup.ui.socket.TickerSocketHelper
import com.selvolio.chainup.util.DensityUtils
import com.selvolio.chainup.util.LogUtil
import com.selvolio.chainup.util.ResourceUtil
import com.selvolio.chainup.util.ResultToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fragment_likes.*
import java.util.Comparator
import org.json.JSONArray
import org.json.JSONObject

class LikesFragment : BaseFragment(), SocketClient.SocketListener {
    // 操作类型：0 添加，2 删除
    var operationType = 0
    /**
     * Created in initView and fed sortLikeList, so positions its long-press listener reports are
     * used as indexes into that list.
     */
    var marketAdapter: LikeMarketAdapter? = null
        private set

    private var gridAdapter: PreLikeAdapter? = null
    /**
     * Both flags are refreshed on every onResume. symbolSyncWithService is re-read only while
     * logged in, but every use checks it together with isLoggedIn.
     */
    var isLoggedIn = false
        private set
    var symbolSyncWithService = false
        private set
    /**
     * True until initView first installs the layout managers and the grid decoration; adding
     * SpaceItemDecoration on a later initView would add its offsets a second time.
     */
    private var needSetPosition = true

    /**
     * Rows as shown, in the current sort order; it is handed to the adapter and to the socket
     * subscription, and socket updates are matched against it.
     */
    private var sortLikeList = ArrayList<JSONObject>()
    /**
     * Same rows in load order; the third click on any column copies it back into sortLikeList to
     * undo the sort.
     */
    private var synchronizeMarketList = ArrayList<JSONObject>()
    /**
     * Suggested pairs behind the grid. showSelfLikes clears it when local favourites exist, and
     * only while it is empty does showSelfLikes start a new suggestion request.
     */
    private var serverOriDataList = ArrayList<JSONObject>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_likes
    }

    /**
     * showSelfLikes fills sortLikeList synchronously before the sort-state check below, so an
     * active column sort is reapplied to the local list here; the server path reapplies it itself
     * once its reply arrives. notifyDataChanged here subscribes the list as it stands before any
     * request returns.
     */
    override fun onResume() {
        super.onResume()
        isLoggedIn =  UserDataService.getInstance().isLogin()
        if (isLoggedIn) symbolSyncWithService = PublicInfoDataService.getInstance().isLikeSyncOpen(null)
        if (isLoggedIn && symbolSyncWithService) {
            loadLikeDataWithLogin()
        } else {
            showSelfLikes()
        }
        if (isVisible) notifyDataChanged()
        if (nameSortOrder != 0 || priceSortOrder != 0 || changeSortOrder != 0) {
            initMaxRiseSortColor()
        }
    }

    /**
     * The reply comes back in RequestCallback as typeFetchLikes and goes to handleSymbolsResponse.
     */
    fun loadLikeDataWithLogin() {
        addDisposable(apiService().fetchLikeSymbols(RequestCallback(null, typeFetchLikes)))
    }


    /**
     * Clearing gridAdapter makes showPreLikeData build and bind a fresh adapter. RequestCallback
     * closes the loading dialog on success and on failure.
     */
    fun loadPreLikes() {
        gridAdapter = null
        showLoadingDialog()
        addDisposable(apiService().fetchPreLikeSymbols(RequestCallback(null, typeLoad)))
    }

    override fun initView() {
        // Starts on the suggestion grid; the data paths switch to the list once favourites exist.
        showLikeList(false)
        if (needSetPosition) {
            needSetPosition = false
            rv_market_list?.layoutManager = LinearLayoutManager(context)
            gv_preLike?.layoutManager = GridLayoutManager(context, 3)
            gv_preLike?.addItemDecoration(SpaceItemDecoration())
        }
        selectDefaultSortButton()
        marketAdapter = LikeMarketAdapter()
        rv_market_list?.adapter = marketAdapter
        marketAdapter?.bindToRecyclerView(rv_market_list)
        rv_market_list?.setHasFixedSize(true)
        marketAdapter?.setEmptyView(R.layout.layout_market_destail_empty_view)

        // The empty view's add link opens the coin search screen through AddCoinMapClickListener.
        marketAdapter?.emptyView?.let { view ->
            view.findViewById<TextView>(R.id.tv_add_like)?.setOnClickListener(AddCoinMapClickListener)
        }

        marketAdapter?.setOnItemClickListener(SymbolClickListener)
        // Long press asks for confirmation, then removes the pair. With server sync, a delete
        // request is sent with operationType 2 and the local removal waits for its success
        // callback; without sync, the pair is removed locally at once. Returning true marks the
        // press as handled.
        marketAdapter?.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
                DialogHelper.showConfirmDialog(context!!, getString(R.string.new_confrim_likes), object : DialogHelper.ConfirmCallback {
                    override fun onConfirm() {
                        // The position is read when the dialog is confirmed, so it indexes
                        // sortLikeList as it stands at that moment.
                        val symbol = sortLikeList[position].optString("symbol")
                        if (isLoggedIn && symbolSyncWithService) {
                            val eventSymbol: ArrayList<String> = arrayListOf(symbol)
                            this@LikesFragment.operationType = 2
                            sendLikeRequest(eventSymbol)
                        } else {
                            removeSymbolAndUpdateList(symbol)
                        }
                    }
                })
                return true
            }
        })
    }

    /**
     * Shows either rl_likes with the market list, or the suggestion grid with its add button, and
     * hides the other pair.
     */
    private fun showLikeList(show: Boolean) {
        if (show) {
            rl_likes?.visibility = View.VISIBLE
            rv_market_list?.visibility = View.VISIBLE
            gv_preLike?.visibility = View.GONE
            commonly_used_btn?.visibility = View.GONE
        } else {
            gv_preLike?.visibility = View.VISIBLE
            commonly_used_btn?.visibility = View.VISIBLE
            rl_likes?.visibility = View.GONE
            rv_market_list?.visibility = View.GONE
        }
    }

    /**
     * Fills the suggestion grid from the server's array; a null or empty array only hides the add
     * button. Every suggestion starts selected, since sortLikeList is filled with all of them, and
     * tapping a grid item toggles it out or back in.
     */
    private fun showPreLikeData(jsonArray: JSONArray?) {
        if (jsonArray != null && jsonArray.length() > 0) {
            commonly_used_btn?.setEnable(true)
            commonly_used_btn?.visibility = View.VISIBLE
            val tempJsonArray = JSONArray()
            // More than five suggestions are cut to the first four (indexes 0..3); five or fewer
            // are used whole. For example, 7 entries give 4 cells and 5 entries give 5.
            if (jsonArray.length() > 5) {
                for (i in 0..3) {
                    val jsonObject = jsonArray.optJSONObject(i)
                    tempJsonArray.put(jsonObject)
                }
            }
            synchronizeMarketList.clear()
            // getSymbolList turns the raw entries into pair objects; a null result leaves
            // synchronizeMarketList empty, and so the grid too.
            MarketHelper.CoinPairHelper.getSymbolList(
                if (jsonArray.length() > 5) tempJsonArray else jsonArray
            )?.also {
                synchronizeMarketList.addAll(it)
            }
            serverOriDataList.clear()
            serverOriDataList.addAll(synchronizeMarketList)
            sortLikeList.clear()
            sortLikeList.addAll(synchronizeMarketList)
            // The adapter and its grid setup are built once per loadPreLikes call, which nulls
            // gridAdapter; later calls only swap the data.
            if (gridAdapter == null) {
                gridAdapter = PreLikeAdapter()
                gv_preLike?.adapter = gridAdapter
                // 列表不存在时直接返回
                gridAdapter?.bindToRecyclerView(gv_preLike ?: return)
                gv_preLike?.setHasFixedSize(true)
                gridAdapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
            }
            gridAdapter?.setNewData(serverOriDataList)
            // 点击监听
            gridAdapter?.setOnItemChildClickListener( object : BaseQuickAdapter.OnItemChildClickListener{
                // Toggling works by equality on the same JSONObject instances copied from
                // serverOriDataList, so contains finds the tapped item. The button is enabled only
                // while at least one pair stays selected.
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val jsObj = serverOriDataList[position]
                    if (sortLikeList.contains(jsObj)) {
                        sortLikeList.remove(jsObj)
                    } else {
                        sortLikeList.add(jsObj)
                    }
                    if (sortLikeList.size > 0) {
                        commonly_used_btn?.setEnable(true)
                    } else {
                        commonly_used_btn?.setEnable(false)
                    }
                }
            })

            // 底部添加按钮点击监听
            commonly_used_btn?.setListener(object : CommonlyUsedButton.ButtonActionListener {
                // Each selected pair is saved locally first, so the showSelfLikes call right after
                // reads them back and replaces the grid with the list. The add request is sent
                // only when logged in with sync on (see sendLikeRequest), and the success toast
                // shows whatever the server later replies.
                override fun onAction() {
                    val eventSymbol = ArrayList<String>()
                    for (jsObj in sortLikeList) {
                        val symbol = jsObj.optString("symbol")
                        LikeDataService.getInstance().saveSymbol(symbol)
                        eventSymbol.add(symbol)
                    }
                    operationType = 0
                    sendLikeRequest(eventSymbol)
                    showSelfLikes()
                    ResultToastUtil.showToast(true, getString(R.string.kline_tip_addCollectionSuccess))
                }
            })
        } else {
            commonly_used_btn?.visibility = View.GONE
        }
    }

    // 请求类型
    val typeLoad = 1
    /**
     * Request kinds that RequestCallback dispatches on: typeLoad fetches suggestions,
     * typeFetchLikes fetches favourites, and typeModify sends an add or a delete.
     */
    val typeFetchLikes = 2
    val typeModify = 3

    /**
     * symbols is only needed for typeModify, where it names the symbols that were sent.
     */
    inner class RequestCallback(
        private val symbols: ArrayList<String>?,
        private val requestType: Int
    ) : ApiCallback() {

        /**
         * Only closes the loading dialog after the base handling; no list changes on failure, so a
         * failed delete leaves the pair shown.
         */
        override fun onFailure(code: Int, message: String?) {
            super.onFailure(code, message)
            this@LikesFragment.closeLoadingDialog()
        }

        /**
         * Dispatches on the kind given at creation. For typeModify, only a delete (operationType
         * 2) has a follow-up: the first sent symbol is removed locally. An add needs nothing here
         * because onAction already saved its symbols. operationType is read when the reply
         * arrives, not when the request was sent.
         */
        override fun onSuccess(jsonObject: JSONObject) {
            this@LikesFragment.closeLoadingDialog()
            if (typeLoad == requestType) {
                // 预选币对列表
                val jsonArray = jsonObject.optJSONArray("data")
                showPreLikeData(jsonArray)
            } else if (typeFetchLikes == requestType) {
                // 拉取收藏的币对
                LogUtil.d("LikesFragment","onResponseSuccess==req_type is " + requestType+ ",jsonObject is " + jsonObject +" ")
                val responseData = jsonObject.optJSONObject("data")
                handleSymbolsResponse(responseData)
            } else if (typeModify == requestType) {
                // 修改完成之后的回调
                if (operationType != 0 && 2 == operationType) {
                    symbols?.let {
                        if (it.size > 0) {
                            removeSymbolAndUpdateList(it[0])
                        }
                    }
                }

            }
        }
    }

    /**
     * Applies the server's favourites. A sync_status of "0" uploads the locally stored symbols as
     * an add. A non-empty symbols array then replaces the local store with only those symbols that
     * MarketHelper resolves to a non-empty pair object, so unresolvable ones are dropped. A
     * missing or empty data object, or an empty symbols array, falls back to showSelfLikes.
     */
    private fun handleSymbolsResponse(responseData: JSONObject?) {
        if (responseData != null && responseData.length() > 0) {
            val symbols = responseData.optJSONArray("symbols")
            // 同步收藏状态
            if ("0".equals(responseData.optString("sync_status", ""))) {
                val symbolsService = LikeDataService.getInstance()
                val likeSymbols = symbolsService.getLikeSymbols()
                if (likeSymbols != null && likeSymbols.length() > 0) {
                    val temp = ArrayList<String>()
                    val len = likeSymbols.length()
                    for (i in 0 until len) {
                        temp.add(likeSymbols.optString(i))
                    }
                    operationType = 0
                    sendLikeRequest(temp)
                }
            }
            if (symbols != null && symbols.length() > 0) {
                // The store is cleared before the loop, so a symbol absent from the server list is
                // also dropped locally.
                LikeDataService.getInstance().clearLikes()
                val tempSymbol = ArrayList<JSONObject>()
                for (i in 0 until symbols.length()) {
                    val symbol = symbols.optString(i)
                    val symbolJson = MarketHelper.CoinPairHelper.getSymbolObj(symbol)
                    symbolJson?.let {
                        if (it.length() > 0) {
                            LikeDataService.getInstance().saveSymbol(symbol)
                            tempSymbol.add(symbolJson)
                        }
                    }

                }
                // If none resolved, the three lists keep their old contents, yet the list view is
                // still shown with them.
                if (tempSymbol.isNotEmpty()) {
                    // The fresh list is ordered only by new-coin flag: lower newcoinFlag first,
                    // with server order kept within each flag value because sortWith is stable.
                    if (tempSymbol.size > 1) {
                        // 新币标记升序
                        tempSymbol.sortWith(NewCoinFlagAscComparator())
                    }

                    serverOriDataList.clear()
                    serverOriDataList.addAll(tempSymbol)
                    synchronizeMarketList.clear()
                    synchronizeMarketList.addAll(tempSymbol)
                    sortLikeList.clear()
                    sortLikeList.addAll(tempSymbol)
                    // The list came after onResume sorted the one it replaces: the active
                    // column's sort is applied to it too.
                    initMaxRiseSortColor()
                }

                showLikeList(true)
                marketAdapter?.setNewData(sortLikeList)
                notifyDataChanged()
            } else {
                showSelfLikes()
            }
        } else {
            showSelfLikes()
            return
        }
    }

    // 本地收藏数据
    private fun showSelfLikes() {
        // With local favourites present, they replace the shown and unsorted lists and
        // serverOriDataList is cleared. With none, the grid is shown, and suggestions are
        // requested only if none are loaded yet, so repeated calls do not refetch.
        var tempSymbol = LikeDataService.getInstance().getLikeMarketList(false, false)
        if (tempSymbol != null && tempSymbol.size > 0) {
            serverOriDataList.clear()
            synchronizeMarketList.clear()
            synchronizeMarketList.addAll(tempSymbol)
            sortLikeList.clear()
            sortLikeList.addAll(tempSymbol)
            showLikeList(true)
            marketAdapter?.setNewData(sortLikeList)
            notifyDataChanged()
        } else {
            showLikeList(false)
            if (serverOriDataList.size <= 0) {
                loadPreLikes()
            }
        }
    }

    /**
     * Does nothing unless logged in with sync on and given at least one symbol, so with sync off
     * only the local store changes. The current operationType is sent as the kind of change, so
     * callers set it before calling.
     */
    fun sendLikeRequest(symbols: ArrayList<String>?) {
        if (isLoggedIn && symbolSyncWithService && symbols != null && !symbols.isEmpty()) {
            addDisposable(apiService().modifyLikeSymbols(operationType, symbols,RequestCallback(symbols, typeModify)))
        }
    }

    // 自选移除
    private fun removeSymbolAndUpdateList(sym: String) {
        // removeSymbol returns the remaining favourites. sortLikeList becomes that list in the
        // order the store gives, and synchronizeMarketList is reset to match; a null or empty
        // result clears it, and showEmptyView then switches to the grid.
        val remaining = LikeDataService.getInstance().removeSymbol(sym)
        if (remaining != null && remaining.size > 0) {
            sortLikeList = remaining
        } else {
            sortLikeList.clear()
        }
        synchronizeMarketList.clear()
        synchronizeMarketList.addAll(sortLikeList)
        showEmptyView()
        ResultToastUtil.showToast(true, ResourceUtil.getString(R.string.kline_tip_removeCollectionSuccess))
    }

    /**
     * Payload 0 asks for a partial rebind of that one row; posting to the UI thread lets this be
     * called from any thread.
     */
    private fun updateLikeItem(position: Int) {
        activity?.runOnUiThread {
            marketAdapter?.notifyItemChanged(position, 0)
        }
    }

    /**
     * Only a non-negative result, used as a row index into sortLikeList, refreshes a row.
     */
    override fun onSocketMessage(json: JSONObject) {
        val result = TickerSocketHelper.updateItem(sortLikeList, json)
        if (result >= 0) updateLikeItem(result)
    }

    /**
     * For show and hide transactions: hiding drops the socket listener, and showing subscribes the
     * current list again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            unregisterListener()
        } else {
            notifyDataChanged()
        }
    }

    /**
     * Subscribes the current sortLikeList for ticker updates with this fragment as listener; the
     * argument read here only feeds the log line.
     */
    private fun notifyDataChanged() {
        val subMarket = arguments?.get(getArgumentKey())
        LogUtil.d("LikesFragment", "   sub market : $subMarket , size :${sortLikeList.size}")
        TickerSocketHelper.subscribe(sortLikeList, this)
    }

    /**
     * Subscribing needs both the hint and isVisible; every other case, including a visible hint
     * before the view is shown, removes the listener.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isVisible) {
            notifyDataChanged()
        } else {
            unregisterListener()
        }
    }

    /**
     * Removes the listener only if the fragment was visible; onResume subscribes again when
     * visible.
     */
    override fun onPause() {
        super.onPause()
        if (isVisible) unregisterListener()
    }

    private fun unregisterListener() {
        SocketClient.getInstance()?.removeListener(this)
    }

    /**
     * After a removal, a non-empty list is pushed to the adapter; an empty one requests
     * suggestions and switches the screen to the grid directly.
     */
    private fun showEmptyView() {
        if (sortLikeList.size > 0) {
            renewListForAdapter(sortLikeList)
        } else {
            loadPreLikes()
            commonly_used_btn?.visibility = View.VISIBLE
            gv_preLike?.visibility = View.VISIBLE
            rv_market_list?.visibility = View.GONE
            rl_likes?.visibility = View.GONE
        }
    }

    // 0 默认  1 升序  2 降序
    var nameSortOrder = 0
    /**
     * Each column cycles 0, 1, 2, 0 on click, and resetSortState keeps at most one of the three
     * non-zero.
     */
    var priceSortOrder = 0
    var changeSortOrder = 0

    // 重置其他列的排序状态
    fun resetSortState(resetIndex: Int) {
        // Takes the clicked column's index (0 name, 1 last price, 2 change) and runs before that
        // column's state is read. It zeroes the other two and restores their neutral icon, so
        // switching to a new column always starts it at ascending.
        when (resetIndex) {
            0 -> {
                img_icon_last_price?.setImageResource(R.drawable.quotes_upanddown_default_daytime)
                img_icon_change?.setImageResource(R.drawable.quotes_upanddown_default_daytime)
                priceSortOrder = 0
                changeSortOrder = 0
            }
            1 -> {
                img_icon_coin?.setImageResource(R.drawable.quotes_upanddown_default_daytime)
                img_icon_change?.setImageResource(R.drawable.quotes_upanddown_default_daytime)
                nameSortOrder = 0
                changeSortOrder = 0
            }
            2 -> {
                img_icon_coin?.setImageResource(R.drawable.quotes_upanddown_default_daytime)
                img_icon_last_price?.setImageResource(R.drawable.quotes_upanddown_default_daytime)
                nameSortOrder = 0
                priceSortOrder = 0
            }
        }
    }

    fun selectDefaultSortButton() {
        // Name column: the first click sorts ascending by MarketHelper's coin sort key, the second
        // descending, and the third restores synchronizeMarketList. Each sort is followed by a
        // stable sort on newcoinFlag, so the flag groups come first and the column order holds
        // within each group.
        ll_head_coin.setOnClickListener {
            resetSortState(0)
            when (nameSortOrder) {
                0 -> {
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(MarketValueAscComparator())
                    }
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(NewCoinFlagAscComparator())
                    }
                    nameSortOrder = 1
                    img_icon_coin?.setImageResource(R.drawable.quotes_under_daytime)
                }
                1 -> {
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(MarketValueDescComparator())
                    }
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(NewCoinFlagAscComparator())
                    }
                    nameSortOrder = 2
                    img_icon_coin?.setImageResource(R.drawable.quotes_up_daytime)
                }
                2 -> {
                    sortLikeList.clear()
                    sortLikeList.addAll(synchronizeMarketList)
                    nameSortOrder = 0
                    img_icon_coin?.setImageResource(R.drawable.quotes_upanddown_default_daytime)
                }
            }
            // An empty list is not pushed, so the adapter keeps its current rows.
            if (sortLikeList.size > 0) {
                renewListForAdapter(sortLikeList)
            }
        }
        // Last-price column, same cycle on close. Example: A (flag 0, close 5), B (flag 1, close
        // 1), C (flag 0, close 2); close ascending gives B, C, A, then the flag sort gives C, A,
        // B.
        ll_last_change.setOnClickListener {
            resetSortState(1)
            when (priceSortOrder) {
                0 -> {
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(CloseAscComparator())
                    }
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(NewCoinFlagAscComparator())
                    }
                    priceSortOrder = 1
                    img_icon_last_price?.setImageResource(R.drawable.quotes_under_daytime)
                }
                1 -> {
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(CloseDescComparator())
                    }
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(NewCoinFlagAscComparator())
                    }
                    priceSortOrder = 2
                    img_icon_last_price?.setImageResource(R.drawable.quotes_up_daytime)
                }
                2 -> {
                    sortLikeList.clear()
                    sortLikeList.addAll(synchronizeMarketList)
                    priceSortOrder = 0
                    img_icon_last_price?.setImageResource(R.drawable.quotes_upanddown_default_daytime)
                }
            }
            if (sortLikeList.size > 0) {
                renewListForAdapter(sortLikeList)
            }
        }
        // Change column, same cycle and flag pass, on the rose field.
        ll_change.setOnClickListener {
            resetSortState(2)
            when (changeSortOrder) {
                0 -> {
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(RoseAscComparator())
                    }
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(NewCoinFlagAscComparator())
                    }
                    changeSortOrder = 1
                    img_icon_change?.setImageResource(R.drawable.quotes_under_daytime)
                }
                1 -> {
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(RoseDescComparator())
                    }
                    if (sortLikeList.size > 1) {
                        sortLikeList.sortWith(NewCoinFlagAscComparator())
                    }
                    changeSortOrder = 2
                    img_icon_change?.setImageResource(R.drawable.quotes_up_daytime)
                }
                2 -> {
                    sortLikeList.clear()
                    sortLikeList.addAll(synchronizeMarketList)
                    changeSortOrder = 0
                    img_icon_change?.setImageResource(R.drawable.quotes_upanddown_default_daytime)
                }
            }
            if (sortLikeList.size > 0) {
                renewListForAdapter(sortLikeList)
            }
        }
    }

    fun renewListForAdapter(marketData: ArrayList<JSONObject>) {
        // Callers pass sortLikeList, so the adapter rows follow it after each sort or removal.
        marketAdapter?.replaceData(marketData)
    }

    /**
     * Reapplies whichever column sort is active to sortLikeList without changing sort state or
     * icons, then refreshes the adapter. Since at most one order is non-zero, at most one of the
     * three blocks sorts; with all zero it only refreshes a non-empty list.
     */
    fun initMaxRiseSortColor() {
        when (nameSortOrder) {
            1 -> {
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(MarketValueAscComparator())
                }
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(NewCoinFlagAscComparator())
                }
            }
            2 -> {
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(MarketValueDescComparator())
                }
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(NewCoinFlagAscComparator())
                }
            }
        }
        when (priceSortOrder) {
            1 -> {
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(CloseAscComparator())
                }
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(NewCoinFlagAscComparator())
                }
            }
            2 -> {
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(CloseDescComparator())
                }
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(NewCoinFlagAscComparator())
                }
            }
        }
        when (changeSortOrder) {
            1 -> {
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(RoseAscComparator())
                }
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(NewCoinFlagAscComparator())
                }
            }
            2 -> {
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(RoseDescComparator())
                }
                if (sortLikeList.size > 1) {
                    sortLikeList.sortWith(NewCoinFlagAscComparator())
                }
            }
        }
        if (sortLikeList.size > 0) {
            renewListForAdapter(sortLikeList)
        }
    }

    object AddCoinMapClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val bundle = Bundle()
            bundle.putString("type", "add_coin_map")
            // Opens the coin search route with type "add_coin_map" in the bundle.
            RouteNavigator.navigate("/search/CoinMapActivity", bundle)
        }
    }

    object SymbolClickListener : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Reads the row from the adapter's own data, so it follows whatever list was last set,
            // then opens the detail screen for its symbol.
            val obj = adapter.data[position] as JSONObject
            RouteNavigator.openSymbolDetail(obj.optString("symbol"))
        }
    }

    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        private var spacing = DensityUtils.dp2px(7f)
        /**
         * Half the spacing on each side gives neighbouring cells a full gap. If dp2px(7f) returns
         * 14 px, each cell gets 7 px left and right, 14 px between cells and 14 px below. The
         * pixel value is computed once, when the decoration is created.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = spacing / 2
            outRect.right = spacing / 2
            outRect.bottom = spacing
        }
    }

    //新币标记升序
    class NewCoinFlagAscComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // A missing newcoinFlag reads as 0 through optInt, so such pairs join the zero-flag
            // group first. Elements that are not JSONObject fail the cast.
            return compareValues((o1 as JSONObject).optInt("newcoinFlag"), (o2 as JSONObject).optInt("newcoinFlag"))
        }
    }

    class MarketValueAscComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Orders by MarketHelper's coin sort key; the descending class below swaps the
            // arguments.
            return compareValues(MarketHelper.CoinPairHelper.getCoinSortKey(o1 as JSONObject), MarketHelper.CoinPairHelper.getCoinSortKey(o2 as JSONObject))
        }
    }

    class MarketValueDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(MarketHelper.CoinPairHelper.getCoinSortKey(o2 as JSONObject), MarketHelper.CoinPairHelper.getCoinSortKey(o1 as JSONObject))
        }
    }

    //最新价 升序
    class CloseAscComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // optDouble gives NaN for a missing or non-numeric close, and Double comparison ranks
            // NaN above every number, so such pairs sort last ascending and first descending.
            return compareValues((o1 as JSONObject).optDouble("close"), (o2 as JSONObject).optDouble("close"))
        }
    }

    //最新价 降序
    class CloseDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Arguments swapped for descending order; a NaN close therefore comes first.
            return compareValues((o2 as JSONObject).optDouble("close"), (o1 as JSONObject).optDouble("close"))
        }
    }

    //涨跌幅 升序
    class RoseAscComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // The same NaN rule applies to a missing or non-numeric rose.
            return compareValues((o1 as JSONObject).optDouble("rose"), (o2 as JSONObject).optDouble("rose"))
        }
    }

    //涨跌幅 降序
    class RoseDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Arguments swapped for descending order on rose.
            return compareValues((o2 as JSONObject).optDouble("rose"), (o1 as JSONObject).optDouble("rose"))
        }
    }
}
