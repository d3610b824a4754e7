/*
 * Sends GET and JSON POST requests through one OkHttp client and hands results back on the main
 * thread. Each request method sets headers for app version, device, language and a timestamp; when
 * a login token exists, it also sends the token and a signature made by AES-encrypting the token
 * with the timestamp as IV. onStart runs on the caller's thread before the call is queued. Results
 * come back on an OkHttp worker thread and are then posted to the main looper through
 * notifySuccess or notifyFailure. The client is built once per instance in initClient, optionally
 * trusting a bundled certificate.
 */
package com.selvolio.chainup.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.contract.api.ContractApi;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.header.HeaderInterceptor;
import com.selvolio.chainup.util.AssetUtil;
import com.selvolio.chainup.util.LogUtil;
import com.selvolio.chainup.util.SslUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientManager {
  /**
   * Created lazily by getInstance without locking; the first caller's context is the one used for
   * every later request.
   */
  private static HttpClientManager instance;
  /**
   * Content type of the request body in both post methods.
   */
  private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
  private static String logTag = "DEBUG";

  /**
   * Set once in initClient and shared by every request this instance sends.
   */
  private OkHttpClient client;

  /**
   * Bound to the main looper so that callbacks posted from OkHttp's worker threads run on the UI
   * thread.
   */
  private Handler mainHandler;
  /**
   * Read only to build the version header from device info.
   */
  private Context context;

  public HttpClientManager(Context context) {
    mainHandler = new Handler(Looper.getMainLooper());
    this.context = context;
    initClient();
  }

  private void logDebug(String message) {
    if (message == null) {
      LogUtil.d(logTag, "params is null");
    } else {
      LogUtil.d(logTag, message);
    }
  }

  /**
   * Any context passed after the first call is ignored, because the existing instance is returned.
   */
  public static HttpClientManager getInstance(Context context) {
    if (instance == null) {
      instance = new HttpClientManager(context);
    }
    return instance;
  }

  private void initClient() {
    try {
      client = createClient();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // newBuilder keeps the SSL setup from createClient and adds 60-second timeouts, the header
    // interceptor, and a pool of up to 5 idle connections kept for 1 second.
    client = client.newBuilder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(new HeaderInterceptor())
        .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS))
        .build();

  }

  /**
   * 请求失败
   *
   * @param callback
   * @param errorMessage
   */
  private void notifyFailure(final HttpCallback callback, final String errorMessage) {
    // Logged on the worker thread before posting; a null message logs a placeholder text instead.
    logDebug(errorMessage);
    // A null callback means the result is only logged.
    if (callback != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onError(errorMessage);
        }
      });
    }
  }

  /**
   * Runs on the main thread just before onSuccess; a body that is not a JSON object throws
   * JSONException, which is swallowed so onSuccess still runs.
   */
  private void handleForbidden(String responseBody) {
    try {
      JSONObject obj = new JSONObject(responseBody);
      String errno = obj.optString("errno");
      TextUtils.equals(errno, "FORBIDDEN");
    } catch (JSONException e) {
    }
  }

  /**
   * 请求开始
   *
   * @param callback
   */
  private void notifyStart(HttpCallback callback) {
    // Called synchronously on the caller's thread before the request is queued, so onStart always
    // comes before onSuccess or onError.
    if (callback != null) {
      callback.onStart();
    }
  }

  /**
   * 请求成功
   *
   * @param callback
   * @param headers
   * @param responseBody
   */
  private void notifySuccess(final String url, final HttpCallback callback, final Headers headers,
      final String responseBody) {
    // The URL and the whole body are logged on the worker thread.
    logDebug(url + " " + responseBody);
    if (callback != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          handleForbidden(responseBody);
          callback.onSuccess(headers, responseBody);
        }
      });
    }
  }

  private static OkHttpClient createClient() throws Exception {
    // When the assets hold cert.cer, SslUtil builds a socket factory and trust manager from it;
    // otherwise OkHttp's default trust settings apply.
    boolean certExists = AssetUtil.hasAsset("cert.cer");
    SslUtil.SslConfig config = null;
    if (certExists) {
      config = SslUtil.createSslConfig(new InputStream[]{
          ChainUpApp.appContext.getResources().getAssets().open("cert.cer")
      }, null, null);
    }
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    if (config != null) {
      builder.sslSocketFactory(config.sslSocketFactory, config.trustManager);
    }
    return builder.build();
  }

  /**
   * @param url
   * @param callback
   */
  public void get(final String url, final HttpCallback callback) {

    // Milliseconds times 1000: a 13-digit millisecond count becomes 16 digits, so its text is the
    // 16 bytes that the AES/CBC IV needs, and the same text is sent as the timestamp header.
    long timestamp = System.currentTimeMillis() * 1000;
    LogUtil.d(logTag, "get:" + url);
    // The language header is zh-cn when ContractManager reports Chinese, otherwise en.
    String lang = "en";
    if (ContractManager.isChinese(ContractManager.languageType)) {
      lang = "zh-cn";
    }
    // A non-empty token selects the signed header set; an empty or null token sends only the four
    // common headers.
    String token = UserDataService.getInstance().getToken();

    final Request request;
    if (!TextUtils.isEmpty(token)) {
      String signature = "";

      try {
        String encryptResult = AesEncryptor.getInstance().encrypt(token, ContractApi.signSecret,
            Long.toString(timestamp));

        // Keeps the first 128 Base64 characters; if encrypt returns null or shorter text, the
        // exception is swallowed and the sign header is sent empty.
        signature = encryptResult.substring(0, 128);
      } catch (Exception e) {
      }

      Request.Builder builder = new Request.Builder()
          .url(url)
          .addHeader(ContractApi.headerVersion, DeviceInfo.getDeviceInfo(context))
          .addHeader(ContractApi.headerDevice, "Android")
          .addHeader(ContractApi.headerLanguage, lang)
          .addHeader(ContractApi.headerTimestamp, Long.toString(timestamp))
          .addHeader(ContractApi.headerToken, token)
          .addHeader(ContractApi.headerSign, signature);
      request = builder.build();
    } else {
      Request.Builder builder = new Request.Builder()
          .url(url)
          .addHeader(ContractApi.headerVersion, DeviceInfo.getDeviceInfo(context))
          .addHeader(ContractApi.headerDevice, "Android")
          .addHeader(ContractApi.headerLanguage, lang)
          .addHeader(ContractApi.headerTimestamp, Long.toString(timestamp));
      request = builder.build();
    }
    notifyStart(callback);
    // enqueue runs the call on OkHttp's threads, so this method returns before any result arrives.
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // Network errors, timeouts and cancellation report only the exception message.
        notifyFailure(callback, e.getMessage());
        e.printStackTrace();
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Only 2xx responses are read; string() reads the whole body and closes it, while other
        // codes report "code:message" and close the response here.
        if (response.isSuccessful()) {
          notifySuccess(url, callback, response.headers(), response.body().string());
        } else {
          notifyFailure(callback, response.code() + ":" + response.message());
          response.close();
        }
      }
    });
  }

  /**
   * @param url
   * @param params
   * @param callback
   */
  public void postJson(final String url, final String params, final HttpCallback callback) {



    // The params text is sent as is, without validation, as the JSON body.
    RequestBody body = RequestBody.create(jsonMediaType, params);
    LogUtil.d(logTag, url + ":posetJson:" + params);
    String lang = "en";
    if (ContractManager.isChinese(ContractManager.languageType)) {
      lang = "zh-cn";
    }

    // The timestamp and signature are built in the same way as in get.
    long timestamp = System.currentTimeMillis() * 1000;
    String token = UserDataService.getInstance().getToken();
    final Request request;
    if (!TextUtils.isEmpty(token)) {
      String signature = "";

      try {
        String encryptResult = AesEncryptor.getInstance().encrypt(token, ContractApi.signSecret,
            Long.toString(timestamp));

        signature = encryptResult.substring(0, 128);
      } catch (Exception e) {
      }

      Request.Builder builder = new Request.Builder()
          .url(url)
          .addHeader(ContractApi.headerVersion, DeviceInfo.getDeviceInfo(context))
          .addHeader(ContractApi.headerDevice, "Android")
          .addHeader(ContractApi.headerLanguage, lang)
          .addHeader(ContractApi.headerTimestamp, Long.toString(timestamp))
          .addHeader(ContractApi.headerToken, token)
          .addHeader(ContractApi.headerSign, signature)
          .post(body);
      request = builder.build();
    } else {
      Request.Builder builder = new Request.Builder()
          .url(url)
          .addHeader(ContractApi.headerVersion, DeviceInfo.getDeviceInfo(context))
          .addHeader(ContractApi.headerDevice, "Android")
          .addHeader(ContractApi.headerLanguage, lang)
          .addHeader(ContractApi.headerTimestamp, Long.toString(timestamp))
          .post(body);
      request = builder.build();
    }
    notifyStart(callback);
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        notifyFailure(callback, e.getMessage());
        e.printStackTrace();
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
          notifySuccess(url, callback, response.headers(), response.body().string());
        } else {
          // Unlike get, only the status message is reported, without the status code.
          notifyFailure(callback, response.message());
          response.close();
        }
      }
    });








  }

  /**
   * @param url
   * @param paramContent
   * @param params
   * @param callback
   */
  public void postJsonWithParam(final String url, final String paramContent, String params,
      final HttpCallback callback) {

    // paramContent is the JSON body, while params goes into the header named headerPrefix plus
    // "-Params", sent empty when null, in both branches.
    RequestBody body = RequestBody.create(jsonMediaType, paramContent);
    LogUtil.d(logTag, url + ":posetJson:" + paramContent);
    String lang = "en";
    if (ContractManager.isChinese(ContractManager.languageType)) {
      lang = "zh-cn";
    }

    long timestamp = System.currentTimeMillis() * 1000;
    String token = UserDataService.getInstance().getToken();
    final Request request;
    if (!TextUtils.isEmpty(token)) {
      String signature = "";

      try {
        String encryptResult = AesEncryptor.getInstance().encrypt(token, ContractApi.signSecret,
            Long.toString(timestamp));

        signature = encryptResult.substring(0, 128);
      } catch (Exception e) {
      }

      Request.Builder builder = new Request.Builder()
          .url(url)
          .addHeader(ContractApi.headerVersion, DeviceInfo.getDeviceInfo(context))
          .addHeader(ContractApi.headerDevice, "Android")
          .addHeader(ContractApi.headerLanguage, lang)
          .addHeader(ContractApi.headerTimestamp, Long.toString(timestamp))
          .addHeader(ContractApi.headerToken, token)
          .addHeader(ContractApi.headerSign, signature)
          .addHeader(ContractApi.headerPrefix + "-Params", params == null ? "" : params)
          .post(body);
      request = builder.build();
    } else {
      Request.Builder builder = new Request.Builder()
          .url(url)
          .addHeader(ContractApi.headerVersion, DeviceInfo.getDeviceInfo(context))
          .addHeader(ContractApi.headerDevice, "Android")
          .addHeader(ContractApi.headerLanguage, lang)
          .addHeader(ContractApi.headerTimestamp, Long.toString(timestamp))
          .addHeader(ContractApi.headerPrefix + "-Params", params == null ? "" : params)
          .post(body);
      request = builder.build();
    }
    notifyStart(callback);
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        notifyFailure(callback, e.getMessage());
        e.printStackTrace();
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Success and failure are handled as in postJson.
        if (response.isSuccessful()) {
          notifySuccess(url, callback, response.headers(), response.body().string());
        } else {
          notifyFailure(callback, response.message());
          response.close();
        }
      }
    });
  }

  /**
   * Subclasses receive the results; onSuccess and onError run on the main thread, and overriding
   * onStart is optional.
   */
  public static abstract class HttpCallback {
    public void onStart() {
    }

    public abstract void onSuccess(Headers headers, String response);

    public abstract void onError(String errorMessage);
  }
}
