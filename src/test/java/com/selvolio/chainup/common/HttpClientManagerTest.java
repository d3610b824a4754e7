/*
 * Exercises HttpClientManager against the local TestServer: a signed order submission followed by
 * a listing that must contain it, and a 404 that must reach the error path and free its
 * connection. Calls are asynchronous, so each test hands in a callback that stores the answer in
 * an AtomicReference and polls with TestServer.await until it is set. The callback maps both
 * success and error to a non-null string, which is what the waits rely on.
 */
package com.selvolio.chainup.common;

import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.contract.api.ContractApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** X1: the swap paths through HttpClientManager, signed with the saved session. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {

    @Test
    public void submittedOrderIsListed() throws Exception {
        // Saves the seed session first so both requests carry the signed headers the server
        // requires.
        TestServer.signIn();
        HttpClientManager http = HttpClientManager.getInstance(ChainUpApp.appContext);
        AtomicReference<String> answer = new AtomicReference<>();
        String order = "{\"instrument_id\":1,\"side\":1,\"category\":1,\"px\":\"1000\",\"qty\":\"10\",\"leverage\":10,\"position_type\":1,\"nonce\":1}";
        http.postJsonWithParam(ContractApi.submitOrderUrl, order, "", callback(answer));
        TestServer.await(() -> answer.get() != null);
        // The new order's id, used to find the same order in the listing.
        String oid = new JSONObject(answer.get()).getJSONObject("data").getString("oid");

        // Cleared so the next wait ends only on the listing's answer, not the submission's.
        answer.set(null);
        http.get(ContractApi.userOrdersUrl + "?instrumentID=1&status=1", callback(answer));
        TestServer.await(() -> answer.get() != null);
        JSONArray orders = new JSONObject(answer.get()).getJSONObject("data").getJSONArray("orders");
        JSONObject listed = null;
        // Searches for the order by id; the listing may hold other orders of the user.
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i).optString("oid").equals(oid)) listed = orders.getJSONObject(i);
        assertEquals("10", listed.getString("qty"));
        // Status 1 is the filter the listing was requested with, so the new order is listed as
        // open.
        assertEquals(1, listed.getInt("status"));
    }

    /** A refused request (an unknown path, 404) reports its status and gives its connection back to the pool. */
    @Test
    public void refusedRequestReleasesItsConnection() throws Exception {
        HttpClientManager http = HttpClientManager.getInstance(ChainUpApp.appContext);
        AtomicReference<String> answer = new AtomicReference<>();
        // An unknown path under the running server's base URL gets a 404.
        http.get(TestServer.start().baseUrl() + "swap/no-such-path", callback(answer));
        TestServer.await(() -> answer.get() != null);
        assertTrue(answer.get().contains("404"));
        // The client is private, so reflection reads it to reach its connection pool.
        Field client = HttpClientManager.class.getDeclaredField("client");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(http)).connectionPool();
        // Every connection must become idle; a response left unclosed on the error path would keep
        // one busy and this wait would fail.
        TestServer.await(() -> pool.connectionCount() == pool.idleConnectionCount());
    }

    /**
     * Success stores the body; an error is wrapped as a JSON string so the answer is never null
     * after a callback and the 404 text stays searchable.
     */
    private static HttpClientManager.HttpCallback callback(AtomicReference<String> answer) {
        return new HttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                answer.set(response);
            }

            @Override
            public void onError(String errorMessage) {
                answer.set("{\"error\":" + JSONObject.quote(errorMessage) + "}");
            }
        };
    }
}
