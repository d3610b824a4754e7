/*
 * Unpacks HttpResult for subscribers. onNext picks onHandleSuccess or onHandleError by code, and
 * onError reports transport failures the same way.
 */
package com.selvolio.chainup.net.retrofit;

import com.selvolio.chainup.net.api.HttpResult;
import com.selvolio.chainup.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Observes a Retrofit call answering HttpResult: code 0 gives its data, anything else the code and msg. */
public abstract class ApiObserver<T> implements Observer<HttpResult<T>> {

    public abstract void onHandleSuccess(T data);

    /** A failed call; a transport error comes with code -1 and the exception's message. */
    public void onHandleError(int code, String msg) {
        LogUtil.d("ApiObserver", code + ":" + msg);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HttpResult<T> result) {
        // Only code 0 succeeds, and data is passed as it is, possibly null. For example, code 1001
        // reaches onHandleError with its msg.
        if (result.getCode() == 0) {
            onHandleSuccess(result.getData());
        } else {
            onHandleError(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onHandleError(-1, e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
