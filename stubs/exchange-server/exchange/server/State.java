// A small replacement for the exchange's servers, for running and testing this app:
// the in-memory state every route reads and changes, seeded from seed.json next to this class.
package exchange.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

/** Records are kept as JSON objects with the field names the app reads. Callers lock on the instance. */
public final class State {
    public final JsonObject seed;
    public final String signSecret;
    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> contracts = new ArrayList<>();
    public final List<JsonObject> indexes = new ArrayList<>();
    public final List<JsonObject> fundingRates = new ArrayList<>();
    public final List<JsonObject> riskReserves = new ArrayList<>();
    public final List<JsonObject> swapTrades = new ArrayList<>();
    /** Every swap order, open or finished, of every user (the book is made of the open ones). */
    public final List<JsonObject> swapOrders = new ArrayList<>();
    public final List<JsonObject> planOrders = new ArrayList<>();
    public final List<JsonObject> accounts = new ArrayList<>();
    public final List<JsonObject> positions = new ArrayList<>();
    public final List<JsonObject> cashBooks = new ArrayList<>();
    public final List<JsonObject> liqRecords = new ArrayList<>();
    public final List<JsonObject> symbols = new ArrayList<>();
    public final List<JsonObject> spotTrades = new ArrayList<>();
    public final List<JsonObject> spotOrders = new ArrayList<>();
    public final List<JsonObject> balances = new ArrayList<>();
    public final Map<Long, List<String>> likes = new HashMap<>();
    public final List<JsonObject> grids = new ArrayList<>();
    public final List<JsonObject> loans = new ArrayList<>();
    public final List<JsonObject> otcUsers = new ArrayList<>();
    public final List<JsonObject> otcAds = new ArrayList<>();
    public final List<JsonObject> payments = new ArrayList<>();
    public final Map<Long, List<Long>> blackList = new HashMap<>();
    private long nextId = 1000;

    public static State load() {
        try (InputStream in = openSeed()) {
            return new State(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    /** seed.json as a classpath resource (the folder is a source root), else the file named by -Dexchange.seed or in the repo. */
    private static InputStream openSeed() throws Exception {
        InputStream in = State.class.getResourceAsStream("seed.json");
        return in != null ? in : new java.io.FileInputStream(System.getProperty("exchange.seed", "stubs/exchange-server/exchange/server/seed.json"));
    }

    private State(JsonObject seed) {
        this.seed = seed;
        long now = now();
        signSecret = seed.get("signSecret").getAsString();
        objs(seed, "users", users);
        objs(seed, "contracts", contracts);
        objs(seed, "indexes", indexes);
        objs(seed, "swapAccounts", accounts);
        objs(seed, "liqRecords", liqRecords);
        objs(seed, "spotSymbols", symbols);
        objs(seed, "spotBalances", balances);
        objs(seed, "loans", loans);
        objs(seed, "otcUsers", otcUsers);
        objs(seed, "otcAds", otcAds);
        objs(seed, "payments", payments);
        for (JsonObject a : accounts) a.addProperty("account_id", id());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("fundingRates").entrySet()) {
            JsonArray rates = e.getValue().getAsJsonArray();
            for (int i = 0; i < rates.size(); i++) {
                long ts = (now / 28_800_000L - i) * 28_800L;
                fundingRates.add(obj("contract_id", Integer.parseInt(e.getKey()), "rate", rates.get(i).getAsString(),
                        "timestamp", ts, "created_at", iso(ts * 1000)));
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("riskReserves").entrySet()) {
            JsonArray vols = e.getValue().getAsJsonArray();
            for (int i = 0; i < vols.size(); i++)
                riskReserves.add(obj("instrument_id", Integer.parseInt(e.getKey()), "timestamp", (now / 86_400_000L - i) * 86_400L,
                        "vol", vols.get(i).getAsString()));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("swapTrades").entrySet())
            for (JsonElement t : e.getValue().getAsJsonArray()) {
                JsonArray a = t.getAsJsonArray();
                swapTrades.add(obj("oid", 0, "tid", id(), "instrument_id", Integer.parseInt(e.getKey()), "px", a.get(1).getAsString(),
                        "qty", a.get(2).getAsString(), "make_fee", "0", "take_fee", "0", "side", a.get(3).getAsInt(), "change", "0",
                        "ts", now - a.get(0).getAsLong() * 1000));
            }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("spotTrades").entrySet())
            for (JsonElement t : e.getValue().getAsJsonArray()) {
                JsonArray a = t.getAsJsonArray();
                spotTrades.add(obj("id", id(), "symbol", e.getKey(), "price", a.get(1).getAsString(), "vol", a.get(2).getAsString(),
                        "side", a.get(3).getAsString(), "ts", now - a.get(0).getAsLong() * 1000));
            }
        swapTrades.sort((x, y) -> Long.compare(x.get("ts").getAsLong(), y.get("ts").getAsLong()));
        spotTrades.sort((x, y) -> Long.compare(x.get("ts").getAsLong(), y.get("ts").getAsLong()));
        for (JsonElement e : seed.getAsJsonArray("swapPositions")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            JsonObject c = contract(p.get("instrument_id").getAsInt());
            BigDecimal im = SwapRoutes.value(c, bd(p, "cur_qty"), bd(p, "avg_cost_px"))
                    .divide(BigDecimal.valueOf(p.get("leverage").getAsInt()), 8, RoundingMode.HALF_UP);
            positions.add(SwapRoutes.newPosition(this, p.get("uid").getAsLong(), c, p.get("side").getAsInt(),
                    p.get("leverage").getAsInt(), p.get("position_type").getAsInt()));
            JsonObject made = positions.get(positions.size() - 1);
            set(made, "cur_qty", bd(p, "cur_qty"), "avg_cost_px", bd(p, "avg_cost_px"), "avg_open_px", bd(p, "avg_cost_px"),
                    "im", im, "oim", im);
        }
        for (JsonElement e : seed.getAsJsonArray("swapBook")) {
            JsonArray a = e.getAsJsonArray();
            swapOrders.add(SwapRoutes.newOrder(this, a.get(0).getAsLong(), obj("instrument_id", a.get(1).getAsInt(),
                    "side", a.get(2).getAsInt(), "px", a.get(3).getAsString(), "qty", a.get(4).getAsString(), "category", 1,
                    "leverage", 10, "position_type", 1)));
        }
        for (JsonElement e : seed.getAsJsonArray("swapOrders")) {
            JsonObject o = e.getAsJsonObject();
            swapOrders.add(SwapRoutes.newOrder(this, o.get("uid").getAsLong(), o));
            SwapRoutes.freeze(this, swapOrders.get(swapOrders.size() - 1), true);
        }
        for (JsonElement e : seed.getAsJsonArray("swapPlanOrders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonObject p = first(positions, x -> x.get("uid").getAsLong() == o.get("uid").getAsLong()
                    && x.get("instrument_id").getAsInt() == o.get("instrument_id").getAsInt()
                    && x.get("side").getAsInt() == o.get("pidOfSide").getAsInt());
            o.addProperty("pid", p == null ? 0 : p.get("pid").getAsLong());
            o.remove("pidOfSide");
            planOrders.add(SwapRoutes.newOrder(this, o.get("uid").getAsLong(), o));
        }
        for (JsonObject r : liqRecords) {
            r.addProperty("oid", id());
            r.addProperty("pid", id());
            r.addProperty("created_at", iso(now - 86_400_000L));
        }
        for (JsonElement e : seed.getAsJsonArray("spotOrders")) SpotRoutes.place(this, e.getAsJsonObject().deepCopy(), false, new ArrayList<>());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("likes").entrySet()) {
            List<String> l = new ArrayList<>();
            for (JsonElement s : e.getValue().getAsJsonArray()) l.add(s.getAsString());
            likes.put(Long.parseLong(e.getKey()), l);
        }
        for (JsonElement e : seed.getAsJsonArray("grids")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("id", String.valueOf(id()));
            g.addProperty("ctime", now - g.remove("ageSec").getAsLong() * 1000);
            g.addProperty("status", 1);
            grids.add(g);
        }
        for (JsonObject l : loans) {
            l.addProperty("orderNum", "L" + id());
            l.addProperty("ctime", now - l.remove("ageSec").getAsLong() * 1000);
            l.addProperty("cumulativeRepay", "0");
        }
        for (JsonObject a : otcAds) a.addProperty("advertId", id());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("blackList").entrySet()) {
            List<Long> l = new ArrayList<>();
            for (JsonElement s : e.getValue().getAsJsonArray()) l.add(s.getAsLong());
            blackList.put(Long.parseLong(e.getKey()), l);
        }
    }

