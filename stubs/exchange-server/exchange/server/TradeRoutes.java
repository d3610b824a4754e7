// A small replacement for the exchange's servers, for running and testing this app:
// the second-generation contract paths of TradeApi (positions, orders, leverage), served from the swap state.
package exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import exchange.server.ExchangeServer.ApiError;
import exchange.server.ExchangeServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import static exchange.server.State.*;

/** contractId is the swap instrument_id; open OPEN/CLOSE with side BUY/SELL maps onto swap sides 1 to 4. */
final class TradeRoutes {
    private static final int[] LEVERS = {1, 2, 3, 5, 10, 20, 50, 100};

    static void register(ExchangeServer s) {
        State st = s.state;
        s.api("common/public_info", false, r -> {
            JsonObject info = SpotRoutes.publicInfo(st);
            JsonArray list = new JsonArray();
            for (JsonObject c : st.contracts) list.add(config(c));
            info.add("contractList", list);
            return info;
        });
        s.api("common/get_ladder_info", false, r -> {
            JsonObject c = contract(st, r), ceiling = new JsonObject();
            JsonArray levers = new JsonArray();
            for (int l : LEVERS) {
                if (l > bd(c, "max_leverage").intValue()) break;
                levers.add(l);
                ceiling.addProperty(String.valueOf(l), plain(bd(c, "risk_limit_base").multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(l), 0, RoundingMode.DOWN)
                        .multiply(bd(c, "face_value"))));
            }
            return obj("leverList", obj("leverList", levers), "leverCeiling", ceiling);
        });
        s.api("position/get_assets_list", true, r -> {
            JsonArray positions = new JsonArray(), accounts = new JsonArray();
            for (JsonObject p : filter(st.positions, p -> p.get("uid").getAsLong() == r.uid() && p.get("status").getAsInt() == 1)) positions.add(position(st, p));
            for (JsonObject a : filter(st.accounts, a -> a.get("uid").getAsLong() == r.uid()))
                accounts.add(obj("symbol", a.get("coin_code"), "totalAmount", bd(a, "available_vol").add(bd(a, "freeze_vol")), "canUseAmount", bd(a, "available_vol")));
            return obj("positionList", positions, "accountList", accounts);
        });
        s.api("position/history_position_list", true, r -> list(st, filter(st.positions, p -> p.get("uid").getAsLong() == r.uid()
                && p.get("status").getAsInt() == 4), r, p -> position(st, p)));
        s.api("order/order_create", true, r -> {
            JsonObject c = contract(st, r);
            boolean open = !"CLOSE".equalsIgnoreCase(r.s("open")), buy = "BUY".equalsIgnoreCase(r.s("side"));
            int side = open ? (buy ? 1 : 4) : (buy ? 2 : 3), type = r.i("type", 1);
            JsonObject body = obj("instrument_id", c.get("instrument_id"), "side", side, "qty", r.s("volume"), "px", r.s("price"),
                    "category", type == 2 ? 2 : 1, "leverage", r.i("leverage", 10), "position_type", r.i("positionType", 1));
            SwapRoutes.Changes ch = new SwapRoutes.Changes();
            JsonObject o;
            if (Boolean.parseBoolean(r.s("isConditionOrder"))) {
                BigDecimal trigger = r.amount("triggerPrice");
                set(body, "px", trigger, "exec_px", type == 2 ? "" : r.s("price"), "trend", trigger.compareTo(SwapRoutes.lastPx(st, c)) >= 0 ? 1 : 2,
                        "trigger_type", 1, "life_cycle", 168);
                if (!open) {
                    JsonObject p = SwapRoutes.openPosition(st, r.uid(), c, buy ? 2 : 1);
                    body.addProperty("pid", p == null ? 0 : p.get("pid").getAsLong());
                }
                o = SwapRoutes.submitPlan(st, r.uid(), body);
            } else o = SwapRoutes.submit(st, r.uid(), body, ch);
            s.sockets.swapChanged(ch);
            return obj("orderId", String.valueOf(o.get("oid").getAsLong()));
        });
        s.api("order/order_cancel", true, r -> {
            boolean plan = Boolean.parseBoolean(r.s("isConditionOrder"));
            SwapRoutes.Changes ch = new SwapRoutes.Changes();
            if (!SwapRoutes.cancel(st, r.uid(), r.l("orderId", 0), plan ? st.planOrders : st.swapOrders, ch))
                throw new ApiError("10001", "Order not found or already finished");
            s.sockets.swapChanged(ch);
            return null;
        });
        s.api("order/current_order_list", true, r -> {
            List<JsonObject> orders = mine(st.swapOrders, r, true), plans = mine(st.planOrders, r, true);
            return set(list(st, orders, r, o -> order(st, o, false)), "count_extra", plans.size());
        });
        s.api("order/trigger_order_list", true, r -> {
            List<JsonObject> orders = mine(st.swapOrders, r, true), plans = mine(st.planOrders, r, true);
            JsonObject page = list(st, plans, r, o -> order(st, o, true));
            return set(page, "trigOrderList", page.get("orderList"), "count_extra", orders.size());
        });
        s.api("order/history_order_list", true, r -> list(st, mine(st.swapOrders, r, false), r, o -> order(st, o, false)));
        s.api("order/history_trigger_order_list", true, r -> list(st, mine(st.planOrders, r, false), r, o -> order(st, o, true)));
        s.api("position/change_position_margin", true, r -> {
            SwapRoutes.changeMargin(s, r.uid(), r.l("positionId", 0), r.amount("amount"), r.i("type", 1) == 1);
            return null;
        });
        s.api("one/click/liquidation", true, r -> {
            List<JsonObject> open = filter(st.positions, p -> p.get("uid").getAsLong() == r.uid() && p.get("status").getAsInt() == 1);
            if (open.isEmpty()) throw new ApiError("10109", "There is no position to close");
            SwapRoutes.Changes ch = new SwapRoutes.Changes();
            for (JsonObject p : open) close(st, r.uid(), p, ch);
            s.sockets.swapChanged(ch);
            return null;
        });
        s.api("order/order_conversion", true, r -> {
            JsonObject p = first(st.positions, x -> x.get("pid").getAsLong() == r.l("positionId", 0) && x.get("uid").getAsLong() == r.uid()
                    && x.get("status").getAsInt() == 1);
            if (p == null) throw new ApiError("10001", "Position not found");
            SwapRoutes.Changes ch = new SwapRoutes.Changes();
            String qty = str(p, "cur_qty");
            close(st, r.uid(), p, ch);
            SwapRoutes.submit(st, r.uid(), obj("instrument_id", p.get("instrument_id"), "side", p.get("side").getAsInt() == 1 ? 4 : 1, "qty", qty,
                    "category", 2, "leverage", p.get("leverage"), "position_type", p.get("position_type")), ch);
            s.sockets.swapChanged(ch);
            return null;
        });
        s.api("record/get_transaction_list", true, r -> list(st, filter(st.cashBooks, b -> b.get("uid").getAsLong() == r.uid()), r,
                b -> obj("amount", b.get("deal_count"), "ctime", b.get("created_at"), "type", b.get("action"), "symbol", b.get("coin_code"),
                        "contractName", st.contract(b.get("instrument_id").getAsInt()).get("symbol"))));
    }

    private static void close(State st, long uid, JsonObject p, SwapRoutes.Changes ch) {
        for (JsonObject o : filter(st.swapOrders, o -> o.get("pid").getAsLong() == p.get("pid").getAsLong() && o.get("status").getAsInt() != 4))
            SwapRoutes.cancel(st, uid, o.get("oid").getAsLong(), st.swapOrders, ch);
        SwapRoutes.submit(st, uid, obj("instrument_id", p.get("instrument_id"), "side", p.get("side").getAsInt() == 1 ? 3 : 2,
                "qty", str(p, "cur_qty"), "category", 2, "leverage", p.get("leverage")), ch);
    }

    private static JsonObject contract(State st, Req r) {
        JsonObject c = st.contract(r.i("contractId", 0));
        if (c == null) throw new ApiError("10001", "No such contract");
        return c;
    }

    private static List<JsonObject> mine(List<JsonObject> list, Req r, boolean current) {
        List<JsonObject> l = filter(list, o -> o.get("uid").getAsLong() == r.uid() && (o.get("status").getAsInt() != 4) == current
                && (r.i("contractId", 0) <= 0 || o.get("instrument_id").getAsInt() == r.i("contractId", 0)));
        java.util.Collections.reverse(l);
        return l;
    }

    private static JsonObject list(State st, List<JsonObject> l, Req r, java.util.function.Function<JsonObject, JsonObject> map) {
        int size = r.i("limit", r.i("pageSize", 20)), page = Math.max(1, r.i("page", 1));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : State.page(l, (page - 1) * size, size)) rows.add(map.apply(o));
        return obj("orderList", arr(rows), "count", l.size());
    }

    private static JsonObject config(JsonObject c) {
        return obj("id", c.get("instrument_id"), "symbol", c.get("symbol"), "contractType", "E", "contractSide", c.get("is_reverse").getAsBoolean() ? "0" : "1",
                "multiplier", c.get("face_value"), "multiplierCoin", c.get("base_coin"), "marginCoin", c.get("margin_coin"), "marginRate", c.get("imr"),
                "quote", c.get("quote_coin"), "base", c.get("base_coin"), "minLever", c.get("min_leverage"), "maxLever", c.get("max_leverage"),
                "coinResultVo", obj("minOrderVolume", c.get("min_qty"), "minOrderMoney", "0", "maxMarketVolume", c.get("max_qty"), "maxMarketMoney", "0",
                        "maxLimitVolume", c.get("max_qty"), "marginCoinPrecision", 4, "symbolPricePrecision", Math.max(0, bd(c, "px_unit").stripTrailingZeros().scale())));
    }

    private static JsonObject position(State st, JsonObject p) {
        JsonObject c = st.contract(p.get("instrument_id").getAsInt()), v = SwapRoutes.positionView(st, p);
        boolean lng = p.get("side").getAsInt() == 1;
        BigDecimal avg = bd(p, "avg_cost_px"), lev = BigDecimal.valueOf(p.get("leverage").getAsInt()), im = bd(p, "im");
        BigDecimal reduce = avg.multiply(lng ? BigDecimal.ONE.subtract(BigDecimal.ONE.divide(lev, 8, RoundingMode.HALF_UP)).add(bd(c, "mmr"))
                : BigDecimal.ONE.add(BigDecimal.ONE.divide(lev, 8, RoundingMode.HALF_UP)).subtract(bd(c, "mmr"))).setScale(4, RoundingMode.HALF_UP);
        JsonObject tp = trigger(st, p, 1), sl = trigger(st, p, 2);
        BigDecimal equity = im.add(bd(v, "unrealised_pnl"));
        return obj("id", p.get("pid"), "contractId", p.get("instrument_id"), "orderSide", lng ? "BUY" : "SELL", "leverageLevel", p.get("leverage"),
                "positionType", p.get("position_type"), "openAvgPrice", avg, "reducePrice", reduce, "positionVolume", bd(p, "cur_qty"),
                "canCloseVolume", bd(p, "cur_qty").subtract(bd(p, "freeze_qty")), "holdAmount", im,
                "profitTriggerPrice", tp == null ? "" : str(tp, "px"), "profitPrice", tp == null ? "" : execPx(tp),
                "lossTriggerPrice", sl == null ? "" : str(sl, "px"), "lossPrice", sl == null ? "" : execPx(sl),
                "currentRiskRate", equity.signum() <= 0 ? "1" : plain(bd(v, "mm").divide(equity, 4, RoundingMode.HALF_UP)),
                "indexPrice", SwapRoutes.indexPx(st, c), "closePrice", plain(SwapRoutes.lastPx(st, c)), "openRealizedAmount", bd(p, "realised_pnl"),
                "returnRate", im.signum() == 0 ? "0" : plain(bd(v, "unrealised_pnl").divide(im, 4, RoundingMode.HALF_UP)), "unrealisedAmount", v.get("unrealised_pnl"));
    }

    /** A plan order's execution price, "-1" for one at market. */
    private static String execPx(JsonObject o) {
        return str(o, "exec_px").isEmpty() ? "-1" : str(o, "exec_px");
    }

    private static JsonObject trigger(State st, JsonObject p, int type) {
        return first(st.planOrders, o -> o.get("pid").getAsLong() == p.get("pid").getAsLong() && o.get("type").getAsInt() == type && o.get("status").getAsInt() == 1);
    }

    private static JsonObject order(State st, JsonObject o, boolean plan) {
        JsonObject c = st.contract(o.get("instrument_id").getAsInt());
        int side = o.get("side").getAsInt();
        long ts = o.get("ts").getAsLong();
        return obj("id", String.valueOf(o.get("oid").getAsLong()), "contractId", String.valueOf(o.get("instrument_id").getAsInt()),
                "type", String.valueOf(o.get("category").getAsInt() & 0x7f), "open", side == 1 || side == 4 ? "OPEN" : "CLOSE",
                "side", side <= 2 ? "BUY" : "SELL", "status", String.valueOf(o.get("status").getAsInt()), "ctime", String.valueOf(ts),
                "mtime", String.valueOf(ts), "expireTime", String.valueOf(ts + o.get("life_cycle").getAsLong() * 3_600_000L),
                "price", plan ? str(o, "exec_px") : str(o, "px"), "pricePrecision", Math.max(0, bd(c, "px_unit").stripTrailingZeros().scale()),
                "volume", str(o, "qty"), "dealVolume", str(o, "cum_qty"), "avgPrice", str(o, "avg_px"), "realizedAmount", "0",
                "quote", c.get("quote_coin"), "base", c.get("base_coin"), "timeInForce", String.valueOf(plan ? o.get("category").getAsInt() & 0x7f : o.get("time_in_force").getAsInt()),
                "triggerPrice", plan ? str(o, "px") : "", "triggerType", o.get("type").getAsInt() == 2 ? 1 : o.get("type").getAsInt() == 1 ? 2 : 0, "isPlan", plan, "errno", o.get("errno"));
    }
}
