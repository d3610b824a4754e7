/*
 * Turns a Retrofit response body into the requested type. Payloads with code 0 pass through whole,
 * and any other payload is reduced to its ResultResponse envelope first.
 */
package com.selvolio.chainup.net.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body can be read only once, so this one string feeds both parses.
        String response = value.string();
        ResultResponse resultResponse = gson.fromJson(response, ResultResponse.class);
        if (resultResponse.getCode() == 0) {
            return gson.fromJson(response, type);
        }
        if (TextUtils.isEmpty(resultResponse.getMsg())) {
            resultResponse.setMsg("");
        }
        // Re-serializing the envelope means only the fields ResultResponse holds reach the target
        // type. A null message has already become "" at this point.
        return gson.fromJson(gson.toJson(resultResponse), type);
    }
}