    // ---- look-ups ----

    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : first(users, u -> token.equals(u.get("token").getAsString()));
    }

    public JsonObject contract(int id) {
        return first(contracts, c -> c.get("instrument_id").getAsInt() == id);
    }

    public JsonObject symbol(String sym) {
        return sym == null ? null : first(symbols, s -> s.get("symbol").getAsString().equalsIgnoreCase(sym));
    }

    /** The account of a user in a coin, made empty when missing. */
    public JsonObject account(long uid, String coin) {
        JsonObject a = first(accounts, x -> x.get("uid").getAsLong() == uid && x.get("coin_code").getAsString().equals(coin));
        if (a == null) {
            a = obj("uid", uid, "account_id", id(), "coin_code", coin, "available_vol", "0", "freeze_vol", "0", "cash_vol", "0",
                    "realised_vol", "0", "earnings_vol", "0");
            accounts.add(a);
        }
        return a;
    }

    /** The spot balance of a user in a coin, made empty when missing. */
    public JsonObject balance(long uid, String coin) {
        JsonObject b = first(balances, x -> x.get("uid").getAsLong() == uid && x.get("coin").getAsString().equalsIgnoreCase(coin));
        if (b == null) {
            b = obj("uid", uid, "coin", coin.toUpperCase(), "normal", "0", "lock", "0");
            balances.add(b);
        }
        return b;
    }

    public long id() {
        return ++nextId;
    }

    // ---- small JSON and number helpers shared by the routes ----

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    public static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    public static <T> T first(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    public static <T> List<T> filter(List<T> list, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : list) if (p.test(t)) out.add(t);
        return out;
    }

    public static BigDecimal bd(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return BigDecimal.ZERO;
        String s = e.getAsString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Builds an object from key, value pairs; BigDecimal values become plain strings. */
    public static JsonObject obj(Object... kv) {
        return set(new JsonObject(), kv);
    }

    public static JsonObject set(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, com.google.gson.JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof BigDecimal) o.addProperty(k, plain((BigDecimal) v));
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    public static String plain(BigDecimal v) {
        BigDecimal s = v.stripTrailingZeros();
        return s.scale() < 0 ? s.setScale(0).toPlainString() : s.toPlainString();
    }

    public static JsonArray arr(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    /** Copies of the records without the listed server-only keys. */
    public static JsonArray view(List<JsonObject> list, String... drop) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            JsonObject c = o.deepCopy();
            for (String d : drop) c.remove(d);
            a.add(c);
        }
        return a;
    }

    public static <T> List<T> page(List<T> list, int offset, int size) {
        if (size <= 0) return list;
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static void objs(JsonObject seed, String key, List<JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.add(e.getAsJsonObject().deepCopy());
    }
}
