/*
 * Builds and caches the Retrofit instance and hands out typed API proxies on it. retrofit() is
 * synchronized, so concurrent first calls share one build; it rebuilds whenever the cached base
 * URL no longer equals ApiConfig's, and each accessor below creates its proxy through it, so an
 * API fetched after a URL change targets the new host while one kept from before does not.
 */
package com.selvolio.chainup.api;

import com.google.gson.Gson;
import com.selvolio.chainup.header.HeaderInterceptor;
import com.selvolio.chainup.lend.api.LendApi;
import com.selvolio.chainup.net.ApiConfig;
import com.selvolio.chainup.net.retrofit.GsonResponseBodyConverter;
import com.selvolio.chainup.redpacket.api.ExchangeApi;
import com.selvolio.chainup.redpacket.api.OtcApi;
import com.selvolio.chainup.redpacket.api.RedPacketApi;
import com.selvolio.chainup.redpacket.api.TradeApi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The app's one Retrofit client, on ApiConfig's base URL (built again when that changes): every request
 * carries HeaderInterceptor's headers; typed answers go through GsonResponseBodyConverter,
 * ResponseBody answers come back raw; calls are Observables.
 */
public final class HttpClient {
    public static final HttpClient instance = new HttpClient();

    private Retrofit retrofit;

    private HttpClient() {
    }

    private synchronized Retrofit retrofit() {
        // String comparison with Retrofit's parsed base URL: any difference, or no instance yet,
        // triggers a full rebuild of Gson, OkHttp client and Retrofit.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(ApiConfig.getBaseUrl())) {
            final Gson gson = new Gson();
            // 60-second connect and read timeouts; HeaderInterceptor runs on every request of this
            // client.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiConfig.getBaseUrl())
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(new Converter.Factory() {
                        @Override
                        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit r) {
                            // Retrofit consults its built-in converters first, which handle
                            // ResponseBody, so this factory only sees the other types and decodes
                            // them all with the shared Gson.
                            return new GsonResponseBodyConverter<>(gson, type);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    /** The calls the screens make, signed, on top of the four APIs below. */
    public ApiService createApi() {
        return ApiService.getInstance();
    }

    public ExchangeApi exchangeApi() {
        return retrofit().create(ExchangeApi.class);
    }

    public OtcApi otcApi() {
        return retrofit().create(OtcApi.class);
    }

    public TradeApi tradeApi() {
        return retrofit().create(TradeApi.class);
    }

    public LendApi lendApi() {
        return retrofit().create(LendApi.class);
    }

    public RedPacketApi redPacketApi() {
        return retrofit().create(RedPacketApi.class);
    }
}
