// A small replacement for the exchange's servers, for running and testing this app:
// collateral loans (lend/*): my borrowings, history, order detail, repay and add collateral.
package exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import exchange.server.ExchangeServer.ApiError;
import exchange.server.ExchangeServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static exchange.server.State.*;

/**
 * Loan status 1 ongoing, 2 finished (repaid); the app reads them as 0 ongoing, 1 closed by liquidation, 2 repaid. Interest runs per started day at the loan coin's rate; the risk is
 * what is owed against the collateral's value at the last spot price, in percent.
 */
final class LendRoutes {
    static void register(ExchangeServer s) {
        State st = s.state;
        s.api("lend/my_borrow", true, r -> {
            List<JsonObject> l = loans(st, r, 1);
            Map<String, BigDecimal> owed = new TreeMap<>(), mort = new TreeMap<>();
            for (JsonObject o : l) {
                JsonObject v = view(st, o);
                owed.merge(str(o, "loanCoin"), bd(v, "currRepay"), BigDecimal::add);
                mort.merge(str(o, "mortCoin"), bd(o, "mortAmount"), BigDecimal::add);
            }
            JsonArray coins = new JsonArray(), morts = new JsonArray();
            owed.forEach((c, v) -> coins.add(obj("loanCoin", c, "loanAmount", v)));
            mort.forEach((c, v) -> morts.add(obj("mortCoin", c, "mortAmount", v)));
            return obj("loanList", page(st, l, r), "loanCoin", owed.isEmpty() ? "" : owed.keySet().iterator().next(), "loanCoinList", coins,
                    "mortgaged", morts, "count", l.size());
        });
        s.api("lend/my_borrow_history", true, r -> {
            List<JsonObject> l = loans(st, r, 2);
            return obj("records", page(st, l, r), "count", l.size());
        });
        s.api("lend/order_detail", true, r -> {
            JsonObject o = loan(st, r);
            List<JsonObject> trades = new java.util.ArrayList<>();
            if (o.has("trades")) for (com.google.gson.JsonElement t : o.getAsJsonArray("trades")) trades.add(t.getAsJsonObject());
            int size = r.i("pageSize", 20), page = Math.max(1, r.i("page", 1));
            return obj("order", view(st, o), "trades", arr(State.page(trades, (page - 1) * size, size)));
        });
        s.api("lend/repay_info", true, r -> info(st, loan(st, r), false));
        s.api("lend/mortgage_info", true, r -> info(st, loan(st, r), true));
        s.api("lend/repay", true, r -> {
            JsonObject o = open(st, r), v = view(st, o), bal = st.balance(r.uid(), str(o, "loanCoin"));
            BigDecimal amount = r.amount("amount").min(bd(v, "currRepay"));
            if (amount.compareTo(bd(bal, "normal")) > 0) throw new ApiError("10014", "Insufficient balance");
            set(bal, "normal", bd(bal, "normal").subtract(amount));
            set(o, "cumulativeRepay", bd(o, "cumulativeRepay").add(amount));
            event(o, "repay", amount, str(o, "loanCoin"));
            boolean done = bd(v, "currRepay").compareTo(amount) == 0;
            if (done) {
                JsonObject m = st.balance(r.uid(), str(o, "mortCoin"));
                set(m, "normal", bd(m, "normal").add(bd(o, "mortAmount")));
                set(o, "status", 2, "endTime", now());
            }
            return obj("type", done ? "0" : "1");
        });
        s.api("lend/add_mortgage", true, r -> {
            JsonObject o = open(st, r), bal = st.balance(r.uid(), str(o, "mortCoin"));
            BigDecimal amount = r.amount("amount");
            if (amount.compareTo(bd(bal, "normal")) > 0) throw new ApiError("10014", "Insufficient balance");
            set(bal, "normal", bd(bal, "normal").subtract(amount));
            set(o, "mortAmount", bd(o, "mortAmount").add(amount));
            event(o, "mortgage", amount, str(o, "mortCoin"));
            return null;
        });
    }

    private static List<JsonObject> loans(State st, Req r, int status) {
        List<JsonObject> l = filter(st.loans, o -> o.get("uid").getAsLong() == r.uid() && o.get("status").getAsInt() == status);
        java.util.Collections.reverse(l);
        return l;
    }

