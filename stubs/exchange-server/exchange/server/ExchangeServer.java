// A small replacement for the exchange's servers, for running and testing this app:
// the HTTP server (JDK HttpServer) and the websocket server, with the routing and the two envelopes.
package exchange.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The swap paths (swap/*) answer {errno, message, data} with "OK"/"Success" on success; every other
 * path answers {code, msg, data} with code "0" on success. Paths match with or without a leading "/".
 */
public final class ExchangeServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error answer: the code goes into errno (swap) or code (the other paths). */
    public static final class ApiError extends RuntimeException {
        public final String code;

        public ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Route {
        final boolean swap, priv;
        final Handler h;

        Route(boolean swap, boolean priv, Handler h) {
            this.swap = swap;
            this.priv = priv;
            this.h = h;
        }
    }

    public final State state;
    public final Sockets sockets;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    private ExchangeServer(int httpPort, int wsPort) throws Exception {
        state = State.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        sockets = new Sockets(state, wsPort);
        SwapRoutes.register(this);
        SpotRoutes.register(this);
        GridRoutes.register(this);
        LendRoutes.register(this);
        OtcRoutes.register(this);
        SpotExtraRoutes.register(this);
        TradeRoutes.register(this);
        SwapUiRoutes.register(this);
        ClContractRoutes.register(this);
        SwapUi2Routes.register(this);
    }

    /** Starts HTTP on the port (0 = a free one) and the websockets on another free port. */
    public static ExchangeServer start(int port) {
        return start(port, 0);
    }

    public static ExchangeServer start(int httpPort, int wsPort) {
        try {
            ExchangeServer s = new ExchangeServer(httpPort, wsPort);
            s.http.start();
            s.sockets.startAndWait();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("exchange server did not start", e);
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return sockets.getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    /** The swap websocket; the spot one is wsUrl() + "spot" (both protocols work on any path). */
    public String wsUrl() {
        return "ws://127.0.0.1:" + wsPort() + "/";
    }

    public void stop() {
        http.stop(0);
        try {
            sockets.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) {
        ExchangeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("HTTP base URL:   " + s.baseUrl());
        System.out.println("swap websocket:  " + s.wsUrl() + "swap");
        System.out.println("spot websocket:  " + s.wsUrl() + "spot");
        System.out.println("seed user token: " + s.state.users.get(0).get("token").getAsString());
    }

    /** A swap path: {errno, message, data}. */
    public void swap(String path, boolean priv, Handler h) {
        routes.put(path, new Route(true, priv, h));
    }

    /** A Retrofit path: {code, msg, data}. */
    public void api(String path, boolean priv, Handler h) {
        routes.put(path.startsWith("/") ? path.substring(1) : path, new Route(false, priv, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Route route = routes.get(path);
        JsonObject out;
        if (route == null) {
            reply(ex, 404, "{\"error\":\"no such path: " + path + "\"}");
            return;
        }
        try {
            Req r = new Req(ex, path);
            r.user = state.userByToken(first(ex.getRequestHeaders(), "EX-Token", "exchange-token"));
            if (route.priv && r.user == null)
                throw route.swap ? new ApiError("NOT_LOGIN", "Not logged in") : new ApiError("10002", "Please log in");
            Object data;
            synchronized (state) {
                data = route.h.handle(r);
            }
            JsonElement d = data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
            out = route.swap ? State.obj("errno", "OK", "message", "Success", "data", d) : State.obj("code", "0", "msg", "suc", "data", d);
        } catch (ApiError e) {
            out = route.swap ? State.obj("errno", e.code, "message", e.getMessage(), "data", null)
                    : State.obj("code", e.code.matches("-?\\d+") ? e.code : "10001", "msg", e.getMessage(), "data", null);
        } catch (Exception e) {
            e.printStackTrace();
            out = route.swap ? State.obj("errno", "ERROR", "message", String.valueOf(e), "data", null)
                    : State.obj("code", "-1", "msg", String.valueOf(e), "data", null);
        }
        reply(ex, 200, GSON.toJson(out));
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static String first(Headers h, String... names) {
        for (String n : names) {
            String v = h.getFirst(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    /** One request: query parameters and a JSON (or form) body, read by key from either. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> query = new HashMap<>();
        public final JsonObject body;
        /** The EX-Params header: what the app's postJsonWithParam sends beside the body (the fund password). */
        public final String params;
        public JsonObject user;

        Req(HttpExchange ex, String path) throws IOException {
            this.method = ex.getRequestMethod();
            this.path = path;
            this.params = ex.getRequestHeaders().getFirst("EX-Params");
            parseForm(ex.getRequestURI().getRawQuery(), query);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject b = new JsonObject();
            if (text.startsWith("{")) b = JsonParser.parseString(text).getAsJsonObject();
            else if (!text.isEmpty()) {
                Map<String, String> form = new HashMap<>();
                parseForm(text, form);
                for (Map.Entry<String, String> e : form.entrySet()) b.addProperty(e.getKey(), e.getValue());
            }
            body = b;
        }

        public long uid() {
            return user.get("uid").getAsLong();
        }

        public boolean has(String key) {
            return !s(key).isEmpty();
        }

        public String s(String key) {
            JsonElement e = body.get(key);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            String q = query.get(key);
            return q == null ? "" : q;
        }

        public int i(String key, int def) {
            String v = s(key);
            try {
                return v.isEmpty() ? def : new BigDecimal(v).intValue();
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public long l(String key, long def) {
            String v = s(key);
            try {
                return v.isEmpty() ? def : new BigDecimal(v).longValue();
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A positive amount, or an error with the given message. */
        public BigDecimal amount(String key) {
            try {
                BigDecimal v = new BigDecimal(s(key));
                if (v.signum() > 0) return v;
            } catch (NumberFormatException ignored) {
            }
            throw new ApiError("ILLEGAL_PARAM", "Invalid " + key);
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }
}
