package com.selvolio.chainup.api

import com.selvolio.chainup.bean.PersonAdsBean
import com.selvolio.chainup.bean.UserInfo4OTC
import com.selvolio.chainup.lend.bean.LendOrderBean
import com.selvolio.chainup.lend.bean.LendRepay
import com.selvolio.chainup.lend.bean.MyBorrowBean
import com.selvolio.chainup.lend.bean.MyBorrowHistoryBean
import com.selvolio.chainup.net.api.HttpResult
import com.selvolio.chainup.request.base.BaseApiRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_version.bean.BlackListData
import com.selvolio.chainup.new_version.bean.ImageTokenBean
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import java.util.TreeMap

/** The calls the screens make: each signs its parameters and goes through HttpClient's APIs. */
class ApiService private constructor() : BaseApiRequest() {

    private fun signed(vararg pairs: Pair<String, String>) = buildSignedBody(TreeMap(mapOf(*pairs)))

    /** One page of an OTC user's adverts on one side ("BUY"/"SELL"). */
    fun getPersonAds(uid: String, pageSize: String, page: String, side: String): Observable<HttpResult<PersonAdsBean>> =
        HttpClient.instance.otcApi().getPersonAds(signed("uid" to uid, "pageSize" to pageSize, "page" to page, "side" to side))

    fun getOtcUserInfo(uid: String): Observable<HttpResult<UserInfo4OTC>> =
        HttpClient.instance.otcApi().getPersonHomePage(signed("uid" to uid))

    fun addToBlackList(uid: String): Observable<HttpResult<Any>> =
        HttpClient.instance.otcApi().getUserContacts(signed("uid" to uid))

    fun removeFromBlackList(uid: Int): Observable<HttpResult<Any>> =
        HttpClient.instance.otcApi().removeUserContact(signed("uid" to uid.toString()))

    // ---- spot and margin orders, account, OTC checks and favourites: answers go to an ApiCallback ----

    private fun call(api: Observable<ResponseBody>, callback: ApiCallback): Disposable = subscribe(api, callback)

    private fun exchange() = HttpClient.instance.exchangeApi()

    /** Open orders matching the pair and side ("" = any). */
    fun getCurrentOrderList(baseCoin: String, quoteCoin: String, side: String, isLever: Boolean, callback: ApiCallback): Disposable {
        val body = signed("baseCoin" to baseCoin, "quoteCoin" to quoteCoin, "side" to side, "pageSize" to "100")
        return call(if (isLever) exchange().getLeverCurrentOrderListNew(body) else exchange().getCurrentOrderListNew(body), callback)
    }

    /** Finished orders: status -1 all, 2 filled, 4 cancelled; dates yyyy-MM-dd. */
    fun getHistoryOrderList(page: String, pageSize: String, baseCoin: String, quoteCoin: String, side: String, startTime: String,
                            endTime: String, status: String, isLever: Boolean, callback: ApiCallback): Disposable {
        val body = signed("page" to page, "pageSize" to pageSize, "baseCoin" to baseCoin, "quoteCoin" to quoteCoin, "side" to side,
            "startTime" to startTime, "endTime" to endTime, "status" to status)
        return call(if (isLever) exchange().getLeverEntrustHistoryV5(body) else exchange().getEntrustHistoryV5(body), callback)
    }

    /** Finished orders of one symbol, with side and order type ("" = any). */
    fun getLeverHistoryOrders(symbol: String, pageSize: String, page: String, direction: String, side: String, type: String,
                              isLever: Boolean, callback: ApiCallback): Disposable {
        val body = signed("symbol" to symbol, "pageSize" to pageSize, "page" to page, "direction" to direction, "side" to side, "type" to type)
        return call(if (isLever) exchange().getLeverOrderHistory(body) else exchange().getEntrustHistoryV4(body), callback)
    }

    /** Finished contract orders. */
    fun getHistoryOrders(side: String, symbol: String, direction: String, type: String, page: String, pageSize: String,
                         isLever: Boolean, callback: ApiCallback): Disposable = call(HttpClient.instance.tradeApi().getHistoryOrders(
        signed("side" to side, "symbol" to symbol, "direction" to direction, "type" to type, "page" to page, "pageSize" to pageSize,
            "isLever" to isLever.toString())), callback)

