// Stand-in of the app's API server (not part of the app): version A's "a/v1/..." paths (the
// paths named in com.dorvevik.mind.api.ApiClient). Registers the A families and holds what they
// share: the seeded A data (a-config.json, a-content.json, a-shop.json), A's tables in the Store
// (named "a_..."), and the JSON shapes A's entities read.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AHandlers {

    final ApiServer s;
    final Store st;
    final JsonObject config, content, shop;

    private AHandlers(ApiServer s, Store st) {
        this.s = s;
        this.st = st;
        config = load(st, "config");
        content = load(st, "content");
        shop = load(st, "shop");
    }

    /** Adds every A path to the server (called once from ApiServer). */
    static void register(ApiServer s, Store st) {
        AHandlers a = new AHandlers(s, st);
        AUserHandlers.register(a);
        ARecordHandlers.register(a);
        AShopHandlers.register(a);
        AOrderHandlers.register(a);
    }

    private static JsonObject load(Store st, String name) {
        String path = "/apistub/a-" + name + ".json";
        try (InputStream in = ApiServer.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("API stand-in data missing: " + path);
            String text = new String(ApiServer.readAll(in), StandardCharsets.UTF_8).replace("{base}", st.base);
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- tables

    /**
     * For tests: adds a row for a user to an A table ("a_inbox" greetings and inquiries,
     * "a_name_requests", "a_records" with "deleted" true for the recycle bin...), as other users'
     * actions would; the row gets an "id" and the "uid". Store.json(table) reads the tables back.
     */
    public static JsonObject insert(Store st, String table, long uid, JsonObject row) {
        synchronized (st) {
            JsonObject r = row.deepCopy();
            r.addProperty("id", String.valueOf(st.nextId(table)));
            r.addProperty("uid", uid);
            st.tables.computeIfAbsent(table, k -> new ArrayList<>()).add(r);
            return r.deepCopy();
        }
    }

    /** An A table of the store (created empty on first use; Store.json(name) reads it too). */
    List<JsonObject> table(String name) {
        return st.tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<JsonObject> mine(String table, long uid) { return Store.mine(table(table), uid); }

    JsonObject mineById(String table, long uid, String id) {
        for (JsonObject o : mine(table, uid)) if (Store.str(o, "id").equals(id)) return o;
        return null;
    }

    JsonObject add(String table, long uid, JsonObject row) {
        row.addProperty("id", String.valueOf(st.nextId(table)));
        row.addProperty("uid", uid);
        table(table).add(row);
        return row;
    }

    /** A seeded list by key. */
    static List<JsonObject> seed(JsonObject data, String key) { return Store.list(data.getAsJsonArray(key)); }

    // ---------------------------------------------------------------- answers

    static JsonObject obj(Object... kv) { return ApiServer.GSON.toJsonTree(ApiServer.map(kv)).getAsJsonObject(); }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e.deepCopy());
        return a;
    }

    /** One page of rows; page counts from 0. */
    static <T> List<T> page(List<T> rows, int page, int count) {
        if (count <= 0) count = 20;
        int from = Math.max(0, page) * count;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count)));
    }

    /** Rows from an offset. */
    static <T> List<T> slice(List<T> rows, int start, int count) {
        if (count <= 0) count = 20;
        int from = Math.max(0, start);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count)));
    }

    static ApiServer.Reply ok(String msg, Object data) { return new ApiServer.Reply(200, msg, data); }

    static boolean bool(Req r, String k) {
        String v = r.str(k);
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    /** A JSON field sent by the app (an object or array serialised), or null when absent. */
    static JsonElement json(Req r, String k) {
        if (!r.has(k)) return null;
        try { return new JsonParser().parse(r.str(k)); } catch (Exception e) { throw ApiServer.refuse("参数" + k + "格式错误"); }
    }

    static JsonArray jsonArray(Req r, String k) {
        JsonElement e = json(r, k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject jsonObject(Req r, String k) {
        JsonElement e = json(r, k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String k) { return o == null ? "" : Store.str(o, k); }

    static int num(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).isJsonPrimitive() ? (int) o.get(k).getAsDouble() : 0;
    }

    static double dbl(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).isJsonPrimitive() ? o.get(k).getAsDouble() : 0;
    }

    /**
     * A person's shengxiao 0 (鼠) .. 11 (猪): the one chosen ("bornTag", as the pairing screen
     * sends it), else that of the birth year; -1 when there is neither.
     */
    static int shengxiao(JsonObject p) {
        if (p.has("bornTag") && num(p, "bornTag") >= 0) return num(p, "bornTag") % 12;
        int y = num(p, "year");
        return y > 0 ? Math.floorMod(y - 4, 12) : -1;
    }

    // ---------------------------------------------------------------- users (shared with version B's records)

    /** The user with this phone, e-mail or nickname, or null. */
    JsonObject userByAccount(String account) {
        if (account == null || account.isEmpty()) return null;
        JsonObject u = st.findUser(account);
        if (u == null) u = st.find("users", x -> account.equalsIgnoreCase(Store.str(x, "a_email")));
        if (u == null) u = st.find("users", x -> account.equals(Store.str(x, "nick_name")));
        return u;
    }

    /** The third-party accounts bound to a user (rows keep the user's uid under "owner"). */
    List<JsonObject> bindings(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : table("a_bindings")) if (b.get("owner").getAsLong() == uid) out.add(b);
        return out;
    }

    /** The user as A's UserInfo reads it (token only when given). */
    JsonObject userView(JsonObject u, String token) {
        long uid = u.get("uid").getAsLong();
        JsonObject v = new JsonObject();
        v.addProperty("id", String.valueOf(uid));
        v.addProperty("uid", String.valueOf(uid));
        v.addProperty("name", Store.str(u, "nick_name"));
        v.addProperty("phone", Store.str(u, "user_name"));
        v.addProperty("bind_phone", Store.str(u, "user_name"));
        v.addProperty("phone_verified", Store.str(u, "user_name").isEmpty() ? 0 : 1);
        String av = Store.str(u, "avatar");
        v.addProperty("avatar", av.isEmpty() || av.startsWith("http") ? av : st.fileUrl(av));
        v.addProperty("gender", gender(u));
        LocalDate b = Store.date(Store.str(u, "birthday"));
        v.addProperty("year", b == null ? 0 : b.getYear());
        v.addProperty("month", b == null ? 0 : b.getMonthValue());
        v.addProperty("day", b == null ? 0 : b.getDayOfMonth());
        v.addProperty("islunar", u.has("birthday_type") && u.get("birthday_type").getAsInt() == 2 ? 1 : 0);
        v.addProperty("email", Store.str(u, "a_email"));
        v.addProperty("email_status", num(u, "a_email_status"));
        v.addProperty("has_password", Store.str(u, "password").isEmpty() ? 0 : 1);
        v.addProperty("login_type", num(u, "a_login_type"));
        v.add("bindings", arr(bindings(uid)));
        if (token != null) v.addProperty("token", token);
        return v;
    }

    /**
     * The user's gender as A reads it (1 man, 0 woman, -1 not set), from the one the store keeps
     * for both versions (1 man, 2 woman, 0 not set); storedGender is the way back.
     */
    static int gender(JsonObject u) {
        int g = num(u, "gender");
        return g == 1 ? 1 : g == 2 ? 0 : -1;
    }

    static int storedGender(int gender) {
        return gender == 1 ? 1 : gender == 0 ? 2 : 0;
    }

    /** A new session for the user: its view with a new token. */
    JsonObject login(JsonObject u, int loginType) {
        u.addProperty("a_login_type", loginType);
        return userView(u, st.newToken(u.get("uid").getAsLong()));
    }

    static String phone(Req r) {
        String p = r.need("phone", "手机号");
        if (!p.matches("1\\d{10}")) throw ApiServer.refuse("请输入正确的手机号");
        return p;
    }

    static String password(Req r) {
        String p = r.need("password", "密码");
        if (p.length() < 6 || p.length() > 20) throw ApiServer.refuse("密码长度需为6-20位");
        return p;
    }

    /** A birthday record as A's Person reads it. */
    static JsonObject person(JsonObject rec) {
        JsonObject p = rec.deepCopy();
        p.remove("uid");
        p.remove("deleted");
        return p;
    }

    /** The goods seeded for A, by item id. */
    JsonObject goods(int itemId) {
        for (JsonObject g : seed(shop, "goods")) if (g.get("itemId").getAsInt() == itemId) return g;
        return null;
    }

    JsonObject needGoods(int itemId) {
        JsonObject g = goods(itemId);
        if (g == null) throw ApiServer.refuse("商品不存在或已下架");
        return g;
    }

    /** Wallet balance of a user in yuan (kept on the user record). */
    double balance(JsonObject u) { return dbl(u, "a_balance"); }

    void addBalance(JsonObject u, double delta, String title) {
        u.addProperty("a_balance", Math.round((balance(u) + delta) * 100) / 100.0);
        add("a_wallet_details", u.get("uid").getAsLong(), obj("title", title, "amount", delta, "balance", balance(u), "time", Store.now()));
    }
}
