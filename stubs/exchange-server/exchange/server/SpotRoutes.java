// A small replacement for the exchange's servers, for running and testing this app:
// spot and margin ("lever") orders, balances, market config, favourites and the user's profile.
package exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import exchange.server.ExchangeServer.ApiError;
import exchange.server.ExchangeServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static exchange.server.State.*;

/**
 * Spot order: side BUY/SELL, type 1 limit / 2 market, status 1 new, 2 filled, 3 partly filled,
 * 4 cancelled. The history filter status -1 means all finished orders.
 */
final class SpotRoutes {
    static final BigDecimal FEE = new BigDecimal("0.001");

    static void register(ExchangeServer s) {
        State st = s.state;
        for (String p : new String[]{"order/create", "lever/order/createV2"})
            s.api(p, true, r -> {
                List<JsonObject> trades = new ArrayList<>();
                JsonObject o = place(st, obj("uid", r.uid(), "symbol", symbolOf(st, r), "side", r.s("side").toUpperCase(),
                        "type", r.i("type", 1), "price", r.s("price"), "volume", r.s("volume"), "isLever", p.startsWith("lever")), true, trades);
                s.sockets.spotChanged(str(o, "symbol"), trades);
                return obj("order_id", o.get("id"));
            });
        for (String p : new String[]{"order/cancel", "lever/order/cancel"})
            s.api(p, true, r -> {
                JsonObject o = first(st.spotOrders, x -> x.get("id").getAsLong() == r.l("order_id", r.l("orderId", 0))
                        && x.get("uid").getAsLong() == r.uid() && open(x));
                if (o == null) throw new ApiError("10020", "Order not found or already finished");
                cancel(st, o);
                s.sockets.spotChanged(str(o, "symbol"), List.of());
                return null;
            });
        for (String p : new String[]{"order/batchCancel", "order/symbol/batchCancel", "lever/order/batchCancel", "lever/order/symbol/batchCancel"})
            s.api(p, true, r -> {
                List<JsonObject> l = mine(st, r, true, p.startsWith("lever"));
                if (l.isEmpty()) throw new ApiError("106101", "There is no order to cancel");
                for (JsonObject o : l) cancel(st, o);
                for (JsonObject o : l) s.sockets.spotChanged(str(o, "symbol"), List.of());
                return obj("count", l.size());
            });
        for (String p : new String[]{"current/order/list/new", "lever/current/order/list/new"})
            s.api(p, true, r -> list(mine(st, r, true, p.startsWith("lever")), r));
        for (String p : new String[]{"v4/order/entrust_history", "v5/order/entrust_history", "lever/v5/order/entrust_history",
                "order/list/new", "lever/order/list/new", "lever/order/history", "order/entrust_search"})
            s.api(p, true, r -> list(mine(st, r, false, p.startsWith("lever")), r));
        s.api("trade/list_by_order", true, r -> {
            long id = r.l("order_id", r.l("orderId", 0));
            boolean own = first(st.spotOrders, o -> o.get("id").getAsLong() == id && o.get("uid").getAsLong() == r.uid()) != null;
            return obj("tradeList", rows(filter(st.spotTrades, t -> own && t.has("oid")
                    && (t.get("oid").getAsLong() == id || t.get("moid").getAsLong() == id))));
        });
        for (String p : new String[]{"finance/v5/account_balance", "finance/get_account_by_coin", "lever/finance/symbol/balance"})
            s.api(p, true, r -> {
                JsonArray a = new JsonArray();
                for (JsonObject b : filter(st.balances, b -> b.get("uid").getAsLong() == r.uid() && (!r.has("coin")
                        || str(b, "coin").equalsIgnoreCase(r.s("coin")))))
                    a.add(obj("coinName", b.get("coin"), "normal", bd(b, "normal"), "lock", bd(b, "lock"),
                            "total", bd(b, "normal").add(bd(b, "lock"))));
                return obj("allCoinMap", a, "symbol", r.s("symbol"));
            });
        for (String p : new String[]{"common/public_info_v5", "common/public_market_info"})
            s.api(p, false, r -> publicInfo(st));
        s.api("common/header_symbol", false, r -> {
            JsonArray a = new JsonArray();
            for (JsonObject sym : st.symbols) a.add(tick(st, str(sym, "symbol")));
            return a;
        });
        s.api("common/depth_map", false, r -> {
            JsonObject d = depthTick(st, symbolOf(st, r));
            return obj("buys", sums(d.getAsJsonArray("buys")), "asks", sums(d.getAsJsonArray("asks")),
                    "middle", tick(st, symbolOf(st, r)).get("close"), "time", now());
        });
        s.api("optional/list_symbol", true, r -> obj("symbols", likes(st, r.uid()), "sync_status", "1"));
        s.api("optional/update_symbol", true, r -> {
            List<String> l = st.likes.computeIfAbsent(r.uid(), k -> new ArrayList<>());
            for (String sym : r.s("symbols").toLowerCase().split(",")) {
                if (sym.isEmpty()) continue;
                if (st.symbol(sym) == null) throw new ApiError("10001", "Unknown symbol " + sym);
                l.remove(sym);
                if (r.i("operationType", 0) == 0) l.add(sym);
            }
            return obj("symbols", likes(st, r.uid()));
        });
        s.api("optional/recommend_symbol", false, r -> {
            JsonArray a = new JsonArray();
            for (com.google.gson.JsonElement e : st.seed.getAsJsonArray("presetLikes")) {
                JsonObject t = tick(st, e.getAsString());
                a.add(obj("symbol", e.getAsString(), "newcoinFlag", st.symbol(e.getAsString()).get("newcoinFlag"),
                        "close", t.get("close"), "rose", t.get("rose")));
            }
            return a;
        });
        s.api("common/user_info", true, r -> {
            JsonObject u = r.user.deepCopy();
            u.remove("token");
            u.remove("fundPasswordChallenges");
            u.remove("fundPassword");
            u.addProperty("id", r.uid());
            return u;
        });
        s.api("user/nickname_update", true, r -> {
            String n = r.s("nickName").trim();
            if (n.isEmpty() || n.length() > 20) throw new ApiError("10001", "Invalid nickname");
            r.user.addProperty("nickName", n);
            return null;
        });
        s.api("common/upload_img", true, r -> {
            if (!r.has("imageData")) throw new ApiError("10001", "No image");
            String name = r.uid() + "-" + st.id() + ".jpg";
            r.user.addProperty("avatar", name);
            return obj("base_image_url", s.baseUrl() + "upload/", "filename", name);
        });
    }

