// A small replacement for the exchange's servers, for running and testing this app:
// grid trading (/grid/*) and the agreement switch; a grid's fills are replayed from the symbol's trades.
// gridConfig: minPriceRate/maxPriceRate bound a grid's prices (fractions below/above the last price),
// minPriceGap/maxPriceGap its step (a fraction), minSingleTrade the quote amount of one level.
package exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import exchange.server.ExchangeServer.ApiError;
import exchange.server.ExchangeServer.Req;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import static exchange.server.State.*;

/**
 * Grid status 0 drafted (grid/create), 1 running (grid/confirm), 2 finished; priceType 2 AI-suggested, 1 manual.
 * Levels are a step apart in ratio. A running grid reserves its quote and base amounts from the balances.
 */
final class GridRoutes {
    private static final long YEAR = 365L * 86_400_000L;

    static void register(ExchangeServer s) {
        State st = s.state;
        s.api("common/agreement/isAgree", true, r -> r.user.has("agreed_" + r.i("type", 1)));
        s.api("common/agreement/agree", true, r -> {
            r.user.addProperty("agreed_" + r.i("type", 1), true);
            return null;
        });
        s.api("grid/info/ai", false, r -> {
            String sym = sym(st, r);
            JsonObject t = SpotRoutes.tick(st, sym), cfg = st.seed.getAsJsonObject("gridConfig").deepCopy();
            // The suggested range: the day's range and 2 % more, as wide in ratio below the last price as above it.
            BigDecimal last = SpotRoutes.last(st, sym);
            BigDecimal k = bd(t, "high").divide(last, 8, RoundingMode.UP).max(last.divide(bd(t, "low"), 8, RoundingMode.UP)).multiply(new BigDecimal("1.02"));
            BigDecimal min = last.divide(k, 8, RoundingMode.HALF_UP), max = last.multiply(k);
            int n = 20;
            JsonObject g = grid(st, sym, min, max, n, "2", bd(cfg, "minSingleTrade").multiply(BigDecimal.valueOf(n)), now() - 7 * 86_400_000L);
            JsonObject res = result(st, g, now());
            return obj("maker", cfg.remove("maker"), "symbolInfo", cfg, "aiInfo", obj("annualizedReturn", res.get("annualizedReturn"),
                    "priceMin", scale(st, sym, min), "priceMax", scale(st, sym, max), "quoteCoin", g.get("quoteCoin"),
                    "stepPercent", plain(bd(g, "step").multiply(BigDecimal.valueOf(100)))));
        });
        s.api("grid/back/test", false, r -> {
            String sym = sym(st, r);
            JsonObject g = fromRequest(st, r, sym, now() - 7 * 86_400_000L), res = result(st, g, now());
            BigDecimal per = bd(g, "totalAmount").divide(bd(g, "gridCount"), 8, RoundingMode.DOWN);
            return obj("baseCoin", g.get("baseCoin"), "quoteCoin", g.get("quoteCoin"), "priceMin", g.get("priceMin"), "priceMax", g.get("priceMax"),
                    "entrustCount", g.get("gridCount"), "singleBuy", per, "singleSell",
                    per.divide(SpotRoutes.last(st, sym), 8, RoundingMode.DOWN), "annualizedReturn", res.get("annualizedReturn"));
        });
        s.api("grid/create", true, r -> {
            String sym = sym(st, r);
            JsonObject g = fromRequest(st, r, sym, now()), cfg = st.seed.getAsJsonObject("gridConfig");
            BigDecimal step = bd(g, "step");
            if (step.compareTo(bd(cfg, "minPriceGap")) < 0 || step.compareTo(bd(cfg, "maxPriceGap")) > 0)
                throw new ApiError("10001", "Price step out of range");
            if (bd(g, "totalAmount").divide(bd(g, "gridCount"), 8, RoundingMode.DOWN).compareTo(bd(cfg, "minSingleTrade")) < 0)
                throw new ApiError("10001", "Investment too small");
            reserve(st, r.uid(), g, BigDecimal.ONE, true);
            set(g, "uid", r.uid(), "id", String.valueOf(st.id()), "status", 0, "isTerm", r.s("isTerm"));
            st.grids.add(g);
            return obj("id", g.get("id"));
        });
        s.api("grid/confirm", true, r -> {
            JsonObject g = mine(st, r);
            if (g.get("status").getAsInt() != 0) throw new ApiError("10001", "Grid already started");
            reserve(st, r.uid(), g, BigDecimal.ONE.negate(), false);
            set(g, "status", 1, "ctime", now());
            return obj("id", g.get("id"));
        });
        s.api("grid/balance", true, r -> {
            JsonObject sym = st.symbol(sym(st, r));
            return obj("baseCoinBalance", bd(st.balance(r.uid(), str(sym, "base")), "normal"),
                    "countCoinBalance", bd(st.balance(r.uid(), str(sym, "quote")), "normal"));
        });
        s.api("grid/orderList", true, r -> {
            int status = r.i("status", 0);
            List<JsonObject> l = filter(st.grids, g -> g.get("uid").getAsLong() == r.uid() && (!r.has("symbol") || str(g, "symbol").equals(sym(st, r)))
                    && (status == 0 ? g.get("status").getAsInt() == 1 : status != 1 || g.get("status").getAsInt() == 2));
            java.util.Collections.reverse(l);
            int size = r.i("pageSize", 10), page = Math.max(1, r.i("pageNum", r.i("page", 1)));
            JsonArray a = new JsonArray();
            for (JsonObject g : page(l, (page - 1) * size, size)) a.add(orderBean(st, g));
            return obj("orders", a, "count", l.size());
        });
        s.api("grid/order/detail", true, r -> {
            JsonObject g = mine(st, r), b = orderBean(st, g);
            set(b, "income", b.get("gridProfitAmount"), "during", b.get("runTime"), "count", b.get("overCount"), "step", g.get("step"));
            return b;
        });
        s.api("grid/cancel", true, r -> {
            JsonObject g = mine(st, r);
            if (g.get("status").getAsInt() != 1) return obj("errorNum", 1);
            JsonObject res = result(st, g, now());
            reserve(st, r.uid(), g, BigDecimal.ONE, false);
            JsonObject bal = st.balance(r.uid(), str(g, "quoteCoin"));
            set(bal, "normal", bd(bal, "normal").add(bd(res, "gridProfitAmount")));
            set(g, "status", 2, "endTime", now());
            return obj("errorNum", 0);
        });
        s.api("grid/processing/entrust", true, r -> {
            JsonObject g = mine(st, r);
            List<BigDecimal> lv = levels(g);
            JsonArray a = new JsonArray();
            if (g.get("status").getAsInt() == 1)
                for (int i = 0; i + 1 < lv.size(); i++) a.add(obj("buyPrice", scale(st, str(g, "symbol"), lv.get(i)), "sellPrice", scale(st, str(g, "symbol"), lv.get(i + 1))));
            return a;
        });
        s.api("grid/completedList", true, r -> result(st, mine(st, r), now()).getAsJsonArray("rounds"));
        s.api("grid/market/getGridEarings", false, r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : st.grids) a.add(obj("symbol", g.get("symbol"), "annualizedReturn", result(st, g, now()).get("annualizedReturn")));
            return a;
        });
    }

    private static String sym(State st, Req r) {
        String s = (r.has("symbol") ? r.s("symbol") : r.s("baseCoin") + r.s("quoteCoin")).toLowerCase();
        if (st.symbol(s) == null) throw new ApiError("10001", "Unknown symbol");
        return s;
    }

    private static JsonObject mine(State st, Req r) {
        JsonObject g = first(st.grids, x -> str(x, "id").equals(r.s("id")) && x.get("uid").getAsLong() == r.uid());
        if (g == null) throw new ApiError("10001", "Grid not found");
        return g;
    }

    /** A grid from the request: range, step (a fraction), quoteAmount and baseAmount, worth totalAmount in the quote coin. */
    private static JsonObject fromRequest(State st, Req r, String sym, long since) {
        BigDecimal min = num(r, "lowerPrice"), max = num(r, "upperPrice"), quote = num(r, "quoteAmount"), base = num(r, "baseAmount");
        BigDecimal amount = quote.add(base.multiply(SpotRoutes.last(st, sym)));
        String type = r.has("priceType") ? r.s("priceType") : "2";
        if (min.signum() <= 0 || max.compareTo(min) <= 0) throw new ApiError("10001", "Invalid price range");
        if (quote.signum() < 0 || base.signum() < 0 || amount.signum() <= 0) throw new ApiError("10001", "Invalid investment");
        double step = r.has("step") ? Double.parseDouble(r.s("step")) : 0;
        int n = step <= 0 ? 0 : (int) Math.floor(Math.log(max.doubleValue() / min.doubleValue()) / Math.log(1 + step));
        if (n < 2 || n > 200) throw new ApiError("10001", "Grid count must be between 2 and 200");
        JsonObject g = grid(st, sym, min, max, n, type, amount, since);
        set(g, "quoteAmount", quote, "baseAmount", base);
        return g;
    }

    /** Moves a grid's amounts out of (sign 1: back into) the user's balances; check only tells whether they suffice. */
    private static void reserve(State st, long uid, JsonObject g, BigDecimal sign, boolean check) {
        JsonObject quote = st.balance(uid, str(g, "quoteCoin")), base = st.balance(uid, str(g, "baseCoin"));
        BigDecimal q = g.has("quoteAmount") ? bd(g, "quoteAmount") : bd(g, "totalAmount"), b = bd(g, "baseAmount");
        if (check) {
            if (q.compareTo(bd(quote, "normal")) > 0 || b.compareTo(bd(base, "normal")) > 0)
                throw new ApiError("10014", "Insufficient balance");
            return;
        }
        set(quote, "normal", bd(quote, "normal").add(q.multiply(sign)));
        set(base, "normal", bd(base, "normal").add(b.multiply(sign)));
    }

    private static BigDecimal num(Req r, String... keys) {
        for (String k : keys) if (r.has(k)) return new BigDecimal(r.s(k));
        return BigDecimal.ZERO;
    }

    private static JsonObject grid(State st, String sym, BigDecimal min, BigDecimal max, int n, String type, BigDecimal amount, long since) {
        JsonObject s = st.symbol(sym);
        JsonObject g = obj("symbol", sym, "baseCoin", s.get("base"), "quoteCoin", s.get("quote"), "priceMin", scale(st, sym, min),
                "priceMax", scale(st, sym, max), "gridCount", n, "priceType", type, "totalAmount", amount, "ctime", since, "status", 1);
        List<BigDecimal> lv = levels(g);
        g.addProperty("step", plain(lv.get(1).subtract(lv.get(0)).divide(lv.get(0), 6, RoundingMode.HALF_UP)));
        return g;
    }

    private static List<BigDecimal> levels(JsonObject g) {
        BigDecimal min = bd(g, "priceMin"), max = bd(g, "priceMax");
        int n = g.get("gridCount").getAsInt();
        List<BigDecimal> lv = new ArrayList<>();
        for (int i = 0; i <= n; i++)
            lv.add(new BigDecimal(min.doubleValue() * Math.pow(max.doubleValue() / min.doubleValue(), (double) i / n), MathContext.DECIMAL64));
        return lv;
    }

    /**
     * Replays the symbol's trades since the grid began: a fall through a level buys one grid's share there,
     * a rise through the next level sells it, and each buy-then-sell is one round with its profit.
     */
    private static JsonObject result(State st, JsonObject g, long until) {
        List<BigDecimal> lv = levels(g);
        String sym = str(g, "symbol");
        long from = g.get("ctime").getAsLong(), to = g.has("endTime") ? g.get("endTime").getAsLong() : until;
        BigDecimal per = bd(g, "totalAmount").divide(bd(g, "gridCount"), 8, RoundingMode.DOWN), profit = BigDecimal.ZERO;
        JsonArray rounds = new JsonArray();
        Integer level = null;
        for (JsonObject t : st.spotTrades) {
            long ts = t.get("ts").getAsLong();
            if (!str(t, "symbol").equals(sym) || ts < from || ts > to) continue;
            int now = -1;
            while (now + 1 < lv.size() && lv.get(now + 1).compareTo(bd(t, "price")) <= 0) now++;
            for (int j = level == null ? now + 1 : Math.max(level + 1, 1); j <= now; j++) {
                BigDecimal buy = lv.get(j - 1), sell = lv.get(j), qty = per.divide(buy, 8, RoundingMode.DOWN);
                BigDecimal fee = qty.multiply(buy.add(sell)).multiply(SpotRoutes.FEE), gain = qty.multiply(sell.subtract(buy)).subtract(fee);
                profit = profit.add(gain);
                rounds.add(obj("profit", gain.setScale(8, RoundingMode.HALF_UP), "showTime", date(ts), "records", arr(List.of(
                        record(st, sym, ts, "BUY", buy, qty), record(st, sym, ts, "SELL", sell, qty)))));
            }
            level = now;
        }
        long run = Math.max(1, to - from);
        return obj("rounds", rounds, "overCount", rounds.size(), "gridProfitAmount", profit.setScale(8, RoundingMode.HALF_UP), "runTime", run,
                "annualizedReturn", profit.multiply(BigDecimal.valueOf(100 * YEAR)).divide(bd(g, "totalAmount").multiply(BigDecimal.valueOf(run)), 2, RoundingMode.HALF_UP));
    }

    private static JsonObject record(State st, String sym, long ts, String side, BigDecimal px, BigDecimal qty) {
        BigDecimal money = px.multiply(qty);
        return obj("ctime", date(ts), "orderSide", side, "price", scale(st, sym, px), "volume", qty, "money", money.setScale(8, RoundingMode.HALF_UP),
                "tradeFee", money.multiply(SpotRoutes.FEE).setScale(8, RoundingMode.HALF_UP));
    }

    private static JsonObject orderBean(State st, JsonObject g) {
        JsonObject res = result(st, g, now()), b = g.deepCopy();
        b.remove("uid");
        set(b, "runTime", String.valueOf(res.get("runTime").getAsLong()), "overCount", res.get("overCount"),
                "annualizedReturn", res.get("annualizedReturn"), "gridProfitAmount", res.get("gridProfitAmount"));
        return b;
    }

    private static BigDecimal scale(State st, String sym, BigDecimal v) {
        return v.setScale(st.symbol(sym).get("pricePrecision").getAsInt(), RoundingMode.HALF_UP);
    }
}
