// Stand-in of the app's API server (not part of the app): version A's shop side: home layout,
// strategies, filters and search, goods detail and its extras, comments, consults, favourites,
// arrival notices, the swipe-to-like page, the cart, messages and feedback.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apistub.AHandlers.*;
import static apistub.ApiServer.refuse;

final class AShopHandlers {
    private AShopHandlers() {}

    static void register(AHandlers a) {
        ApiServer s = a.s;
        Store st = a.st;

        // ---- home, tabs, strategies
        s.register("a/v1/shop/home", r -> homeLayout(a));
        s.register("a/v1/shop/tabs", r -> {
            JsonObject tabs = a.config.getAsJsonObject("tabs");
            String name = r.str("name");
            if (!tabs.has(name)) throw refuse("没有该栏目");
            JsonArray out = new JsonArray();
            for (JsonObject t : seed(tabs, name)) out.add(obj("title", str(t, "name"), "url", str(t, "url")));
            return out;
        });
        s.register("a/v1/shop/boutique", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : seed(a.shop, "goods")) if (g.has("boutique") && g.get("boutique").getAsBoolean()) out.add(item(g));
            return arr(out);
        });
        s.register("a/v1/strategy/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : seed(a.config, "strategies")) if (r.str("type").isEmpty() || r.str("type").equals(str(x, "type"))) out.add(x);
            return arr(out);
        });
        s.register("a/v1/strategy/topic", r -> {
            String topic = r.need("topic_id", "专题");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : seed(a.shop, "goods")) for (JsonElement t : g.getAsJsonArray("topics")) if (topic.equals(t.getAsString())) {
                JsonObject it = item(g);
                it.addProperty("title", str(g, "name"));   // the row's word
                out.add(it);
            }
            return obj("items", arr(page(out, r.intOf("page", 0), r.intOf("count", 20))));
        });
        s.register("a/v1/strategy/search", r -> {
            String k = r.str("keyword");
            // the app sends 1 for men, 0 for women and -1 (or nothing) for either; a strategy's gender is 1 men, 2 women, 0 both
            int g = r.intOf("gender", -1), want = g == 1 ? 1 : g == 0 ? 2 : 0;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : seed(a.config, "strategies"))
                if ((k.isEmpty() || str(x, "title").contains(k) || str(x, "description").contains(k))
                        && (want == 0 || num(x, "gender") == 0 || num(x, "gender") == want))
                    out.add(x);
            return obj("items", arr(page(out, r.intOf("page", 0), r.intOf("count", 20))));
        });

        // ---- filters and search
        s.register("a/v1/goods/category_tabs", r -> a.shop.getAsJsonObject("sort_tabs").deepCopy());
        s.register("a/v1/goods/filters", r -> {
            JsonObject f = a.shop.getAsJsonObject("filters").deepCopy();
            f.addProperty("cityId", r.intOf("city_id", 0));
            return f;
        });
        s.register("a/v1/goods/gift_filters", r -> a.shop.getAsJsonObject("gift_filters").deepCopy());
        s.register("a/v1/goods/search", r -> {
            String k = r.str("keyword"), cat = r.str("category");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : seed(a.shop, "goods"))
                if ((k.isEmpty() || str(g, "name").contains(k)) && (cat.isEmpty() || cat.equals(str(g, "category")))
                        && passesFilters(g, jsonObject(r, "filters"))) out.add(g);
            // price and sales sort up ("asc", "0") or down ("desc", "1"; sales by default); the default sort keeps the seed's order
            String sort = r.str("sort_by"), order = r.str("order");
            boolean up = order.equals("asc") || order.equals("0"), down = order.equals("desc") || order.equals("1");
            if (sort.equals("price")) out.sort(Comparator.comparingDouble((JsonObject g) -> dbl(g, "price")));
            if (sort.equals("sales")) out.sort(Comparator.comparingInt((JsonObject g) -> num(g, "sales")));
            if ((sort.equals("price") && down) || (sort.equals("sales") && !up)) java.util.Collections.reverse(out);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject g : page(out, r.intOf("page", 0), r.intOf("count", 20))) items.add(item(g));
            return obj("items", arr(items), "total", out.size());
        });
        s.register("a/v1/goods/hot_keywords", r -> a.shop.getAsJsonArray("hot_keywords").deepCopy());
        s.register("a/v1/goods/showing", r -> {
            JsonObject list = null;
            for (JsonObject x : seed(a.shop, "showing")) if (r.str("list_id").equals(str(x, "id"))) list = x;
            if (list == null) throw refuse("该晒单不存在");
            JsonObject page = list.deepCopy();
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement id : list.getAsJsonArray("goods")) items.add(item(a.needGoods(id.getAsInt())));
            page.add("items", arr(page(items, r.intOf("page", 0), r.intOf("count", 20))));
            return page;
        });
        s.register("a/v1/goods/recommend", r -> {
            List<String> inCart = r.list("goods_ids");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : seed(a.shop, "goods")) if (!inCart.contains(String.valueOf(num(g, "itemId")))) out.add(item(g));
            return obj("items", arr(page(out, r.intOf("page", 0), r.intOf("count", 10))));
        });
        s.register("a/v1/goods/guess", r -> {
            long uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : seed(a.shop, "goods")) {
                boolean seen = false;
                for (JsonObject l : a.mine("a_likes", uid)) seen |= num(l, "itemId") == num(g, "itemId");
                if (!seen) out.add(item(g));
            }
            return arr(page(out, r.intOf("page", 1) - 1, r.intOf("count", 10)));   // the swipe cards count pages from 1
        });
        s.register("a/v1/goods/like", r -> {
            long uid = r.uid();
            int id = num(a.needGoods(r.intOf("item_id", 0)), "itemId");
            a.table("a_likes").removeIf(x -> x.get("uid").getAsLong() == uid && num(x, "itemId") == id);
            a.add("a_likes", uid, obj("itemId", id, "like", bool(r, "like"), "time", Store.now()));
            return ok(bool(r, "like") ? "已喜欢" : "已跳过", null);
        });
        s.register("a/v1/goods/report", r -> {
            long uid = r.uid();
            int id = num(a.needGoods(r.intOf("item_id", 0)), "itemId");
            a.add("a_reports", uid, obj("itemId", id, "keyword", r.str("keyword"), "reason", r.intOf("reason", 0), "time", Store.now()));
            return ok("感谢反馈", null);
        });

        // ---- goods detail and extras
        s.register("a/v1/goods/detail", r -> {
            if (r.has("item_id") && !r.has("city_id")) {   // the WeChat gift page: the ways to pay for the goods, the first chosen
                a.needGoods(r.intOf("item_id", 0));
                // payType as the page's submitPayOrder pays it (entity.CartItem2): 5 Alipay, 24 WeChat
                return obj("items", arr(java.util.List.of(obj("type", 0, "payType", 5), obj("type", 0, "payType", 24))));
            }
            JsonObject g = a.needGoods(r.intOf("item_id", 0));
            JsonObject d = new JsonObject();
            JsonArray images = new JsonArray();
            images.add(str(g, "imageUrl"));
            List<String> tags = new ArrayList<>();
            if (g.has("tags")) for (JsonElement t : g.getAsJsonArray("tags")) tags.add(t.getAsString());
            d.add("baseInfo", obj("id", String.valueOf(num(g, "itemId")), "name", str(g, "name"), "subtitle", str(g, "shipping"),
                    "description", str(g, "freightLabel"), "images", images, "url", st.base + "h5/a/goods?id=" + num(g, "itemId"),
                    "tag", tags.isEmpty() ? "" : tags.get(0), "type", str(g, "category"),
                    "state", num(g, "state")));   // the sale state (0 on sale, -1 off the shelf); favourite/state answers whether it is a favourite
            // the tag line leads with the goods' first tag; the tag group lists them all (TagGroup of BannerInfo)
            JsonArray tagGroup = new JsonArray();
            for (String t : tags) tagGroup.add(obj("id", String.valueOf(tagGroup.size() + 1), "name", t));
            d.add("tags", obj("tags", tagGroup));
            d.addProperty("detailData", st.base + "h5/a/goods?id=" + num(g, "itemId"));
            List<JsonObject> cs = comments(a, num(g, "itemId"));
            d.add("comments", obj("groups", arr(java.util.Collections.singletonList(obj("title", "评价(" + cs.size() + ")", "items", arr(slice(cs, 0, 3)))))));
            List<JsonObject> skus = seed(g, "skus");
            d.add("spec", obj("defaultUnitId", skus.isEmpty() ? "" : str(skus.get(0), "skuId"), "stock", num(g, "stock")));
            d.add("shipping", obj("name", "配送", "desc", str(g, "shipping")));
            d.add("freightLabel", obj("name", "运费", "desc", str(g, "freightLabel")));
            // "mind": the goods can go with a card and voice service (MindServiceActivity), as the seed says
            d.add("config", obj("consult", true, "commentList", true, "fullDetail", true, "mind", g.has("mind") && g.get("mind").getAsBoolean()));
            // one spec group (id 1) whose options are the skus, numbered from 1; a unit's key is
            // "group:option" as the app builds it from the chosen options, its id the sku's
            JsonObject units = new JsonObject();
            JsonArray options = new JsonArray();
            for (int i = 0; i < skus.size(); i++) {
                JsonObject k = skus.get(i);
                units.add("1:" + (i + 1), obj("id", str(k, "skuId"), "unitId", str(k, "skuId"), "price", dbl(k, "price"),
                        "originalPrice", dbl(g, "originalPrice"), "stock", num(g, "stock"), "minAmount", 1, "image", str(g, "imageUrl")));
                options.add(obj("id", String.valueOf(i + 1), "name", str(k, "name")));
            }
            d.getAsJsonObject("spec").add("units", units);
            d.getAsJsonObject("spec").add("groups", arr(java.util.Collections.singletonList(obj("id", "1", "name", "规格", "options", options))));
            d.add("shareContent", obj("title", str(g, "name"), "text", str(g, "desc"), "imageUrl", str(g, "imageUrl"),
                    "url", st.base + "h5/a/goods?id=" + num(g, "itemId")));
            return d;
        });
        s.register("a/v1/goods/info", r -> {
            JsonObject g = a.needGoods(r.intOf("item_id", 0));
            JsonObject info = g.getAsJsonObject("weixin").deepCopy();
            // the unit asked at its price, shipped as an order of one is charged (AOrderHandlers.build); the seed gives
            // no points (maxCoupon), which the order would not take off
            info.addProperty("price", price(g, r.str("unit_id")));
            info.addProperty("shippingFee", AOrderHandlers.freight(a, dbl(info, "price"), 0));
            info.addProperty("description", str(g, "name"));
            info.addProperty("imageUrl", str(g, "imageUrl"));
            JsonObject u = r.optUser();
            if (u != null) {
                List<JsonObject> addr = a.mine("a_addresses", u.get("uid").getAsLong());
                if (!addr.isEmpty()) info.add("addressEntity", addr.get(0).deepCopy());
                info.add("couponResponse", obj("list", arr(a.mine("a_coupons", u.get("uid").getAsLong()))));
                // the goods' delivery ways (entity.DeliveryItem: the first one's type 1 takes coupons, pointsFlag points)
                info.add("couponList", obj("coupons", a.shop.getAsJsonArray("delivery").deepCopy()));
            }
            return info;
        });
        s.register("a/v1/goods/skus", r -> {
            JsonObject out = new JsonObject();
            JsonObject extras = a.shop.getAsJsonObject("extras");
            if (r.str("skus").startsWith("[")) {
                // the mind service screen sends the goods lines whose service is on: a goods that offers
                // it ("mind" in the seed) brings the card, the voice and the gift wrapping
                for (JsonElement e : jsonArray(r, "skus")) {
                    JsonObject g = a.goods(num(e.getAsJsonObject(), "goodsId"));
                    if (g != null && g.has("mind") && g.get("mind").getAsBoolean())
                        for (String sku : extras.keySet()) out.add(str(extras.getAsJsonObject(sku), "kind"), extras.get(sku).deepCopy());
                }
                return out;
            }
            for (String sku : r.list("skus")) if (extras.has(sku)) out.add(str(extras.getAsJsonObject(sku), "kind"), extras.get(sku).deepCopy());
            return out;
        });
        s.register("a/v1/goods/styles", r -> a.shop.getAsJsonArray("styles").deepCopy());
        s.register("a/v1/goods/price_calendar", r -> {
            JsonObject g = a.needGoods(r.intOf("item_id", 0));
            if (!g.has("calendar")) throw refuse("该商品无需选择日期");
            JsonObject seed = g.getAsJsonObject("calendar"), c = new JsonObject();
            if (g.has("cake")) c.add("cake", g.get("cake").deepCopy());
            // months by number (1-12), each month's days {year, day, weekday 0 = Sunday} under its number, each
            // day's price under "year:month:day"; and the same days one by one, in order: {month, day, price}
            // (a day without its own price has the goods' price)
            JsonArray days = new JsonArray(), months = new JsonArray();
            JsonObject monthDays = new JsonObject(), dayPrices = new JsonObject();
            JsonObject prices = seed.has("prices") ? seed.getAsJsonObject("prices") : new JsonObject();
            for (JsonElement m : seed.getAsJsonArray("months")) {
                String ym = m.getAsString();
                int year = Integer.parseInt(ym.substring(0, 4)), month = Integer.parseInt(ym.substring(5));
                JsonArray monthList = new JsonArray();
                for (int d = 1; d <= num(seed.getAsJsonObject("monthDays"), ym); d++) {
                    String date = ym + (d < 10 ? "-0" : "-") + d;
                    JsonElement price = prices.has(date) ? prices.get(date) : g.get("price");
                    days.add(obj("month", month, "day", d, "price", price.getAsDouble()));
                    monthList.add(obj("year", year, "day", d, "weekday", java.time.LocalDate.of(year, month, d).getDayOfWeek().getValue() % 7));
                    dayPrices.add(year + ":" + month + ":" + d, price.deepCopy());
                }
                months.add(month);
                monthDays.add(String.valueOf(month), monthList);
            }
            c.add("months", months);
            c.add("monthDays", monthDays);
            c.add("prices", dayPrices);
            c.add("items", days);
            return c;
        });
        s.register("a/v1/goods/notice/add", r -> {
            long uid = r.uid();
            int id = num(a.needGoods(r.intOf("item_id", 0)), "itemId");
            if (notice(a, uid, id) == null) a.add("a_notices", uid, obj("itemId", id, "time", Store.now()));
            return ok("到货后会通知您", obj("noticed", true));
        });
        s.register("a/v1/goods/notice/cancel", r -> {
            long uid = r.uid();
            int id = r.intOf("item_id", 0);
            a.table("a_notices").remove(notice(a, uid, id));
            return ok("已取消到货通知", obj("noticed", false));
        });
        s.register("a/v1/goods/action", r -> {
            JsonObject u = r.optUser();
            a.add("a_goods_actions", u == null ? 0 : u.get("uid").getAsLong(),
                    obj("itemId", r.intOf("item_id", 0), "referrer", r.str("referrer"), "action", r.intOf("action", 0), "time", Store.now()));
            return null;
        });
        s.register("a/v1/goods/advert", r -> a.shop.getAsJsonArray("adverts").deepCopy());

        // ---- comments
        s.register("a/v1/comment/list", r -> {
            int id = r.intOf("item_id", 0);
            List<JsonObject> all = comments(a, id);
            if (r.intOf("only_pic", 0) == 1) all.removeIf(c -> c.getAsJsonArray("images").size() == 0);
            if (r.fields.containsKey("last_id") || r.has("referrer")) {   // the detail page: one group, older than last_id
                List<JsonObject> page = new ArrayList<>();
                for (JsonObject c : all) if (r.str("last_id").isEmpty() || Long.parseLong(str(c, "id")) < r.longOf("last_id", 0)) page.add(c);
                List<JsonObject> items = slice(page, 0, r.intOf("count", 20));
                return obj("groups", arr(java.util.Collections.singletonList(obj("title", "评价(" + all.size() + ")", "items", arr(items)))));
            }
            return obj("items", arr(page(all, r.intOf("page", 0), r.intOf("count", 20))));
        });
        s.register("a/v1/comment/items", r -> {
            JsonObject order = r.has("order_id") ? a.mineById("a_orders", r.uid(), r.str("order_id")) : null;
            if (r.has("order_id") && order == null) throw refuse("订单不存在");
            double price = order == null ? 0 : dbl(order, "price");
            return obj("numberCount", order == null ? 0 : order.getAsJsonArray("items").size(), "price", price);
        });
        s.register("a/v1/comment/detail", r -> {
            long uid = r.uid();
            String orderId = r.need("order_id", "订单");
            for (JsonObject c : a.mine("a_comments", uid)) if (orderId.equals(str(c, "orderId"))) return c.deepCopy();
            throw refuse("该订单还没有评价");
        });
        s.register("a/v1/comment/add", r -> {
            long uid = r.uid();
            JsonObject order = a.mineById("a_orders", uid, r.need("order_id", "订单"));
            if (order == null) throw refuse("订单不存在");
            if (num(order, "state") != AOrderHandlers.DONE) throw refuse("确认收货后才能评价");
            String content = r.need("content", "评价内容");
            int score = r.intOf("score", 0);   // the app sends 1 for an anonymous comment; the ratings are in evaluation
            boolean first = a.mine("a_comments", uid).isEmpty();
            a.add("a_comments", uid, obj("itemId", r.intOf("item_id", 0), "orderId", str(order, "id"), "content", content,
                    "score", score, "evaluation", jsonObject(r, "evaluation"), "images", jsonArrayOrList(r, "images"),
                    "user", Store.str(r.user(), "nick_name"), "time", Store.now()));
            order.addProperty("commented", true);
            return ok("评价成功", obj("showSuccessPage", first));
        });
        s.register("a/v1/comment/update", r -> {
            long uid = r.uid();
            JsonObject c = a.mineById("a_comments", uid, r.need("id", "评价"));
            if (c == null) throw refuse("该评价不存在");
            c.addProperty("content", r.need("content", "评价内容"));
            c.addProperty("score", r.intOf("score", num(c, "score")));
            c.add("evaluation", jsonObject(r, "evaluation"));
            c.add("images", jsonArrayOrList(r, "images"));
            return ok("评价已修改", obj("showSuccessPage", false));
        });

        // ---- consults
        s.register("a/v1/consult/list", r -> {
            int id = r.intOf("item_id", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : a.table("a_consults")) if (num(c, "itemId") == id && (r.longOf("last_id", 0) <= 0 || Long.parseLong(str(c, "id")) < r.longOf("last_id", 0))) out.add(c);
            return arr(slice(out, 0, r.intOf("count", 20)));
        });
        s.register("a/v1/consult/add", r -> {
            JsonObject u = r.user();
            a.needGoods(r.intOf("item_id", 0));
            String content = r.need("content", "咨询内容");
            if (content.length() > 200) throw refuse("咨询内容不能超过200字");
            JsonObject c = a.add("a_consults", u.get("uid").getAsLong(), obj("itemId", r.intOf("item_id", 0), "cityId", r.intOf("city_id", 0), "name", Store.str(u, "nick_name"),
                    "lastMessage", content, "lastTime", System.currentTimeMillis() / 1000, "hasNew", false, "reply", ""));
            return ok("咨询已提交,客服会尽快回复", c);
        });
        s.register("a/v1/consult/messages", r -> {
            // the user's own questions about the goods, newest first, each with the shop's reply ("" while unanswered)
            long uid = r.optUid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : a.mine("a_consults", uid))
                if (num(c, "itemId") == r.intOf("item_id", 0))
                    out.add(0, obj("id", str(c, "id"), "name", str(c, "name"), "content", str(c, "lastMessage"),
                            "reply", str(c, "reply"), "createTime", num(c, "lastTime")));
            return arr(page(out, r.intOf("page", 0), r.intOf("count", 20)));
        });
        s.register("a/v1/consult/mine", r -> arr(slice(a.mine("a_consults", r.uid()), 0, r.intOf("count", 20))));

        // ---- favourites
        s.register("a/v1/favourite/state", r -> obj("collected", favourite(a, r.uid(), r.intOf("item_id", 0)) != null));
        s.register("a/v1/favourite/set", r -> {
            long uid = r.uid();
            int id = num(a.needGoods(r.intOf("item_id", 0)), "itemId");
            JsonObject f = favourite(a, uid, id);
            if (bool(r, "collect") && f == null) a.add("a_favourites", uid, obj("itemId", id, "type", "goods", "time", Store.now()));
            if (!bool(r, "collect") && f != null) a.table("a_favourites").remove(f);
            return ok(bool(r, "collect") ? "收藏成功" : "已取消收藏", obj("collected", bool(r, "collect")));
        });
        s.register("a/v1/favourite/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            String word = r.str("from");   // the search word typed on the favourites page ("" lists all)
            for (JsonObject f : a.mine("a_favourites", r.uid())) {
                JsonObject v = item(a.needGoods(num(f, "itemId")));
                if (!word.isEmpty() && !str(v, "name").contains(word)) continue;
                v.addProperty("id", str(f, "id"));
                out.add(v);
            }
            return arr(page(out, r.intOf("page", 0), r.intOf("count", 20)));
        });
        s.register("a/v1/favourite/delete", r -> {
            long uid = r.uid();
            List<String> ids = r.list("ids");
            a.table("a_favourites").removeIf(f -> f.get("uid").getAsLong() == uid && (ids.contains(str(f, "id")) || ids.contains(String.valueOf(num(f, "itemId")))));
            return ok("已删除", null);
        });
        s.register("a/v1/favourite/shops", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : a.mine("a_shop_collections", r.uid())) {
                JsonObject v = c.deepCopy();
                v.addProperty("collectionId", str(c, "id"));
                out.add(v);
            }
            return arr(page(out, r.intOf("page", 0), r.intOf("count", 20)));
        });
        s.register("a/v1/favourite/shops/delete", r -> {
            long uid = r.uid();
            List<String> ids = r.list("ids");
            a.table("a_shop_collections").removeIf(c -> c.get("uid").getAsLong() == uid && ids.contains(str(c, "id")));
            return ok("已删除", null);
        });

        // ---- cart
        s.register("a/v1/cart/sync", r -> {
            // the app sends its whole cart: what it no longer holds leaves the user's cart
            long uid = r.uid();
            a.table("a_cart").removeIf(c -> c.get("uid").getAsLong() == uid);
            for (JsonElement e : jsonArray(r, "items")) putCart(a, uid, e.getAsJsonObject(), false);
            return arr(cart(a, uid));
        });
        s.register("a/v1/cart/refresh", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : jsonArray(r, "items")) out.add(refresh(a, e.getAsJsonObject().deepCopy()));
            return arr(out);
        });
        s.register("a/v1/cart/add", r -> {
            long uid = r.uid();
            for (JsonElement e : jsonArray(r, "items")) putCart(a, uid, e.getAsJsonObject(), true);
            return ok("已加入购物车", arr(cart(a, uid)));
        });
        s.register("a/v1/cart/price", r -> {
            double sum = 0;
            for (JsonElement e : jsonArray(r, "items")) {
                JsonObject it = refresh(a, e.getAsJsonObject().deepCopy());
                if (num(it, "status") == 0) sum += dbl(it, "price") * Math.max(1, num(it, "count"));
            }
            return obj("price", Math.round(sum * 100) / 100.0);
        });
        s.register("a/v1/cart/add_on", r -> {
            int priv = r.intOf("privilege_id", 0);
            JsonObject offer = null;
            for (JsonObject p : seed(a.shop, "privileges")) if (num(p, "id") == priv) offer = p;
            List<JsonObject> out = new ArrayList<>();
            // one cart line per sku of the goods the offer holds: what the page shows and adds
            for (JsonObject g : seed(a.shop, "goods")) {
                if (priv != 0 && num(g, "privilegeId") != priv) continue;
                for (JsonObject k : seed(g, "skus"))
                    out.add(obj("goodsId", String.valueOf(num(g, "itemId")), "skuId", str(k, "skuId"), "name", str(g, "name"),
                            "imageUrl", str(g, "imageUrl"), "price", dbl(k, "price"), "originalPrice", dbl(g, "originalPrice"),
                            "spec", str(k, "name"), "label", offer == null ? "" : str(offer, "label"), "storeId", "", "status", 0));
            }
            if (r.str("sort_by").equals("price")) out.sort(Comparator.comparingDouble((JsonObject g) -> dbl(g, "price")));
            if (r.intOf("up", 1) == 0) java.util.Collections.reverse(out);
            JsonObject res = obj("items", arr(page(out, r.intOf("page", 0), r.intOf("count", 20))));
            if (offer != null) {
                // the offer runs from today's start for its days; times in seconds, "now" on the server's clock
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.set(java.util.Calendar.HOUR_OF_DAY, 0); c.set(java.util.Calendar.MINUTE, 0);
                c.set(java.util.Calendar.SECOND, 0); c.set(java.util.Calendar.MILLISECOND, 0);
                long start = c.getTimeInMillis() / 1000;
                res.addProperty("name", str(offer, "name"));
                res.addProperty("sku_desc", str(offer, "sku_desc"));
                res.addProperty("start", start);
                res.addProperty("end", start + num(offer, "days") * 86400L);
                res.addProperty("now", System.currentTimeMillis() / 1000);
            }
            return res;
        });
        s.register("a/v1/cart/list", r -> {
            if (!r.str("skus").startsWith("[")) return obj("items", arr(cartLines(a, r.uid())));
            // the order form asks for the lines it was given (sku and count): each with its goods' name, price and spec
            List<JsonObject> lines = new ArrayList<>();
            for (JsonElement e : jsonArray(r, "skus")) {
                JsonObject it = e.getAsJsonObject().deepCopy();
                for (JsonObject g : seed(a.shop, "goods"))
                    for (JsonObject k : seed(g, "skus"))
                        if (str(k, "skuId").equals(str(it, "skuId")) && num(it, "goodsId") == 0)
                            it.addProperty("goodsId", String.valueOf(num(g, "itemId")));   // refresh adds its price and spec
                it = refresh(a, it);
                it.addProperty("num", num(it, "count"));
                lines.add(it);
            }
            return obj("goods", arr(lines));
        });
        s.register("a/v1/cart/submit", r -> {
            long uid = r.uid();
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : jsonArray(r, "items")) items.add(refresh(a, e.getAsJsonObject().deepCopy()));
            if (items.isEmpty()) throw refuse("请选择要结算的商品");
            for (JsonObject it : items) if (num(it, "status") != 0) throw refuse(str(it, "name") + "已下架或无货");
            List<JsonObject> addr = a.mine("a_addresses", uid);
            JsonObject info = obj("items", arr(items), "groups", new JsonArray(), "phoneRequired", true, "couponDesc",
                    a.mine("a_coupons", uid).size() + "张可用");
            if (!addr.isEmpty()) info.add("address", addr.get(0).deepCopy());
            return info;
        });
        s.register("a/v1/cart/service", r -> {
            JsonObject extras = a.shop.getAsJsonObject("extras");
            String id = r.need("service_id", "服务");
            if (!extras.has(id)) throw refuse("该服务不存在");
            return obj("items", arr(java.util.Collections.singletonList(extras.getAsJsonObject(id))), "groups", new JsonArray(), "phoneRequired", false);
        });

        // ---- messages and feedback
        s.register("a/v1/message/list", r -> {
            long uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            long before = r.longOf("before", 0), since = r.longOf("since", 0);
            for (JsonObject m : st.mine("messages", uid)) {
                JsonObject v = message(m);
                long t = v.get("time").getAsLong();
                if ((before <= 0 || t < before) && (since <= 0 || t > since) && (r.intOf("type", 0) == 0 || num(v, "type") == r.intOf("type", 0))) out.add(v);
            }
            out.sort(Comparator.comparingLong((JsonObject m) -> m.get("time").getAsLong()).reversed());
            return arr(slice(out, 0, r.intOf("count", 15)));
        });
        s.register("a/v1/message/system", r -> {
            long uid = r.uid();
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject m : st.mine("messages", uid)) all.add(message(m));
            all.sort(Comparator.comparingLong((JsonObject m) -> m.get("time").getAsLong()).reversed());
            int start = r.has("next") ? r.intOf("next", 0) : 0, count = r.intOf("count", 15);
            List<JsonObject> page = slice(all, start, count);
            for (JsonObject m : st.mine("messages", uid)) for (JsonObject v : page) if (str(v, "key").equals(m.get("Id").getAsString())) m.addProperty("Is_read", 1);
            // the page lists them by "id" (sent back to delete one) with the time as it is shown
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject v : page) {
                JsonObject x = v.deepCopy();
                x.add("id", x.remove("key"));
                x.addProperty("time", shownTime(v.get("time").getAsLong()));
                shown.add(x);
            }
            return obj("items", arr(shown), "next", start + count < all.size() ? String.valueOf(start + count) : "");
        });
        s.register("a/v1/message/system/delete", r -> {
            long uid = r.uid();
            String id = r.need("id", "消息");
            if (!st.table("messages").removeIf(m -> m.get("uid").getAsLong() == uid && m.get("Id").getAsString().equals(id))) throw refuse("该消息不存在");
            return ok("已删除", null);
        });
        s.register("a/v1/message/shop", r -> {
            long uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            // the shop's replies to the user's questions: the question, the reply, the goods it was about
            // (no link: tapping one answers it about that goods), the time as it is shown
            for (JsonObject c : a.mine("a_consults", uid)) {
                if (str(c, "reply").isEmpty()) continue;
                if (r.has("keyword") && !str(c, "lastMessage").contains(r.str("keyword"))) continue;
                if (r.has("last_id") && Long.parseLong(str(c, "id")) >= r.longOf("last_id", 0)) continue;
                JsonObject g = a.goods(num(c, "itemId"));
                out.add(obj("id", str(c, "id"), "title", g == null ? "" : str(g, "name"), "content", str(c, "lastMessage"),
                        "reply", str(c, "reply"), "goodsId", num(c, "itemId"), "cityId", num(c, "cityId"),
                        "time", shownTime(num(c, "lastTime"))));
            }
            return obj("items", arr(slice(out, 0, r.intOf("count", 15))));
        });
        s.register("a/v1/message/shop/delete", r -> {
            long uid = r.uid();
            String id = r.need("id", "消息");
            if (!a.table("a_consults").removeIf(c -> c.get("uid").getAsLong() == uid && id.equals(str(c, "id")))) throw refuse("该消息不存在");
            return ok("已删除", null);
        });
        s.register("a/v1/feedback/header", r -> a.config.getAsJsonObject("feedback_header").deepCopy());
        s.register("a/v1/feedback/list", r -> {
            // pages of 20 from 1, newest first: last_page > 0 asks for the page after it; else a
            // reload gives pages 1..page (at least 1) at once
            List<JsonObject> mine = new ArrayList<>(a.mine("a_feedback", r.uid()));
            java.util.Collections.reverse(mine);
            int last = r.intOf("last_page", 0);
            int from = last > 0 ? last * 20 : 0;
            int to = last > 0 ? (last + 1) * 20 : Math.max(1, r.intOf("page", 0)) * 20;
            int shown = last > 0 ? last + 1 : Math.max(1, r.intOf("page", 0));
            return obj("items", arr(mine.subList(Math.min(from, mine.size()), Math.min(to, mine.size()))), "last_page", shown,
                    "page", shown, "has_more", to < mine.size());
        });
        s.register("a/v1/feedback/add", r -> {
            long uid = r.uid();
            String c = r.need("content", "反馈内容");
            if (c.length() > 500) throw refuse("反馈内容不能超过500字");
            return ok("感谢您的反馈", a.add("a_feedback", uid, obj("content", c, "no_contact", bool(r, "no_contact"), "time", Store.now(), "reply", "")));
        });
    }

    /** A goods item as a list line (ShopItem fields and what lists show). */
    /**
     * The home as the app draws it: {"layout": {"items": [component...]}, "floating", "sysTime"},
     * each component a "type" and "style" with a "title" and its "items" (the banners; the
     * seeded sections with their goods and topics looked up).
     */
    static JsonObject homeLayout(AHandlers a) {
        JsonObject home = a.config.getAsJsonObject("home");
        JsonArray components = new JsonArray();
        components.add(obj("type", "banner", "style", "banner", "items", home.getAsJsonArray("banners").deepCopy()));
        for (JsonObject sec : seed(home, "sections")) {
            String type = str(sec, "type");
            JsonArray items = new JsonArray();
            for (JsonElement e : sec.getAsJsonArray("items")) {
                if ("goods".equals(type)) {
                    JsonObject g = a.goods(e.getAsInt());
                    if (g != null) items.add(item(g));
                } else {
                    for (JsonObject x : seed(a.config, "strategies")) if (e.getAsString().equals(str(x, "id"))) items.add(x.deepCopy());
                }
            }
            if (items.size() > 0) components.add(obj("type", type, "style", type, "title", str(sec, "title"), "items", items));
        }
        JsonObject out = obj("layout", obj("items", components), "sysTime", System.currentTimeMillis() / 1000);
        if (home.has("floating")) out.add("floating", home.get("floating").deepCopy());
        return out;
    }

    /**
     * The goods list's filters (the FilterData the app sends): in each group the ticked choices
     * ("selected"), one of which the goods must match ("category": its category, "price": a
     * "min-max" range its price is in), and a checked custom price range.
     */
    static boolean passesFilters(JsonObject g, JsonObject filters) {
        if (!filters.has("groups") || !filters.get("groups").isJsonArray()) return true;
        for (JsonObject group : Store.list(filters.getAsJsonArray("groups"))) {
            List<String> ticked = new ArrayList<>();
            if (group.has("items") && group.get("items").isJsonArray())
                for (JsonObject c : Store.list(group.getAsJsonArray("items"))) if (c.has("selected") && c.get("selected").getAsBoolean()) ticked.add(str(c, "value"));
            boolean match = ticked.isEmpty();
            for (String v : ticked) {
                if ("price".equals(str(group, "key"))) {
                    String[] mm = v.split("-");
                    match |= dbl(g, "price") >= Double.parseDouble(mm[0]) && (mm.length < 2 || dbl(g, "price") <= Double.parseDouble(mm[1]));
                } else {
                    match |= v.equals(str(g, str(group, "key")));
                }
            }
            JsonObject range = group.has("priceRange") && group.get("priceRange").isJsonObject() ? group.getAsJsonObject("priceRange") : null;
            if (range != null && range.has("checked") && range.get("checked").getAsBoolean())
                match &= dbl(g, "price") >= num(range, "minPrice") && dbl(g, "price") <= num(range, "maxPrice");
            if (!match) return false;
        }
        return true;
    }

    static JsonObject item(JsonObject g) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"itemId", "unitId", "name", "desc", "price", "originalPrice", "imageUrl", "category", "stock", "source"})
            if (g.has(k)) v.add(k, g.get(k).deepCopy());
        return v;
    }

    static JsonArray jsonArrayOrList(Req r, String k) {
        String v = r.str(k);
        if (v.startsWith("[")) return jsonArray(r, k);
        JsonArray a = new JsonArray();
        for (String x : r.list(k)) a.add(x);
        return a;
    }

    static List<JsonObject> comments(AHandlers a, int itemId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : a.table("a_comments")) if (num(c, "itemId") == itemId) out.add(c);
        out.sort(Comparator.comparingLong((JsonObject c) -> Long.parseLong(str(c, "id"))).reversed());
        return out;
    }

    static JsonObject favourite(AHandlers a, long uid, int itemId) {
        for (JsonObject f : a.mine("a_favourites", uid)) if (num(f, "itemId") == itemId) return f;
        return null;
    }

    static JsonObject notice(AHandlers a, long uid, int itemId) {
        for (JsonObject f : a.mine("a_notices", uid)) if (num(f, "itemId") == itemId) return f;
        return null;
    }

    /** The goods' sku of that id, or null. */
    static JsonObject sku(JsonObject g, String skuId) {
        for (JsonObject k : seed(g, "skus")) if (str(k, "skuId").equals(skuId)) return k;
        return null;
    }

    /** The price of the goods' sku of that id, else the goods' own. */
    static double price(JsonObject g, String skuId) {
        JsonObject sku = sku(g, skuId);
        return dbl(sku != null ? sku : g, "price");
    }

    /** A cart line brought up to date with the goods and its sku: price, name, spec, image, status (0 on sale, 1 sold out, 2 gone). */
    static JsonObject refresh(AHandlers a, JsonObject it) {
        int id = num(it, "goodsId") != 0 ? num(it, "goodsId") : num(it, "id");
        JsonObject g = a.goods(id);
        if (g == null) { it.addProperty("status", 2); return it; }
        JsonObject sku = sku(g, str(it, "skuId"));
        it.addProperty("goodsId", String.valueOf(id));
        it.addProperty("name", str(g, "name"));
        if (sku != null) it.addProperty("spec", str(sku, "name"));
        it.addProperty("imageUrl", str(g, "imageUrl"));
        it.addProperty("price", dbl(sku != null ? sku : g, "price"));
        it.addProperty("originalPrice", dbl(g, "originalPrice"));
        // the app's CartItem3 keeps its count as "num"
        it.addProperty("count", Math.max(1, num(it, "num") > 0 ? num(it, "num") : num(it, "count")));
        it.addProperty("status", num(g, "stock") >= num(it, "count") ? 0 : 1);
        return it;
    }

    static List<JsonObject> cart(AHandlers a, long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : a.mine("a_cart", uid)) {
            JsonObject v = refresh(a, c.deepCopy());
            v.remove("uid");
            out.add(v);
        }
        return out;
    }

    /** The cart as CartListResponse lines: one per goods, with its item. */
    static List<JsonObject> cartLines(AHandlers a, long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : cart(a, uid)) out.add(obj("type", 0, "payType", 0, "item", c));
        return out;
    }

    /** Adds a line to the user's cart; an existing line of the same goods and sku gets the count (added or replaced). */
    static void putCart(AHandlers a, long uid, JsonObject it, boolean addCount) {
        JsonObject line = refresh(a, it.deepCopy());
        if (num(line, "status") == 2) throw refuse("商品不存在或已下架");
        for (JsonObject c : a.mine("a_cart", uid))
            if (str(c, "goodsId").equals(str(line, "goodsId")) && str(c, "skuId").equals(str(line, "skuId"))) {
                c.addProperty("count", addCount ? num(c, "count") + num(line, "count") : num(line, "count"));
                return;
            }
        line.remove("id");
        a.add("a_cart", uid, line);
    }

    /** Version B keeps Is_read as 0/1. */
    static boolean isRead(JsonObject m) {
        JsonElement e = m.get("Is_read");
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsDouble() != 0);
    }

    /** A time in epoch seconds as the message pages show it: "2024-05-01 09:30". */
    static String shownTime(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
    }

    static JsonObject message(JsonObject m) {
        long time;
        try {
            time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Store.str(m, "Add_time")).getTime() / 1000;
        } catch (Exception e) {
            time = System.currentTimeMillis() / 1000;
        }
        boolean read = isRead(m);
        return obj("key", m.get("Id").getAsString(), "title", Store.str(m, "Title"), "content", Store.str(m, "Content"),
                "link", Store.str(m, "Url"), "url", Store.str(m, "Url"), "type", m.has("Type") ? m.get("Type").getAsInt() : 0,
                "time", time, "unreadCount", read ? 0 : 1, "iconUrl", "");
    }
}