    // ---- orders ----

    static boolean open(JsonObject o) {
        int s = o.get("status").getAsInt();
        return s == 1 || s == 3;
    }

    /** Checks, locks the funds, stores and matches a spot order. */
    static JsonObject place(State st, JsonObject o, boolean check, List<JsonObject> trades) {
        JsonObject sym = st.symbol(str(o, "symbol"));
        if (sym == null) throw new ApiError("10001", "Unknown symbol");
        boolean buy = "BUY".equals(str(o, "side")), market = o.get("type").getAsInt() == 2;
        if (!buy && !"SELL".equals(str(o, "side"))) throw new ApiError("10001", "Invalid side");
        BigDecimal vol = bd(o, "volume"), px = market ? last(st, str(sym, "symbol")) : bd(o, "price");
        if (vol.signum() <= 0 || px.signum() <= 0) throw new ApiError("10001", "Invalid price or volume");
        String coin = str(sym, buy ? "quote" : "base");
        BigDecimal need = buy ? vol.multiply(px) : vol;
        JsonObject bal = st.balance(o.get("uid").getAsLong(), coin);
        if (check && need.compareTo(bd(bal, "normal")) > 0) throw new ApiError("10014", "Insufficient balance");
        set(bal, "normal", bd(bal, "normal").subtract(need), "lock", bd(bal, "lock").add(need));
        long now = now();
        if (!o.has("isLever")) o.addProperty("isLever", false);
        set(o, "id", st.id(), "symbol", sym.get("symbol"), "baseCoin", sym.get("base"), "quoteCoin", sym.get("quote"), "price", px,
                "volume", vol, "deal_volume", "0", "deal_money", "0", "avg_price", "0", "fee", "0", "status", 1, "locked", need,
                "ctime", now, "created_at", date(now));
        st.spotOrders.add(o);
        match(st, o, trades);
        if (market && open(o)) cancel(st, o);
        return o;
    }

