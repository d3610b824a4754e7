// A small replacement for the exchange's servers, for running and testing this app:
// the perpetual-swap paths (swap/*) that contractsdk/api2/ContractApi calls, with a small matching engine.
package exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import exchange.server.ExchangeServer.ApiError;
import exchange.server.ExchangeServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static exchange.server.State.*;

/**
 * Order sides: 1 buy-open (long), 2 buy-close (short), 3 sell-close (long), 4 sell-open (short).
 * Order status: 1 open, 2 partly filled, 4 finished (errno 0 filled, 1 user cancelled, 2 expired,
 * 3 insufficient, 6 no liquidity). Position side 1 long / 2 short, status 1 open / 4 closed.
 * A status query of 1, 2 or 3 lists unfinished orders, 4 finished ones, anything else all of them.
 */
final class SwapRoutes {
    private static final int SCALE = 8;

    /** What one change did, for the websocket pushes. */
    static final class Changes {
        final List<JsonObject> trades = new ArrayList<>();
        final Set<JsonObject> positions = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());  // members change after they are added
        final Set<Integer> instruments = new LinkedHashSet<>();
    }

    static void register(ExchangeServer s) {
        State st = s.state;
        s.swap("swap/instruments", false, r -> obj("instruments", arr(filter(st.contracts, c -> byId(r, c, "instrument_id")))));
        s.swap("swap/tickers", false, r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : filter(st.contracts, c -> byId(r, c, "instrument_id"))) a.add(ticker(st, c));
            return obj("tickers", a);
        });
        s.swap("swap/depth", false, r -> depth(st, contract(st, r.i("instrumentID", 0)), r.i("count", 0)));
        s.swap("swap/trades", false, r -> {
            List<JsonObject> l = filter(st.swapTrades, t -> byId(r, t, "instrument_id"));
            JsonArray a = new JsonArray();
            for (int i = l.size() - 1; i >= 0 && a.size() < 100; i--) a.add(tradeView(l.get(i)));
            return obj("trades", a);
        });
        s.swap("swap/kline", false, r -> candles(st, r.i("instrumentID", 0), r.l("startTime", 0) * 1000,
                r.l("endTime", now() / 1000) * 1000, periodMs(r.i("unit", 1), r.s("resolution"))));
        s.swap("swap/indexes", false, r -> view(st.indexes));
        s.swap("swap/fundingrate", false, r -> view(filter(st.fundingRates, f -> byId(r, f, "contract_id"))));
        s.swap("swap/riskReserves", false, r -> view(filter(st.riskReserves, f -> byId(r, f, "instrument_id"))));
        s.swap("swap/accounts", true, r -> {
            String coin = r.i("instrumentID", 0) > 0 ? str(contract(st, r.i("instrumentID", 0)), "margin_coin") : null;
            JsonArray a = new JsonArray();
            for (JsonObject acc : filter(st.accounts, x -> x.get("uid").getAsLong() == r.uid()
                    && (coin == null || str(x, "coin_code").equals(coin)))) a.add(accountView(st, acc, r.i("instrumentID", 0)));
            return obj("accounts", a);
        });
        s.swap("swap/createAccount", true, r -> {
            for (JsonObject c : filter(st.contracts, c -> byId(r, c, "instrument_id"))) st.account(r.uid(), str(c, "margin_coin"));
            return null;
        });
        s.swap("swap/userPositions", true, r -> {
            int status = r.i("status", 0);
            List<JsonObject> l = filter(st.positions, p -> p.get("uid").getAsLong() == r.uid() && byId(r, p, "instrument_id")
                    && (!r.has("coinCode") || str(p, "margin_coin").equals(r.s("coinCode")))
                    && (status <= 0 || (status == 1) == (p.get("status").getAsInt() == 1)));
            JsonArray a = new JsonArray();
            for (JsonObject p : page(l, r.i("offset", 0), r.i("size", 0))) a.add(positionView(st, p));
            return obj("positions", a);
        });
        s.swap("swap/calculate", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("positons")) {
                JsonObject q = e.getAsJsonObject(), row = obj("instrument_id", q.get("instrument_id"));
                for (String k : new String[]{"long_position", "short_position"}) {
                    if (!q.has(k)) continue;
                    long pid = q.getAsJsonObject(k).get("pid").getAsLong();
                    JsonObject p = first(st.positions, x -> x.get("pid").getAsLong() == pid && x.get("uid").getAsLong() == r.uid());
                    if (p == null) throw new ApiError("POSITION_NOT_FOUND", "Position not found");
                    row.add(k, positionView(st, p));
                }
                out.add(row);
            }
            return obj("positions", out);
        });
        s.swap("swap/changeMargin", true, r -> {
            changeMargin(s, r.uid(), r.l("pid", 0), r.amount("vol"), r.i("side", 1) == 1);
            return null;
        });
        s.swap("swap/submitOrder", true, r -> {
            challenge(r);
            Changes ch = new Changes();
            JsonObject o = submit(st, r.uid(), r.body, ch);
            s.sockets.swapChanged(ch);
            return obj("oid", String.valueOf(o.get("oid").getAsLong()));
        });
        s.swap("swap/submitPlanOrder", true, r -> {
            challenge(r);
            return obj("oid", String.valueOf(submitPlan(st, r.uid(), r.body).get("oid").getAsLong()));
        });
        s.swap("swap/cancelOrders", true, r -> cancel(s, r, st.swapOrders));
        s.swap("swap/cancelPlanOrders", true, r -> cancel(s, r, st.planOrders));
        s.swap("swap/userOrders", true, r -> orders(st, r, st.swapOrders));
        s.swap("swap/userPlanOrders", true, r -> {
            for (JsonObject o : st.planOrders) {
                long end = o.get("ts").getAsLong() + o.get("life_cycle").getAsLong() * 3_600_000L;
                if (o.get("status").getAsInt() == 1 && o.get("life_cycle").getAsLong() > 0 && end < now()) finish(o, 2);
            }
            return orders(st, r, st.planOrders);
        });
        s.swap("swap/orderTrades", true, r -> {
            long oid = r.l("oid", 0);
            JsonObject o = first(st.swapOrders, x -> x.get("oid").getAsLong() == oid && x.get("uid").getAsLong() == r.uid());
            JsonArray a = new JsonArray();
            if (o != null) for (JsonObject t : st.swapTrades) {
                if (t.get("oid").getAsLong() != oid && !(t.has("moid") && t.get("moid").getAsLong() == oid)) continue;
                boolean maker = t.get("oid").getAsLong() != oid;
                a.add(obj("oid", oid, "instrument_id", o.get("instrument_id"), "px", t.get("px"), "qty", t.get("qty"), "avg_px", t.get("px"),
                        "cum_qty", t.get("qty"), "side", o.get("side"), "category", o.get("category"), "status", 4,
                        "make_fee", maker ? str(t, "make_fee") : "0", "take_fee", maker ? "0" : str(t, "take_fee"),
                        "created_at", iso(t.get("ts").getAsLong()), "leverage", o.get("leverage"), "position_type", o.get("position_type")));
            }
            return obj("trades", a);
        });
        s.swap("swap/userLiqRecords", true, r -> obj("records", view(filter(st.liqRecords, x -> x.get("uid").getAsLong() == r.uid()
                && (r.l("orderID", 0) <= 0 || x.get("oid").getAsLong() == r.l("orderID", 0))))));
        s.swap("swap/cashBooks", true, r -> {
            Set<Integer> actions = new LinkedHashSet<>();
            if (r.body.has("action")) for (JsonElement e : r.body.getAsJsonArray("action")) actions.add(e.getAsInt());
            List<JsonObject> l = filter(st.cashBooks, b -> b.get("uid").getAsLong() == r.uid()
                    && (r.i("contract_id", 0) <= 0 || b.get("instrument_id").getAsInt() == r.i("contract_id", 0))
                    && (actions.isEmpty() || actions.contains(b.get("action").getAsInt()))
                    && (!r.has("coin_code") || str(b, "coin_code").equals(r.s("coin_code"))));
            List<JsonObject> newest = new ArrayList<>(l);
            java.util.Collections.reverse(newest);
            return obj("cash_books", view(page(newest, r.i("offset", 0), r.i("limit", 0)), "uid"));
        });
    }

    // ---- orders ----

    static JsonObject newOrder(State st, long uid, JsonObject in) {
        JsonObject c = contract(st, in.get("instrument_id").getAsInt());
        long now = now();
        JsonObject o = obj("oid", st.id(), "uid", uid, "instrument_id", c.get("instrument_id"), "px", "0", "qty", "0", "avg_px", "0",
                "cum_qty", "0", "side", 1, "category", 1, "make_fee", "0", "take_fee", "0", "origin", "", "status", 1,
                "created_at", iso(now), "finished_at", "", "errno", 0, "position_type", 1, "leverage", 10, "nonce", now, "pid", 0,
                "custom_id", 0, "trigger_type", 0, "trend", 0, "exec_px", "", "life_cycle", 0, "cycle", 0, "time_in_force", 0,
                "mfr", c.get("maker_fee_ratio"), "tfr", c.get("taker_fee_ratio"), "self_mfr", c.get("maker_fee_ratio"),
                "self_tfr", c.get("taker_fee_ratio"), "updated_at", iso(now), "type", 0, "with_mission", 0, "profit_price_type", 0,
                "profit_price", "", "profit_ex_price", "", "profit_category", 0, "loss_category", 0, "loss_price", "",
                "loss_ex_price", "", "loss_price_type", 0, "ts", now, "frozen", "0");
        for (String k : new String[]{"px", "qty", "side", "category", "position_type", "leverage", "nonce", "pid", "custom_id",
                "trigger_type", "trend", "exec_px", "life_cycle", "time_in_force", "type", "profit_price_type", "profit_price",
                "profit_ex_price", "profit_category", "loss_category", "loss_price", "loss_ex_price", "loss_price_type"})
            if (in.has(k) && !in.get(k).isJsonNull()) o.add(k, in.get(k));
        if (o.get("leverage").getAsInt() <= 0) o.addProperty("leverage", 10);
        if (o.get("position_type").getAsInt() <= 0) o.addProperty("position_type", 1);
        return o;
    }

    /**
     * While the user's fundPasswordChallenges is above 0, an order or cancel request without the user's fund
     * password (the EX-Params header) is answered ASSERT_PERMISSION_DENIED (the app then asks for the password
     * and sends the request again); one with it passes and uses up a challenge.
     */
    private static void challenge(Req r) {
        int left = r.user.get("fundPasswordChallenges").getAsInt();
        if (left <= 0) return;
        if (!r.user.get("fundPassword").getAsString().equals(r.params))
            throw new ApiError("ASSERT_PERMISSION_DENIED", "Fund password required");
        r.user.addProperty("fundPasswordChallenges", left - 1);
    }

    /** Checks and places an order for the user, then matches it against the book. */
    static JsonObject submit(State st, long uid, JsonObject body, Changes ch) {
        JsonObject c = contract(st, body.has("instrument_id") ? body.get("instrument_id").getAsInt() : 0);
        JsonObject o = newOrder(st, uid, body);
        int side = o.get("side").getAsInt(), type = o.get("category").getAsInt() & 0x7f;
        BigDecimal qty = bd(o, "qty");
        if (side < 1 || side > 4 || (type != 1 && type != 2)) throw new ApiError("ILLEGAL_PARAM", "Invalid side or category");
        if (qty.signum() <= 0 || qty.stripTrailingZeros().scale() > 0 || qty.compareTo(bd(c, "min_qty")) < 0
                || qty.compareTo(bd(c, "max_qty")) > 0) throw new ApiError("ILLEGAL_QTY", "Invalid quantity");
        if (type == 1 && bd(o, "px").signum() <= 0) throw new ApiError("ILLEGAL_PRICE", "Invalid price");
        if (type == 2) o.addProperty("px", plain(lastPx(st, c)));
        int lev = o.get("leverage").getAsInt();
        if (lev < bd(c, "min_leverage").intValue() || lev > bd(c, "max_leverage").intValue())
            throw new ApiError("ILLEGAL_LEVERAGE", "Invalid leverage");
        if (side == 1 || side == 4) {
            BigDecimal margin = value(c, qty, bd(o, "px")).divide(BigDecimal.valueOf(lev), SCALE, RoundingMode.UP);
            if (margin.compareTo(bd(st.account(uid, str(c, "margin_coin")), "available_vol")) > 0)
                throw new ApiError("BALANCE_NOT_ENOUGH", "Insufficient balance");
        } else {
            JsonObject p = openPosition(st, uid, c, posSide(side));
            if (p == null || bd(p, "cur_qty").subtract(bd(p, "freeze_qty")).compareTo(qty) < 0)
                throw new ApiError("POSITION_NOT_ENOUGH", "Not enough position to close");
            o.addProperty("pid", p.get("pid").getAsLong());
            ch.positions.add(p);  // pushed, as the order freezes part of its quantity
        }
        st.swapOrders.add(o);
        freeze(st, o, true);
        match(st, o, ch);
        return o;
    }

    static JsonObject submitPlan(State st, long uid, JsonObject body) {
        JsonObject c = contract(st, body.has("instrument_id") ? body.get("instrument_id").getAsInt() : 0);
        JsonObject o = newOrder(st, uid, body);
        int life = o.get("life_cycle").getAsInt();
        if (bd(o, "px").signum() <= 0 || (o.get("trend").getAsInt() != 1 && o.get("trend").getAsInt() != 2))
            throw new ApiError("ILLEGAL_PARAM", "Invalid trigger price or trend");
        if (life != 0 && (life < c.get("plan_order_min_life_cycle").getAsInt() || life > c.get("plan_order_max_life_cycle").getAsInt()))
            throw new ApiError("ILLEGAL_PARAM", "Invalid life cycle");
        if (filter(st.planOrders, x -> x.get("uid").getAsLong() == uid && x.get("status").getAsInt() == 1
                && x.get("instrument_id").equals(c.get("instrument_id"))).size() >= c.get("plan_order_max_count").getAsInt())
            throw new ApiError("PLAN_ORDER_LIMIT", "Too many plan orders");
        st.planOrders.add(o);
        return o;
    }

    private static JsonObject cancel(ExchangeServer s, Req r, List<JsonObject> list) {
        challenge(r);
        JsonArray failed = new JsonArray();
        Changes ch = new Changes();
        for (JsonElement e : r.body.getAsJsonArray("orders"))
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("orders"))
                if (!cancel(s.state, r.uid(), id.getAsLong(), list, ch)) failed.add(id.getAsLong());
        s.sockets.swapChanged(ch);
        return obj("failed", failed);
    }

    /** Cancels one unfinished order (or plan order) of the user; false when there is none. */
    static boolean cancel(State st, long uid, long oid, List<JsonObject> list, Changes ch) {
        JsonObject o = first(list, x -> x.get("oid").getAsLong() == oid && x.get("uid").getAsLong() == uid && x.get("status").getAsInt() != 4);
        if (o == null) return false;
        if (list == st.swapOrders) freeze(st, o, false);
        finish(o, 1);
        ch.instruments.add(o.get("instrument_id").getAsInt());
        JsonObject p = first(st.positions, x -> x.get("pid").getAsLong() == o.get("pid").getAsLong());
        if (p != null) ch.positions.add(p);
        return true;
    }

    /** Adds margin to (or takes it from) an open position of the user. */
    static void changeMargin(ExchangeServer s, long uid, long pid, BigDecimal vol, boolean add) {
        State st = s.state;
        JsonObject p = first(st.positions, x -> x.get("pid").getAsLong() == pid && x.get("uid").getAsLong() == uid && x.get("status").getAsInt() == 1);
        if (p == null) throw new ApiError("POSITION_NOT_FOUND", "Position not found");
        JsonObject acc = st.account(uid, str(p, "margin_coin"));
        if (add && vol.compareTo(bd(acc, "available_vol")) > 0) throw new ApiError("BALANCE_NOT_ENOUGH", "Insufficient balance");
        if (!add && vol.compareTo(deductible(st, p)) > 0) throw new ApiError("MARGIN_NOT_ENOUGH", "Exceeds the margin that can be reduced");
        BigDecimal signed = add ? vol : vol.negate();
        set(p, "im", bd(p, "im").add(signed), "updated_at", iso(now()));
        set(acc, "available_vol", bd(acc, "available_vol").subtract(signed));
        book(st, uid, p.get("instrument_id").getAsInt(), add ? 10 : 9, pid, str(p, "margin_coin"), signed.negate(), BigDecimal.ZERO);
        Changes ch = new Changes();
        ch.positions.add(p);
        s.sockets.swapChanged(ch);
    }

    private static JsonObject orders(State st, Req r, List<JsonObject> list) {
        int status = r.i("status", 0);
        List<JsonObject> l = filter(list, o -> o.get("uid").getAsLong() == r.uid() && byId(r, o, "instrument_id")
                && (status < 1 || status > 4 || (status == 4) == (o.get("status").getAsInt() == 4)));
        List<JsonObject> newest = new ArrayList<>(l);
        java.util.Collections.reverse(newest);
        return obj("orders", view(page(newest, r.i("offset", 0), r.i("size", 0)), "uid", "ts", "frozen"));
    }

    /** Freezes (or gives back what is left of) an order's margin, or the position quantity a close order takes. */
    static void freeze(State st, JsonObject o, boolean on) {
        JsonObject c = contract(st, o.get("instrument_id").getAsInt());
        int side = o.get("side").getAsInt();
        BigDecimal rest = bd(o, "qty").subtract(bd(o, "cum_qty"));
        if (side == 1 || side == 4) {
            JsonObject acc = st.account(o.get("uid").getAsLong(), str(c, "margin_coin"));
            BigDecimal m = on ? value(c, rest, bd(o, "px")).divide(BigDecimal.valueOf(o.get("leverage").getAsInt()), SCALE, RoundingMode.UP)
                    : bd(o, "frozen");
            BigDecimal signed = on ? m : m.negate();
            set(acc, "available_vol", bd(acc, "available_vol").subtract(signed), "freeze_vol", bd(acc, "freeze_vol").add(signed));
            o.addProperty("frozen", plain(on ? m : BigDecimal.ZERO));
        } else {
            JsonObject p = openPosition(st, o.get("uid").getAsLong(), c, posSide(side));
            if (p == null) return;
            p.addProperty("freeze_qty", plain(bd(p, "freeze_qty").add(on ? rest : rest.negate())));
            o.add("pid", p.get("pid"));
        }
    }

    /** Fills the order against the best opposite orders of other users, then runs any plan orders that the new price triggers. */
    static void match(State st, JsonObject o, Changes ch) {
        int id = o.get("instrument_id").getAsInt();
        boolean buy = o.get("side").getAsInt() <= 2;
        boolean market = (o.get("category").getAsInt() & 0x7f) == 2;
        ch.instruments.add(id);
        while (bd(o, "qty").compareTo(bd(o, "cum_qty")) > 0) {
            JsonObject best = null;
            for (JsonObject x : st.swapOrders) {
                if (x.get("instrument_id").getAsInt() != id || x.get("status").getAsInt() == 4 || (x.get("side").getAsInt() <= 2) == buy
                        || x.get("uid").getAsLong() == o.get("uid").getAsLong() || x == o) continue;
                int cmp = best == null ? -1 : bd(x, "px").compareTo(bd(best, "px")) * (buy ? 1 : -1);
                if (cmp < 0) best = x;
            }
            if (best == null || (!market && bd(best, "px").compareTo(bd(o, "px")) * (buy ? 1 : -1) > 0)) break;
            BigDecimal f = bd(o, "qty").subtract(bd(o, "cum_qty")).min(bd(best, "qty").subtract(bd(best, "cum_qty")));
            BigDecimal px = bd(best, "px");
            BigDecimal makeFee = fill(st, best, f, px, true, ch), takeFee = fill(st, o, f, px, false, ch);
            JsonObject t = obj("oid", o.get("oid"), "moid", best.get("oid"), "tid", st.id(), "instrument_id", id, "px", px, "qty", f,
                    "make_fee", makeFee, "take_fee", takeFee, "side", o.get("side"), "change", "0", "ts", now());
            st.swapTrades.add(t);
            ch.trades.add(t);
        }
        if (market && o.get("status").getAsInt() != 4) {
            freeze(st, o, false);
            finish(o, 6);
        }
        triggerPlans(st, contract(st, id), ch);
    }

    /** Applies a fill of f at px to the order, its account and its position; answers the fee paid. */
    private static BigDecimal fill(State st, JsonObject o, BigDecimal f, BigDecimal px, boolean maker, Changes ch) {
        JsonObject c = contract(st, o.get("instrument_id").getAsInt());
        long uid = o.get("uid").getAsLong();
        int side = o.get("side").getAsInt(), lev = o.get("leverage").getAsInt();
        BigDecimal before = bd(o, "qty").subtract(bd(o, "cum_qty")), cum = bd(o, "cum_qty"), val = value(c, f, px);
        BigDecimal fee = val.multiply(bd(c, maker ? "maker_fee_ratio" : "taker_fee_ratio")).setScale(SCALE, RoundingMode.HALF_UP);
        set(o, "cum_qty", cum.add(f), "avg_px", bd(o, "avg_px").multiply(cum).add(px.multiply(f)).divide(cum.add(f), SCALE, RoundingMode.HALF_UP),
                maker ? "make_fee" : "take_fee", bd(o, maker ? "make_fee" : "take_fee").add(fee), "updated_at", iso(now()));
        if (before.compareTo(f) == 0) {
            o.addProperty("status", 4);
            o.addProperty("finished_at", iso(now()));
        } else o.addProperty("status", 2);
        JsonObject acc = st.account(uid, str(c, "margin_coin"));
        JsonObject p = openPosition(st, uid, c, posSide(side));
        BigDecimal change;
        if (side == 1 || side == 4) {
            BigDecimal rel = bd(o, "frozen").multiply(f).divide(before, SCALE, RoundingMode.HALF_UP);
            o.addProperty("frozen", plain(bd(o, "frozen").subtract(rel)));
            BigDecimal im = val.divide(BigDecimal.valueOf(lev), SCALE, RoundingMode.UP);
            set(acc, "freeze_vol", bd(acc, "freeze_vol").subtract(rel), "available_vol", bd(acc, "available_vol").add(rel).subtract(im).subtract(fee));
            if (p == null) {
                p = newPosition(st, uid, c, posSide(side), lev, o.get("position_type").getAsInt());
                st.positions.add(p);
            }
            BigDecimal q = bd(p, "cur_qty");
            BigDecimal avg = q.signum() == 0 ? px : c.get("is_reverse").getAsBoolean()
                    ? q.add(f).divide(q.divide(bd(p, "avg_cost_px"), 16, RoundingMode.HALF_UP).add(f.divide(px, 16, RoundingMode.HALF_UP)), SCALE, RoundingMode.HALF_UP)
                    : bd(p, "avg_cost_px").multiply(q).add(px.multiply(f)).divide(q.add(f), SCALE, RoundingMode.HALF_UP);
            set(p, "cur_qty", q.add(f), "avg_cost_px", avg, "avg_open_px", avg, "im", bd(p, "im").add(im), "oim", bd(p, "oim").add(im));
            change = fee.negate();
        } else {
            BigDecimal q = bd(p, "cur_qty"), rel = bd(p, "im").multiply(f).divide(q, SCALE, RoundingMode.HALF_UP);
            BigDecimal pnl = pnl(c, p, f, px), closed = bd(p, "close_qty");
            set(p, "cur_qty", q.subtract(f), "freeze_qty", bd(p, "freeze_qty").subtract(f).max(BigDecimal.ZERO), "im", bd(p, "im").subtract(rel),
                    "close_qty", closed.add(f), "avg_close_px", bd(p, "avg_close_px").multiply(closed).add(px.multiply(f)).divide(closed.add(f), SCALE, RoundingMode.HALF_UP),
                    "realised_pnl", bd(p, "realised_pnl").add(pnl).subtract(fee), "earnings", bd(p, "earnings").add(pnl).subtract(fee));
            if (bd(p, "cur_qty").signum() == 0) {
                p.addProperty("status", 4);
                long pid = p.get("pid").getAsLong();  // the closed position's take-profit/stop-loss orders end with it
                for (JsonObject plan : filter(st.planOrders, x -> x.get("pid").getAsLong() == pid && x.get("status").getAsInt() == 1)) finish(plan, 1);
            }
            set(acc, "available_vol", bd(acc, "available_vol").add(rel).add(pnl).subtract(fee), "realised_vol", bd(acc, "realised_vol").add(pnl).subtract(fee));
            change = pnl.subtract(fee);
        }
        p.addProperty("updated_at", iso(now()));
        ch.positions.add(p);
        book(st, uid, c.get("instrument_id").getAsInt(), side, o.get("oid").getAsLong(), str(c, "margin_coin"), change, fee);
        return fee;
    }

    /** Runs the plan orders whose trigger price the last price has reached. */
    private static void triggerPlans(State st, JsonObject c, Changes ch) {
        BigDecimal last = lastPx(st, c);
        for (JsonObject plan : new ArrayList<>(st.planOrders)) {
            if (plan.get("status").getAsInt() != 1 || !plan.get("instrument_id").equals(c.get("instrument_id"))) continue;
            int cmp = last.compareTo(bd(plan, "px"));
            if (plan.get("trend").getAsInt() == 1 ? cmp < 0 : cmp > 0) continue;
            finish(plan, 0);
            JsonObject body = plan.deepCopy();
            body.addProperty("px", str(plan, "exec_px"));
            // A take-profit/stop-loss of a position closes what of the position can be closed.
            JsonObject p = first(st.positions, x -> x.get("pid").getAsLong() == plan.get("pid").getAsLong() && x.get("status").getAsInt() == 1);
            if (p != null) body.addProperty("qty", plain(bd(p, "cur_qty").subtract(bd(p, "freeze_qty"))));
            body.addProperty("category", str(plan, "exec_px").isEmpty() ? 2 : 1);
            try {
                submit(st, plan.get("uid").getAsLong(), body, ch);
            } catch (ApiError e) {
                plan.addProperty("errno", "BALANCE_NOT_ENOUGH".equals(e.code) || "POSITION_NOT_ENOUGH".equals(e.code) ? 3 : 4);
            }
        }
    }

    static void finish(JsonObject o, int errno) {
        set(o, "status", 4, "errno", errno, "finished_at", iso(now()), "updated_at", iso(now()));
    }

    // ---- positions, accounts and market data ----

    static JsonObject newPosition(State st, long uid, JsonObject c, int side, int lev, int type) {
        long now = now();
        return obj("pid", st.id(), "uid", uid, "instrument_id", c.get("instrument_id"), "margin_coin", c.get("margin_coin"), "side", side,
                "cur_qty", "0", "freeze_qty", "0", "close_qty", "0", "avg_cost_px", "0", "avg_open_px", "0", "avg_close_px", "0",
                "oim", "0", "im", "0", "mm", "0", "realised_pnl", "0", "earnings", "0", "tax", "0", "position_type", type,
                "leverage", lev, "status", 1, "errno", 0, "created_at", iso(now), "updated_at", iso(now));
    }

    static JsonObject openPosition(State st, long uid, JsonObject c, int side) {
        return first(st.positions, p -> p.get("uid").getAsLong() == uid && p.get("instrument_id").equals(c.get("instrument_id"))
                && p.get("side").getAsInt() == side && p.get("status").getAsInt() == 1);
    }

    static JsonObject positionView(State st, JsonObject p) {
        JsonObject c = contract(st, p.get("instrument_id").getAsInt()), v = p.deepCopy();
        BigDecimal fair = lastPx(st, c);
        v.remove("uid");
        set(v, "mm", value(c, bd(p, "cur_qty"), fair).multiply(bd(c, "mmr")).setScale(SCALE, RoundingMode.HALF_UP),
                "unrealised_pnl", pnl(c, p, bd(p, "cur_qty"), fair), "deductible_margin", deductible(st, p));
        return v;
    }

    /** Margin that can be taken out: what the position holds beyond the initial margin rate and any loss. */
    static BigDecimal deductible(State st, JsonObject p) {
        JsonObject c = contract(st, p.get("instrument_id").getAsInt());
        BigDecimal loss = pnl(c, p, bd(p, "cur_qty"), lastPx(st, c)).min(BigDecimal.ZERO);
        BigDecimal need = value(c, bd(p, "cur_qty"), bd(p, "avg_cost_px")).multiply(bd(c, "imr"));
        return bd(p, "im").add(loss).subtract(need).max(BigDecimal.ZERO).setScale(SCALE, RoundingMode.DOWN);
    }

    private static JsonObject accountView(State st, JsonObject a, int instrumentId) {
        BigDecimal im = BigDecimal.ZERO, upnl = BigDecimal.ZERO;
        for (JsonObject p : st.positions) {
            if (p.get("uid").getAsLong() != a.get("uid").getAsLong() || p.get("status").getAsInt() != 1
                    || !str(p, "margin_coin").equals(str(a, "coin_code"))) continue;
            JsonObject c = contract(st, p.get("instrument_id").getAsInt());
            im = im.add(bd(p, "im"));
            upnl = upnl.add(pnl(c, p, bd(p, "cur_qty"), lastPx(st, c)));
        }
        return obj("account_id", a.get("account_id"), "contract_id", instrumentId, "coin_code", a.get("coin_code"),
                "freeze_vol", bd(a, "freeze_vol"), "available_vol", bd(a, "available_vol"),
                "cash_vol", bd(a, "available_vol").add(bd(a, "freeze_vol")).add(im), "realised_vol", bd(a, "realised_vol"),
                "earnings_vol", upnl.setScale(SCALE, RoundingMode.HALF_UP), "created_at", iso(now()), "updated_at", iso(now()));
    }

    private static void book(State st, long uid, int instrumentId, int action, long ref, String coin, BigDecimal change, BigDecimal fee) {
        st.cashBooks.add(obj("uid", uid, "book_id", st.id(), "account_id", st.account(uid, coin).get("account_id"), "instrument_id",
                instrumentId, "ref_id", ref, "action", action, "coin_code", coin, "deal_count", change, "fee", fee,
                "last_assets", bd(st.account(uid, coin), "available_vol"), "created_at", iso(now())));
    }

    /** The contract value of qty at px, in the margin coin (inverse contracts divide by the price). */
    static BigDecimal value(JsonObject c, BigDecimal qty, BigDecimal px) {
        BigDecimal face = qty.multiply(bd(c, "face_value"));
        if (!c.get("is_reverse").getAsBoolean()) return face.multiply(px);
        return px.signum() == 0 ? BigDecimal.ZERO : face.divide(px, SCALE, RoundingMode.HALF_UP);
    }

    static BigDecimal pnl(JsonObject c, JsonObject p, BigDecimal qty, BigDecimal px) {
        BigDecimal avg = bd(p, "avg_cost_px"), dir = BigDecimal.valueOf(p.get("side").getAsInt() == 1 ? 1 : -1);
        if (avg.signum() == 0 || px.signum() == 0) return BigDecimal.ZERO;
        BigDecimal face = qty.multiply(bd(c, "face_value"));
        BigDecimal d = c.get("is_reverse").getAsBoolean()
                ? face.multiply(BigDecimal.ONE.divide(avg, 16, RoundingMode.HALF_UP).subtract(BigDecimal.ONE.divide(px, 16, RoundingMode.HALF_UP)))
                : face.multiply(px.subtract(avg));
        return d.multiply(dir).setScale(SCALE, RoundingMode.HALF_UP);
    }

    private static int posSide(int orderSide) {
        return orderSide == 1 || orderSide == 3 ? 1 : 2;
    }

    static BigDecimal lastPx(State st, JsonObject c) {
        JsonObject t = null;
        for (JsonObject x : st.swapTrades) if (x.get("instrument_id").equals(c.get("instrument_id"))) t = x;
        return t != null ? bd(t, "px") : indexPx(st, c);
    }

    static BigDecimal indexPx(State st, JsonObject c) {
        JsonObject i = first(st.indexes, x -> x.get("index_id").equals(c.get("index_id")));
        return i == null ? BigDecimal.ZERO : bd(i, "px");
    }

    static JsonObject ticker(State st, JsonObject c) {
        BigDecimal last = lastPx(st, c), open = null, high = last, low = last, qty = BigDecimal.ZERO, amount = BigDecimal.ZERO;
        long from = now() - 86_400_000L;
        for (JsonObject t : st.swapTrades) {
            if (!t.get("instrument_id").equals(c.get("instrument_id")) || t.get("ts").getAsLong() < from) continue;
            BigDecimal px = bd(t, "px");
            if (open == null) open = px;
            high = high.max(px);
            low = low.min(px);
            qty = qty.add(bd(t, "qty"));
            amount = amount.add(value(c, bd(t, "qty"), px));
        }
        if (open == null) open = last;
        BigDecimal hold = BigDecimal.ZERO;
        for (JsonObject p : st.positions)
            if (p.get("instrument_id").equals(c.get("instrument_id")) && p.get("side").getAsInt() == 1 && p.get("status").getAsInt() == 1)
                hold = hold.add(bd(p, "cur_qty"));
        JsonObject rate = first(st.fundingRates, f -> f.get("contract_id").equals(c.get("instrument_id")));
        return obj("instrument_id", c.get("instrument_id"), "name", c.get("symbol"), "open", open, "last_px", last, "high", high, "low", low,
                "qty24", qty, "amount24", amount.setScale(4, RoundingMode.HALF_UP), "change_value", last.subtract(open),
                "change_rate", open.signum() == 0 ? BigDecimal.ZERO : last.subtract(open).divide(open, 6, RoundingMode.HALF_UP),
                "fair_px", last, "index_px", indexPx(st, c), "position_size", hold, "funding_rate", rate == null ? "0" : str(rate, "rate"),
                "block", c.get("area"), "status", c.get("status"), "timestamp", now());
    }

    static JsonObject depth(State st, JsonObject c, int count) {
        TreeMap<BigDecimal, BigDecimal> bids = new TreeMap<>(Comparator.reverseOrder()), asks = new TreeMap<>();
        for (JsonObject o : st.swapOrders) {
            if (!o.get("instrument_id").equals(c.get("instrument_id")) || o.get("status").getAsInt() == 4
                    || (o.get("category").getAsInt() & 0x7f) != 1) continue;
            (o.get("side").getAsInt() <= 2 ? bids : asks).merge(bd(o, "px"), bd(o, "qty").subtract(bd(o, "cum_qty")), BigDecimal::add);
        }
        return obj("bids", levels(bids, count, 1), "asks", levels(asks, count, 2));
    }

    private static JsonArray levels(TreeMap<BigDecimal, BigDecimal> book, int count, int way) {
        JsonArray a = new JsonArray();
        for (Map.Entry<BigDecimal, BigDecimal> e : book.entrySet()) {
            if (count > 0 && a.size() >= count) break;
            a.add(obj("price", e.getKey(), "vol", e.getValue(), "way", way));
        }
        return a;
    }

    static JsonObject tradeView(JsonObject t) {
        JsonObject v = t.deepCopy();
        v.remove("moid");
        v.addProperty("created_at", iso(v.remove("ts").getAsLong()));
        return v;
    }

    static long periodMs(int unit, String resolution) {
        long base = "D".equals(resolution) ? 86_400_000L : "H".equals(resolution) ? 3_600_000L : 60_000L;
        return Math.max(unit, 1) * base;
    }

    /** Candles from the trades between from and to (ms), one per period, oldest first; timestamps in ms. */
    static JsonArray candles(State st, int instrumentId, long from, long to, long period) {
        TreeMap<Long, JsonObject> bins = new TreeMap<>();
        for (JsonObject t : st.swapTrades) {
            long ts = t.get("ts").getAsLong();
            if (t.get("instrument_id").getAsInt() != instrumentId || ts < from - from % period || ts >= to - to % period + period) continue;
            bin(bins, ts - ts % period, bd(t, "px"), bd(t, "qty"));
        }
        return arr(new ArrayList<>(bins.values()));
    }

    static void bin(TreeMap<Long, JsonObject> bins, long start, BigDecimal px, BigDecimal qty) {
        JsonObject b = bins.get(start);
        if (b == null) bins.put(start, obj("timestamp", start, "open", px, "close", px, "high", px, "low", px, "qty", qty));
        else set(b, "close", px, "high", bd(b, "high").max(px), "low", bd(b, "low").min(px), "qty", bd(b, "qty").add(qty));
    }

    private static JsonObject contract(State st, int id) {
        JsonObject c = st.contract(id);
        if (c == null) throw new ApiError("INSTRUMENT_NOT_FOUND", "No such instrument");
        return c;
    }

    private static boolean byId(Req r, JsonObject o, String key) {
        int id = r.i("instrumentID", 0);
        return id <= 0 || o.get(key).getAsInt() == id;
    }
}
