package com.selvolio.chainup.redpacket.api;

import h.b.g;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Bodies are sent as the caller built them, and ResponseBody results are returned raw, so each
 * caller parses its own response.
 */
public interface ExchangeApi {

    @POST("common/index")
    g<ResponseBody> getIndex(@Body RequestBody body);

    @POST("common/rate")
    g<ResponseBody> getRate(@Body RequestBody body);

    @POST("common/upload_img")
    g<ResponseBody> uploadImage(@Body RequestBody body);

    @POST("common/gesturePwd")
    g<ResponseBody> gesturePwd(@Body RequestBody body);

    /**
     * A path starting with "/" resolves against the host root and ignores any path segment in the
     * base URL. A path without it is appended to that segment. With a base URL ending in "api/",
     * "common/rate" goes to "<host>/api/common/rate", but this one goes to
     * "<host>/common/change_language". Adding or removing the slash therefore moves the target
     * whenever the base URL has a path.
     */
    @POST("/common/change_language")
    g<ResponseBody> changeLanguage(@Body RequestBody body);

    @POST("common/check_native_pwd")
    g<ResponseBody> checkNativePwd(@Body RequestBody body);

    @POST("common/trade_list_v4")
    g<ResponseBody> getTradeListV4(@Body RequestBody body);

    @POST("common/user_info")
    g<ResponseBody> getUserInfo(@Body RequestBody body);

    @POST("common/public_info_v5")
    g<ResponseBody> getPublicInfoV5(@Body RequestBody body);

    @POST("common/coinSymbol_introduce")
    g<ResponseBody> getCoinIntroduction(@Body RequestBody body);

    /**
     * GET calls send the map as query parameters. Retrofit throws on a null key or value in the
     * map, so callers must drop absent entries first. An empty map sends no query string.
     */
    @GET("common/getVersion")
    g<ResponseBody> getVersion(@QueryMap Map<String, String> params);

    @GET("notice/detail")
    g<ResponseBody> getNoticeDetail(@QueryMap Map<String, String> params);

    @GET("common/header_symbol")
    g<ResponseBody> getHeaderSymbol(@QueryMap Map<String, String> params);

    @GET("common/kv")
    g<ResponseBody> getKeyValue(@QueryMap Map<String, String> params);

    @POST("lever/finance/balance")
    g<ResponseBody> getLeverFinanceBalance(@Body RequestBody body);

    @POST("lever/finance/symbol/balance")
    g<ResponseBody> getLeverSymbolBalance(@Body RequestBody body);

    @POST("lever/return/info")
    g<ResponseBody> getLeverReturnInfo(@Body RequestBody body);

    /**
     * Has a leading "/" while lever/order/history below does not. The two resolve against
     * different bases when the base URL has a path.
     */
    @POST("/lever/borrow/history")
    g<ResponseBody> getLeverBorrowHistory(@Body RequestBody body);

    @POST("lever/order/history")
    g<ResponseBody> getLeverOrderHistory(@Body RequestBody body);

    @POST("lever/v5/order/entrust_history")
    g<ResponseBody> getLeverEntrustHistoryV5(@Body RequestBody body);

    @POST("lever/order/list/new")
    g<ResponseBody> getLeverOrderListNew(@Body RequestBody body);

    @POST("/lever/current/order/list/new")
    g<ResponseBody> getLeverCurrentOrderListNew(@Body RequestBody body);

    @POST("lever/order/cancel")
    g<ResponseBody> cancelLeverOrder(@Body RequestBody body);

    /**
     * All fiat and bank-card calls from here on use host-root paths, except getFiatWithdrawList.
     */
    @POST("/fiat/balance")
    g<ResponseBody> getFiatBalance(@Body RequestBody body);

    @POST("/fiat/deposit")
    g<ResponseBody> fiatDeposit(@Body RequestBody body);

    @POST("/fiat/cancel_deposit")
    g<ResponseBody> cancelFiatDeposit(@Body RequestBody body);

    @POST("/fiat/deposit/list")
    g<ResponseBody> getFiatDepositList(@Body RequestBody body);

    @POST("/fiat/withdraw")
    g<ResponseBody> fiatWithdraw(@Body RequestBody body);

    @POST("/fiat/cancel_withdraw")
    g<ResponseBody> cancelFiatWithdraw(@Body RequestBody body);

