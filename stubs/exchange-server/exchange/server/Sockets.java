// A small replacement for the exchange's servers, for running and testing this app:
// the websockets. Messages with "action" speak the swap protocol (LogicWebSocket), messages with
// "event" (or "ping") the spot market protocol, on any path (e.g. /swap and /spot).
package exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static exchange.server.State.*;

public final class Sockets extends WebSocketServer {
    private static final Map<String, Long> QUOTE_BINS = Map.of("QuoteBin1m", 60_000L, "QuoteBin5m", 300_000L, "QuoteBin15m", 900_000L,
            "QuoteBin30m", 1_800_000L, "QuoteBin1h", 3_600_000L, "QuoteBin4h", 14_400_000L, "QuoteBin1d", 86_400_000L,
            "QuoteBin1w", 604_800_000L, "QuoteBin30d", 2_592_000_000L);

    /** Per connection: the topics or channels it follows and the user it authenticated as. */
    private static final class Conn {
        final Set<String> topics = ConcurrentHashMap.newKeySet();
        volatile long uid;
    }

    private final State state;
    private final Map<WebSocket, Conn> conns = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    Sockets(State state, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.state = state;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("websocket server did not start");
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket ws, ClientHandshake handshake) {
        conns.put(ws, new Conn());
    }

    @Override
    public void onClose(WebSocket ws, int code, String reason, boolean remote) {
        conns.remove(ws);
    }

    @Override
    public void onError(WebSocket ws, Exception ex) {
        if (ws == null) started.countDown();
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        Conn conn = conns.get(ws);
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        synchronized (state) {
            if (m.has("action")) swapMessage(ws, conn, m);
            else if (m.has("ping")) ws.send(obj("pong", m.get("ping")).toString());
            else if (m.has("event")) spotMessage(ws, conn, m);
        }
    }

    // ---- swap protocol ----

    private void swapMessage(WebSocket ws, Conn conn, JsonObject m) {
        String action = m.get("action").getAsString();
        JsonArray args = m.has("args") ? m.getAsJsonArray("args") : new JsonArray();
        if ("ping".equals(action)) {
            ws.send(obj("action", "pong").toString());
        } else if ("authenticate".equals(action)) {
            JsonObject u = args.size() >= 5 ? signer(args.get(3).getAsString(), args.get(4).getAsString()) : null;
            conn.uid = u == null ? 0 : u.get("uid").getAsLong();
            ws.send(obj("action", "authenticate", "success", u != null).toString());
        } else if ("subscribe".equals(action) || "unsubscribe".equals(action)) {
            for (JsonElement a : args) {
                String topic = a.getAsString();
                boolean ok = !"UserProperty".equals(topic) || conn.uid != 0;
                if ("unsubscribe".equals(action)) conn.topics.remove(topic);
                else if (ok) conn.topics.add(topic);
                ws.send(obj("action", action, "args", arr(List.of(a)), "success", ok).toString());
                if ("subscribe".equals(action) && ok) swapSnapshot(ws, conn, topic);
            }
        }
    }

