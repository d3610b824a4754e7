package com.selvolio.chainup.request.base;

import com.selvolio.chainup.params.ObjectParamsBuilder;
import com.selvolio.chainup.params.ParamsManager;
import com.selvolio.chainup.params.StringParamsBuilder;
import com.selvolio.chainup.request.ParamsSigner;

import h.b.g_2;
import h.b.p.b;

import j.d0;
import j.y;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BaseApiRequest {

    private ParamsManager paramsManager = ParamsManager.Companion.getInstance();

    private d0 buildJsonBody(Map<String, String> params) {
        JSONObject json = new JSONObject(params);
        return d0.Companion.b(json.toString(),
                y.f.b("application/json;charset=UTF-8"));
    }

    private d0 buildJsonBodyAny(Map<String, ? extends Object> params) {
        JSONObject json = new JSONObject(params);
        return d0.Companion.b(json.toString(),
                y.f.b("application/json;charset=UTF-8"));
    }

    /**
     * Returns null if either argument is null; otherwise it returns the callback itself, so the
     * callback must also implement b or the cast fails.
     */
    protected final <T> b subscribe(g_2<T> api, h.b.t.a<T> callback) {
        if (api == null || callback == null) return null;
        api.R(h.b.v.a.b()).I(h.b.o.b.a.a()).S(callback);
        return (b) callback;
    }

    public final TreeMap<String, String> getStringParams() {
        TreeMap<String, String> paramMaps = StringParamsBuilder.create(0).build();
        return paramMaps;
    }

    public final TreeMap<String, Object> getObjectParams() {
        TreeMap<String, Object> paramMaps = ObjectParamsBuilder.create(0).build();
        return paramMaps;
    }

    public final d0 buildSignedBody(TreeMap<String, String> params) {
        // 参数为空时使用默认参数
        if (params == null || params.isEmpty()) {
            params = StringParamsBuilder.create(0).build();
        }
        // Signing runs before serialization so anything the signer writes into the map is sent,
        // and on the caller's own map unless it was empty.
        ParamsSigner.Companion.signStringParams(params);
        return buildJsonBody(params);
    }

    public final d0 buildSignedObjectBody(TreeMap<String, Object> params) {
        // 参数为空时使用默认参数
        if (params == null || params.isEmpty()) {
            params = ObjectParamsBuilder.create(0).build();
        }
        // Same order as the string version: sign first, then serialize.
        ParamsSigner.Companion.signObjectParams(params);
        return buildJsonBodyAny(params);
    }

    public final ParamsManager getParamsManager() {
        return paramsManager;
    }
}
