package com.selvolio.chainup.request.ext

import com.selvolio.chainup.api.ApiService
import com.selvolio.chainup.api.HttpClient
import com.selvolio.chainup.net.callback.ApiCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.TreeMap

/** The user's OTC payment methods; data is their list. */
fun ApiService.getUserPayments(callback: ApiCallback): Disposable =
    HttpClient.instance.otcApi().findPayment(buildSignedBody(TreeMap()))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(callback)
