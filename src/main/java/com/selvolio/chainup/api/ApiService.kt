package com.selvolio.chainup.api

import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.lend.bean.LendOrderBean
import com.selvolio.chainup.lend.bean.LendRepay
import com.selvolio.chainup.lend.bean.MyBorrowBean
import com.selvolio.chainup.lend.bean.MyBorrowHistoryBean
import com.selvolio.chainup.net.ApiConfig
import com.selvolio.chainup.net.api.HttpResult
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** PROVISIONAL (owned by core: the program's one Retrofit client). Only the lend calls are here. */
interface ApiService {
    @FormUrlEncoded
    @POST("lend/my_borrow")
    fun getMyBorrow(@Field("page") page: Int, @Field("pageSize") pageSize: Int): Observable<HttpResult<MyBorrowBean>>

    @FormUrlEncoded
    @POST("lend/my_borrow_history")
    fun getMyBorrowHis(@Field("page") page: Int, @Field("pageSize") pageSize: Int): Observable<HttpResult<MyBorrowHistoryBean>>

    @FormUrlEncoded
    @POST("lend/order_detail")
    fun getLendOrderDetail(@Field("page") page: Int, @Field("pageSize") pageSize: Int, @Field("orderNum") orderNum: String): Observable<HttpResult<LendOrderBean>>

    @FormUrlEncoded
    @POST("lend/repay_info")
    fun getLendRepay(@Field("orderNum") orderNum: String): Observable<HttpResult<LendRepay>>

    @FormUrlEncoded
    @POST("lend/mortgage_info")
    fun getLendRepayInfo(@Field("orderNum") orderNum: String): Observable<HttpResult<LendRepay>>

    @FormUrlEncoded
    @POST("lend/repay")
    fun giveLoan(@Field("orderNum") orderNum: String, @Field("amount") amount: String, @Field("coin") coin: String,
                 @Field("googleCode") googleCode: String, @Field("smsAuthCode") smsAuthCode: String): Observable<HttpResult<Map<String, String>>>

    @FormUrlEncoded
    @POST("lend/add_mortgage")
    fun lendBuyIn(@Field("orderNum") orderNum: String, @Field("amount") amount: String, @Field("coin") coin: String,
                  @Field("googleCode") googleCode: String, @Field("smsAuthCode") smsAuthCode: String): Observable<HttpResult<Any>>

    object LoanApi {
        @JvmStatic
        fun getInstance(): ApiService = Companion.getInstance()
    }

    companion object {
        private var url: String? = null
        private var service: ApiService? = null

        /** Built again when the base-URL setting changed. */
        @JvmStatic
        fun getInstance(): ApiService {
            val base = ApiConfig.getBaseUrl()
            if (service == null || url != base) {
                val client = OkHttpClient.Builder().addInterceptor { chain ->
                    val token = UserDataService.getInstance().getToken()
                    chain.proceed(if (token.isEmpty()) chain.request() else chain.request().newBuilder().header("exchange-token", token).build())
                }.build()
                service = Retrofit.Builder().baseUrl(base).client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(ApiService::class.java)
                url = base
            }
            return service!!
        }
    }
}
