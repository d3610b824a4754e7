/*
 * Retrofit service declaration for the exchange's general HTTP API: market and public info, login
 * and registration, spot and margin orders, fiat deposits and withdrawals, bank cards, grid
 * trading and related account calls. Each method maps to one endpoint. POST calls send a
 * RequestBody the caller prepares, and the four GET calls send a string map as query parameters.
 * Most methods return the raw ResponseBody for the caller to parse, while two return an HttpResult
 * wrapper that needs a matching converter on the Retrofit instance. With RxJava's call adapter,
 * nothing is sent until the Observable is subscribed.
 */
package com.selvolio.chainup.redpacket.api;

import com.selvolio.chainup.net.api.HttpResult;
import com.selvolio.chainup.new_version.bean.ImageTokenBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ExchangeApi {

    /**
     * A path without a leading slash is resolved relative to the base URL, so a base URL whose
     * path is /api/ sends this call to /api/common/index.
     */
    @POST("common/index")
    Observable<ResponseBody> getIndex(@Body RequestBody body);

    @POST("common/rate")
    Observable<ResponseBody> getRate(@Body RequestBody body);

    @POST("common/upload_img")
    Observable<ResponseBody> uploadImage(@Body RequestBody body);

    @POST("common/gesturePwd")
    Observable<ResponseBody> gesturePwd(@Body RequestBody body);

    /**
     * Under Retrofit's rules a leading slash makes the path absolute and replaces any path in the
     * base URL, so with base path /api/ this goes to /common/change_language, not
     * /api/common/change_language.
     */
    @POST("/common/change_language")
    Observable<ResponseBody> changeLanguage(@Body RequestBody body);

    @POST("common/check_native_pwd")
    Observable<ResponseBody> checkNativePwd(@Body RequestBody body);

    @POST("common/trade_list_v4")
    Observable<ResponseBody> getTradeListV4(@Body RequestBody body);

    @POST("common/user_info")
    Observable<ResponseBody> getUserInfo(@Body RequestBody body);

    @POST("common/public_info_v5")
    Observable<ResponseBody> getPublicInfoV5(@Body RequestBody body);

    @POST("common/coinSymbol_introduce")
    Observable<ResponseBody> getCoinIntroduction(@Body RequestBody body);

    /**
     * With QueryMap, each map entry becomes one query parameter. Retrofit rejects null keys or
     * values, and an empty map sends no query string.
     */
    @GET("common/getVersion")
    Observable<ResponseBody> getVersion(@QueryMap Map<String, String> params);

    @GET("notice/detail")
    Observable<ResponseBody> getNoticeDetail(@QueryMap Map<String, String> params);

    @GET("common/header_symbol")
    Observable<ResponseBody> getHeaderSymbol(@QueryMap Map<String, String> params);

    /**
     * Generic key-value lookup: the query map chooses which keys are asked for, and the raw body
     * comes back unparsed.
     */
    @GET("common/kv")
    Observable<ResponseBody> getKeyValue(@QueryMap Map<String, String> params);

    /**
     * The margin calls mix relative and absolute paths (compare getLeverBorrowHistory and
     * getLeverCurrentOrderListNew), so they resolve to different places whenever the base URL has
     * a path.
     */
    @POST("lever/finance/balance")
    Observable<ResponseBody> getLeverFinanceBalance(@Body RequestBody body);

    @POST("lever/finance/symbol/balance")
    Observable<ResponseBody> getLeverSymbolBalance(@Body RequestBody body);

    @POST("lever/return/info")
    Observable<ResponseBody> getLeverReturnInfo(@Body RequestBody body);

    @POST("/lever/borrow/history")
    Observable<ResponseBody> getLeverBorrowHistory(@Body RequestBody body);

    @POST("lever/order/history")
    Observable<ResponseBody> getLeverOrderHistory(@Body RequestBody body);

    @POST("lever/v5/order/entrust_history")
    Observable<ResponseBody> getLeverEntrustHistoryV5(@Body RequestBody body);

    @POST("lever/order/list/new")
    Observable<ResponseBody> getLeverOrderListNew(@Body RequestBody body);

    @POST("/lever/current/order/list/new")
    Observable<ResponseBody> getLeverCurrentOrderListNew(@Body RequestBody body);

    /**
     * Cancels one margin order; batchCancelLeverOrders and batchCancelLeverSymbolOrders below do
     * the bulk cancels.
     */
    @POST("lever/order/cancel")
    Observable<ResponseBody> cancelLeverOrder(@Body RequestBody body);

    /**
     * All the fiat endpoints are absolute except getFiatWithdrawList, which is relative and so
     * follows the base URL's path.
     */
    @POST("/fiat/balance")
    Observable<ResponseBody> getFiatBalance(@Body RequestBody body);

    @POST("/fiat/deposit")
    Observable<ResponseBody> fiatDeposit(@Body RequestBody body);

    @POST("/fiat/cancel_deposit")
    Observable<ResponseBody> cancelFiatDeposit(@Body RequestBody body);

    @POST("/fiat/deposit/list")
    Observable<ResponseBody> getFiatDepositList(@Body RequestBody body);

    @POST("/fiat/withdraw")
    Observable<ResponseBody> fiatWithdraw(@Body RequestBody body);

    @POST("/fiat/cancel_withdraw")
    Observable<ResponseBody> cancelFiatWithdraw(@Body RequestBody body);

    @POST("fiat/withdraw/list")
    Observable<ResponseBody> getFiatWithdrawList(@Body RequestBody body);

    /**
     * Adding, editing, listing, deleting and fetching bank cards each take a body built by the
     * caller; the interface itself checks nothing.
     */
    @POST("/user/bank/add")
    Observable<ResponseBody> addBankCard(@Body RequestBody body);

    @POST("/user/bank/edit")
    Observable<ResponseBody> editBankCard(@Body RequestBody body);

    @POST("/user/bank/user_bank_list")
    Observable<ResponseBody> getUserBankList(@Body RequestBody body);

    @POST("/user/bank/delete")
    Observable<ResponseBody> deleteBankCard(@Body RequestBody body);

    @POST("/user/bank/get")
    Observable<ResponseBody> getBankCard(@Body RequestBody body);

    @POST("/bank/all")
    Observable<ResponseBody> getAllBanks(@Body RequestBody body);

    @POST("/company/bank/info")
    Observable<ResponseBody> getCompanyBankInfo(@Body RequestBody body);

    @POST("/common/getPoint")
    Observable<ResponseBody> getPoint(@Body RequestBody body);

    @POST("/pub/info")
    Observable<ResponseBody> getPubInfo(@Body RequestBody body);

    /**
     * This is a different endpoint from openGesturePwdTwo further down: open_handPwd_V2 is
     * absolute, while open_handPwd_two is relative.
     */
    @POST("/user/open_handPwd_V2")
    Observable<ResponseBody> openGesturePwdV2(@Body RequestBody body);

    @POST("/common/agreement/isAgree")
    Observable<ResponseBody> isAgreement(@Body RequestBody body);

    @POST("/common/agreement/agree")
    Observable<ResponseBody> agreeAgreement(@Body RequestBody body);

    @POST("/user/update_fee_coin_open")
    Observable<ResponseBody> updateFeeCoinOpen(@Body RequestBody body);

    @POST("/opening/leftTime")
    Observable<ResponseBody> getOpeningLeftTime(@Body RequestBody body);

    /**
     * Every grid-trading endpoint here uses an absolute path, so where it goes ignores any path in
     * the base URL.
     */
    @POST("/grid/orderList")
    Observable<ResponseBody> getGridOrderList(@Body RequestBody body);

    @POST("/grid/order/detail")
    Observable<ResponseBody> getGridOrderDetail(@Body RequestBody body);

    @POST("/grid/create")
    Observable<ResponseBody> createGrid(@Body RequestBody body);

    @POST("/grid/confirm")
    Observable<ResponseBody> confirmGrid(@Body RequestBody body);

    @POST("/grid/cancel")
    Observable<ResponseBody> cancelGrid(@Body RequestBody body);

    @POST("/grid/info/ai")
    Observable<ResponseBody> getGridAiInfo(@Body RequestBody body);

    @POST("/grid/back/test")
    Observable<ResponseBody> testGridBack(@Body RequestBody body);

    @POST("/grid/market/getGridEarings")
    Observable<ResponseBody> getGridEarnings(@Body RequestBody body);

    @POST("/grid/completedList")
    Observable<ResponseBody> getGridCompletedList(@Body RequestBody body);

    @POST("/grid/processing/entrust")
    Observable<ResponseBody> getGridProcessingEntrust(@Body RequestBody body);

    @POST("/grid/balance")
    Observable<ResponseBody> getGridBalance(@Body RequestBody body);

    @POST("/etfAct/netValue")
    Observable<ResponseBody> getEtfNetValue(@Body RequestBody body);

    @POST("/etfAct/faqInfo")
    Observable<ResponseBody> getEtfFaqInfo(@Body RequestBody body);

    @POST("/rebase/records")
    Observable<ResponseBody> getRebaseRecords(@Body RequestBody body);

    @POST("/partner/unlock/status")
    Observable<ResponseBody> getPartnerUnlockStatus(@Body RequestBody body);

    /**
     * Sign-in and password-recovery endpoints; the interface sets no order between login_in,
     * confirm_login and the step calls.
     */
    @POST("user/login_in")
    Observable<ResponseBody> loginIn(@Body RequestBody body);

    @POST("user/confirm_login")
    Observable<ResponseBody> confirmLogin(@Body RequestBody body);

    @POST("user/register")
    Observable<ResponseBody> register(@Body RequestBody body);

    @POST("user/valid_code")
    Observable<ResponseBody> validateCode(@Body RequestBody body);

    @POST("user/confirm_pwd")
    Observable<ResponseBody> confirmPassword(@Body RequestBody body);

    @POST("user/search_step_one")
    Observable<ResponseBody> searchStepOne(@Body RequestBody body);

    @POST("user/search_step_two")
    Observable<ResponseBody> searchStepTwo(@Body RequestBody body);

    @POST("user/search_step_four")
    Observable<ResponseBody> searchStepFour(@Body RequestBody body);

    @POST("user/open_handPwd_two")
    Observable<ResponseBody> openGesturePwdTwo(@Body RequestBody body);

    @POST("user/login_handPwd")
    Observable<ResponseBody> loginWithGesturePwd(@Body RequestBody body);

    @POST("finance/get_account_by_coin")
    Observable<ResponseBody> getAccountByCoin(@Body RequestBody body);

    /**
     * The v4 and v5 entrust histories are separate endpoints with their own paths, and each
     * returns the raw body.
     */
    @POST("v4/order/entrust_history")
    Observable<ResponseBody> getEntrustHistoryV4(@Body RequestBody body);

    @POST("v5/order/entrust_history")
    Observable<ResponseBody> getEntrustHistoryV5(@Body RequestBody body);

    @POST("order/cancel")
    Observable<ResponseBody> cancelOrder(@Body RequestBody body);

    @POST("trade/list_by_order")
    Observable<ResponseBody> getTradesByOrder(@Body RequestBody body);

    @POST("order/entrust_search")
    Observable<ResponseBody> searchEntrust(@Body RequestBody body);

    @POST("order/create")
    Observable<ResponseBody> createOrder(@Body RequestBody body);

    /**
     * Batch cancels come as four endpoints, split between spot and margin and between all orders
     * and one symbol; all four are absolute paths.
     */
    @POST("/order/batchCancel")
    Observable<ResponseBody> batchCancelOrders(@Body RequestBody body);

    @POST("/lever/order/batchCancel")
    Observable<ResponseBody> batchCancelLeverOrders(@Body RequestBody body);

    @POST("/lever/order/symbol/batchCancel")
    Observable<ResponseBody> batchCancelLeverSymbolOrders(@Body RequestBody body);

    @POST("/order/symbol/batchCancel")
    Observable<ResponseBody> batchCancelSymbolOrders(@Body RequestBody body);

    @POST("finance/v5/account_balance")
    Observable<ResponseBody> getAccountBalanceV5(@Body RequestBody body);

    @POST("lever/order/createV2")
    Observable<ResponseBody> createLeverOrderV2(@Body RequestBody body);

    /**
     * Moves funds for the margin account; as with every POST here, its parameters travel only in
     * the body.
     */
    @POST("lever/finance/transfer")
    Observable<ResponseBody> transferLeverFinance(@Body RequestBody body);

    @POST("finance/features/total_account_balance")
    Observable<ResponseBody> getTotalAccountBalance(@Body RequestBody body);

    @POST("optional/list_symbol")
    Observable<ResponseBody> getOptionalSymbols(@Body RequestBody body);

    @POST("optional/update_symbol")
    Observable<ResponseBody> updateOptionalSymbol(@Body RequestBody body);

    @POST("lever/finance/transfer/list")
    Observable<ResponseBody> getLeverTransferList(@Body RequestBody body);

    @POST("lever/finance/borrow")
    Observable<ResponseBody> borrowLeverFinance(@Body RequestBody body);

    @POST("lever/finance/return")
    Observable<ResponseBody> returnLeverFinance(@Body RequestBody body);

    @POST("/lever/borrow/new")
    Observable<ResponseBody> createLeverBorrow(@Body RequestBody body);

    /**
     * This path is absolute while its neighbour otcTransfer is relative, so the two OTC finance
     * calls can reach different places when the base URL has a path.
     */
    @POST("/finance/v4/otc_account_list")
    Observable<ResponseBody> getOtcAccountList(@Body RequestBody body);

    @POST("finance/otc_transfer")
    Observable<ResponseBody> otcTransfer(@Body RequestBody body);

    /**
     * The mixed-case segment Getcost is sent exactly as written, and URL paths are case-sensitive.
     */
    @POST("/cost/Getcost")
    Observable<ResponseBody> getCost(@Body RequestBody body);

    @POST("current/order/list/new")
    Observable<ResponseBody> getCurrentOrderListNew(@Body RequestBody body);

    @POST("order/create_overcharge_onekey")
    Observable<ResponseBody> createOverchargeOneKey(@Body RequestBody body);

    @POST("/role/index")
    Observable<ResponseBody> getRoleIndex(@Body RequestBody body);

    /**
     * A different path from getPoint above, which is absolute and has no V2 suffix.
     */
    @POST("common/getPointV2")
    Observable<ResponseBody> getPointV2(@Body RequestBody body);

    @POST("order/list/new")
    Observable<ResponseBody> getOrderListNew(@Body RequestBody body);

    @POST("order/trade_limit_info")
    Observable<ResponseBody> getTradeLimitInfo(@Body RequestBody body);

    @POST("app/co_transferV2")
    Observable<ResponseBody> coTransferV2(@Body RequestBody body);

    /**
     * Typed result: the converter turns the body into HttpResult<Object>, so a body it cannot
     * parse shows up as an error in the Observable instead of as raw text.
     */
    @POST("user/nickname_update")
    Observable<HttpResult<Object>> updateNickname(@Body RequestBody body);

    @POST("optional/recommend_symbol")
    Observable<ResponseBody> getRecommendSymbols(@Body RequestBody body);

    /**
     * The other typed method here: the converter fills the HttpResult with an ImageTokenBean.
     */
    @POST("common/get_image_token")
    Observable<HttpResult<ImageTokenBean>> getImageToken(@Body RequestBody body);
}
