// A small replacement for the exchange's servers, for running and testing this app:
// what the swap order screens (issue 6) need beyond SwapRoutes: the liquidation order of each seeded liquidation record.
package exchange.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

import static exchange.server.State.bd;
import static exchange.server.State.str;

final class SwapUi2Routes {
    private SwapUi2Routes() {
    }

    /**
     * A liquidation record tells of the order that closed the position: a finished market close of
     * the long (side 3) flagged as liquidation (category 0x80 | 2) at the record's order price, with
     * the record's oid, so the user's order history lists it and its details find the record.
     */
    static void register(ExchangeServer s) {
        State st = s.state;
        for (JsonObject r : st.liqRecords) {
            JsonObject o = SwapRoutes.newOrder(st, r.get("uid").getAsLong(), State.obj("instrument_id", r.get("instrument_id"),
                    "side", 3, "category", 0x80 | 2, "px", str(r, "order_px"), "qty", "10", "leverage", 10, "position_type", 1));
            JsonObject c = st.contract(r.get("instrument_id").getAsInt());
            BigDecimal fee = SwapRoutes.value(c, new BigDecimal("10"), bd(r, "order_px")).multiply(bd(c, "taker_fee_ratio"));
            State.set(o, "oid", r.get("oid").getAsLong(), "pid", r.get("pid").getAsLong(), "status", 4, "errno", 0,
                    "cum_qty", "10", "avg_px", str(r, "order_px"), "take_fee", fee, "created_at", str(r, "created_at"),
                    "finished_at", str(r, "created_at"), "updated_at", str(r, "created_at"));
            st.swapOrders.add(0, o);
        }
    }
}
