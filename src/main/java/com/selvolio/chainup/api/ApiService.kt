package com.selvolio.chainup.api

import com.selvolio.chainup.bean.PersonAdsBean
import com.selvolio.chainup.bean.UserInfo4OTC
import com.selvolio.chainup.lend.bean.LendOrderBean
import com.selvolio.chainup.lend.bean.LendRepay
import com.selvolio.chainup.lend.bean.MyBorrowBean
import com.selvolio.chainup.lend.bean.MyBorrowHistoryBean
import com.selvolio.chainup.net.api.HttpResult
import com.selvolio.chainup.request.base.BaseApiRequest
import io.reactivex.Observable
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