    private static void match(State st, JsonObject o, List<JsonObject> trades) {
        boolean buy = "BUY".equals(str(o, "side")), market = o.get("type").getAsInt() == 2;
        while (bd(o, "volume").compareTo(bd(o, "deal_volume")) > 0) {
            JsonObject best = null;
            for (JsonObject x : st.spotOrders)
                if (open(x) && x != o && str(x, "symbol").equals(str(o, "symbol")) && !str(x, "side").equals(str(o, "side"))
                        && x.get("uid").getAsLong() != o.get("uid").getAsLong()
                        && (best == null || bd(x, "price").compareTo(bd(best, "price")) * (buy ? 1 : -1) < 0)) best = x;
            if (best == null || (!market && bd(best, "price").compareTo(bd(o, "price")) * (buy ? 1 : -1) > 0)) break;
            BigDecimal f = bd(o, "volume").subtract(bd(o, "deal_volume")).min(bd(best, "volume").subtract(bd(best, "deal_volume")));
            BigDecimal px = bd(best, "price");
            fill(st, o, f, px);
            fill(st, best, f, px);
            JsonObject t = obj("id", st.id(), "symbol", o.get("symbol"), "price", px, "vol", f, "side", o.get("side"), "ts", now(),
                    "oid", o.get("id"), "moid", best.get("id"));
            st.spotTrades.add(t);
            trades.add(t);
        }
    }

    /** Moves the coins of a fill of f at px between the order owner's balances. */
    private static void fill(State st, JsonObject o, BigDecimal f, BigDecimal px) {
        boolean buy = "BUY".equals(str(o, "side"));
        long uid = o.get("uid").getAsLong();
        BigDecimal dealt = bd(o, "deal_volume").add(f), money = bd(o, "deal_money").add(f.multiply(px));
        JsonObject base = st.balance(uid, str(o, "baseCoin")), quote = st.balance(uid, str(o, "quoteCoin"));
        BigDecimal spent = buy ? f.multiply(bd(o, "price")) : f;
        JsonObject paid = buy ? quote : base, got = buy ? base : quote;
        BigDecimal gross = buy ? f : f.multiply(px), fee = gross.multiply(FEE);
        set(paid, "lock", bd(paid, "lock").subtract(spent), "normal", bd(paid, "normal").add(buy ? spent.subtract(f.multiply(px)) : BigDecimal.ZERO));
        set(got, "normal", bd(got, "normal").add(gross).subtract(fee));
        set(o, "deal_volume", dealt, "deal_money", money, "avg_price", money.divide(dealt, 8, RoundingMode.HALF_UP),
                "fee", bd(o, "fee").add(fee), "locked", bd(o, "locked").subtract(spent), "status", dealt.compareTo(bd(o, "volume")) == 0 ? 2 : 3);
    }

    private static void cancel(State st, JsonObject o) {
        JsonObject bal = st.balance(o.get("uid").getAsLong(), str(o, "BUY".equals(str(o, "side")) ? "quoteCoin" : "baseCoin"));
        set(bal, "lock", bd(bal, "lock").subtract(bd(o, "locked")), "normal", bd(bal, "normal").add(bd(o, "locked")));
        set(o, "locked", "0", "status", 4);
    }