    /** The user whose token gives this sign (the first 128 characters of AES/CBC(token, secret, iv = ts), Base64). */
    private JsonObject signer(String sign, String ts) {
        for (JsonObject u : state.users) {
            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(state.signSecret.getBytes(), "AES"), new IvParameterSpec(ts.getBytes()));
                String full = Base64.getEncoder().encodeToString(c.doFinal(u.get("token").getAsString().getBytes(StandardCharsets.UTF_8)));
                String given = sign.replaceAll("\\s", "");
                if (!given.isEmpty() && full.startsWith(given)) return u;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private void swapSnapshot(WebSocket ws, Conn conn, String topic) {
        String[] t = topic.split(":");
        if (t[0].equals("UserProperty")) {
            send(ws, "UserProperty", positions(filter(state.positions, p -> p.get("uid").getAsLong() == conn.uid
                    && p.get("status").getAsInt() == 1)), null);
            return;
        }
        JsonObject c = t.length == 2 && t[1].matches("\\d+") ? state.contract(Integer.parseInt(t[1])) : null;
        if (c != null) swapPush(ws, t[0], c, null);
    }

    /** Pushes what a change did to every connection that follows it. */
    void swapChanged(SwapRoutes.Changes ch) {
        synchronized (state) {
            Set<Integer> ids = new LinkedHashSet<>(ch.instruments);
            for (JsonObject t : ch.trades) ids.add(t.get("instrument_id").getAsInt());
            for (Map.Entry<WebSocket, Conn> e : conns.entrySet()) {
                for (String topic : e.getValue().topics) {
                    String[] t = topic.split(":");
                    if (t[0].equals("UserProperty")) {
                        long uid = e.getValue().uid;
                        List<JsonObject> mine = filter(new ArrayList<>(ch.positions), p -> p.get("uid").getAsLong() == uid);
                        if (!mine.isEmpty()) send(e.getKey(), "UserProperty", positions(mine), null);
                    } else if (t.length == 2 && t[1].matches("\\d+") && ids.contains(Integer.parseInt(t[1]))) {
                        swapPush(e.getKey(), t[0], state.contract(Integer.parseInt(t[1])), ch.trades);
                    }
                }
            }
            for (int id : ids) spotChanged(ClContractRoutes.market(state.contract(id)),
                    ClContractRoutes.trades(filter(ch.trades, t -> t.get("instrument_id").getAsInt() == id)));
        }
    }

    /** One topic's push for a contract; trades only when there are new ones (newest first). */
    private void swapPush(WebSocket ws, String theme, JsonObject c, List<JsonObject> newTrades) {
        String group = theme + ":" + c.get("instrument_id").getAsInt();
        if (theme.equals("Ticker")) send(ws, group, SwapRoutes.ticker(state, c), null);
        else if (theme.equals("Depth")) send(ws, group, SwapRoutes.depth(state, c, 0), 1);
        else if (QUOTE_BINS.containsKey(theme)) {
            long p = QUOTE_BINS.get(theme), now = now();
            JsonArray all = SwapRoutes.candles(state, c.get("instrument_id").getAsInt(), 0, now, p);
            if (all.size() > 0) send(ws, group, arr(List.of(all.get(all.size() - 1))), null);
        } else if (theme.equals("Trade") && newTrades != null) {
            JsonArray a = new JsonArray();
            for (int i = newTrades.size() - 1; i >= 0; i--)
                if (newTrades.get(i).get("instrument_id").equals(c.get("instrument_id"))) a.add(SwapRoutes.tradeView(newTrades.get(i)));
            if (a.size() > 0) send(ws, group, a, null);
        }
    }

    private JsonArray positions(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(obj("position", SwapRoutes.positionView(state, p)));
        return a;
    }

    private static void send(WebSocket ws, String group, JsonElement data, Integer action) {
        JsonObject m = obj("group", group, "data", data);
        if (action != null) m.addProperty("action", action);
        if (ws.isOpen()) ws.send(m.toString());
    }

    // ---- spot protocol: channels market_<symbol>_ticker | _kline_<interval> | _trade_ticker | _depth_step0 ----

    private void spotMessage(WebSocket ws, Conn conn, JsonObject m) {
        String event = m.get("event").getAsString();
        JsonObject params = m.has("params") ? m.getAsJsonObject("params") : new JsonObject();
        String channel = str(params, "channel"), cb = str(params, "cb_id");
        JsonObject rep = obj("event_rep", event.equals("req") ? "rep" : event + "ed", "channel", channel, "cb_id", cb, "ts", now(),
                "status", spotData(channel, true) == null ? "error" : "ok");
        if (event.equals("req")) {
            rep.add("data", spotData(channel, true));
            ws.send(rep.toString());
            return;
        }
        if (event.equals("sub")) conn.topics.add(channel);
        else if (event.equals("unsub")) conn.topics.remove(channel);
        ws.send(rep.toString());
        JsonElement tick = event.equals("sub") ? spotData(channel, false) : null;
        if (tick != null) ws.send(obj("channel", channel, "symbol", channel.split("_")[1], "ts", now(), "tick", tick).toString());
    }

    /** A channel's history (req) or latest tick (sub); null for an unknown channel. */
    private JsonElement spotData(String channel, boolean history) {
        JsonObject c = ClContractRoutes.contractOf(state, channel);
        if (c != null) return ClContractRoutes.marketData(state, c, channel, history);
        String[] p = channel.split("_");
        if (p.length < 3 || !p[0].equals("market") || state.symbol(p[1]) == null) return null;
        String sym = p[1].toLowerCase();
        switch (p[2]) {
            case "ticker":
                return SpotRoutes.tick(state, sym);
            case "kline": {
                long period = p.length > 3 ? SpotRoutes.intervalMs(p[3]) : 0;
                if (period <= 0) return null;
                JsonArray all = SpotRoutes.kline(state, sym, period);
                return history || all.size() == 0 ? all : all.get(all.size() - 1);
            }
            case "trade":
                JsonArray rows = SpotRoutes.tradeRows(state, sym, 50);
                return history ? rows : obj("data", rows);
            case "depth":
                return SpotRoutes.depthTick(state, sym);
            default:
                return null;
        }
    }

    /** Pushes a symbol's new ticker, candles, trades and book to the connections that follow it. */
    void spotChanged(String sym, List<JsonObject> newTrades) {
        synchronized (state) {
            for (Map.Entry<WebSocket, Conn> e : conns.entrySet())
                for (String channel : e.getValue().topics) {
                    if (!channel.startsWith("market_" + sym + "_")) continue;
                    JsonElement tick = channel.contains("_trade")
                            ? obj("data", SpotRoutes.rows(newTrades)) : spotData(channel, false);
                    if (tick != null && e.getKey().isOpen())
                        e.getKey().send(obj("channel", channel, "symbol", sym, "ts", now(), "tick", tick).toString());
                }
        }
    }
}