    /** Cancels the open orders of the pair (all pairs when base or quote is "") and side. */
    fun cancelAllEntrust(baseCoin: String, quoteCoin: String, side: String, isLever: Boolean, callback: ApiCallback): Disposable {
        val one = baseCoin.isNotEmpty() && quoteCoin.isNotEmpty()
        val body = signed("symbol" to (baseCoin + quoteCoin).toLowerCase(), "side" to side)
        return call(when {
            isLever && one -> exchange().batchCancelLeverSymbolOrders(body)
            isLever -> exchange().batchCancelLeverOrders(body)
            one -> exchange().batchCancelSymbolOrders(body)
            else -> exchange().batchCancelOrders(body)
        }, callback)
    }

    fun getUserInfo(callback: ApiCallback): Disposable = call(exchange().getUserInfo(signed()), callback)

    /** Checks that the user may trade on the advert; "buy" or "sell" is the user's side. */
    fun getAdvertDetail(advertId: String, type: String, callback: ApiCallback): Disposable =
        call(HttpClient.instance.otcApi().checkWantedDetail(signed("advertId" to advertId, "side" to type)), callback)

    fun getBlackList(): Observable<HttpResult<BlackListData>> = HttpClient.instance.otcApi().getPersonRelationship(signed())

    /** Stores a base64 JPEG as the user's picture; data has base_image_url and filename. */
    fun uploadBase64(imageData: String): Observable<HttpResult<JsonObject>> =
        exchange().uploadImage(signed("imageData" to imageData)).map {
            Gson().fromJson<HttpResult<JsonObject>>(it.string(), object : TypeToken<HttpResult<JsonObject>>() {}.type)
        }

    fun updateNickname(nickName: String): Observable<HttpResult<Any?>> = exchange().updateNickname(signed("nickName" to nickName))

    fun getImageToken(type: String): Observable<HttpResult<ImageTokenBean?>> = exchange().getImageToken(signed("type" to type))

    /** data: symbols (the user's favourites) and sync_status. */
    fun fetchLikeSymbols(callback: ApiCallback): Disposable = call(exchange().getOptionalSymbols(signed()), callback)

    /** data: the suggested pairs with their tickers. */
    fun fetchPreLikeSymbols(callback: ApiCallback): Disposable = call(exchange().getRecommendSymbols(signed()), callback)

    /** operationType 0 adds the symbols to the favourites, 2 removes them. */
    fun modifyLikeSymbols(operationType: Int, symbols: ArrayList<String>, callback: ApiCallback): Disposable =
        call(exchange().updateOptionalSymbol(signed("operationType" to operationType.toString(), "symbols" to symbols.joinToString(","))), callback)

    fun getMyBorrow(page: Int, pageSize: Int): Observable<HttpResult<MyBorrowBean>> =
        HttpClient.instance.lendApi().getMyBorrow(signed("page" to page.toString(), "pageSize" to pageSize.toString()))

    fun getMyBorrowHis(page: Int, pageSize: Int): Observable<HttpResult<MyBorrowHistoryBean>> =
        HttpClient.instance.lendApi().getMyBorrowHistory(signed("page" to page.toString(), "pageSize" to pageSize.toString()))

    fun getLendOrderDetail(page: Int, pageSize: Int, orderNum: String): Observable<HttpResult<LendOrderBean>> =
        HttpClient.instance.lendApi().getOrderDetail(signed("page" to page.toString(), "pageSize" to pageSize.toString(), "orderNum" to orderNum))

    /** What is owed, with the balance of the loan coin. */
    fun getLendRepay(orderNum: String): Observable<HttpResult<LendRepay>> =
        HttpClient.instance.lendApi().getRepayInfo(signed("orderNum" to orderNum))

    /** What is owed, with the balance of the collateral coin and the amount suggested to add. */
    fun getLendRepayInfo(orderNum: String): Observable<HttpResult<LendRepay>> =
        HttpClient.instance.lendApi().getMortgageInfo(signed("orderNum" to orderNum))

    /** Repays; data.type is "0" when the loan is repaid in full, "1" for a part. */
    fun giveLoan(orderNum: String, amount: String, coin: String, googleCode: String, smsAuthCode: String): Observable<HttpResult<Map<String, String>>> =
        HttpClient.instance.lendApi().repay(signed("orderNum" to orderNum, "amount" to amount, "coin" to coin, "googleCode" to googleCode, "smsAuthCode" to smsAuthCode))

    fun lendBuyIn(orderNum: String, amount: String, coin: String, googleCode: String, smsAuthCode: String): Observable<HttpResult<Any>> =
        HttpClient.instance.lendApi().addMortgage(signed("orderNum" to orderNum, "amount" to amount, "coin" to coin, "googleCode" to googleCode, "smsAuthCode" to smsAuthCode))

    companion object {
        private val instance = ApiService()

        @JvmStatic
        fun getInstance(): ApiService = instance
    }
}