    private static List<JsonObject> mine(State st, Req r, boolean current, boolean lever) {
        String sym = r.s("symbol").toLowerCase(), base = r.s("baseCoin"), quote = r.s("quoteCoin");
        int status = r.i("status", -1), type = r.i("type", r.i("orderType", 0));
        long from = day(r.s("startTime"), 0), to = day(r.s("endTime"), Long.MAX_VALUE - 86_400_000L) + 86_400_000L;
        List<JsonObject> l = filter(st.spotOrders, o -> o.get("uid").getAsLong() == r.uid() && open(o) == current
                && o.get("isLever").getAsBoolean() == lever
                && (sym.isEmpty() || str(o, "symbol").equals(sym) || str(o, "baseCoin").equalsIgnoreCase(sym) || str(o, "quoteCoin").equalsIgnoreCase(sym))
                && (base.isEmpty() || str(o, "baseCoin").equalsIgnoreCase(base)) && (quote.isEmpty() || str(o, "quoteCoin").equalsIgnoreCase(quote))
                && (!r.has("side") || str(o, "side").equalsIgnoreCase(r.s("side")))
                && (current || status <= 0 || o.get("status").getAsInt() == status)
                && (type <= 0 || o.get("type").getAsInt() == type)
                && o.get("ctime").getAsLong() >= from && o.get("ctime").getAsLong() < to);
        Collections.reverse(l);
        return l;
    }

    private static JsonObject list(List<JsonObject> l, Req r) {
        int size = r.i("pageSize", 20), page = Math.max(1, r.i("page", r.i("pageNum", 1)));
        JsonArray rows = view(page(l, (page - 1) * size, size), "uid", "locked");
        return obj("count", l.size(), "time", now(), "orderList", rows, "orders", rows);
    }

    private static long day(String s, long def) {
        try {
            return s.isEmpty() ? def : new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime();
        } catch (Exception e) {
            return def;
        }
    }

    private static String symbolOf(State st, Req r) {
        String s = r.has("symbol") ? r.s("symbol") : (r.s("baseCoin") + r.s("quoteCoin"));
        return s.toLowerCase();
    }

    private static JsonArray likes(State st, long uid) {
        JsonArray a = new JsonArray();
        for (String s : st.likes.getOrDefault(uid, List.of())) a.add(s);
        return a;
    }

    // ---- market data ----

    static BigDecimal last(State st, String sym) {
        JsonObject t = null;
        for (JsonObject x : st.spotTrades) if (str(x, "symbol").equals(sym)) t = x;
        return t == null ? BigDecimal.ZERO : bd(t, "price");
    }

    /** The 24-hour ticker of a symbol: open, close, high, low, vol, amount and rose (a fraction). */
    static JsonObject tick(State st, String sym) {
        BigDecimal close = last(st, sym), open = null, high = close, low = close, vol = BigDecimal.ZERO, amount = BigDecimal.ZERO;
        for (JsonObject t : st.spotTrades) {
            if (!str(t, "symbol").equals(sym) || t.get("ts").getAsLong() < now() - 86_400_000L) continue;
            BigDecimal px = bd(t, "price");
            if (open == null) open = px;
            high = high.max(px);
            low = low.min(px);
            vol = vol.add(bd(t, "vol"));
            amount = amount.add(bd(t, "vol").multiply(px));
        }
        if (open == null) open = close;
        return obj("symbol", sym, "open", open, "close", close, "high", high, "low", low, "vol", vol, "amount", amount,
                "rose", open.signum() == 0 ? BigDecimal.ZERO : close.subtract(open).divide(open, 6, RoundingMode.HALF_UP));
    }

