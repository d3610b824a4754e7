/*
 * Turns a raw response body into success or failure callbacks. onStart may show the activity's
 * loading dialog, and onNext or onError closes it before anything else. The body text is then
 * parsed and its envelope code compared. Subclasses implement onSuccess and may override
 * onFailure, which by default only logs.
 */
package com.selvolio.chainup.net.callback;

import android.app.Activity;
import android.content.Context;

import com.selvolio.chainup.base.BaseActivity;
import com.selvolio.chainup.util.LogUtil;

import org.json.JSONObject;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * Observes a call answering the raw envelope {code, msg, data}: code "0" gives the whole JSON to
 * onSuccess, any other code (or a failed call, as -1) goes to onFailure. With showLoading and a
 * BaseActivity as context, its loading dialog shows from subscription until the answer.
 */
public abstract class ApiCallback extends DisposableObserver<ResponseBody> {
    private final Context context;
    private final boolean showLoading;

    public ApiCallback() {
        this(null, false);
    }

    public ApiCallback(boolean showLoading) {
        this(null, showLoading);
    }

    public ApiCallback(Context context) {
        this(context, false);
    }

    public ApiCallback(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    /** The context given, when it is an Activity. */
    public Activity getActivity() {
        // Null when no context was given or the context is not an Activity.
        return context instanceof Activity ? (Activity) context : null;
    }

    public abstract void onSuccess(JSONObject jsonObject);

    public void onFailure(int code, String msg) {
        LogUtil.d("ApiCallback", code + ":" + msg);
    }

    @Override
    protected void onStart() {
        // Runs when the subscription starts, before any answer arrives.
        if (showLoading && context instanceof BaseActivity) ((BaseActivity) context).showLoadingDialog();
    }

    @Override
    public void onNext(ResponseBody body) {
        closeLoading();
        JSONObject json;
        try {
            // Reads the whole body as text; unreadable or non-JSON text fails with -1 and the
            // exception's message.
            json = new JSONObject(body.string());
        } catch (Exception e) {
            onFailure(-1, e.getMessage());
            return;
        }
        // Compared as text, so a code of 0 or "0" both succeed. A missing code fails with -1 and
        // an empty msg.
        if ("0".equals(json.optString("code"))) {
            onSuccess(json);
        } else {
            onFailure(json.optInt("code", -1), json.optString("msg"));
        }
    }

    @Override
    public void onError(Throwable e) {
        // The dialog is closed on errors too, so it doesn't stay up after a failed call.
        closeLoading();
        onFailure(-1, e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    private void closeLoading() {
        if (showLoading && context instanceof BaseActivity) ((BaseActivity) context).closeLoadingDialog();
    }
}
