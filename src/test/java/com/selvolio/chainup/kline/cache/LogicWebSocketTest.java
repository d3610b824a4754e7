/*
 * Checks LogicWebSocket's shared instance against the test server's socket endpoint. A listener
 * records every message and counts reconnects, and the tests poll these with a looper-driven
 * await. Tests cover sign-in authentication and subscriptions, resubscription after the server
 * drops the connection, and staying closed when destroyed after a drop. Each test destroys the
 * instance after it runs.
 */
package com.selvolio.chainup.kline.cache;

import android.os.Looper;

import com.selvolio.chainup.app.TestServer;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import exchange.server.ExchangeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C6: the swap websocket against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LogicWebSocketTest {
    /**
     * Synchronized because the socket's thread adds to it while the test reads it.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Atomic for the same reason: the callback runs off the test thread.
     */
    private final AtomicInteger reconnected = new AtomicInteger();
    private final LogicWebSocket.Listener listener = new LogicWebSocket.Listener() {
        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onReconnected() {
            reconnected.incrementAndGet();
        }
    };

    @After
    public void close() {
        LogicWebSocket.Companion.getInstance().destroy();
    }

    /** Signed in: it authenticates, follows UserProperty, subscribes and unsubscribes, hands pushes to listeners, keeps pongs to itself. */
    @Test
    public void authenticatesSubscribesAndFansOut() throws Exception {
        TestServer.signIn();
        LogicWebSocket socket = LogicWebSocket.Companion.getInstance();
        socket.addListener(listener);
        // Signed in, the test waits for two success replies and one UserProperty message before
        // changing subscriptions.
        await(() -> count("\"success\":true") >= 2 && count("\"group\":\"UserProperty\"") == 1);
        socket.updateSubscription("subscribe", "Ticker", 1);
        await(() -> count("\"group\":\"Ticker:1\"") == 1);
        socket.updateSubscription("unsubscribe", "Ticker", 1);
        await(() -> count("\"action\":\"unsubscribe\"") == 1);
        int before = messages.size();
        // The main looper's clock moves 11 s on, the socket thread gets 300 ms, and the looper is
        // drained. The message count must not change, so nothing from that span reaches the
        // listener, and the socket must still be connected.
        idle(Duration.ofSeconds(11));
        Thread.sleep(300);
        idle(Duration.ZERO);
        assertEquals(before, messages.size());
        assertTrue(socket.isConnected());
    }

    /** After the server drops it, it reconnects, tells listeners and subscribes to its topics again. */
    @Test
    public void reconnectsAndSubscribesAgain() throws Exception {
        ExchangeServer server = TestServer.start();
        LogicWebSocket socket = LogicWebSocket.Companion.getInstance();
        socket.addListener(listener);
        socket.updateSubscription("subscribe", "Ticker", 2);
        await(() -> count("\"group\":\"Ticker:2\"") == 1);
        // The server closes every connection it holds, which is the drop the socket must recover
        // from.
        for (WebSocket ws : server.sockets.getConnections()) ws.close();
        // The resubscription shows up as a second Ticker:2 message after the reconnect callback.
        await(() -> reconnected.get() >= 1 && count("\"group\":\"Ticker:2\"") >= 2);
        assertTrue(socket.isConnected());
    }

    /** Destroyed while a reconnect after a drop is pending, it stays closed. */
    @Test
    public void destroyedAfterADropStaysClosed() throws Exception {
        ExchangeServer server = TestServer.start();
        LogicWebSocket socket = LogicWebSocket.Companion.getInstance();
        await(socket::isConnected);
        for (WebSocket ws : server.sockets.getConnections()) ws.close();
        await(() -> !socket.isConnected());
        // The short pause keeps the drop handling running before destroy, so destroy comes while a
        // reconnect may be pending.
        Thread.sleep(200);
        socket.destroy();
        // The looper's clock moves 7 s past the destroy and real time 500 ms; the socket must
        // still report no connection.
        idle(Duration.ofSeconds(7));
        Thread.sleep(500);
        assertFalse(socket.isConnected());
    }

    private int count(String part) {
        // Iterating a synchronized list needs its lock held, or a message added meanwhile can
        // break the loop.
        synchronized (messages) {
            int n = 0;
            for (String m : messages) if (m.contains(part)) n++;
            return n;
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds; fails after 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is in real time, not looper time; each pass moves the looper 100 ms and
        // sleeps 20 ms so the socket thread can deliver. The condition is first checked after one
        // pass.
        long end = System.currentTimeMillis() + 10_000;
        do {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (!done.getAsBoolean());
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
