/*
 * Declares one Retrofit form-post endpoint and builds its client on demand.
 */
package com.selvolio.chainup.http.api

import com.selvolio.chainup.net.ApiConfig
import com.selvolio.chainup.net.api.HttpResult
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The copy-trading settings call of the position share. */
object ChainUpApi {
    interface LoanApi {
        @FormUrlEncoded
        @POST("copy/mine_settings")
        fun getMineCopySettings(@Field("contractId") contractId: String, @Field("type") type: String): Observable<HttpResult<Map<String, String>>>
    }

    /**
     * Each call builds a new Retrofit on ApiConfig.getBaseUrl() with Gson conversion and RxJava 2
     * call adaptation, so the base URL is read afresh every time.
     */
    fun getLoanApi(): LoanApi = Retrofit.Builder().baseUrl(ApiConfig.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(LoanApi::class.java)
}