    /**
     * No leading "/" here, unlike the other fiat calls, so this path resolves under the base URL's
     * path.
     */
    @POST("fiat/withdraw/list")
    g<ResponseBody> getFiatWithdrawList(@Body RequestBody body);

    @POST("/user/bank/add")
    g<ResponseBody> addBankCard(@Body RequestBody body);

    @POST("/user/bank/edit")
    g<ResponseBody> editBankCard(@Body RequestBody body);

    @POST("/user/bank/user_bank_list")
    g<ResponseBody> getUserBankList(@Body RequestBody body);

    @POST("/user/bank/delete")
    g<ResponseBody> deleteBankCard(@Body RequestBody body);

    @POST("/user/bank/get")
    g<ResponseBody> getBankCard(@Body RequestBody body);

    @POST("/bank/all")
    g<ResponseBody> getAllBanks(@Body RequestBody body);

    @POST("/company/bank/info")
    g<ResponseBody> getCompanyBankInfo(@Body RequestBody body);

    @POST("/common/getPoint")
    g<ResponseBody> getPoint(@Body RequestBody body);

    @POST("/pub/info")
    g<ResponseBody> getPubInfo(@Body RequestBody body);

    /**
     * Host-root path. openGesturePwdTwo below posts to the relative "user/open_handPwd_two"
     * instead.
     */
    @POST("/user/open_handPwd_V2")
    g<ResponseBody> openGesturePwdV2(@Body RequestBody body);

    @POST("/common/agreement/isAgree")
    g<ResponseBody> isAgreement(@Body RequestBody body);

    @POST("/common/agreement/agree")
    g<ResponseBody> agreeAgreement(@Body RequestBody body);

    @POST("/user/update_fee_coin_open")
    g<ResponseBody> updateFeeCoinOpen(@Body RequestBody body);

    @POST("/opening/leftTime")
    g<ResponseBody> getOpeningLeftTime(@Body RequestBody body);

    /**
     * All grid calls use host-root paths.
     */
    @POST("/grid/orderList")
    g<ResponseBody> getGridOrderList(@Body RequestBody body);

    @POST("/grid/order/detail")
    g<ResponseBody> getGridOrderDetail(@Body RequestBody body);

    @POST("/grid/create")
    g<ResponseBody> createGrid(@Body RequestBody body);

    @POST("/grid/confirm")
    g<ResponseBody> confirmGrid(@Body RequestBody body);

    @POST("/grid/cancel")
    g<ResponseBody> cancelGrid(@Body RequestBody body);

    @POST("/grid/info/ai")
    g<ResponseBody> getGridAiInfo(@Body RequestBody body);

    @POST("/grid/back/test")
    g<ResponseBody> testGridBack(@Body RequestBody body);

    @POST("/grid/market/getGridEarings")
    g<ResponseBody> getGridEarnings(@Body RequestBody body);

    @POST("/grid/completedList")
    g<ResponseBody> getGridCompletedList(@Body RequestBody body);

    @POST("/grid/processing/entrust")
    g<ResponseBody> getGridProcessingEntrust(@Body RequestBody body);

    @POST("/etfAct/netValue")
    g<ResponseBody> getEtfNetValue(@Body RequestBody body);

    @POST("/etfAct/faqInfo")
    g<ResponseBody> getEtfFaqInfo(@Body RequestBody body);

    @POST("/rebase/records")
    g<ResponseBody> getRebaseRecords(@Body RequestBody body);

    @POST("/partner/unlock/status")
    g<ResponseBody> getPartnerUnlockStatus(@Body RequestBody body);

    @POST("user/login_in")
    g<ResponseBody> loginIn(@Body RequestBody body);

    @POST("user/confirm_login")
    g<ResponseBody> confirmLogin(@Body RequestBody body);

    @POST("user/register")
    g<ResponseBody> register(@Body RequestBody body);

    @POST("user/valid_code")
    g<ResponseBody> validateCode(@Body RequestBody body);

    @POST("user/confirm_pwd")
    g<ResponseBody> confirmPassword(@Body RequestBody body);

    @POST("user/search_step_one")
    g<ResponseBody> searchStepOne(@Body RequestBody body);

    @POST("user/search_step_two")
    g<ResponseBody> searchStepTwo(@Body RequestBody body);

    @POST("user/search_step_four")
    g<ResponseBody> searchStepFour(@Body RequestBody body);

