// A small replacement for the exchange's servers, for running and testing this app:
// the CL (second-generation) contract paths that TradeRoutes lacks: a position's take-profit and stop-loss;
// and the market channels of a CL contract (its market id, e.g. e_btcusdt) that Sockets answers.
package exchange.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import exchange.server.ExchangeServer.ApiError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static exchange.server.State.*;

/** Take-profit (plan type 1) and stop-loss (type 2) are plan orders closing the whole position at market. */
final class ClContractRoutes {
    static void register(ExchangeServer s) {
        State st = s.state;
        s.api("order/take_profit_stop_loss", true, r -> {
            JsonObject p = first(st.positions, x -> x.get("pid").getAsLong() == r.l("positionId", 0) && x.get("uid").getAsLong() == r.uid()
                    && x.get("status").getAsInt() == 1);
            if (p == null) throw new ApiError("10001", "Position not found");
            SwapRoutes.Changes ch = new SwapRoutes.Changes();
            String[] triggers = {r.s("takerProfitTrigger"), r.s("stopLossTrigger")};
            for (int type = 1; type <= 2; type++) {
                int t = type;
                for (JsonObject o : filter(st.planOrders, o -> o.get("pid").equals(p.get("pid")) && o.get("type").getAsInt() == t && o.get("status").getAsInt() == 1))
                    SwapRoutes.cancel(st, r.uid(), o.get("oid").getAsLong(), st.planOrders, ch);
                if (triggers[type - 1].isEmpty()) continue;
                BigDecimal trigger = r.amount(type == 1 ? "takerProfitTrigger" : "stopLossTrigger");
                BigDecimal last = SwapRoutes.lastPx(st, st.contract(p.get("instrument_id").getAsInt()));
                SwapRoutes.submitPlan(st, r.uid(), obj("instrument_id", p.get("instrument_id"), "pid", p.get("pid"),
                        "side", p.get("side").getAsInt() == 1 ? 3 : 2, "qty", bd(p, "cur_qty"), "px", trigger, "exec_px", "",
                        "category", 2, "trend", trigger.compareTo(last) >= 0 ? 1 : 2, "trigger_type", 1, "life_cycle", 168, "type", type,
                        "leverage", p.get("leverage"), "position_type", p.get("position_type")));
            }
            ch.positions.add(p);
            s.sockets.swapChanged(ch);
            return null;
        });
    }

    /** A contract's market id: its contractType and symbol without the dash, lowercased (e.g. e_btcusdt). */
    static String market(JsonObject c) {
        return "e_" + str(c, "symbol").replace("-", "").toLowerCase();
    }

    /** The contract whose market a market channel (market_<market id>_...) names, or null. */
    static JsonObject contractOf(State st, String channel) {
        return first(st.contracts, c -> channel.startsWith("market_" + market(c) + "_"));
    }

    /** A contract market channel's ticker or latest trades (history: the rows; else a tick {data}), from the contract's own trades. */
    static JsonElement marketData(State st, JsonObject c, String channel, boolean history) {
        if (channel.endsWith("_trade_ticker")) {
            List<JsonObject> l = filter(st.swapTrades, t -> t.get("instrument_id").equals(c.get("instrument_id")));
            JsonElement rows = SpotRoutes.rows(trades(l.subList(Math.max(0, l.size() - 50), l.size())));
            return history ? rows : obj("data", rows);
        }
        if (!channel.equals("market_" + market(c) + "_ticker")) return null;
        JsonObject t = SwapRoutes.ticker(st, c);
        return obj("symbol", market(c), "open", t.get("open"), "close", t.get("last_px"), "high", t.get("high"), "low", t.get("low"),
                "vol", t.get("qty24"), "amount", t.get("amount24"), "rose", t.get("change_rate"));
    }

    /** Contract trades as market trade records: price, vol (contracts) and the taker's side BUY/SELL. */
    static List<JsonObject> trades(List<JsonObject> swapTrades) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : swapTrades)
            l.add(obj("id", t.get("tid"), "price", t.get("px"), "vol", t.get("qty"), "side", t.get("side").getAsInt() <= 2 ? "BUY" : "SELL", "ts", t.get("ts")));
        return l;
    }
}
