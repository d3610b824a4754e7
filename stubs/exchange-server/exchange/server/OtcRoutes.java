// A small replacement for the exchange's servers, for running and testing this app:
// OTC user profiles, their ads, the black list and payment methods (otc/*).
package exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import exchange.server.ExchangeServer.ApiError;
import exchange.server.ExchangeServer.Req;

import java.util.ArrayList;
import java.util.List;

import static exchange.server.State.*;

final class OtcRoutes {
    static void register(ExchangeServer s) {
        State st = s.state;
        s.api("otc/v4/person_ads", false, r -> {
            List<JsonObject> l = filter(st.otcAds, a -> a.get("uid").getAsLong() == other(r)
                    && (!r.has("side") || str(a, "side").equalsIgnoreCase(r.s("side"))));
            int size = r.i("pageSize", 20), page = Math.max(1, r.i("page", 1));
            return obj("adList", ads(st, State.page(l, (page - 1) * size, size)), "count", l.size());
        });
        s.api("otc/person_relationship", true, r -> {
            JsonArray a = new JsonArray();
            for (long id : black(st, r.uid())) {
                JsonObject u = first(st.otcUsers, x -> x.get("uid").getAsLong() == id);
                a.add(obj("userId", id, "otcNickName", u == null ? "user" + id : str(u, "otcNickName")));
            }
            return obj("relationshipList", a, "count", a.size());
        });
        s.api("otc/user_contacts", true, r -> {
            long id = other(r);
            if (id == r.uid() || id <= 0) throw new ApiError("10001", "Cannot black-list this user");
            if (!black(st, r.uid()).contains(id)) black(st, r.uid()).add(id);
            return null;
        });
        s.api("otc/user_contacts_remove", true, r -> {
            black(st, r.uid()).remove(Long.valueOf(other(r)));
            return null;
        });
        s.api("otc/v4/wanted_detail", false, r -> ads(st, List.of(ad(st, r))).get(0));
        s.api("otc/v4/wanted_detail_check", true, r -> {
            JsonObject a = ad(st, r);
            long owner = a.get("uid").getAsLong();
            if (owner == r.uid()) throw new ApiError("2074", "This is your own advert");
            if (black(st, r.uid()).contains(owner) || black(st, owner).contains(r.uid())) throw new ApiError("2079", "Black-listed");
            return ads(st, List.of(a)).get(0);
        });
        s.api("otc/payment/find", true, r -> view(filter(st.payments, p -> p.get("uid").getAsLong() == r.uid()), "uid"));
        s.api("otc/public_info", false, r -> {
            JsonArray coins = new JsonArray(), pays = new JsonArray();
            for (JsonObject a : st.otcAds) {
                if (!coins.contains(a.get("coin"))) coins.add(a.get("coin"));
                for (com.google.gson.JsonElement p : a.getAsJsonArray("payments")) if (!pays.contains(p)) pays.add(p);
            }
            return obj("coins", coins, "payments", pays);
        });
    }

    private static long other(Req r) {
        for (String k : new String[]{"uid", "userId", "friendId"}) if (r.has(k)) return r.l(k, 0);
        return r.user == null ? 0 : r.uid();
    }

    private static List<Long> black(State st, long uid) {
        return st.blackList.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private static JsonObject ad(State st, Req r) {
        JsonObject a = first(st.otcAds, x -> x.get("advertId").getAsLong() == r.l("advertId", r.l("id", 0)));
        if (a == null) throw new ApiError("2001", "Advert not found");
        return a;
    }

    private static JsonArray ads(State st, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list) {
            JsonObject u = first(st.otcUsers, x -> x.get("uid").equals(a.get("uid"))), v = a.deepCopy();
            v.addProperty("userId", v.remove("uid").getAsLong());
            v.addProperty("otcNickName", u == null ? "" : str(u, "otcNickName"));
            out.add(v);
        }
        return out;
    }
}