    @POST("user/open_handPwd_two")
    g<ResponseBody> openGesturePwdTwo(@Body RequestBody body);

    @POST("user/login_handPwd")
    g<ResponseBody> loginWithGesturePwd(@Body RequestBody body);

    @POST("finance/get_account_by_coin")
    g<ResponseBody> getAccountByCoin(@Body RequestBody body);

    /**
     * The v4 and v5 entrust histories are separate paths, and the caller chooses the version.
     */
    @POST("v4/order/entrust_history")
    g<ResponseBody> getEntrustHistoryV4(@Body RequestBody body);

    @POST("v5/order/entrust_history")
    g<ResponseBody> getEntrustHistoryV5(@Body RequestBody body);

    /**
     * Differs from TradeApi.cancelOrder, which posts to "order/order_cancel".
     */
    @POST("order/cancel")
    g<ResponseBody> cancelOrder(@Body RequestBody body);

    @POST("trade/list_by_order")
    g<ResponseBody> getTradesByOrder(@Body RequestBody body);

    @POST("order/entrust_search")
    g<ResponseBody> searchEntrust(@Body RequestBody body);

    @POST("order/create")
    g<ResponseBody> createOrder(@Body RequestBody body);

    /**
     * Batch cancels are split into spot and lever, and into all symbols and one symbol. Each
     * combination has its own path.
     */
    @POST("/order/batchCancel")
    g<ResponseBody> batchCancelOrders(@Body RequestBody body);

    @POST("/lever/order/batchCancel")
    g<ResponseBody> batchCancelLeverOrders(@Body RequestBody body);

    @POST("/lever/order/symbol/batchCancel")
    g<ResponseBody> batchCancelLeverSymbolOrders(@Body RequestBody body);

    @POST("/order/symbol/batchCancel")
    g<ResponseBody> batchCancelSymbolOrders(@Body RequestBody body);

    @POST("finance/v5/account_balance")
    g<ResponseBody> getAccountBalanceV5(@Body RequestBody body);

    @POST("lever/order/createV2")
    g<ResponseBody> createLeverOrderV2(@Body RequestBody body);

    @POST("lever/finance/transfer")
    g<ResponseBody> transferLeverFinance(@Body RequestBody body);

    @POST("finance/features/total_account_balance")
    g<ResponseBody> getTotalAccountBalance(@Body RequestBody body);

    @POST("optional/list_symbol")
    g<ResponseBody> getOptionalSymbols(@Body RequestBody body);

    @POST("optional/update_symbol")
    g<ResponseBody> updateOptionalSymbol(@Body RequestBody body);

    @POST("lever/finance/transfer/list")
    g<ResponseBody> getLeverTransferList(@Body RequestBody body);

    @POST("lever/finance/borrow")
    g<ResponseBody> borrowLeverFinance(@Body RequestBody body);

    @POST("lever/finance/return")
    g<ResponseBody> returnLeverFinance(@Body RequestBody body);

    @POST("/lever/borrow/new")
    g<ResponseBody> createLeverBorrow(@Body RequestBody body);

    /**
     * Host-root path, while finance/otc_transfer below is relative.
     */
    @POST("/finance/v4/otc_account_list")
    g<ResponseBody> getOtcAccountList(@Body RequestBody body);

    @POST("finance/otc_transfer")
    g<ResponseBody> otcTransfer(@Body RequestBody body);

    @POST("/cost/Getcost")
    g<ResponseBody> getCost(@Body RequestBody body);

    @POST("current/order/list/new")
    g<ResponseBody> getCurrentOrderListNew(@Body RequestBody body);

    @POST("order/create_overcharge_onekey")
    g<ResponseBody> createOverchargeOneKey(@Body RequestBody body);

    @POST("/role/index")
    g<ResponseBody> getRoleIndex(@Body RequestBody body);

    /**
     * Relative path, while getPoint above is host-root.
     */
    @POST("common/getPointV2")
    g<ResponseBody> getPointV2(@Body RequestBody body);

    @POST("order/list/new")
    g<ResponseBody> getOrderListNew(@Body RequestBody body);

    @POST("order/trade_limit_info")
    g<ResponseBody> getTradeLimitInfo(@Body RequestBody body);

    @POST("app/co_transferV2")
    g<ResponseBody> coTransferV2(@Body RequestBody body);
}