    private static JsonArray page(State st, List<JsonObject> l, Req r) {
        int size = r.i("pageSize", 10), page = Math.max(1, r.i("page", 1));
        JsonArray a = new JsonArray();
        for (JsonObject o : State.page(l, (page - 1) * size, size)) a.add(view(st, o));
        return a;
    }

    private static JsonObject loan(State st, Req r) {
        JsonObject o = first(st.loans, x -> str(x, "orderNum").equals(r.s("orderNum")) && x.get("uid").getAsLong() == r.uid());
        if (o == null) throw new ApiError("10001", "Loan not found");
        return o;
    }

    private static JsonObject open(State st, Req r) {
        JsonObject o = loan(st, r);
        if (o.get("status").getAsInt() != 1) throw new ApiError("10001", "Loan already finished");
        return o;
    }

    private static void event(JsonObject o, String type, BigDecimal amount, String coin) {
        if (!o.has("trades")) o.add("trades", new JsonArray());
        o.getAsJsonArray("trades").add(obj("ctime", date(now()), "type", type, "amount", amount, "coin", coin));
    }

    /** The loan with its computed interest, amount owed, liquidation and market (loanPrice) prices and risk. */
    static JsonObject view(State st, JsonObject o) {
        JsonObject cfg = first(coins(st), c -> str(c, "loanCoin").equals(str(o, "loanCoin")));
        long end = o.has("endTime") ? o.get("endTime").getAsLong() : now();
        long days = Math.max(1, (end - o.get("ctime").getAsLong() + 86_399_999L) / 86_400_000L);
        BigDecimal interest = bd(o, "loanAmount").multiply(bd(cfg, "rate")).multiply(BigDecimal.valueOf(days)).setScale(8, RoundingMode.UP);
        BigDecimal owed = o.get("status").getAsInt() == 1 ? bd(o, "loanAmount").add(interest).subtract(bd(o, "cumulativeRepay")).max(BigDecimal.ZERO) : BigDecimal.ZERO;
        String pair = (str(o, "mortCoin") + str(o, "loanCoin")).toLowerCase();
        BigDecimal price = SpotRoutes.last(st, pair);
        BigDecimal value = bd(o, "mortAmount").multiply(price), atMax = bd(o, "mortAmount").multiply(bd(cfg, "maxRisk"));
        int risk = value.signum() == 0 ? 0 : owed.multiply(BigDecimal.valueOf(100)).divide(value, 0, RoundingMode.UP).intValue();
        // the price at which the risk reaches the liquidation level (maxRisk)
        BigDecimal liquidation = atMax.signum() == 0 ? BigDecimal.ZERO
                : owed.multiply(BigDecimal.valueOf(100)).divide(atMax, st.symbol(pair).get("pricePrecision").getAsInt(), RoundingMode.HALF_UP);
        JsonObject v = o.deepCopy();
        v.remove("uid");
        v.remove("trades");
        return set(v, "status", o.get("status").getAsInt() == 1 ? 0 : 2, "cumulativeInterest", interest, "currRepay", owed, "price", liquidation, "loanPrice", price, "currRisk", String.valueOf(risk),
                "loanRisk", cfg.get("maxRisk"), "riskLevel", risk < 50 ? 1 : risk < bd(cfg, "maxRisk").intValue() ? 2 : 3, "ctime", date(o.get("ctime").getAsLong()));
    }

    /** Repay (or add-collateral) info: the view plus the user's balance and the amount that brings the risk to 50%. */
    private static JsonObject info(State st, JsonObject o, boolean mortgage) {
        JsonObject v = view(st, o);
        long uid = o.get("uid").getAsLong();
        BigDecimal half = bd(o, "mortAmount").multiply(bd(v, "loanPrice")).divide(BigDecimal.valueOf(2), 8, RoundingMode.DOWN);
        BigDecimal suggest = mortgage
                ? (bd(v, "loanPrice").signum() == 0 ? BigDecimal.ZERO : bd(v, "currRepay").multiply(BigDecimal.valueOf(2)).divide(bd(v, "loanPrice"), 8, RoundingMode.UP).subtract(bd(o, "mortAmount")))
                : bd(v, "currRepay").subtract(half);
        return set(v, "balance", bd(st.balance(uid, str(o, mortgage ? "mortCoin" : "loanCoin")), "normal"), "suggestAmount", suggest.max(BigDecimal.ZERO));
    }

    private static List<JsonObject> coins(State st) {
        List<JsonObject> l = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : st.seed.getAsJsonArray("loanCoins")) l.add(e.getAsJsonObject());
        return l;
    }
}
