/*
 * Keeps one exchange server for the test run in a static field and points the app's API settings
 * at it on every start call. signIn saves the first seed user's token, and await lets tests block
 * until asynchronous results reach the main thread.
 */
package com.selvolio.chainup.app;

import android.os.Looper;

import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.net.ApiConfig;

import java.util.function.BooleanSupplier;

import exchange.server.ExchangeServer;

import static org.robolectric.Shadows.shadowOf;

/** The replacement exchange server for tests: one per test run, with the app's base-URL setting on it. */
public final class TestServer {
    private static ExchangeServer server;

    private TestServer() {
    }

    public static synchronized ExchangeServer start() {
        if (server == null) server = ExchangeServer.start(0);
        // Re-pointing on every call restores the shared server's URLs even after
        // SpotTestSupport.start has pointed the app at a fresh server.
        ApiConfig.set(server.baseUrl(), server.wsUrl());
        return server;
    }

    /** The sign-in stand-in: the seed user's token saved as the session. */
    public static void signIn() {
        UserDataService.getInstance().setToken(start().state.users.get(0).get("token").getAsString());
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads); fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // A condition that is already true returns at once, without running the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs the tasks posted to the main looper; the short sleep gives OkHttp's
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
