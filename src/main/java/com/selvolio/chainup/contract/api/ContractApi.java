/*
 * Holds the swap API endpoint URLs and request header names as static strings, built when the
 * class loads from ApiConfig and headerPrefix. Each derived value is concatenated during class
 * initialization, so reassigning baseUrl or headerPrefix later does not change the URL or header
 * fields already built. applyLanguage rewrites a URL's language segment to follow
 * ContractManager's current language.
 */
package com.selvolio.chainup.contract.api;

import android.text.TextUtils;

import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.net.ApiConfig;

public class ContractApi {

     public static  String headerPrefix = "EX";

     public static  String baseUrl = ApiConfig.getSwapBaseUrl();

     public static  String host = ApiConfig.getSwapHost();

     public static  String BASE_SWAP_WS_URL = ApiConfig.getSwapWsUrl();

    public static  String signSecret = "YOUR_SIGN_SECRET";

    /**
     * Header names are headerPrefix plus a suffix, e.g. "EX" gives "EX-Ver".
     */
    public static  String headerVersion = headerPrefix + "-Ver";

    public static  String headerDevice = headerPrefix + "-Dev";

    public static  String headerLanguage = headerPrefix + "-Language";

    public static  String headerToken = headerPrefix + "-Token";

    public static  String headerTimestamp = headerPrefix + "-Ts";

    public static  String headerSign = headerPrefix + "-Sign";

    public static  String tickersUrl = baseUrl + "swap/tickers";
    public static  String userPositionsUrl = baseUrl + "swap/userPositions";
    public static  String userOrdersUrl = baseUrl + "swap/userOrders";
    public static  String orderTradesUrl = baseUrl + "swap/orderTrades";
    public static  String userPlanOrdersUrl = baseUrl + "swap/userPlanOrders";
    public static  String instrumentsUrl = baseUrl + "swap/instruments";
    public static  String accountsUrl = baseUrl + "swap/accounts";
    /**
     * Ends with the query key, so callers append the instrument id directly.
     */
    public static  String depthUrl = baseUrl + "swap/depth?instrumentID=";
    public static  String tradesUrl = baseUrl + "swap/trades";
    public static  String submitOrderUrl = baseUrl + "swap/submitOrder";
    public static  String submitPlanOrderUrl = baseUrl + "swap/submitPlanOrder";
    public static  String cancelOrdersUrl = baseUrl + "swap/cancelOrders";
    public static  String cancelPlanOrdersUrl = baseUrl + "swap/cancelPlanOrders";
    public static  String klineUrl = baseUrl + "swap/kline";
    public static  String cashBooksUrl = baseUrl + "swap/cashBooks";
    public static  String userLiqRecordsUrl = baseUrl + "swap/userLiqRecords";
    public static  String changeMarginUrl = baseUrl + "swap/changeMargin";
    public static  String fundingRateUrl = baseUrl + "swap/fundingrate";
    public static  String riskReservesUrl = baseUrl + "swap/riskReserves";
    public static  String indexesUrl = baseUrl + "swap/indexes";
    public static  String createAccountUrl = baseUrl + "swap/createAccount";
    public static  String calculateUrl = baseUrl + "swap/calculate";

    /**
     * The language marker that applyLanguage searches for in a URL.
     */
    private static String defaultLanguage = "en-us";

    /**
     * 获取切换正上语言之后的url
     */
    public static String applyLanguage(String url){
        // Empty or null URLs are returned as they are.
        if(TextUtils.isEmpty(url))
            return url;
        if(url.contains(defaultLanguage)) {
            // Every occurrence of en-us is replaced: when ContractManager reports Chinese,
            // ".../en-us/page" becomes ".../zh-cn/page"; otherwise the URL keeps en-us.
            return ContractManager.isChinese(ContractManager.languageType) ? url.replace(defaultLanguage, "zh-cn") : url.replace(defaultLanguage, "en-us");
        }else{
            return url;
        }
    }
}
