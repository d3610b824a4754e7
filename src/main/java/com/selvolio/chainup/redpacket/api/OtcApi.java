package com.selvolio.chainup.redpacket.api;

import com.google.gson.JsonObject;
import com.selvolio.chainup.bean.PersonAdsBean;
import com.selvolio.chainup.bean.UserInfo4OTC;
import com.selvolio.chainup.net.api.HttpResult;
import com.selvolio.chainup.new_version.bean.BlackListData;
import com.selvolio.chainup.new_version.bean.OTCIMMessageBean;
import com.selvolio.chainup.new_version.bean.OTCOrderDetailBean;

import h.b.g;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Calls returning HttpResult are decoded by the converter registered on the Retrofit instance.
 * Calls returning ResponseBody hand back the raw body for the caller to parse. Changing a return
 * type changes which parser sees the response.
 */
public interface OtcApi {

    @POST("otc/payment/delete")
    g<HttpResult<Object>> deletePayment(@Body RequestBody body);

    @POST("otc/consider_price_v4")
    g<ResponseBody> considerPrice(@Body RequestBody body);

    @POST("otc/close_wanted")
    g<ResponseBody> closeWanted(@Body RequestBody body);

    @POST("otc/order_cancel")
    g<HttpResult<Object>> cancelOrder(@Body RequestBody body);

    @POST("otc/person_relationship")
    g<HttpResult<BlackListData>> getPersonRelationship(@Body RequestBody body);

    @POST("otc/user_contacts")
    g<HttpResult<Object>> getUserContacts(@Body RequestBody body);

    @POST("otc/public_info")
    g<ResponseBody> getPublicInfo(@Body RequestBody body);

    @POST("otc/wanted_save")
    g<ResponseBody> saveWanted(@Body RequestBody body);

    @POST("otc/v4/wanted_detail")
    g<ResponseBody> getWantedDetail(@Body RequestBody body);

    @POST("otc/confirm_order")
    g<HttpResult<Object>> confirmOrder(@Body RequestBody body);

    @POST("otc/complain_order")
    g<HttpResult<Object>> complainOrder(@Body RequestBody body);

    @POST("otc/payment/update")
    g<HttpResult<Object>> updatePayment(@Body RequestBody body);

    @POST("otc/capital_password/set")
    g<HttpResult<Object>> setCapitalPassword(@Body RequestBody body);

    @POST("otc/v4/capital_password/reset")
    g<HttpResult<Object>> resetCapitalPassword(@Body RequestBody body);

    @POST("otc/user_contacts_remove")
    g<HttpResult<Object>> removeUserContact(@Body RequestBody body);

    @POST("otc/complain_cancel")
    g<HttpResult<Object>> cancelComplain(@Body RequestBody body);

    @POST("otc/payment/open")
    g<HttpResult<Object>> openPayment(@Body RequestBody body);

    @POST("otc/cancel_sell_order")
    g<HttpResult<Object>> cancelSellOrder(@Body RequestBody body);

    /**
     * Same path as getPersonAdsList. This variant is decoded into PersonAdsBean, while the other
     * returns the raw body.
     */
    @POST("otc/v4/person_ads")
    g<HttpResult<PersonAdsBean>> getPersonAds(@Body RequestBody body);

    @POST("otc/v4/wanted_detail_check")
    g<ResponseBody> checkWantedDetail(@Body RequestBody body);

    /**
     * Order calls mix the "v4/otc/" and "otc/v4/" prefixes. Copy the exact path when adding a call
     * beside them.
     */
    @POST("v4/otc/order_payed")
    g<HttpResult<Object>> markOrderPaid(@Body RequestBody body);

    @POST("chatMsg/message")
    g<HttpResult<ArrayList<OTCIMMessageBean>>> getChatMessages(@Body RequestBody body);

    @POST("otc/search")
    g<ResponseBody> searchOtc(@Body RequestBody body);

    @POST("otc/person_home_page")
    g<HttpResult<UserInfo4OTC>> getPersonHomePage(@Body RequestBody body);

    @POST("otc/validateAdvert_v4")
    g<ResponseBody> validateAdvert(@Body RequestBody body);

    @POST("otc/payment/add")
    g<HttpResult<Object>> addPayment(@Body RequestBody body);

    @POST("v4/otc/order_detail")
    g<HttpResult<OTCOrderDetailBean>> getOrderDetail(@Body RequestBody body);

    @POST("otc/payment/find")
    g<ResponseBody> findPayment(@Body RequestBody body);

    @POST("v4/otc/sell_order_save")
    g<HttpResult<JsonObject>> saveSellOrder(@Body RequestBody body);

    @POST("otc/v4/person_ads")
    g<ResponseBody> getPersonAdsList(@Body RequestBody body);

    @POST("v4/otc/buy_order_save")
    g<HttpResult<JsonObject>> saveBuyOrder(@Body RequestBody body);
}
