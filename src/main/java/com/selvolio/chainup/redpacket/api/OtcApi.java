/*
 * Retrofit service declaration for the over-the-counter trading API: adverts, buy and sell orders,
 * complaints, payment methods, contacts and blacklist, the capital password and chat messages.
 * Every path is relative, so each resolves under the base URL's path. Many methods return
 * HttpResult<Object>, where only the wrapper's fields carry meaning, while others return raw
 * bodies or typed beans.
 */
package com.selvolio.chainup.redpacket.api;

import com.google.gson.JsonObject;
import com.selvolio.chainup.bean.PersonAdsBean;
import com.selvolio.chainup.bean.UserInfo4OTC;
import com.selvolio.chainup.net.api.HttpResult;
import com.selvolio.chainup.new_version.bean.BlackListData;
import com.selvolio.chainup.new_version.bean.OTCIMMessageBean;
import com.selvolio.chainup.new_version.bean.OTCOrderDetailBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OtcApi {

    @POST("otc/payment/delete")
    Observable<HttpResult<Object>> deletePayment(@Body RequestBody body);

    @POST("otc/consider_price_v4")
    Observable<ResponseBody> considerPrice(@Body RequestBody body);

    @POST("otc/close_wanted")
    Observable<ResponseBody> closeWanted(@Body RequestBody body);

    @POST("otc/order_cancel")
    Observable<HttpResult<Object>> cancelOrder(@Body RequestBody body);

    /**
     * Typed to BlackListData, unlike the user_contacts call below, whose data is an untyped
     * Object.
     */
    @POST("otc/person_relationship")
    Observable<HttpResult<BlackListData>> getPersonRelationship(@Body RequestBody body);

    @POST("otc/user_contacts")
    Observable<HttpResult<Object>> getUserContacts(@Body RequestBody body);

    @POST("otc/public_info")
    Observable<ResponseBody> getPublicInfo(@Body RequestBody body);

    @POST("otc/wanted_save")
    Observable<ResponseBody> saveWanted(@Body RequestBody body);

    @POST("otc/v4/wanted_detail")
    Observable<ResponseBody> getWantedDetail(@Body RequestBody body);

    @POST("otc/confirm_order")
    Observable<HttpResult<Object>> confirmOrder(@Body RequestBody body);

    @POST("otc/complain_order")
    Observable<HttpResult<Object>> complainOrder(@Body RequestBody body);

    @POST("otc/payment/update")
    Observable<HttpResult<Object>> updatePayment(@Body RequestBody body);

    /**
     * Setting and resetting the capital password are separate routes, and the reset sits on an
     * otc/v4 path.
     */
    @POST("otc/capital_password/set")
    Observable<HttpResult<Object>> setCapitalPassword(@Body RequestBody body);

    @POST("otc/v4/capital_password/reset")
    Observable<HttpResult<Object>> resetCapitalPassword(@Body RequestBody body);

    @POST("otc/user_contacts_remove")
    Observable<HttpResult<Object>> removeUserContact(@Body RequestBody body);

    @POST("otc/complain_cancel")
    Observable<HttpResult<Object>> cancelComplain(@Body RequestBody body);

    @POST("otc/payment/open")
    Observable<HttpResult<Object>> openPayment(@Body RequestBody body);

    @POST("otc/cancel_sell_order")
    Observable<HttpResult<Object>> cancelSellOrder(@Body RequestBody body);

    /**
     * Same path as getPersonAdsList below. This method has the converter build a PersonAdsBean,
     * while the other returns the raw body, so a caller can pick either form.
     */
    @POST("otc/v4/person_ads")
    Observable<HttpResult<PersonAdsBean>> getPersonAds(@Body RequestBody body);

    @POST("otc/v4/wanted_detail_check")
    Observable<ResponseBody> checkWantedDetail(@Body RequestBody body);

    /**
     * Paths put the version either first (v4/otc/...) or after the module (otc/v4/...); these are
     * distinct routes and must be copied exactly.
     */
    @POST("v4/otc/order_payed")
    Observable<HttpResult<Object>> markOrderPaid(@Body RequestBody body);

    /**
     * The converter has to build an ArrayList of message beans inside the wrapper, and Retrofit
     * reads that element type from this generic signature at runtime.
     */
    @POST("chatMsg/message")
    Observable<HttpResult<ArrayList<OTCIMMessageBean>>> getChatMessages(@Body RequestBody body);

    @POST("otc/search")
    Observable<ResponseBody> searchOtc(@Body RequestBody body);

    @POST("otc/person_home_page")
    Observable<HttpResult<UserInfo4OTC>> getPersonHomePage(@Body RequestBody body);

    @POST("otc/validateAdvert_v4")
    Observable<ResponseBody> validateAdvert(@Body RequestBody body);

    @POST("otc/payment/add")
    Observable<HttpResult<Object>> addPayment(@Body RequestBody body);

    @POST("v4/otc/order_detail")
    Observable<HttpResult<OTCOrderDetailBean>> getOrderDetail(@Body RequestBody body);

    @POST("otc/payment/find")
    Observable<ResponseBody> findPayment(@Body RequestBody body);

    /**
     * Returns the wrapper around a Gson JsonObject, which leaves the saved order's fields untyped
     * for the caller to read by key.
     */
    @POST("v4/otc/sell_order_save")
    Observable<HttpResult<JsonObject>> saveSellOrder(@Body RequestBody body);

    @POST("otc/v4/person_ads")
    Observable<ResponseBody> getPersonAdsList(@Body RequestBody body);

    @POST("v4/otc/buy_order_save")
    Observable<HttpResult<JsonObject>> saveBuyOrder(@Body RequestBody body);
}
