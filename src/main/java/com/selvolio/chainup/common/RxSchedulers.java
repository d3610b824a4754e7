/*
 * Gives an Observable transformer that subscribes to the source on the io scheduler and delivers
 * its items on the main thread.
 */
package com.selvolio.chainup.common;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

  public static <T> ObservableTransformer<T, T> applySchedulers() {
    // The subscribeOn nearest the source sets its thread; the later main-thread subscribeOn moves
    // only the empty doOnSubscribe.
    return observable -> observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
        .doOnSubscribe(d -> {
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread());
  }
}
