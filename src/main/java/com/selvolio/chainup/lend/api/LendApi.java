/*
 * Retrofit interface for the lending calls. Each method posts the given request body to a path
 * relative to the client's base URL and emits the answer parsed into HttpResult. An ApiObserver
 * checks its code before handing on data.
 */
package com.selvolio.chainup.lend.api;

import com.selvolio.chainup.lend.bean.LendOrderBean;
import com.selvolio.chainup.lend.bean.LendRepay;
import com.selvolio.chainup.lend.bean.MyBorrowBean;
import com.selvolio.chainup.lend.bean.MyBorrowHistoryBean;
import com.selvolio.chainup.net.api.HttpResult;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The lending paths: my loans, their history and detail, repaying and adding collateral. */
public interface LendApi {
    @POST("lend/my_borrow")
    Observable<HttpResult<MyBorrowBean>> getMyBorrow(@Body RequestBody body);

    @POST("lend/my_borrow_history")
    Observable<HttpResult<MyBorrowHistoryBean>> getMyBorrowHistory(@Body RequestBody body);

    @POST("lend/order_detail")
    Observable<HttpResult<LendOrderBean>> getOrderDetail(@Body RequestBody body);

    /**
     * Repay info and collateral info share LendRepay as their answer type.
     */
    @POST("lend/repay_info")
    Observable<HttpResult<LendRepay>> getRepayInfo(@Body RequestBody body);

    @POST("lend/mortgage_info")
    Observable<HttpResult<LendRepay>> getMortgageInfo(@Body RequestBody body);

    /**
     * The repay answer's data is a map of strings, while the add-collateral answer's data is left
     * untyped.
     */
    @POST("lend/repay")
    Observable<HttpResult<Map<String, String>>> repay(@Body RequestBody body);

    @POST("lend/add_mortgage")
    Observable<HttpResult<Object>> addMortgage(@Body RequestBody body);
}
