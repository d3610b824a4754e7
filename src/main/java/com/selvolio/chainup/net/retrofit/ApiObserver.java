package com.selvolio.chainup.net.retrofit;

import com.selvolio.chainup.net.api.HttpResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** PROVISIONAL (owned by core): unwraps the envelope; code 0 goes to onSuccess, anything else to onError. */
public abstract class ApiObserver<T> implements Observer<HttpResult<T>> {

    protected abstract void onSuccess(T data);

    protected void onError(int code, String msg) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HttpResult<T> result) {
        if (result.code == 0) {
            onSuccess(result.data);
        } else {
            onError(result.code, result.msg);
        }
    }

    @Override
    public void onError(Throwable e) {
        onError(-1, String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
