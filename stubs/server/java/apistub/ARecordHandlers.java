// Stand-in of the app's API server (not part of the app): version A's birthday side: famous
// people, the user's birthday records and recycle bin, imports and contact matching, care friends,
// birthday greetings and inquiries, SMS templates, cards, cities, care users and weather alerts.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apistub.AHandlers.*;
import static apistub.ApiServer.refuse;

final class ARecordHandlers {
    private ARecordHandlers() {}

    static void register(AHandlers a) {
        ApiServer s = a.s;
        Store st = a.st;

        // ---- famous people
        s.register("a/v1/famous/list", r -> a.content.getAsJsonArray("famous").deepCopy());
        s.register("a/v1/famous/search", r -> {
            String k = r.need("keyword", "名字");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : seed(a.content, "famous")) if (str(f, "name").contains(k) || str(f, "title").contains(k)) out.add(f);
            return arr(out);
        });

        // ---- records and the recycle bin
        s.register("a/v1/recycle/list", r -> obj("features", records(a, r.uid(), true)));
        s.register("a/v1/recycle/recover", r -> {
            long uid = r.uid();
            for (JsonObject rec : pick(a, uid, r.list("ids"), true)) rec.addProperty("deleted", false);
            return ok("已恢复", obj("features", records(a, uid, true)));
        });
        s.register("a/v1/recycle/delete", r -> {
            long uid = r.uid();
            List<JsonObject> gone = pick(a, uid, r.list("ids"), true);
            a.table("a_records").removeAll(gone);
            return ok("已彻底删除", obj("deleted", gone.size(), "features", records(a, uid, true)));
        });
        s.register("a/v1/birthday/import", r -> {
            long uid = r.uid();
            List<JsonObject> added = new ArrayList<>();
            for (JsonElement e : jsonArray(r, "contacts")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "name").isEmpty()) continue;
                boolean dup = false;
                for (JsonObject rec : a.mine("a_records", uid))
                    dup |= str(rec, "name").equals(str(c, "name")) && str(rec, "phone").equals(str(c, "phone"));
                if (dup) continue;
                added.add(person(addRecord(a, uid, c)));
                // a registered friend learns that someone now remembers their birthday
                JsonObject friend = str(c, "phone").isEmpty() ? null : st.findUser(str(c, "phone"));
                if (friend != null && friend.get("uid").getAsLong() != uid)
                    a.add("a_inbox", friend.get("uid").getAsLong(), obj("type", 1, "name", Store.str(r.user(), "nick_name"),
                            "sourceName", "生日提醒", "message", Store.str(r.user(), "nick_name") + "记住了你的生日", "date", Store.today(),
                            "avatarUrl", "", "status", 0));
            }
            return ok("成功导入" + added.size() + "位好友", arr(added));
        });
        s.register("a/v1/birthday/match", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : jsonArray(r, "contacts")) {
                JsonObject c = e.getAsJsonObject();
                String phone = str(c, "phone").replaceAll("[^0-9]", "");
                if (phone.length() > 11) phone = phone.substring(phone.length() - 11);
                JsonObject u = phone.isEmpty() ? null : st.findUser(phone);
                LocalDate b = u == null ? null : Store.date(Store.str(u, "birthday"));
                if (b == null) continue;
                JsonObject p = c.deepCopy();
                p.addProperty("phone", phone);
                p.addProperty("year", b.getYear());
                p.addProperty("month", b.getMonthValue());
                p.addProperty("day", b.getDayOfMonth());
                p.addProperty("islunar", u.get("birthday_type").getAsInt() == 2 ? 1 : 0);
                p.addProperty("uid", u.get("uid").getAsString());
                out.add(p);
            }
            return arr(out);
        });
        s.register("a/v1/birthday/area", r -> {
            long uid = r.uid();
            JsonObject city = city(a, r.need("city_code", "城市"));
            String id = r.str("id");
            JsonObject rec = null;
            for (JsonObject x : a.mine("a_records", uid))
                if (!id.isEmpty() && id.equals(str(x, "id")) || id.isEmpty() && r.str("phone").equals(str(x, "phone")) && !r.str("phone").isEmpty()) rec = x;
            if (rec == null) rec = addRecord(a, uid, obj("name", r.str("phone"), "phone", r.str("phone")));
            rec.addProperty("cityId", city.get("id").getAsInt());
            rec.addProperty("city", str(city, "name"));
            return ok("已保存", city);
        });
        s.register("a/v1/birthday/batch", r -> {
            String id = r.need("order_id", "编号");
            for (JsonObject b : seed(a.content, "batches"))
                if (id.equals(str(b, "order_id"))) return obj("items", b.getAsJsonArray("people").deepCopy());
            throw refuse("该生日清单不存在或已过期");
        });
        s.register("a/v1/birthday/name_request", r -> {
            long uid = r.uid();
            JsonObject q = a.mineById("a_name_requests", uid, r.need("id", "请求"));
            if (q == null) throw refuse("该请求不存在");
            int answer = r.intOf("answer", 0);
            q.addProperty("status", answer);
            return ok(answer == 1 ? "已同意" : "已拒绝", q);
        });
        s.register("a/v1/birthday/inquiry", r -> {
            JsonObject rec = a.mineById("a_inbox", r.uid(), r.need("id", "记录"));
            if (rec == null) throw refuse("该记录不存在");
            rec.addProperty("status", r.intOf("answer", 0));
            return ok("已回复", rec);
        });

        // ---- contacts and care friends
        s.register("a/v1/contacts/list", r -> arr(a.mine("a_contacts", r.uid())));
        s.register("a/v1/contacts/upload", r -> {
            long uid = r.uid();
            // the centre sends "1", the sync helper "merge" (or "replace")
            if (!"1".equals(r.str("merge")) && !"merge".equals(r.str("merge"))) a.table("a_contacts").removeIf(x -> x.get("uid").getAsLong() == uid);
            for (JsonElement e : jsonArray(r, "contacts")) {
                JsonObject c = e.getAsJsonObject();
                // a record sent before comes with the id it was given then (remoteId), and keeps it
                String phone = str(c, "phone"), id = str(c, "remoteId");
                JsonObject kept = id.isEmpty() ? null : a.mineById("a_contacts", uid, id);
                a.table("a_contacts").removeIf(x -> x.get("uid").getAsLong() == uid
                        && (x == kept || !phone.isEmpty() && phone.equals(str(x, "phone"))));
                JsonObject row = c.deepCopy();
                row.remove("id");
                row.remove("remoteId");
                a.add("a_contacts", uid, row);
                if (kept != null) row.addProperty("id", id);
            }
            return ok("通讯录已同步", arr(a.mine("a_contacts", uid)));
        });
        s.register("a/v1/care/friends", r -> arr(a.mine("a_care_friends", r.uid())));
        s.register("a/v1/care/friends/set", r -> {
            long uid = r.uid();
            a.table("a_care_friends").removeIf(x -> x.get("uid").getAsLong() == uid);
            for (JsonElement e : jsonArray(r, "friends")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.remove("id");
                row.addProperty("source", r.str("source"));
                a.add("a_care_friends", uid, row);
            }
            return ok("已设为特别关心", arr(a.mine("a_care_friends", uid)));
        });
        s.register("a/v1/care/friends/remove", r -> {
            long uid = r.uid();
            String phone = r.need("phone", "手机号");
            if (!a.table("a_care_friends").removeIf(x -> x.get("uid").getAsLong() == uid && phone.equals(str(x, "phone"))))
                throw refuse("该好友不在特别关心中");
            return ok("已取消关心", arr(a.mine("a_care_friends", uid)));
        });

        // ---- care users and weather
        s.register("a/v1/care/users", r -> arr(careUsers(a, r.uid())));
        s.register("a/v1/care/user/save", r -> {
            long uid = r.uid();
            JsonObject city = city(a, r.need("city_code", "城市"));
            long id = r.longOf("id", 0);
            String name = id == 0 ? r.need("name", "名字") : r.str("name");
            JsonObject c = id == 0 ? null : a.mineById("a_care_users", uid, String.valueOf(id));
            if (id != 0 && c == null) throw refuse("该关心的人不存在");
            if (c == null) c = a.add("a_care_users", uid, new JsonObject());
            if (!name.isEmpty()) {
                c.add("person", obj("name", name));
                c.add("user", obj("name", name));
            }
            if (r.has("remind_type")) c.addProperty("remindType", r.intOf("remind_type", 0));
            c.add("contact", city.deepCopy());
            c.addProperty("city", str(city, "name"));
            c.addProperty("province", str(city, "province"));
            c.addProperty("cityId", city.get("id").getAsInt());
            c.addProperty("rate", r.str("rate"));
            c.addProperty("frequency", r.intOf("rate", 0));
            c.addProperty("remindEnabled", bool(r, "remind"));
            return ok("已保存", careView(c));
        });
        s.register("a/v1/care/user/delete", r -> {
            long uid = r.uid();
            String id = r.need("id", "关心的人");
            if (!a.table("a_care_users").removeIf(x -> x.get("uid").getAsLong() == uid && id.equals(str(x, "id")))) throw refuse("该关心的人不存在");
            return ok("已删除", arr(careUsers(a, uid)));
        });
        s.register("a/v1/care/user/city", r -> {
            JsonObject c = a.mineById("a_care_users", r.uid(), r.need("id", "关心的人"));
            if (c == null) throw refuse("该关心的人不存在");
            JsonObject city = cityById(a, r.intOf("city_id", 0));
            c.addProperty("city", str(city, "name"));
            c.addProperty("province", str(city, "province"));
            c.addProperty("cityId", city.get("id").getAsInt());
            return ok("城市已修改", careView(c));
        });
        s.register("a/v1/care/alerts", r -> {
            int cityId = r.intOf("city_id", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : seed(a.content, "weather_alerts")) {
                if (num(w, "city") != cityId) continue;
                JsonObject shown = w.deepCopy(), city = cityById(a, cityId);   // the app shows the place by name
                shown.addProperty("city", str(city, "name"));
                shown.addProperty("province", str(city, "province"));
                out.add(shown);
            }
            return arr(out);
        });

        // ---- cities
        s.register("a/v1/city/locate", r -> {
            // by the sender's address (the first of X-Forwarded-For when a proxy passes it on): the longest
            // known prefix names the city
            String ip = r.header("X-Forwarded-For") != null ? r.header("X-Forwarded-For").split(",")[0].trim() : r.remote;
            JsonObject areas = a.config.getAsJsonObject("ip_areas");
            String best = null;
            for (String prefix : areas.keySet()) if (ip.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            if (best == null) throw refuse("无法定位当前城市");
            return city(a, areas.get(best).getAsString()).deepCopy();
        });
        s.register("a/v1/city/by_phone", r -> {
            String phone = r.need("phone", "手机号");
            JsonObject areas = a.config.getAsJsonObject("phone_areas");
            for (int n = 7; n >= 3; n--)
                if (phone.length() >= n && areas.has(phone.substring(0, n))) return city(a, areas.get(phone.substring(0, n)).getAsString()).deepCopy();
            throw refuse("未能识别该号码的归属地");
        });
        // the area tree of the app's asset shopAddressCity.json, answered as its data (the array of provinces)
        s.register("a/v1/city/areas", r -> st.regions.getAsJsonArray("data").deepCopy());

        // ---- greetings (birthday messages to the user)
        s.register("a/v1/greeting/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : a.mine("a_inbox", r.uid())) if (r.intOf("mode", 0) != 1 || num(m, "status") == 0) out.add(m);
            out.sort(Comparator.comparing((JsonObject m) -> str(m, "date")).reversed());
            return arr(page(out, r.intOf("page", 0), r.intOf("count", 15)));
        });
        s.register("a/v1/greeting/read", r -> {
            JsonObject m = a.mineById("a_inbox", r.uid(), r.need("id", "消息"));
            if (m == null) throw refuse("该消息不存在");
            if (num(m, "status") == 0) m.addProperty("status", 1);
            return ok("已读", m);
        });
        s.register("a/v1/greeting/status", r -> {
            JsonObject m = a.mineById("a_inbox", r.uid(), r.need("id", "消息"));
            if (m == null) throw refuse("该消息不存在");
            m.addProperty("status", r.intOf("status", 0));
            return ok("已更新", m);
        });

        // ---- SMS templates and cards
        s.register("a/v1/sms/categories", r -> obj("categories", a.content.getAsJsonArray("sms_categories").deepCopy()));
        s.register("a/v1/sms/templates", r -> a.content.getAsJsonArray("sms_categories").deepCopy());
        s.register("a/v1/sms/list", r -> {
            int cat = r.intOf("category", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : seed(a.content, "sms")) if (cat == 0 || num(m, "category") == cat) out.add(m);
            return arr(slice(out, r.intOf("offset", 0), r.intOf("count", 20)));
        });
        s.register("a/v1/sms/detail", r -> {
            String id = r.need("id", "短信");
            for (JsonObject m : seed(a.content, "sms")) if (id.equals(str(m, "id"))) return m.deepCopy();
            throw refuse("该短信不存在");
        });
        s.register("a/v1/card/list", r -> arr(slice(seed(a.content, "cards"), r.intOf("start", 0), r.intOf("count", 20))));
    }

    static JsonObject addRecord(AHandlers a, long uid, JsonObject from) {
        JsonObject rec = new JsonObject();
        for (String k : new String[]{"name", "phone", "avatar", "remark"}) rec.addProperty(k, str(from, k));
        for (String k : new String[]{"gender", "year", "month", "day", "islunar", "type", "relation"}) rec.addProperty(k, num(from, k));
        rec.addProperty("deleted", false);
        rec.addProperty("create_time", System.currentTimeMillis() / 1000);
        return a.add("a_records", uid, rec);
    }

    static JsonArray records(AHandlers a, long uid, boolean deleted) {
        JsonArray out = new JsonArray();
        for (JsonObject rec : a.mine("a_records", uid))
            if ((rec.has("deleted") && rec.get("deleted").getAsBoolean()) == deleted) out.add(person(rec));
        return out;
    }

    static List<JsonObject> pick(AHandlers a, long uid, List<String> ids, boolean deleted) {
        if (ids.isEmpty()) throw refuse("请选择记录");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : a.mine("a_records", uid))
            if (ids.contains(str(rec, "id")) && (rec.has("deleted") && rec.get("deleted").getAsBoolean()) == deleted) out.add(rec);
        if (out.isEmpty()) throw refuse("所选记录不在回收站中");
        return out;
    }

    static JsonObject city(AHandlers a, String code) {
        for (JsonObject c : seed(a.config, "cities")) if (code.equals(str(c, "code"))) return c;
        throw refuse("不支持的城市");
    }

    static JsonObject cityById(AHandlers a, int id) {
        for (JsonObject c : seed(a.config, "cities")) if (num(c, "id") == id) return c;
        throw refuse("不支持的城市");
    }

    static List<JsonObject> careUsers(AHandlers a, long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : a.mine("a_care_users", uid)) out.add(careView(c));
        return out;
    }

    static JsonObject careView(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.addProperty("id", Long.parseLong(str(c, "id")));
        // the app asks for the alerts of the person's city
        if (v.has("person")) v.getAsJsonObject("person").addProperty("cityId", num(c, "cityId"));
        v.remove("uid");
        return v;
    }
}
