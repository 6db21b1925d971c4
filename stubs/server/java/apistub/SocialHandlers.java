// Stand-in of the app's API server (not part of the app): relations and gift reminders,
// holidays and blessings, messages, the Q&A community, check-in and points.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static apistub.ApiServer.map;
import static apistub.ApiServer.refuse;
import static apistub.Store.str;

final class SocialHandlers {
    private SocialHandlers() {}

    static final Set<Integer> PERIODS = new java.util.HashSet<>(java.util.Arrays.asList(0, 1, 3, 7, 14, 15, 30));   // 14 from the reminder editor, 15 from the settings' lead time
    static final String SHOP = "http://wechat.shop.example/";
    static final String[] TYPE_NAMES = {"", "系统通知", "订单消息", "活动消息"};

    static void register(ApiServer s, Store st) {
        // ---- relation dictionaries
        ApiServer.Handler meta = r -> {
            JsonObject m = st.relationMeta.deepCopy();
            m.remove("scene_kind");
            m.remove("scene_img");
            return m;
        };
        s.register("v1/user_relation/relation", meta);
        s.register("v2/user_relation/relation", meta);

        // ---- reminder lists
        s.register("v1/user_relation/list", r -> reminderList(st, r, r.uid()));
        s.register("v2/user_relation/list", r -> reminderList(st, r, r.optUid()));
        ApiServer.Handler index = r -> {
            long uid = r.optUid();
            List<JsonObject> items = upcoming(st, uid, 0);
            JsonArray list = new JsonArray();
            for (int i = 0; i < items.size() && i < 5; i++) list.add(items.get(i));
            return map("list", list);
        };
        s.register("v1/user_relation/index", index);
        s.register("v2/user_relation/index", index);
        s.register("v1/Shonglinotice/importantItemsList", r -> {
            long uid = r.uid();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject it : upcoming(st, uid, 0)) if (it.get("Is_important").getAsInt() == 1) items.add(it);
            return map("list", afterTime(items, r.str("last_time")));
        });
        s.register("v1/Shonglinotice/markImportant", r -> {
            long uid = r.uid();
            JsonObject rel = needRelation(st, uid, r.longOf("item_id", 0));
            int imp = r.intOf("is_important", 1) == 1 ? 1 : 2;
            rel.addProperty("Is_important", imp);
            return new ApiServer.Reply(200, imp == 1 ? "已标记为重要" : "已取消重要标记", map("item_id", rel.get("Id").getAsLong(), "is_important", imp,
                    "list", map("token", r.token())));
        });

        // ---- one reminder
        ApiServer.Handler one = r -> {
            long uid = r.uid();
            return reminder(st, needRelation(st, uid, r.longOf("id", 0)));
        };
        s.register("v1/user_relation/one", one);
        s.register("v2/user_relation/one", one);
        s.register("v1/user_relation/add", r -> {
            JsonObject rel = saveRelation(st, r, null, false);
            return new ApiServer.Reply(200, "添加成功", map("id", rel.get("Id").getAsString()));
        });
        s.register("v2/user_relation/add", r -> {
            JsonObject rel = saveRelation(st, r, null, true);
            return new ApiServer.Reply(200, "添加成功", map("id", rel.get("Id").getAsString()));
        });
        ApiServer.Handler update = r -> {
            JsonObject rel = needRelation(st, r.uid(), r.longOf("id", 0));
            saveRelation(st, r, rel, r.path.startsWith("v2"));
            return new ApiServer.Reply(200, "修改成功", map("id", rel.get("Id").getAsString()));
        };
        s.register("v1/user_relation/update", update);
        s.register("v2/user_relation/update", update);
        s.register("v1/user_relation/del", r -> {
            JsonObject rel = needRelation(st, r.uid(), r.longOf("id", 0));
            st.table("relations").remove(rel);
            return new ApiServer.Reply(200, "删除成功", null);
        });
        s.register("v1/user_relation/detail", r -> {
            JsonObject rel = relationOrNull(st, r.optUid(), r.longOf("id", 0));
            if (rel == null) throw refuse("提醒不存在");
            JsonObject o = reminder(st, rel);
            int scene = rel.get("Scene").getAsInt();
            JsonObject extra = st.relationMeta.getAsJsonObject("scene_detail").has(String.valueOf(scene))
                    ? st.relationMeta.getAsJsonObject("scene_detail").getAsJsonObject(String.valueOf(scene)) : new JsonObject();
            for (String k : extra.keySet()) o.add(k, extra.get(k).deepCopy());
            o.addProperty("Birthday_wiki_url", str(st.settings, "birthday_wiki") + "?id=" + rel.get("Id").getAsLong());
            o.addProperty("Greeting_card_url", SHOP + "relation_wish?app=1&id=" + rel.get("Id").getAsLong());
            o.addProperty("Sub_birthday", subBirthday(rel));
            o.add("Gift_article_list", articlesFor(st, "scene" + scene, r.optUid()));
            o.add("Gift_goods_list", giftGoods(st, "scene" + scene));
            return map("relation", o);
        });
        s.register("v2/user_relation/detail", r -> {
            JsonObject rel = relationOrNull(st, r.optUid(), r.longOf("id", 0));
            if (rel == null) throw refuse("提醒不存在");
            return map("relation", reminder(st, rel));
        });
        s.register("v1/user_relation/holiday_detail", r -> {
            JsonObject h = needHoliday(st, r.longOf("id", 0));
            JsonObject o = holidayItem(st, h);
            o.addProperty("Holiday_source", str(h, "Holiday_source"));
            o.addProperty("Gift_suggest", str(h, "Gift_suggest"));
            JsonArray mine = new JsonArray();
            long uid = r.optUid();
            if (uid != 0) for (JsonObject rel : st.mine("relations", uid)) if (relationFits(rel, h)) mine.add(reminder(st, rel));
            o.add("User_relation_list", mine);
            o.add("Relation_list", h.has("relations") ? h.get("relations").deepCopy() : new JsonArray());
            o.add("Gift_article_list", articlesFor(st, "holiday", uid));
            o.add("Gift_goods_list", giftGoods(st, "holiday" + h.get("Id").getAsLong()));
            return map("holiday", o);
        });
        s.register("v2/user_relation/holiday_detail", r -> {
            JsonObject h = needHoliday(st, r.longOf("id", 0));
            JsonObject o = holidayItem(st, h);
            o.addProperty("Holiday_source", str(h, "Holiday_source"));
            o.addProperty("Gift_suggest", str(h, "Gift_suggest"));
            return map("holiday", o);
        });
        s.register("v1/user_relation/goods", r -> suggestion(st, r, "scene" + r.str("scene")));
        s.register("v1/user_relation/holiday_goods", r -> suggestion(st, r, "holiday" + r.str("id")));

