package com.selvolio.chainup.api

import com.selvolio.chainup.bean.PersonAdsBean
import com.selvolio.chainup.bean.UserInfo4OTC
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

    companion object {
        private val instance = ApiService()

        @JvmStatic
        fun getInstance(): ApiService = instance
    }
}
