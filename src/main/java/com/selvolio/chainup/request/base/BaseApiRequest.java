/*
 * Builds signed JSON request bodies and runs API Observables off the main thread. Callers take a
 * default string or object parameter map, fill it, then pass it to buildSignedBody or
 * buildSignedObjectBody, which hand it to the signer before serializing it to a UTF-8 JSON body;
 * subscribe runs the resulting call.
 */
package com.selvolio.chainup.request.base;

import com.selvolio.chainup.params.ObjectParamsBuilder;
import com.selvolio.chainup.params.ParamsManager;
import com.selvolio.chainup.params.StringParamsBuilder;
import com.selvolio.chainup.request.ParamsSigner;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BaseApiRequest {

    private ParamsManager paramsManager = ParamsManager.Companion.getInstance();

    private RequestBody buildJsonBody(Map<String, String> params) {
        JSONObject json = new JSONObject(params);
        return RequestBody.Companion.create(json.toString(),
                MediaType.Companion.parse("application/json;charset=UTF-8"));
    }

    private RequestBody buildJsonBodyAny(Map<String, ? extends Object> params) {
        JSONObject json = new JSONObject(params);
        return RequestBody.Companion.create(json.toString(),
                MediaType.Companion.parse("application/json;charset=UTF-8"));
    }

    /**
     * Returns null if either argument is null; otherwise it returns the callback itself.
     */
    protected final <T> Disposable subscribe(Observable<T> api, io.reactivex.observers.DisposableObserver<T> callback) {
        if (api == null || callback == null) return null;
        // Work runs on the IO scheduler and results arrive on the Android main thread;
        // subscribeWith hands back the same observer, so returning it lets the caller dispose the
        // request.
        api.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(callback);
        return callback;
    }

    public final TreeMap<String, String> getStringParams() {
        return StringParamsBuilder.create(0).build();
    }

    public final TreeMap<String, Object> getObjectParams() {
        return ObjectParamsBuilder.create(0).build();
    }

    /**
     * The TreeMap keeps keys in sorted order, so the signer and the JSON body see the parameters
     * in that order.
     */
    public final RequestBody buildSignedBody(TreeMap<String, String> params) {
        // 参数为空时使用默认参数
        if (params == null || params.isEmpty()) {
            // A null or empty map is swapped for a fresh default map, so the signer never receives
            // null.
            params = StringParamsBuilder.create(0).build();
        }
        ParamsSigner.Companion.signStringParams(params);
        return buildJsonBody(params);
    }

    public final RequestBody buildSignedObjectBody(TreeMap<String, Object> params) {
        // 参数为空时使用默认参数
        if (params == null || params.isEmpty()) {
            params = ObjectParamsBuilder.create(0).build();
        }
        ParamsSigner.Companion.signObjectParams(params);
        return buildJsonBodyAny(params);
    }

    public final ParamsManager getParamsManager() {
        return paramsManager;
    }
}