        // ---- guide and reminder lead time
        s.register("v1/user_relation/info", r -> { r.user(); return map("info", st.catalog.getAsJsonObject("guide_info").deepCopy()); });
        s.register("v1/user_relation/set_beginner_guide", r -> {
            r.user().addProperty("beginner_guide_status", true);
            return new ApiServer.Reply(200, "新手引导已完成", null);
        });
        s.register("v1/user_relation/get_gift_remind", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement p : r.user().getAsJsonArray("remind_periods")) list.add(ApiServer.GSON.toJsonTree(map("Period", p.getAsInt())));
            return map("list", list);
        });
        s.register("v1/user_relation/set_gift_remind", r -> {
            JsonObject u = r.user();
            JsonArray ps = periods(r.list("period"));
            if (ps.size() == 0) throw refuse("请至少选择一个提醒时间");
            u.add("remind_periods", ps);
            return new ApiServer.Reply(200, "设置成功", null);
        });

        // ---- blessings
        s.register("v1/bless/list", r -> {
            int type = r.intOf("type", 1);
            long id = r.longOf("id", 0);
            JsonArray texts;
            String name;
            JsonObject holiday = null;
            if (type == 2) {
                JsonObject h = needHoliday(st, id);
                name = str(h, "Name");
                holiday = holidayItem(st, h);
                texts = blessTexts(st, "holiday", String.valueOf(id));
            } else {
                JsonObject rel = relationOrNull(st, r.optUid(), id);
                if (rel == null) throw refuse("提醒不存在");
                name = str(rel, "Name");
                texts = blessTexts(st, "scene", rel.get("Scene").getAsString());
            }
            return map("list", texts, "background_img", st.base + "static/bless_bg_" + type + ".png", "name", name, "holiday", holiday);
        });
        s.register("v1/bless/send", r -> {
            String id = r.need("id", "祝福");
            JsonObject b = new JsonObject();
            b.addProperty("Id", st.nextId("bless_sent"));
            b.addProperty("uid", r.optUid());
            b.addProperty("Obj_id", id);
            b.addProperty("Add_time", Store.now());
            st.table("bless_sent").add(b);
            return new ApiServer.Reply(200, "祝福已送出", null);
        });

        // ---- messages
        s.register("v1/message/unread_num", r -> {
            long uid = r.optUid();
            int n = 0;
            for (JsonObject m : st.mine("messages", uid)) if (m.get("Is_read").getAsInt() == 0) n++;
            return map("num", n);
        });
        s.register("v1/message/list", r -> {
            long uid = r.uid();
            JsonObject types = st.catalog.getAsJsonObject("message_types");
            JsonArray out = new JsonArray();
            for (String t : types.keySet()) {
                JsonObject latest = null;
                int unread = 0;
                for (JsonObject m : st.mine("messages", uid))
                    if (m.get("Type").getAsString().equals(t)) { latest = m; if (m.get("Is_read").getAsInt() == 0) unread++; }
                out.add(ApiServer.GSON.toJsonTree(map("type", Integer.parseInt(t), "type_name", types.get(t).getAsString(),
                        "content", latest == null ? "暂无消息" : str(latest, "Content"), "add_time", latest == null ? "" : str(latest, "Add_time"),
                        "not_read_num", unread)));
            }
            return out;
        });
        s.register("v1/message/msgList", r -> {
            long uid = r.uid();
            String type = r.str("type");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : st.mine("messages", uid)) if (type.isEmpty() || m.get("Type").getAsString().equals(type)) mine.add(m);
            Collections.reverse(mine);
            JsonArray page = CatalogHandlers.pageById(mine, "Id", r.longOf("last_id", 0), r.intOf("size", 10), SocialHandlers::messageView);
            for (JsonElement e : page) {   // shown = read
                long id = e.getAsJsonObject().get("id").getAsLong();
                for (JsonObject m : mine) if (m.get("Id").getAsLong() == id) m.addProperty("Is_read", 1);
            }
            return page;
        });
        s.register("v1/message/read", r -> {
            JsonObject m = st.mineById("messages", r.uid(), "Id", r.longOf("id", 0));
            if (m == null) throw refuse("消息不存在");
            m.addProperty("Is_read", 1);
            return null;
        });
        s.register("v1/message/del", r -> {
            long uid = r.uid();
            if (r.has("id")) {
                long id = r.longOf("id", 0);
                if (!st.table("messages").removeIf(m -> m.get("uid").getAsLong() == uid && m.get("Id").getAsLong() == id)) throw refuse("消息不存在");
            } else st.table("messages").removeIf(m -> m.get("uid").getAsLong() == uid);
            return new ApiServer.Reply(200, "消息已清空", null);
        });

        // ---- Q&A community
        s.register("v1/sns/asklist", r -> {
            long uid = r.optUid();
            String type = r.str("type");
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject q : st.table("questions"))
                if ("2".equals(str(q, "is_reply")) && "1".equals(str(q, "status")) && (!"2".equals(type) || "2".equals(str(q, "is_nice")))) hit.add(q);
            hit.sort(Comparator.comparingLong((JsonObject q) -> Long.parseLong(str(q, "id"))).reversed());
            return map("list", CatalogHandlers.pageById(hit, "id", r.longOf("last_id", 0), 10, q -> questionView(q, uid)), "total", hit.size());
        });
        s.register("v1/sns/myAskList", r -> {
            long uid = r.uid();
            boolean viewed = "2".equals(r.str("type"));   // 1 the user's questions, 2 the answers the user opened or heard
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject q : st.table("questions"))
                if (viewed ? CatalogHandlers.contains(q.getAsJsonArray("viewed_by"), String.valueOf(uid)) : q.get("uid").getAsLong() == uid) hit.add(q);
            Collections.reverse(hit);
            return map("list", CatalogHandlers.pageById(hit, "id", r.longOf("last_id", 0), 10, q -> questionView(q, uid)), "total", hit.size());
        });
        s.register("v1/sns/noticelist", r -> {
            long uid = r.uid();
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject q : st.table("questions")) if (q.get("uid").getAsLong() == uid && "2".equals(str(q, "is_reply"))) hit.add(q);
            Collections.reverse(hit);
            return map("list", CatalogHandlers.pageById(hit, "id", r.longOf("last_id", 0), 10, q -> questionView(q, uid)), "total", hit.size());
        });
        s.register("v1/sns/updateNoticeStatus", r -> {
            long uid = r.uid();
            for (JsonObject q : st.table("questions")) if (q.get("uid").getAsLong() == uid) q.addProperty("notice_read", 1);
            return null;
        });
        s.register("v1/sns/addQuestion", r -> {
            long uid = r.uid();
            String c = r.need("content", "问题内容");
            if (c.length() < 5) throw refuse("问题至少需要5个字");
            if (c.length() > 200) throw refuse("问题不能超过200字");
            JsonObject q = new JsonObject();
            long id = 1000 + st.nextId("questions");
            q.addProperty("id", String.valueOf(id));
            q.addProperty("uid", uid);
            q.addProperty("content", c);
            q.addProperty("is_nice", "1");
            q.addProperty("is_reply", "1");
            q.addProperty("status", "0");
            q.addProperty("total_view_num", "0");
            q.addProperty("total_like_num", "0");
            q.add("liked_by", new JsonArray());
            q.add("viewed_by", new JsonArray());
            q.addProperty("add_time", Store.now());
            st.table("questions").add(q);
            return new ApiServer.Reply(200, "提问成功,达人回答后会通知你", map("id", String.valueOf(id)));
        });
        s.register("v1/sns/addNum", r -> {
            String id = r.need("id", "问题");
            JsonObject q = st.find("questions", x -> str(x, "id").equals(id));
            if (q == null) throw refuse("问题不存在");
            if ("2".equals(r.str("type"))) {
                long uid = r.uid();
                JsonArray liked = q.getAsJsonArray("liked_by");
                for (JsonElement e : liked) if (e.getAsLong() == uid) throw refuse("已经赞过了");
                liked.add(uid);
                q.addProperty("total_like_num", String.valueOf(Integer.parseInt(str(q, "total_like_num")) + 1));
            } else {
                long uid = r.optUid();
                q.addProperty("total_view_num", String.valueOf(Integer.parseInt(str(q, "total_view_num")) + 1));
                JsonArray viewed = q.getAsJsonArray("viewed_by");
                if (uid != 0 && !CatalogHandlers.contains(viewed, String.valueOf(uid))) viewed.add(String.valueOf(uid));
            }
            return null;
        });

        // ---- check-in and points
        s.register("v1/checkin/list", r -> checkinList(st, r.optUser()));
        s.register("v1/checkin/add", r -> {
            JsonObject u = r.user();
            long uid = u.get("uid").getAsLong();
            String today = Store.today();
            if (st.find("checkins", c -> c.get("uid").getAsLong() == uid && str(c, "date").equals(today)) != null)
                throw refuse("今天已经签到过了,明天再来吧");
            int streak = streak(st, uid, LocalDate.now().minusDays(1)) + 1;
            int pt = dayPoint(streak), reward = streak % 7 == 0 ? 20 : 0;
            JsonObject c = new JsonObject();
            c.addProperty("uid", uid);
            c.addProperty("date", today);
            c.addProperty("times", streak);
            st.table("checkins").add(c);
            addPoints(st, u, pt, "签到");
            if (reward > 0) addPoints(st, u, reward, "连续签到" + streak + "天奖励");
            return new ApiServer.Reply(200, "签到成功,获得" + (pt + reward) + "积分",
                    map("today_point", pt, "reward_point", reward, "total_point", u.get("point").getAsInt()));
        });
        s.register("v1/point/list", r -> {
            long uid = r.uid();
            int type = r.intOf("type", 0);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : st.mine("points", uid)) {
                int v = p.get("point").getAsInt();
                if (type == 0 || (type == 1 && v > 0) || (type == 2 && v < 0)) mine.add(p);
            }
            Collections.reverse(mine);
            JsonArray list = CatalogHandlers.pageById(mine, "id", r.longOf("last_id", 0), r.intOf("size", 10), p -> {
                JsonObject o = p.deepCopy();
                o.remove("uid");
                // unsigned: the detail's tabs (1 income, 2 spent) put the "+" or "-" before it
                o.addProperty("point", Math.abs(p.get("point").getAsInt()));
                return o;
            });
            return map("rule_url", st.base + "h5/point_rule", "tips", "积分可在积分商城兑换礼品", "list", list);
        });
        s.register("v1/point/goodslist", r -> {
            List<JsonObject> all = Store.list(st.catalog.getAsJsonArray("point_goods"));
            return map("list", CatalogHandlers.pageById(all, "id", r.longOf("last_id", 0), r.intOf("size", 20), JsonObject::deepCopy));
        });
        s.register("v1/point/addorder", r -> {
            JsonObject u = r.user();
            String gid = r.need("goods_id", "兑换商品");
            JsonObject g = null;
            for (JsonObject p : Store.list(st.catalog.getAsJsonArray("point_goods"))) if (str(p, "id").equals(gid)) g = p;
            if (g == null) throw refuse("兑换商品不存在");
            int cost = g.get("point").getAsInt();
            if (u.get("point").getAsInt() < cost) throw refuse("积分不足,还差" + (cost - u.get("point").getAsInt()) + "积分");
            addPoints(st, u, -cost, "兑换" + str(g, "name"));
            if (g.has("coupon_id")) ShopHandlers.grant(st, u.get("uid").getAsLong(), ShopHandlers.couponDef(st, g.get("coupon_id").getAsLong()));
            JsonObject o = new JsonObject();
            o.addProperty("id", st.nextId("point_orders"));
            o.addProperty("uid", u.get("uid").getAsLong());
            o.addProperty("goods_id", gid);
            o.addProperty("name", str(g, "name"));
            o.addProperty("point", cost);
            o.addProperty("status", g.has("coupon_id") ? "已发放" : "待发货");
            o.addProperty("add_time", Store.now());
            st.table("point_orders").add(o);
            st.addMessage(u.get("uid").getAsLong(), 1, "兑换成功", "您已成功兑换" + str(g, "name") + ",消耗" + cost + "积分。", "");
            return new ApiServer.Reply(200, "兑换成功", map("id", o.get("id").getAsLong(), "point", u.get("point").getAsInt()));
        });
    }

    // ---------------------------------------------------------------- relations

    static JsonObject relationOrNull(Store st, long uid, long id) {
        return uid == 0 ? null : st.mineById("relations", uid, "Id", id);
    }

    static JsonObject needRelation(Store st, long uid, long id) {
        JsonObject rel = relationOrNull(st, uid, id);
        if (rel == null) throw refuse("提醒不存在");
        return rel;
    }

    static JsonArray periods(List<String> raw) {
        JsonArray ps = new JsonArray();
        for (String p : raw) {
            int v = Integer.parseInt(p);
            if (!PERIODS.contains(v)) throw refuse("提醒时间不正确");
            boolean dup = false;
            for (JsonElement e : ps) dup |= e.getAsInt() == v;
            if (!dup) ps.add(v);
        }
        return ps;
    }

    static String name(Store st, String dict, int id) {
        JsonObject d = st.relationMeta.getAsJsonObject(dict);
        return d.has(String.valueOf(id)) ? d.get(String.valueOf(id)).getAsString() : "";
    }

    static JsonObject saveRelation(Store st, Req r, JsonObject rel, boolean v2) {
        long uid = r.uid();
        String name = r.need("name", "姓名");
        if (name.length() > 20) throw refuse("姓名不能超过20个字");
        int relation = r.intOf("relation", 0), scene = r.intOf("scene", 0);
        if (name(st, "relation", relation).isEmpty()) throw refuse("请选择关系");
        if (name(st, "scene", scene).isEmpty()) throw refuse("请选择提醒类型");
        String mobile = r.str("mobile");
        if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) throw refuse("请输入正确的手机号");
        boolean isNew = rel == null;
        String date = r.str("date");
        if (date.isEmpty() && !isNew) date = str(rel, "Date_time");
        if (Store.date(date) == null) throw refuse("请选择日期");
        if (isNew) {
            rel = new JsonObject();
            rel.addProperty("Id", st.nextId("relations"));
            rel.addProperty("uid", uid);
            rel.addProperty("Is_important", 2);
            rel.addProperty("Add_time", Store.now());
        }
        rel.addProperty("Name", name);
        rel.addProperty("Mobile", mobile);
        rel.addProperty("Gender", r.intOf("gender", 0));
        rel.addProperty("Relation", relation);
        rel.addProperty("Scene", scene);
        rel.addProperty("Date_type", r.intOf("date_type", 1) == 2 ? 2 : 1);
        rel.addProperty("Date_time", date.length() == 10 ? date + " 00:00:00" : date);
        rel.addProperty("Remark", r.str("remark"));
        String avatar = r.has("avatar") ? r.str("avatar") : r.str("");
        if (!avatar.isEmpty() || isNew) rel.addProperty("Avatar", avatar);
        if (v2 || r.fields.containsKey("period")) {
            JsonArray ps = periods(r.list("period"));
            rel.add("period", ps.size() == 0 ? r.user().getAsJsonArray("remind_periods").deepCopy() : ps);
        } else if (isNew) rel.add("period", r.user().getAsJsonArray("remind_periods").deepCopy());
        if (isNew) st.table("relations").add(rel);
        return rel;
    }

    /** The next date (today or later) that a yyyy-MM-dd date falls on (month and day; lunar dates are taken as solar). */
    static LocalDate next(LocalDate d) {
        LocalDate today = LocalDate.now();
        LocalDate n = safe(today.getYear(), d);
        return n.isBefore(today) ? safe(today.getYear() + 1, d) : n;
    }

    private static LocalDate safe(int year, LocalDate d) {
        int day = Math.min(d.getDayOfMonth(), LocalDate.of(year, d.getMonthValue(), 1).lengthOfMonth());
        return LocalDate.of(year, d.getMonthValue(), day);
    }

    static JsonObject reminder(Store st, JsonObject rel) {
        JsonObject o = new JsonObject();
        long id = rel.get("Id").getAsLong();
        int scene = rel.get("Scene").getAsInt(), relation = rel.get("Relation").getAsInt();
        LocalDate d = Store.date(str(rel, "Date_time")), n = next(d);
        int max = 0;
        for (JsonElement p : rel.getAsJsonArray("period")) max = Math.max(max, p.getAsInt());
        o.addProperty("Id", id);
        o.addProperty("Uid", rel.get("uid").getAsLong());
        o.addProperty("Avatar", st.fileUrl(str(rel, "Avatar")));
        o.addProperty("Name", str(rel, "Name"));
        o.addProperty("Gender", rel.get("Gender").getAsInt());
        o.addProperty("Mobile", str(rel, "Mobile"));
        o.addProperty("Between_day", ChronoUnit.DAYS.between(LocalDate.now(), n));
        o.addProperty("Relation", relation);
        o.addProperty("Relation_name", name(st, "relation", relation));
        o.addProperty("Remark", str(rel, "Remark"));
        o.addProperty("Date_time", str(rel, "Date_time"));
        o.addProperty("Scene", scene);
        o.addProperty("Scene_name", name(st, "scene", scene));
        o.addProperty("Scene_tag", kind(st, scene) == 1 ? "生日" : "纪念日");
        String img = st.relationMeta.getAsJsonObject("scene_img").has(String.valueOf(scene))
                ? st.relationMeta.getAsJsonObject("scene_img").get(String.valueOf(scene)).getAsString() : st.base + "static/scene.png";
        o.addProperty("Index_img", img);
        o.addProperty("Index_img_13", img);
        o.addProperty("Date_type", rel.get("Date_type").getAsInt());
        o.addProperty("Gift_time", n + " 00:00:00");
        o.addProperty("Gift_time_advance", max);
        o.addProperty("Url", SHOP + "relation_wish?app=1&id=" + id);
        o.addProperty("href", SHOP + "relation_wish?app=1&id=" + id);
        o.addProperty("Holiday_slogan", "");
        o.addProperty("Is_important", rel.get("Is_important").getAsInt());
        o.addProperty("Is_holiday", 0);
        o.add("period", rel.getAsJsonArray("period").deepCopy());
        return o;
    }

    /** 1 birthday, 2 holiday, 3 anniversary. */
    static int kind(Store st, int scene) {
        JsonObject k = st.relationMeta.getAsJsonObject("scene_kind");
        return k.has(String.valueOf(scene)) ? k.get(String.valueOf(scene)).getAsInt() : 3;
    }

    static JsonObject needHoliday(Store st, long id) {
        for (JsonObject h : st.holidays) if (h.get("Id").getAsLong() == id) return h;
        throw refuse("节日不存在");
    }

    static JsonObject holidayItem(Store st, JsonObject h) {
        LocalDate n = holidayDate(h);
        JsonObject o = new JsonObject();
        long id = h.get("Id").getAsLong();
        o.addProperty("Id", id);
        o.addProperty("Uid", 0);
        o.addProperty("Name", str(h, "Name"));
        o.addProperty("Avatar", str(h, "Avatar"));
        o.addProperty("Date_type", h.get("Date_type").getAsInt());
        o.addProperty("Date_time", n + " 00:00:00");
        o.addProperty("Gift_time", n + " 00:00:00");
        o.addProperty("Between_day", ChronoUnit.DAYS.between(LocalDate.now(), n));
        o.addProperty("Scene", 0);
        o.addProperty("Scene_name", str(h, "Name"));
        o.addProperty("Scene_tag", "节日");
        o.addProperty("Index_img", str(h, "Index_img"));
        o.addProperty("Index_img_13", str(h, "Index_img"));
        o.addProperty("Holiday_slogan", str(h, "Holiday_slogan"));
        o.addProperty("Url", SHOP + "holiday_wish?app=1&id=" + id);
        o.addProperty("href", SHOP + "holiday_wish?app=1&id=" + id);
        o.addProperty("Gift_time_advance", 7);
        o.addProperty("Is_important", 2);
        o.addProperty("Is_holiday", 1);
        o.addProperty("Relation", 0);
        o.addProperty("Relation_name", "");
        o.addProperty("Gender", 0);
        o.addProperty("Mobile", "");
        o.addProperty("Remark", "");
        return o;
    }

    /** A holiday's next date: fixed "MM-dd", or per-year dates in "dates" (lunar holidays). */
    static LocalDate holidayDate(JsonObject h) {
        LocalDate today = LocalDate.now();
        if (h.has("dates")) {
            for (JsonElement e : h.getAsJsonArray("dates")) {
                LocalDate d = LocalDate.parse(e.getAsString());
                if (!d.isBefore(today)) return d;
            }
        }
        if (h.has("dates")) {   // past the listed years: same month and day as the last one
            JsonArray ds = h.getAsJsonArray("dates");
            return next(LocalDate.parse(ds.get(ds.size() - 1).getAsString()));
        }
        return next(LocalDate.parse("2000-" + str(h, "date")));
    }

    static boolean relationFits(JsonObject rel, JsonObject h) {
        if (!h.has("relations")) return true;
        for (JsonElement e : h.getAsJsonArray("relations")) if (e.getAsInt() == rel.get("Relation").getAsInt()) return true;
        return false;
    }

    /** The user's reminders (type 1 birthdays, 3 anniversaries) and holidays (type 2), soonest first; type 0 = all. */
    static List<JsonObject> upcoming(Store st, long uid, int type) {
        List<JsonObject> out = new ArrayList<>();
        if (uid != 0)
            for (JsonObject rel : st.mine("relations", uid)) {
                int k = kind(st, rel.get("Scene").getAsInt());
                if (type == 0 || type == k) out.add(reminder(st, rel));
            }
        if (type == 0 || type == 2) for (JsonObject h : st.holidays) out.add(holidayItem(st, h));
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "Gift_time")).thenComparingLong(o -> o.get("Id").getAsLong()));
        return out;
    }

    static JsonArray afterTime(List<JsonObject> items, String lastTime) {
        JsonArray list = new JsonArray();
        for (JsonObject o : items) if ((lastTime.isEmpty() || str(o, "Gift_time").compareTo(lastTime) > 0) && list.size() < 20) list.add(o);
        return list;
    }

    static Object reminderList(Store st, Req r, long uid) {
        List<JsonObject> items = upcoming(st, uid, r.intOf("type", 0));
        JsonArray coupons = new JsonArray();
        if (uid != 0) for (JsonObject c : ShopHandlers.couponsWithStatus(st, uid, 1)) coupons.add(ShopHandlers.couponView(c));
        boolean father = false, mother = false;
        int birthdays = 0;
        if (uid != 0) for (JsonObject rel : st.mine("relations", uid)) {
            father |= rel.get("Relation").getAsInt() == 1;
            mother |= rel.get("Relation").getAsInt() == 2;
            if (kind(st, rel.get("Scene").getAsInt()) == 1) birthdays++;
        }
        return map("list", afterTime(items, r.str("last_time")), "coupon_list", coupons,
                "tip_list", map("father_status", father, "mother_status", mother), "birthday_num", birthdays);
    }

    static String subBirthday(JsonObject rel) {
        LocalDate d = Store.date(str(rel, "Date_time"));
        StringBuilder b = new StringBuilder();
        if (d.getYear() > 1900) b.append("出生于").append(d.getYear()).append("年,今年").append(next(d).getYear() - d.getYear()).append("岁\n");
        b.append(rel.get("Date_type").getAsInt() == 2 ? "农历" : "公历").append(d.getMonthValue()).append("月").append(d.getDayOfMonth()).append("日");
        return b.toString();
    }

    static JsonArray articlesFor(Store st, String code, long uid) {
        JsonArray out = new JsonArray();
        for (JsonObject a : st.articles) if (CatalogHandlers.has(a, "codes", code) || CatalogHandlers.has(a, "codes", "gift")) if (out.size() < 3) out.add(st.articleView(a, uid));
        return out;
    }

    static JsonArray giftGoods(Store st, String code) {
        JsonArray out = new JsonArray();
        for (JsonObject g : st.goods) {
            if (out.size() >= 6 || !(CatalogHandlers.has(g, "codes", code) || CatalogHandlers.has(g, "codes", "gift"))) continue;
            JsonArray feats = new JsonArray();
            if (g.has("Goods_feature")) for (JsonObject f : Store.list(g.getAsJsonArray("Goods_feature")))
                feats.add(ApiServer.GSON.toJsonTree(map("color", f.get("Feature_color"), "title", f.get("Feature_name"))));
            out.add(ApiServer.GSON.toJsonTree(map("Gid", g.get("Gid"), "Goods_image", g.get("Goods_image"), "Goods_name", g.get("Goods_name"),
                    "Price", st.unitPrice(g, 0), "Market_price", g.get("Market_price").getAsString(), "Collect_num", st.collectNum(g, 1, g.get("Gid").getAsLong()),
                    "Has_feature", feats)));
        }
        return out;
    }

    static Object suggestion(Store st, Req r, String code) {
        List<JsonObject> hit = CatalogHandlers.goodsWhere(st, g -> CatalogHandlers.has(g, "codes", code) || CatalogHandlers.has(g, "codes", "gift"));
        int page = Math.max(1, r.intOf("page", 1)), size = 10;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < hit.size() && i < page * size; i++) list.add(st.goodsItem(hit.get(i), r.optUid()));
        return map("total", hit.size(), "list", list);
    }

    static JsonArray blessTexts(Store st, String group, String key) {
        JsonObject g = st.bless.getAsJsonObject(group);
        JsonArray src = g.has(key) ? g.getAsJsonArray(key) : st.bless.getAsJsonArray("default");
        JsonArray out = new JsonArray();
        int i = 1;
        for (JsonElement e : src) out.add(ApiServer.GSON.toJsonTree(map("Id", group + key + "_" + i++, "Content", e.getAsString())));
        return out;
    }

    // ---------------------------------------------------------------- messages, community

    static JsonObject messageView(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.get("Id").getAsLong());
        o.addProperty("title", str(m, "Title"));
        o.addProperty("content", str(m, "Content"));
        o.addProperty("add_time", str(m, "Add_time"));
        o.addProperty("url", str(m, "Url"));
        o.addProperty("is_read", m.get("Is_read").getAsInt());
        for (String k : new String[]{"Id", "Type", "Is_read", "Content", "Add_time", "Url", "Title"}) o.add(k, m.get(k).deepCopy());
        o.addProperty("Type_name", TYPE_NAMES[Math.min(m.get("Type").getAsInt(), 3)]);
        return o;
    }

    static JsonObject questionView(JsonObject q, long uid) {
        JsonObject o = q.deepCopy();
        o.remove("uid");
        o.remove("liked_by");
        o.remove("viewed_by");
        boolean liked = false;
        if (q.has("liked_by")) for (JsonElement e : q.getAsJsonArray("liked_by")) liked |= e.getAsLong() == uid;
        o.addProperty("is_like", liked ? "1" : "2");
        if (!o.has("sns_reply")) o.add("sns_reply", new JsonObject());
        if (!o.has("master")) o.add("master", new JsonObject());
        if (!o.has("goods_ids")) o.add("goods_ids", new JsonArray());
        return o;
    }

    // ---------------------------------------------------------------- check-in and points

    static int dayPoint(int streakDay) { return Math.min(5 + (streakDay - 1), 10); }

    /** Consecutive check-in days ending on (and including) the given day. */
    static int streak(Store st, long uid, LocalDate day) {
        int n = 0;
        LocalDate d = day;
        while (true) {
            String ds = d.toString();
            if (st.find("checkins", c -> c.get("uid").getAsLong() == uid && str(c, "date").equals(ds)) == null) return n;
            n++;
            d = d.minusDays(1);
        }
    }

    static void addPoints(Store st, JsonObject u, int point, String why) {
        u.addProperty("point", u.get("point").getAsInt() + point);
        JsonObject p = new JsonObject();
        p.addProperty("id", st.nextId("points"));
        p.addProperty("uid", u.get("uid").getAsLong());
        p.addProperty("point", point);
        p.addProperty("type_name", why);
        p.addProperty("add_time", Store.now());
        st.table("points").add(p);
    }

    static Object checkinList(Store st, JsonObject u) {
        long uid = u == null ? 0 : u.get("uid").getAsLong();
        LocalDate today = LocalDate.now();
        boolean doneToday = uid != 0 && streak(st, uid, today) > 0;
        int streakNow = uid == 0 ? 0 : doneToday ? streak(st, uid, today) : streak(st, uid, today.minusDays(1));
        int nextDay = streakNow + 1;
        JsonArray dates = new JsonArray();
        LocalDate first = today.withDayOfMonth(1);
        for (int i = 0; i < today.lengthOfMonth(); i++) {
            LocalDate d = first.plusDays(i);
            String ds = d.toString();
            boolean done = uid != 0 && st.find("checkins", c -> c.get("uid").getAsLong() == uid && str(c, "date").equals(ds)) != null;
            int times = done ? streak(st, uid, d) : d.isAfter(today) ? streakNow + (int) ChronoUnit.DAYS.between(today, d) + (doneToday ? 0 : 1) : 0;
            dates.add(ApiServer.GSON.toJsonTree(map("date", ds, "checkin_status", done ? 1 : 0, "gift_tip", times > 0 && times % 7 == 0 ? 1 : 0,
                    "week", d.getDayOfWeek().getValue(), "checkin_times", times, "day", d.getDayOfMonth())));
        }
        int nextPoint = dayPoint(doneToday ? streakNow + 1 : nextDay);
        return map("user_point", u == null ? 0 : u.get("point").getAsInt(), "checkin_times", streakNow,
                "next_day", doneToday ? streakNow + 1 : nextDay, "next_point", nextPoint,
                "day_tips", doneToday ? "今日已签到,明天签到可得" + nextPoint + "积分" : "今日签到可得" + nextPoint + "积分",
                "day_now", today.toString(), "rule_url", st.base + "h5/point_rule", "is_checkin", doneToday ? 1 : 0, "date_list", dates);
    }
}
