/*
 * Runs the app's HTTP client against the test server: a blacklist entry added while signed in
 * shows up in the relationship list, and the same list call made after the session token is
 * cleared returns the server's not-logged-in envelope.
 */
package com.selvolio.chainup.api;

import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.net.api.HttpResult;
import com.selvolio.chainup.new_version.bean.BlackListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** X2: the Retrofit APIs through the app's client: signed bodies, session header, envelope decoding. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void blackListedUserIsListedAndLoggedOutIsRefused() {
        TestServer.signIn();
        // Code 0 in the envelope is the success case the test relies on; blockingFirst waits on
        // this thread for the first emission.
        assertEquals(0, HttpClient.instance.createApi().addToBlackList("100002").blockingFirst().getCode());
        HttpResult<BlackListData> list = relationships();
        assertTrue(list.getData().getRelationshipList().stream().anyMatch(r -> r.getUserId().equals("100002")));

        UserDataService.getInstance().setToken(null);
        HttpResult<BlackListData> refused = relationships();
        assertEquals(10002, refused.getCode());
        assertEquals("Please log in", refused.getMsg());
        assertNull(refused.getData());
    }

    private static HttpResult<BlackListData> relationships() {
        // An empty TreeMap is signed, so the request carries only what buildSignedBody adds.
        return HttpClient.instance.otcApi().getPersonRelationship(ApiService.getInstance().buildSignedBody(new TreeMap<>())).blockingFirst();
    }
}
