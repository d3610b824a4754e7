/*
 * OkHttp interceptor that rebuilds each request passing through it with a fixed set of client
 * headers: device and OS details, network state, language, time zone, an app channel, and the
 * user's session token when one is stored. intercept copies the request, addHeaders appends the
 * headers to that copy, and the chain goes on with the result. Every value is read again on each
 * request, so a change of language, network or login applies to the next call.
 */
package com.selvolio.chainup.header;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.util.DeviceUtils;
import com.selvolio.chainup.util.LanguageUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.TimeZone;

public class HeaderInterceptor implements Interceptor {

    private Request.Builder addHeaders(Request.Builder builder) {
        // A null ID becomes an empty string because OkHttp's addHeader rejects null values; this
        // one string feeds all three device-ID headers below.
        String androidId = Settings.System.getString(ChainUpApp.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) androidId = "";
        // addHeader appends and does not replace, so if the request already carries a header with
        // the same name, both values are sent.
        builder.addHeader("Content-Type", "application/json;charset=utf-8");//设定Content-Type
        builder.addHeader("Build-CU", "" + DeviceUtils.getBuildNumber());
        builder.addHeader("SysVersion-CU", DeviceUtils.getSystemVersion());
        builder.addHeader("SysSDK-CU", "" + Build.VERSION.SDK_INT);
        builder.addHeader("Channel-CU",      "google play");
        builder.addHeader("Mobile-Model-CU", DeviceUtils.getDeviceModel());
        builder.addHeader("UUID-CU:APP", androidId);
        builder.addHeader("UUID-CU", androidId);
        builder.addHeader("Platform-CU", "android");
        builder.addHeader("Network-CU", DeviceUtils.getNetworkState(ChainUpApp.appContext));
        builder.addHeader("exchange-language", LanguageUtils.getLanguage());
        builder.addHeader("exchange-client", "app");
        // The token header is left out entirely when the token is null or empty, so a logged-out
        // request carries no exchange-token.
        if (!TextUtils.isEmpty(UserDataService.getInstance().getToken())) {
            builder.addHeader("exchange-token", UserDataService.getInstance().getToken());
        }
        // 加请求头
        builder.addHeader("appAcceptLanguage", LanguageUtils.getLanguage());
        builder.addHeader("appChannel",        "google play");
        builder.addHeader("appNetwork",        DeviceUtils.getNetworkState(ChainUpApp.appContext));
        builder.addHeader("timezone",          TimeZone.getDefault().getID());
        builder.addHeader("osName",            "android");
        builder.addHeader("os",                "android");
        builder.addHeader("osVersion",         DeviceUtils.getSystemVersion());
        builder.addHeader("platform",          "android");
        builder.addHeader("device",            androidId);
        builder.addHeader("clientType",        "android");
        builder.addHeader("language",          LanguageUtils.getLanguage());
        return builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        addHeaders(builder);
        return chain.proceed(builder.build());
    }
}
