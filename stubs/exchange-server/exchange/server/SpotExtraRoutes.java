// A small replacement for the exchange's servers, for running and testing this app:
// what the spot order, OTC profile and account screens need beyond the other route files.
package exchange.server;

import com.google.gson.JsonObject;
import exchange.server.ExchangeServer.ApiError;

import java.util.ArrayList;

import static exchange.server.State.*;

public final class SpotExtraRoutes {
    private SpotExtraRoutes() {
    }

    public static void register(ExchangeServer s) {
        State st = s.state;
        // The profile screen reads identity: 0 the viewer's own profile, 1 a user the viewer
        // black-listed, 2 any other user.
        s.api("otc/person_home_page", false, r -> {
            long uid = r.l("uid", 0);
            JsonObject u = first(st.otcUsers, x -> x.get("uid").getAsLong() == uid);
            if (u == null) throw new ApiError("10001", "User not found");
            JsonObject v = u.deepCopy();
            boolean self = r.user != null && r.uid() == uid;
            boolean black = r.user != null && st.blackList.getOrDefault(r.uid(), new ArrayList<>()).contains(uid);
            v.addProperty("identity", self ? 0 : black ? 1 : 2);
            return v;
        });
    }
}
