// Stand-in of the app's API server (not part of the app): the in-memory store, seeded from the
// JSON files in stubs/server/data (read as resources /apistub/<file>.json), plus the records
// that requests write (users, tokens, SMS codes, addresses, basket, orders, ...).
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {

    final String base;
    final SecureRandom random = new SecureRandom();

    // seeded reference data
    final JsonObject settings, layouts, bless, relationMeta, fees, catalog, regions;
    final List<JsonObject> goods, articles, couponDefs, holidays, tags;

    /** Written records per collection name (users, addresses, basket, orders, ...). */
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, Req.Upload> uploads = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();

    Store(String base) {
        this.base = base;
        settings = obj("settings");
        layouts = obj("layouts");
        bless = obj("bless");
        relationMeta = obj("relation_meta");
        fees = obj("fees");
        catalog = obj("catalog");
        regions = obj("regions");
        goods = list(load("goods").getAsJsonArray());
        articles = list(load("articles").getAsJsonArray());
        couponDefs = list(load("coupons").getAsJsonArray());
        holidays = list(load("holidays").getAsJsonArray());
        tags = list(load("tags").getAsJsonArray());
        for (String t : new String[]{"users", "addresses", "basket", "orders", "invoices", "user_coupons", "collects",
                "notifies", "relations", "messages", "checkins", "points", "point_orders", "questions", "feedback",
                "app_tokens", "bless_sent", "uploads", "audios", "stats"})
            tables.put(t, new ArrayList<>());
        for (JsonObject q : list(catalog.getAsJsonArray("questions"))) {
            if (!q.has("viewed_by")) q.add("viewed_by", new JsonArray());   // users who opened or heard the answer
            table("questions").add(q);
        }
    }

    // ---------------------------------------------------------------- loading

    private JsonElement load(String name) {
        String path = "/apistub/" + name + ".json";
        try (InputStream in = ApiServer.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("API stand-in data missing: " + path);
            String text = new String(ApiServer.readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
            return new JsonParser().parse(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject obj(String name) { return load(name).getAsJsonObject(); }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    // ---------------------------------------------------------------- access for tests

    /** A copy of a collection: a written table (users, addresses, basket, orders, invoices, user_coupons, collects,
     * notifies, relations, messages, checkins, points, point_orders, questions, feedback, app_tokens, bless_sent,
     * uploads, audios) or seeded data (goods, articles, coupons, holidays, tags). */
    public synchronized JsonArray json(String collection) {
        List<JsonObject> src = tables.get(collection);
        if (src == null) {
            switch (collection) {
                case "goods": src = goods; break;
                case "articles": src = articles; break;
                case "coupons": src = couponDefs; break;
                case "holidays": src = holidays; break;
                case "tags": src = tags; break;
                default: throw new IllegalArgumentException("no collection " + collection);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : src) a.add(o.deepCopy());
        return a;
    }

    /** The records of a collection that belong to one user. */
    public synchronized JsonArray json(String collection, long uid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : json(collection)) if (e.getAsJsonObject().has("uid") && e.getAsJsonObject().get("uid").getAsLong() == uid) out.add(e);
        return out;
    }

    /** The user registered with this phone number (a copy), or null. */
    public synchronized JsonObject userByPhone(String phone) {
        JsonObject u = findUser(phone);
        return u == null ? null : u.deepCopy();
    }

    /** Settings as v1/setting/info answers them (live object: tests may change e.g. version_number). */
    public JsonObject settings() { return settings; }

    // ---------------------------------------------------------------- tables and ids

    List<JsonObject> table(String name) { return tables.get(name); }

    long nextId(String table) {
        long start = table.equals("orders") ? 100000 : table.equals("users") ? 10000 : 0;
        long id = ids.getOrDefault(table, start) + 1;
        ids.put(table, id);
        return id;
    }

    JsonObject find(String table, Predicate<JsonObject> p) {
        for (JsonObject o : table(table)) if (p.test(o)) return o;
        return null;
    }

    List<JsonObject> all(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table)) if (p.test(o)) out.add(o);
        return out;
    }

    static List<JsonObject> mine(List<JsonObject> rows, long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) if (o.has("uid") && o.get("uid").getAsLong() == uid) out.add(o);
        return out;
    }

    List<JsonObject> mine(String table, long uid) { return mine(table(table), uid); }

    JsonObject mineById(String table, long uid, String idKey, long id) {
        for (JsonObject o : mine(table, uid)) if (o.get(idKey).getAsLong() == id) return o;
        return null;
    }

    // ---------------------------------------------------------------- time

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String today() { return LocalDate.now().toString(); }

    static LocalDate date(String s) {
        if (s == null || s.length() < 10) return null;
        try { return LocalDate.parse(s.substring(0, 10), DateTimeFormatter.ISO_LOCAL_DATE); } catch (Exception e) { return null; }
    }

    // ---------------------------------------------------------------- users, tokens, sms

    JsonObject findUser(String phone) {
        return find("users", u -> u.get("user_name").getAsString().equals(phone));
    }

    JsonObject userById(long uid) { return find("users", u -> u.get("uid").getAsLong() == uid); }

    synchronized JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        Long uid = tokens.get(token);
        return uid == null ? null : userById(uid);
    }

    synchronized String newToken(long uid) {
        String t;
        do { t = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE); }
        while (tokens.containsKey(t));
        tokens.put(t, uid);
        return t;
    }

    public synchronized void expireToken(String token) { tokens.remove(token); }

    JsonObject newUser(String phone) {
        JsonObject u = new JsonObject();
        long uid = nextId("users");
        u.addProperty("uid", uid);
        u.addProperty("user_name", phone);
        u.addProperty("password", "");
        u.addProperty("nick_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.addProperty("gender", 0);
        u.addProperty("birthday", "");
        u.addProperty("birthday_type", 1);
        u.addProperty("avatar", "");
        u.addProperty("point", 0);
        u.addProperty("beginner_guide_status", false);
        u.addProperty("reg_time", now());
        u.add("remind_periods", ints(0, 1, 7));
        u.add("user_open", new JsonArray());
        table("users").add(u);
        addMessage(uid, 1, "欢迎加入", "欢迎使用心意礼物,记得添加亲友的生日提醒哦。", "");
        return u;
    }

    static JsonArray ints(int... v) { JsonArray a = new JsonArray(); for (int i : v) a.add(i); return a; }

    /** Creates a random 6-digit code for the phone, keeps it and "sends" it by printing it. */
    synchronized String sendSms(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, code);
        System.out.println("[apistub] SMS to " + phone + " (type " + type + "): 验证码 " + code);
        return code;
    }

    public synchronized String smsCode(String phone) { return sms.get(phone); }

    /** Checks a code; refuses with a message the app shows. */
    void checkSms(String phone, String code, boolean consume) {
        if (code == null || code.isEmpty()) throw ApiServer.refuse("请输入验证码");
        String kept = sms.get(phone);
        if (kept == null) throw ApiServer.refuse("请先获取验证码");
        if (!kept.equals(code)) throw ApiServer.refuse("验证码错误");
        if (consume) sms.remove(phone);
    }

    // ---------------------------------------------------------------- messages

    void addMessage(long uid, int type, String title, String content, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", nextId("messages"));
        m.addProperty("uid", uid);
        m.addProperty("Type", type);
        m.addProperty("Title", title);
        m.addProperty("Content", content);
        m.addProperty("Url", url);
        m.addProperty("Is_read", 0);
        m.addProperty("Add_time", now());
        table("messages").add(m);
    }

    // ---------------------------------------------------------------- goods

    JsonObject goods(long gid) {
        for (JsonObject g : goods) if (g.get("Gid").getAsLong() == gid) return g;
        return null;
    }

    JsonObject needGoods(long gid) {
        JsonObject g = goods(gid);
        if (g == null) throw ApiServer.refuse("商品不存在或已下架");
        return g;
    }

    JsonObject article(long id) {
        for (JsonObject a : articles) if (a.get("Id").getAsLong() == id) return a;
        return null;
    }

    boolean collected(long uid, int type, long objId) {
        return uid != 0 && find("collects", c -> c.get("uid").getAsLong() == uid && c.get("Collect_type").getAsInt() == type
                && c.get("Obj_id").getAsLong() == objId) != null;
    }

    int collectNum(JsonObject item, int type, long objId) {
        int n = item.has("collect_base") ? item.get("collect_base").getAsInt() : 0;
        for (JsonObject c : table("collects")) if (c.get("Collect_type").getAsInt() == type && c.get("Obj_id").getAsLong() == objId) n++;
        return n;
    }

    /** The goods' event when it runs today, else null. */
    static JsonObject activeEvent(JsonObject g) {
        if (!g.has("Event") || !g.get("Event").isJsonObject()) return null;
        JsonObject e = g.getAsJsonObject("Event");
        LocalDate s = date(str(e, "Start_time")), t = date(str(e, "End_time")), d = LocalDate.now();
        return (s == null || !d.isBefore(s)) && (t == null || !d.isAfter(t)) ? e : null;
    }

    /** The unit price of goods (and sub-goods, 0 = none), with a running event's price. */
    double unitPrice(JsonObject g, long subId) {
        double p = g.get("Price").getAsDouble();
        if (subId != 0) p = sub(g, subId).get("Price").getAsDouble();
        JsonObject e = activeEvent(g);
        if (e != null && e.has("Price") && e.get("Price").getAsDouble() > 0) p = Math.min(p, e.get("Price").getAsDouble());
        return p;
    }

    /** Units sold: the seed's sales_base plus the units of paid orders (not closed). */
    int sales(JsonObject g) {
        int n = g.has("sales_base") ? g.get("sales_base").getAsInt() : 0;
        long gid = g.get("Gid").getAsLong();
        for (JsonObject o : table("orders")) {
            int status = o.get("Order_status").getAsInt();
            if (status < 2 || status > 5) continue;
            for (JsonElement e : o.getAsJsonArray("Goods_items"))
                if (e.getAsJsonObject().get("Goods_id").getAsLong() == gid) n += e.getAsJsonObject().get("Goods_num").getAsInt();
        }
        return n;
    }

    JsonObject sub(JsonObject g, long subId) {
        if (g.has("Goods_sub")) for (JsonObject s : list(g.getAsJsonArray("Goods_sub"))) if (s.get("Id").getAsLong() == subId) return s;
        throw ApiServer.refuse("所选规格不存在");
    }

    int stock(JsonObject g, long subId) {
        return subId != 0 ? sub(g, subId).get("Goods_num").getAsInt() : g.get("Goods_num").getAsInt();
    }

    void addStock(JsonObject g, long subId, int delta) {
        if (subId != 0) { JsonObject s = sub(g, subId); s.addProperty("Goods_num", s.get("Goods_num").getAsInt() + delta); }
        g.addProperty("Goods_num", g.get("Goods_num").getAsInt() + delta);
    }

    static final String[] LIST_FIELDS = {"Gid", "Goods_name", "Goods_image", "Price", "Goods_outer", "Market_price",
            "Discount_price", "Has_feature", "Goods_feature"};

    /** GoodsListItem for one user (uid 0 = anonymous). */
    JsonObject goodsItem(JsonObject g, long uid) {
        JsonObject o = new JsonObject();
        for (String k : LIST_FIELDS) if (g.has(k)) o.add(k, g.get(k).deepCopy());
        long gid = g.get("Gid").getAsLong();
        o.addProperty("Oid", gid);
        o.addProperty("Discount_price", unitPrice(g, 0));   // the app shows and sums it as the price paid
        o.addProperty("Collect_status", collected(uid, 1, gid));
        o.addProperty("Collect_num", collectNum(g, 1, gid));
        o.addProperty("Goods_subtitle", str(g, "Goods_subtitle"));
        o.addProperty("Goods_num", g.get("Goods_num").getAsInt());
        return o;
    }

    /** GoodsDetail for one user. */
    JsonObject goodsDetail(JsonObject g, long uid) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : g.entrySet())
            if (Character.isUpperCase(e.getKey().charAt(0))) o.add(e.getKey(), e.getValue().deepCopy());
        long gid = g.get("Gid").getAsLong();
        o.addProperty("Oid", gid);
        o.addProperty("Discount_price", unitPrice(g, 0));   // the app shows and sums it as the price paid
        o.addProperty("Collect_status", collected(uid, 1, gid));
        o.addProperty("Collect_num", collectNum(g, 1, gid));
        o.addProperty("Notify_status", uid != 0 && find("notifies", n -> n.get("uid").getAsLong() == uid && n.get("Obj_id").getAsLong() == gid) != null);
        o.addProperty("Detail", base + "h5/goods/detail?id=" + gid);
        o.addProperty("Spec", base + "h5/goods/spec?id=" + gid);
        JsonObject ev = activeEvent(g);
        o.addProperty("Has_event", ev != null);
        if (ev == null) o.remove("Event");
        if (!o.has("Goods_sub")) o.add("Goods_sub", new JsonArray());
        // the app shows and charges Discount_price plus the chosen spec's Price: a spec's Price is its surcharge
        for (JsonElement e : o.getAsJsonArray("Goods_sub"))
            e.getAsJsonObject().addProperty("Price", unitPrice(g, e.getAsJsonObject().get("Id").getAsLong()) - unitPrice(g, 0));
        if (!o.has("Goods_attr")) o.add("Goods_attr", new JsonArray());
        o.addProperty("Has_attr", o.getAsJsonArray("Goods_attr").size() > 0);
        return o;
    }

    /** RelationGoods shape (lower-case fields, Gson model Api/model/RelationGoods). */
    JsonObject relationGoods(JsonObject g, long uid) {
        long gid = g.get("Gid").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("Id", gid);
        o.addProperty("gid", gid);
        o.addProperty("goods_name", str(g, "Goods_name"));
        o.addProperty("goods_subtitle", str(g, "Goods_subtitle"));
        o.addProperty("goods_image", str(g, "Goods_image"));
        o.addProperty("goods_img", str(g, "Goods_image"));
        o.addProperty("goods_cate", str(g, "cate"));
        o.addProperty("goods_type", str(g, "type"));
        o.addProperty("goods_link", str(g, "Goods_link"));
        o.addProperty("goods_num", String.valueOf(g.get("Goods_num").getAsInt()));
        o.addProperty("goods_outer", String.valueOf(g.get("Goods_outer").getAsInt()));
        o.addProperty("price", g.get("Price").getAsDouble());
        o.addProperty("market_price", String.valueOf(g.get("Market_price").getAsDouble()));
        o.addProperty("discount_price", unitPrice(g, 0));   // the app shows it as the selling price
        o.addProperty("collect_num", String.valueOf(collectNum(g, 1, gid)));
        o.addProperty("is_collect", collected(uid, 1, gid));
        return o;
    }

    /** Article shape: the capitalised list fields plus the lower-case ArticleModel getters' names. */
    JsonObject articleView(JsonObject a, long uid) {
        JsonObject o = a.deepCopy();
        long id = a.get("Id").getAsLong();
        o.remove("collect_base");
        o.remove("codes");
        o.remove("goods_ids");
        o.addProperty("id", id);
        o.addProperty("title", str(a, "Title"));
        o.addProperty("subTitle", str(a, "Sub_title"));
        o.addProperty("sub_title", str(a, "Sub_title"));
        o.addProperty("imageUrl", str(a, "Cover"));
        o.addProperty("subCover", str(a, "Sub_cover"));
        String url = base + "h5/article?id=" + id;
        o.addProperty("detailUrl", url);
        o.addProperty("Detail_url", url);
        o.addProperty("Url", url);
        int n = collectNum(a, 2, id);
        o.addProperty("Collect_num", n);
        o.addProperty("collectNum", n);
        o.addProperty("collect_num", n);
        boolean c = collected(uid, 2, id);
        o.addProperty("Collect_status", c);
        o.addProperty("collectStatus", c);
        o.addProperty("collect_status", c);
        JsonObject author = new JsonObject();
        author.addProperty("name", str(a, "Author"));
        author.addProperty("avatar", str(a, "Avatar"));
        o.add("author", author);
        return o;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    // ---------------------------------------------------------------- uploads

    String uploadDomain() { return base + "uploads"; }

    /** Full URL of an uploaded file name (or the name itself when it is already a URL). */
    String fileUrl(String name) {
        if (name == null || name.isEmpty()) return "";
        if (name.startsWith("http://") || name.startsWith("https://")) return name;
        return uploadDomain() + "/" + name;
    }

    // ---------------------------------------------------------------- orders and payment

    JsonObject order(long oid) { return find("orders", o -> o.get("Oid").getAsLong() == oid); }

    /** Marks an order paid (what the payment provider's notice would do). */
    public synchronized boolean setPaid(long oid) {
        JsonObject o = order(oid);
        if (o == null || o.get("Order_status").getAsInt() != 1) return false;
        boolean virtual = o.get("Order_type").getAsInt() != 1;
        ShopHandlers.setStatus(o, virtual ? 4 : 2);
        o.addProperty("Pay_time", now());
        o.addProperty("Update_time", now());
        addMessage(o.get("uid").getAsLong(), 2, "支付成功", "订单" + oid + "已支付成功" + (virtual ? ",充值将很快到账。" : ",我们会尽快为您发货。"), "");
        return true;
    }

    /** Moves a paid order on (2 to ship -> 3 shipped -> 4 done), as the shop's back office would. */
    public synchronized boolean advanceOrder(long oid) {
        JsonObject o = order(oid);
        if (o == null) return false;
        int st = o.get("Order_status").getAsInt();
        if (st != 2 && st != 3) return false;
        ShopHandlers.setStatus(o, st + 1);
        if (st == 2) {
            o.addProperty("Express_com", "顺丰速运");
            o.addProperty("Express_nu", "SF" + (1000000000L + oid));
            o.addProperty("Express_info", "已发货");
            // each shipped line links to the tracking page (h5/express)
            for (JsonElement e : o.getAsJsonArray("Goods_items"))
                e.getAsJsonObject().addProperty("Express_url", base + "h5/express?id=" + oid);
        }
        o.addProperty("Update_time", now());
        return true;
    }

    /** Gives a user points (what an activity or the back office would do); false when no such user. */
    public synchronized boolean grantPoints(String phone, int points, String why) {
        JsonObject u = findUser(phone);
        if (u == null) return false;
        SocialHandlers.addPoints(this, u, points, why);
        return true;
    }

    /** Sends a message to a user (what the back office would do); false when no such user. */
    public synchronized boolean sendMessage(String phone, int type, String title, String content) {
        JsonObject u = findUser(phone);
        if (u == null) return false;
        addMessage(u.get("uid").getAsLong(), type, title, content, "");
        return true;
    }

    /** Answers a community question as a gift expert would (back office); false when no such question. */
    public synchronized boolean answerQuestion(String questionId, String answer) {
        JsonObject q = find("questions", x -> str(x, "id").equals(questionId));
        if (q == null) return false;
        JsonObject reply = new JsonObject();
        reply.addProperty("reply_id", questionId);
        reply.addProperty("reply_type", "1");
        reply.addProperty("content", answer);
        reply.addProperty("second", "0");
        q.add("sns_reply", reply);
        JsonObject master = new JsonObject();
        master.addProperty("name", "礼物君");
        master.addProperty("avatar", base + "static/master_1.png");
        master.addProperty("intro", "礼物达人");
        q.add("master", master);
        q.addProperty("is_reply", "2");
        q.addProperty("status", "1");
        q.addProperty("notice_read", 0);
        long uid = q.get("uid").getAsLong();
        if (uid != 0) addMessage(uid, 1, "你的问题有新回答", answer, "");
        return true;
    }

    // ---------------------------------------------------------------- regions

    /** The name of the province, city or district of that id in the area tree, "" when unknown. */
    String region(long id) {
        List<JsonObject> path = regionPath(id);
        return path.isEmpty() ? "" : str(path.get(path.size() - 1), "name");
    }

    /** The regions from the province down to the one of that id (province, city, district); empty when unknown. */
    List<JsonObject> regionPath(long id) {
        List<JsonObject> path = new ArrayList<>();
        findRegion(regions.getAsJsonArray("data"), id, path);
        return path;
    }

    private static boolean findRegion(JsonArray level, long id, List<JsonObject> path) {
        for (JsonObject r : list(level)) {
            path.add(r);
            if (r.get("id").getAsLong() == id) return true;
            JsonArray below = r.has("cities") ? r.getAsJsonArray("cities") : r.getAsJsonArray("areas");
            if (below != null && findRegion(below, id, path)) return true;
            path.remove(path.size() - 1);
        }
        return false;
    }
}
