package com.selvolio.chainup.redpacket.api;

import com.selvolio.chainup.business.bean.BusinessTransactionBean;
import com.selvolio.chainup.net.api.HttpResult;
import com.selvolio.ws.bean.kline.DepthItem;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every call posts a pre-built RequestBody unchanged, so callers own the JSON encoding.
 * ResponseBody results come back unparsed. Only getDepthMap and getBusinessTransactionList are
 * decoded into HttpResult by the converter.
 */
public interface TradeApi {

    /**
     * Distinct from ExchangeApi.createOrder, which posts to "order/create". The two are not
     * interchangeable.
     */
    @POST("order/order_create")
    Observable<ResponseBody> createOrder(@Body RequestBody body);

    @POST("common/public_info")
    Observable<ResponseBody> getPublicInfo(@Body RequestBody body);

    @POST("common/depth_map")
    Observable<HttpResult<DepthItem>> getDepthMap(@Body RequestBody body);

    @POST("common/public_market_info")
    Observable<ResponseBody> getPublicMarketInfo(@Body RequestBody body);

    @POST("order/current_order_list")
    Observable<ResponseBody> getCurrentOrderList(@Body RequestBody body);

    @POST("order/order_cancel")
    Observable<ResponseBody> cancelOrder(@Body RequestBody body);

    @POST("order/order_tpsl_create")
    Observable<ResponseBody> createOrderTpsl(@Body RequestBody body);

    @POST("position/get_assets_list")
    Observable<ResponseBody> getAssetsList(@Body RequestBody body);

    @POST("position/change_position_margin")
    Observable<ResponseBody> changePositionMargin(@Body RequestBody body);

    @POST("order/take_profit_stop_loss")
    Observable<ResponseBody> setTakeProfitStopLoss(@Body RequestBody body);

    @POST("one/click/liquidation")
    Observable<ResponseBody> oneClickLiquidation(@Body RequestBody body);

    @POST("record/get_transaction_list")
    Observable<ResponseBody> getTransactionList(@Body RequestBody body);

    @POST("order/history_order_list")
    Observable<ResponseBody> getHistoryOrders(@Body RequestBody body);

    @POST("position/history_position_list")
    Observable<ResponseBody> getHistoryPositions(@Body RequestBody body);

    @POST("order/order_conversion")
    Observable<ResponseBody> convertOrder(@Body RequestBody body);

    /**
     * The leading "/" makes Retrofit resolve this path against the host root and drop any path in
     * the base URL, unlike the relative paths around it.
     */
    @POST("/business_transaction_list_v2")
    Observable<HttpResult<BusinessTransactionBean>> getBusinessTransactionList(@Body RequestBody body);

    @POST("user/edit_user_page_config")
    Observable<ResponseBody> editUserPageConfig(@Body RequestBody body);

    @POST("common/get_ladder_info")
    Observable<ResponseBody> getLadderInfo(@Body RequestBody body);

    @POST("order/get_trade_info")
    Observable<ResponseBody> getTradeInfo(@Body RequestBody body);

    @POST("user/get_user_config")
    Observable<ResponseBody> getUserConfig(@Body RequestBody body);

    @POST("user/margin_model_edit")
    Observable<ResponseBody> editMarginModel(@Body RequestBody body);

    @POST("user/level_edit")
    Observable<ResponseBody> editUserLevel(@Body RequestBody body);

    @POST("user/create_co_id")
    Observable<ResponseBody> createCoId(@Body RequestBody body);

    @POST("user/receive_coupon")
    Observable<ResponseBody> receiveCoupon(@Body RequestBody body);

    @POST("order/history_trigger_order_list")
    Observable<ResponseBody> getHistoryTriggerOrders(@Body RequestBody body);

    @POST("order/trigger_order_list")
    Observable<ResponseBody> getTriggerOrders(@Body RequestBody body);
}
