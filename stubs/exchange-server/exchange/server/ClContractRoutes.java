// A small replacement for the exchange's servers, for running and testing this app:
// the CL (second-generation) contract paths that TradeRoutes lacks: a position's take-profit and stop-loss.
package exchange.server;

import com.google.gson.JsonObject;
import exchange.server.ExchangeServer.ApiError;

import java.math.BigDecimal;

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
}