    static long intervalMs(String interval) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)(min|h|day|week|month)").matcher(interval);
        if (!m.matches()) return 0;
        long unit = Map.of("min", 60_000L, "h", 3_600_000L, "day", 86_400_000L, "week", 604_800_000L, "month", 2_592_000_000L).get(m.group(2));
        return Long.parseLong(m.group(1)) * unit;
    }

    /** Candles of a symbol, oldest first: id (seconds), open, close, high, low, vol. */
    static JsonArray kline(State st, String sym, long period) {
        TreeMap<Long, JsonObject> bins = new TreeMap<>();
        for (JsonObject t : st.spotTrades) {
            if (!str(t, "symbol").equals(sym)) continue;
            long ts = t.get("ts").getAsLong();
            SwapRoutes.bin(bins, ts - ts % period, bd(t, "price"), bd(t, "vol"));
        }
        JsonArray a = new JsonArray();
        for (JsonObject b : bins.values())
            a.add(obj("id", b.get("timestamp").getAsLong() / 1000, "open", b.get("open"), "close", b.get("close"), "high", b.get("high"),
                    "low", b.get("low"), "vol", b.get("qty")));
        return a;
    }

    static JsonArray tradeRows(State st, String sym, int max) {
        List<JsonObject> l = filter(st.spotTrades, t -> str(t, "symbol").equals(sym));
        return rows(l.subList(Math.max(0, l.size() - max), l.size()));
    }

    /** Trades newest first: id, price, vol, amount, side, ts, ds (yyyy-MM-dd HH:mm:ss). */
    static JsonArray rows(List<JsonObject> trades) {
        JsonArray a = new JsonArray();
        for (int i = trades.size() - 1; i >= 0; i--) {
            JsonObject t = trades.get(i);
            a.add(obj("id", t.get("id"), "price", t.get("price"), "vol", t.get("vol"), "amount", bd(t, "price").multiply(bd(t, "vol")),
                    "side", t.get("side"), "ts", t.get("ts"), "ds", date(t.get("ts").getAsLong())));
        }
        return a;
    }

    /** The open spot orders of a symbol as levels: buys high to low, asks low to high, each [price, vol]. */
    static JsonObject depthTick(State st, String sym) {
        TreeMap<BigDecimal, BigDecimal> buys = new TreeMap<>(Comparator.reverseOrder()), asks = new TreeMap<>();
        for (JsonObject o : st.spotOrders)
            if (open(o) && str(o, "symbol").equals(sym))
                ("BUY".equals(str(o, "side")) ? buys : asks).merge(bd(o, "price"), bd(o, "volume").subtract(bd(o, "deal_volume")), BigDecimal::add);
        JsonObject d = new JsonObject();
        for (Map.Entry<String, TreeMap<BigDecimal, BigDecimal>> side : Map.of("buys", buys, "asks", asks).entrySet()) {
            JsonArray a = new JsonArray();
            for (Map.Entry<BigDecimal, BigDecimal> e : side.getValue().entrySet()) {
                JsonArray lv = new JsonArray();
                lv.add(plain(e.getKey()));
                lv.add(plain(e.getValue()));
                a.add(lv);
            }
            d.add(side.getKey(), a);
        }
        return d;
    }

    private static JsonArray sums(JsonArray levels) {
        BigDecimal sum = BigDecimal.ZERO;
        JsonArray out = new JsonArray();
        for (com.google.gson.JsonElement e : levels) {
            JsonArray lv = e.getAsJsonArray().deepCopy();
            sum = sum.add(new BigDecimal(lv.get(1).getAsString()));
            lv.add(plain(sum));
            out.add(lv);
        }
        return out;
    }

    /** Symbol configs and the market tabs (one per quote coin), with each symbol's ticker. */
    static JsonObject publicInfo(State st) {
        JsonArray symbols = new JsonArray();
        Map<String, JsonArray> byQuote = new TreeMap<>();
        for (JsonObject s : st.symbols) {
            JsonObject c = tick(st, str(s, "symbol"));
            set(c, "name", str(s, "base") + "/" + str(s, "quote"), "showName", str(s, "base") + "/" + str(s, "quote"), "base", s.get("base"),
                    "quote", s.get("quote"), "price", s.get("pricePrecision"), "volume", s.get("volumePrecision"),
                    "newcoinFlag", s.get("newcoinFlag"), "isOpen", 1);
            symbols.add(c);
            byQuote.computeIfAbsent(str(s, "quote"), k -> new JsonArray()).add(c);
        }
        JsonArray tabs = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byQuote.entrySet())
            tabs.add(obj("biz_name", e.getKey(), "isHidden", 0, "symbols", e.getValue()));
        return obj("symbols", symbols, "market", obj("children", tabs), "openOrderCount", 100, "batchCancel", true);
    }
}
