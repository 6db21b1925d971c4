// Stand-in of the app's API server (not part of the app): catalogue reads (layouts, goods,
// articles, search, rankings, gift services, choose-gift) and the H5 pages the server links to.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import static apistub.ApiServer.map;
import static apistub.ApiServer.refuse;
import static apistub.Store.str;

final class CatalogHandlers {
    private CatalogHandlers() {}

    static void register(ApiServer s, Store st) {
        // ---- layouts: v1/layout/index, v1/layout/gift, v1/layout/<code>
        s.register("v1/layout/*", r -> {
            String code = r.path.substring("v1/layout/".length());
            if (!st.layouts.has(code)) throw refuse("页面不存在");
            return st.layouts.get(code).deepCopy();
        });

        // ---- goods
        s.register("v1/goods", r -> {
            JsonObject g = st.needGoods(r.longOf("goods_id", 0));
            return map("goods", st.goodsDetail(g, r.optUid()));
        });
        s.register("v1/goods/list", r -> {
            String code = r.str("code");
            List<JsonObject> hit = goodsWhere(st, g -> code.isEmpty() || has(g, "codes", code));
            return map("title", codeTitle(st, code), "list", page(st, sort(hit, r.str("sort")), r, st2 -> st.goodsItem(st2, r.optUid())));
        });
        s.register("v1/goods/get_list_by_tag", r -> {
            String tag = r.need("tag_id", "标签");
            List<JsonObject> hit = goodsWhere(st, g -> has(g, "tags", tag));
            String title = "";
            for (JsonObject t : st.tags) if (str(t, "Id").equals(tag)) title = str(t, "Name");
            return map("title", title, "list", page(st, sort(hit, r.str("sort")), r, g -> st.goodsItem(g, r.optUid())));
        });
        s.register("v1/goods/best", r -> {
            JsonArray out = new JsonArray();
            long last = r.longOf("last_id", 0);
            int size = r.intOf("size", 5);
            for (JsonObject b : Store.list(st.catalog.getAsJsonArray("best"))) {
                if (last != 0 && b.get("Id").getAsLong() >= last) continue;
                if (out.size() >= size) break;
                out.add(ApiServer.GSON.toJsonTree(map("Id", b.get("Id"), "Img", b.get("Img"), "Start_time", b.get("Start_time"))));
            }
            return map("list", out);
        });
        s.register("v1/goods/best_item", r -> {
            long id = r.longOf("id", 0), uid = r.optUid();
            for (JsonObject b : Store.list(st.catalog.getAsJsonArray("best")))
                if (b.get("Id").getAsLong() == id) {
                    JsonArray out = new JsonArray();
                    for (JsonObject it : Store.list(b.getAsJsonArray("items"))) {
                        JsonObject o = it.deepCopy();
                        long bid = it.get("Best_id").getAsLong();
                        o.addProperty("Collect_status", st.collected(uid, 1, bid));
                        out.add(o);
                    }
                    return map("list", out);
                }
            throw refuse("内容不存在");
        });
        s.register("v1/goods/spec", r -> {
            JsonObject g = st.needGoods(r.longOf("goods_id", 0));
            JsonArray out = new JsonArray();
            if (g.has("Goods_attr")) for (JsonElement a : g.getAsJsonArray("Goods_attr")) out.add(a.deepCopy());
            return out;
        });
        s.register("v1/goods/relationOrderGoods", r -> {
            JsonObject g = st.needGoods(r.longOf("goods_id", 0));
            JsonArray out = new JsonArray();
            for (JsonObject o : st.goods)
                if (o != g && str(o, "cate").equals(str(g, "cate"))) out.add(st.relationGoods(o, r.optUid()));
            for (JsonObject o : st.goods)
                if (o != g && out.size() < 4 && !str(o, "cate").equals(str(g, "cate"))) out.add(st.relationGoods(o, r.optUid()));
            return out;
        });
        s.register("v1/goods/otherEventGoods", r -> {
            long gid = r.longOf("goods_id", 0), ev = r.longOf("event_id", 0);
            JsonArray out = new JsonArray();
            for (JsonObject o : st.goods) {
                JsonObject e = Store.activeEvent(o);
                if (e != null && o.get("Gid").getAsLong() != gid && e.get("Event_id").getAsLong() == ev) out.add(st.relationGoods(o, r.optUid()));
            }
            return out;
        });
        s.register("v1/goods/recommend_list", r -> {
            String code = r.str("code").isEmpty() ? "pay" : r.str("code");
            return map("list", page(st, goodsWhere(st, g -> has(g, "recommend", code)), r, g -> st.goodsItem(g, r.optUid())));
        });
        s.register("v1/top/goods_list", r -> {
            long uid = r.optUid();
            String type = r.str("type").isEmpty() ? "1" : r.str("type");
            JsonArray out = new JsonArray();
            for (JsonObject e : Store.list(st.catalog.getAsJsonArray("top")))
                if (str(e, "Type").equals(type)) {
                    JsonObject g = st.goods(e.get("Goods_id").getAsLong());
                    if (g == null) continue;
                    long id = e.get("Id").getAsLong();
                    JsonObject o = e.deepCopy();
                    o.remove("collect_base");
                    o.addProperty("Collect_num", st.collectNum(e, 3, id));
                    o.addProperty("Collect_status", st.collected(uid, 3, id));
                    o.add("Goods", st.goodsItem(g, uid));
                    out.add(o);
                }
            return map("goods_list", out);
        });
        s.register("v1/master/recommend_list", r -> {
            List<JsonObject> all = Store.list(st.catalog.getAsJsonArray("master_recommend"));
            return map("list", pageById(all, "Id", r.longOf("last_id", 0), r.intOf("size", 20), JsonObject::deepCopy));
        });
        s.register("v1/package/info", r -> {
            long id = r.longOf("package_id", 0);
            for (JsonObject p : Store.list(st.catalog.getAsJsonArray("packages")))
                if (p.get("id").getAsLong() == id) {
                    JsonObject o = p.deepCopy();
                    o.addProperty("collect_status", st.collected(r.optUid(), 4, id));
                    return map("package", o, "packageX", o);
                }
            throw refuse("套餐不存在");
        });
        s.register("v1/giftservice/list", r -> {
            r.user();
            return giftServices(st, r.list("ids"), r.str("package_id"));
        });
        s.register("v1/gift_service/get_logistics", r -> {
            r.user();
            List<String> ids = r.list("goods_id");
            if (ids.isEmpty()) throw refuse("请选择商品");
            boolean outer = false;
            for (String id : ids) outer |= st.needGoods(Long.parseLong(id)).get("Goods_outer").getAsInt() == 1;
            boolean card = false;
            for (String sid : r.list("service_ids")) card |= !sid.equals("0");
            String tip = outer ? "海外直邮商品预计7-15个工作日送达" : card ? "含礼品服务,预计付款后2-3天发货" : "付款后24小时内发货,预计1-3天送达";
            return map("tip", tip);
        });

        // ---- choose gift
        s.register("v1/choosegift/getFilterItems", r -> st.catalog.getAsJsonObject("choose_gift_filter").deepCopy());
        s.register("v1/choosegift/filterGoodsByReceiverInfo", r -> {
            // the app sends the names it shows (恋人, 浪漫); goods are tagged with their values
            String shenFen = filterValue(st, r.str("shen_fen")), geXin = filterValue(st, r.str("ge_xin"));
            double lo = r.has("price_start") ? Double.parseDouble(r.str("price_start")) : 0;
            double hi = r.has("price_end") ? Double.parseDouble(r.str("price_end")) : Double.MAX_VALUE;
            // ext_info: the receiver's further choices, [{"type_code":"sex"|"chang_he"|"age"|"xin_zhuo","value":..}];
            // values of one type are alternatives, and goods fit any value of a type they name none of
            java.util.Map<String, JsonArray> ext = new java.util.HashMap<>();
            if (!r.str("ext_info").isEmpty())
                for (JsonElement e : new com.google.gson.JsonParser().parse(r.str("ext_info")).getAsJsonArray())
                    ext.computeIfAbsent(str(e.getAsJsonObject(), "type_code"), k -> new JsonArray()).add(str(e.getAsJsonObject(), "value"));
            List<JsonObject> hit = goodsWhere(st, g -> {
                double p = g.get("Price").getAsDouble();
                if (!(p >= lo && p <= hi && (shenFen.isEmpty() || has(g, "for", shenFen) || has(g, "for", geXin)))) return false;
                for (java.util.Map.Entry<String, JsonArray> e : ext.entrySet()) {
                    if (!g.has(e.getKey())) continue;
                    boolean fits = false;
                    for (JsonElement v : e.getValue()) fits |= has(g, e.getKey(), v.getAsString());
                    if (!fits) return false;
                }
                return true;
            });
            int page = Math.max(1, r.intOf("page", 1)), size = r.intOf("size", 10);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < hit.size() && i < page * size; i++) list.add(st.relationGoods(hit.get(i), r.optUid()));
            return map("total", hit.size(), "list", list);
        });

        // ---- articles
        ApiServer.Handler article = r -> {
            JsonObject a = st.article(r.longOf("article_id", 0));
            if (a == null) throw refuse("文章不存在");
            return map("article", st.articleView(a, r.optUid()));
        };
        s.register("v1/article", article);
        s.register("v2/article", article);
        s.register("v1/article/list", r -> {
            String code = r.str("code");
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject a : st.articles) if (code.isEmpty() || has(a, "codes", code)) hit.add(a);
            if ("2".equals(r.str("sort"))) hit.sort(Comparator.comparingInt((JsonObject a) -> st.collectNum(a, 2, a.get("Id").getAsLong())).reversed());
            String title = st.catalog.getAsJsonObject("article_codes").has(code) ? st.catalog.getAsJsonObject("article_codes").get(code).getAsString() : "";
            return map("title", title, "list", pageById(hit, "Id", r.longOf("last_id", 0), r.intOf("size", 20), a -> st.articleView(a, r.optUid())));
        });
        s.register("v1/article/goods", r -> {
            JsonObject a = st.article(r.longOf("id", 0));
            if (a == null) throw refuse("文章不存在");
            JsonArray out = new JsonArray();
            for (JsonElement id : a.getAsJsonArray("goods_ids")) {
                JsonObject g = st.goods(id.getAsLong());
                if (g != null) out.add(ApiServer.GSON.toJsonTree(map("gid", g.get("Gid"), "goods_img", g.get("Goods_image"), "goods_name", g.get("Goods_name"))));
            }
            return out;
        });
        s.register("v1/article/recommendGoods", r -> {
            JsonObject a = st.article(r.longOf("id", 0));
            if (a == null) throw refuse("文章不存在");
            List<JsonObject> hit = goodsWhere(st, g -> !contains(a.getAsJsonArray("goods_ids"), g.get("Gid").getAsString()));
            int page = Math.max(1, r.intOf("page", 1)), size = 10;
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < hit.size() && i < page * size; i++) list.add(st.relationGoods(hit.get(i), r.optUid()));
            return map("total", hit.size(), "list", list);
        });

        // ---- search
        s.register("v1/search/hot_word", r -> st.catalog.getAsJsonObject("hot_word").deepCopy());
        s.register("v1/search/goods", r -> {
            String w = r.str("words");
            List<JsonObject> hit = goodsWhere(st, g -> matches(g, w, "Goods_name", "Goods_subtitle", "cate"));
            double lo = r.has("min_price") ? Double.parseDouble(r.str("min_price")) : 0;
            double hi = r.has("max_price") && Double.parseDouble(r.str("max_price")) > 0 ? Double.parseDouble(r.str("max_price")) : Double.MAX_VALUE;
            hit.removeIf(g -> g.get("Price").getAsDouble() < lo || g.get("Price").getAsDouble() > hi);
            // the app's sort codes: r default, s sales, p_asc / p_desc the selling price
            switch (r.str("type")) {
                case "p_asc": hit.sort(Comparator.comparingDouble(g -> st.unitPrice(g, 0))); break;
                case "p_desc": hit.sort(Comparator.comparingDouble((JsonObject g) -> st.unitPrice(g, 0)).reversed()); break;
                case "s": hit.sort(Comparator.comparingInt(st::sales).reversed()); break;
                default: break;
            }
            int page = Math.max(1, r.intOf("page", 1)), size = r.intOf("size", 10);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < hit.size() && i < page * size; i++) {
                JsonObject g = hit.get(i), o = st.relationGoods(g, r.optUid());
                o.addProperty("goods_num", g.get("Goods_num").getAsInt());
                o.addProperty("goods_outer", g.get("Goods_outer").getAsInt());
                o.addProperty("market_price", g.get("Market_price").getAsDouble());
                o.addProperty("collect_num", st.collectNum(g, 1, g.get("Gid").getAsLong()));
                list.add(o);
            }
            return map("total", hit.size(), "list", list);
        });
        s.register("v1/search/article", r -> {
            List<JsonObject> hit = articlesMatching(st, r.str("words"));
            int page = Math.max(1, r.intOf("page", 1)), size = r.intOf("size", 10);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < hit.size() && i < page * size; i++) list.add(st.articleView(hit.get(i), r.optUid()));
            return map("total", hit.size(), "list", list);
        });
        s.register("v1/search", r -> {
            String w = r.str("words");
            List<JsonObject> gs = goodsWhere(st, g -> matches(g, w, "Goods_name", "Goods_subtitle", "cate"));
            List<JsonObject> as = articlesMatching(st, w);
            JsonArray gl = new JsonArray(), al = new JsonArray();
            for (JsonObject g : gs) gl.add(st.goodsItem(g, r.optUid()));
            for (JsonObject a : as) al.add(st.articleView(a, r.optUid()));
            return map("search", map("Goods", map("Total", gs.size(), "TotalFound", gs.size(), "List", gl),
                    "Article", map("Total", as.size(), "TotalFound", as.size(), "List", al)));
        });

        // ---- birthday tags (new-user screen)
        s.register("v1/birthday/tag_list", r -> {
            java.time.LocalDate d = Store.date(r.str("date"));
            int month = d == null ? 1 : d.getMonthValue(), day = d == null ? 1 : d.getDayOfMonth();
            JsonObject zodiac = zodiac(st, month, day);
            JsonObject o = zodiac.deepCopy();
            o.remove("from");
            o.addProperty("day_content", month + "月" + day + "日出生的人" + str(zodiac, "day_content"));
            return o;
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The value of a receiver or personality filter shown under this name (the name itself when none is). */
    static String filterValue(Store st, String name) {
        for (JsonElement e : st.catalog.getAsJsonObject("choose_gift_filter").getAsJsonArray("shen_fen_to_ge_xin")) {
            JsonObject sf = e.getAsJsonObject();
            if (Store.str(sf, "name").equals(name)) return Store.str(sf, "value");
            for (JsonElement g : sf.getAsJsonArray("ge_xin"))
                if (Store.str(g.getAsJsonObject(), "name").equals(name)) return Store.str(g.getAsJsonObject(), "value");
        }
        return name;
    }

    static boolean has(JsonObject o, String arrayKey, String value) {
        return o.has(arrayKey) && contains(o.getAsJsonArray(arrayKey), value);
    }

    static boolean contains(JsonArray a, String value) {
        if (a != null) for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    static boolean matches(JsonObject o, String words, String... keys) {
        if (words.isEmpty()) return true;
        for (String k : keys) if (str(o, k).contains(words)) return true;
        for (String w : words.split("\\s+")) for (String k : keys) if (!w.isEmpty() && str(o, k).contains(w)) return true;
        return false;
    }

    static List<JsonObject> goodsWhere(Store st, java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.goods) if (g.get("Status").getAsInt() == 1 && p.test(g)) out.add(g);
        return out;
    }

    static List<JsonObject> articlesMatching(Store st, String w) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.articles) if (matches(a, w, "Title", "Sub_title", "Author")) out.add(a);
        return out;
    }

    static String codeTitle(Store st, String code) {
        JsonObject codes = st.catalog.getAsJsonObject("goods_codes");
        return codes.has(code) ? codes.get(code).getAsString() : "";
    }

    /** sort: 0 default, 1 newest, 2 most collected, 3 price low to high. */
    static List<JsonObject> sort(List<JsonObject> in, String sort) {
        List<JsonObject> l = new ArrayList<>(in);
        switch (sort) {
            case "1": l.sort(Comparator.comparingLong((JsonObject g) -> g.get("Gid").getAsLong()).reversed()); break;
            case "2": l.sort(Comparator.comparingInt((JsonObject g) -> g.has("collect_base") ? g.get("collect_base").getAsInt() : 0).reversed()); break;
            case "3": l.sort(Comparator.comparingDouble(g -> g.get("Price").getAsDouble())); break;
            default: break;
        }
        return l;
    }

    /** The page after the item whose Gid is last_id ("0" = first page). */
    static JsonArray page(Store st, List<JsonObject> sorted, Req r, Function<JsonObject, JsonObject> view) {
        long last = r.longOf("last_id", 0);
        int size = r.intOf("size", 10), from = 0;
        if (last != 0) for (int i = 0; i < sorted.size(); i++) if (sorted.get(i).get("Gid").getAsLong() == last) from = i + 1;
        JsonArray out = new JsonArray();
        for (int i = from; i < sorted.size() && out.size() < size; i++) out.add(view.apply(sorted.get(i)));
        return out;
    }

    static JsonArray pageById(List<JsonObject> items, String idKey, long last, int size, Function<JsonObject, JsonObject> view) {
        int from = 0;
        if (last != 0) for (int i = 0; i < items.size(); i++) if (items.get(i).get(idKey).getAsLong() == last) from = i + 1;
        JsonArray out = new JsonArray();
        for (int i = from; i < items.size() && out.size() < size; i++) out.add(view.apply(items.get(i)));
        return out;
    }

    /** The gift services chosen by "ids" (audio,box,card; 0 = none) with their prices. */
    static JsonObject giftServices(Store st, List<String> ids, String packageId) {
        JsonObject svc = st.catalog.getAsJsonObject("gift_services");
        String[] kinds = {"audio", "box", "card"};
        JsonObject out = new JsonObject();
        double total = 0;
        for (int i = 0; i < kinds.length; i++) {
            String chosen = i < ids.size() ? ids.get(i) : "0";
            JsonObject kind = svc.getAsJsonObject(kinds[i]).deepCopy();
            boolean on = !chosen.equals("0");
            kind.addProperty("choose_price", on ? kind.get("price").getAsDouble() : 0);
            kind.addProperty("choose_title", on ? str(kind, "title") : "不需要");
            if (on) total += kind.get("price").getAsDouble();
            out.add(kinds[i], kind);
        }
        out.addProperty("ids", String.join(",", ids.isEmpty() ? java.util.Arrays.asList("0", "0", "0") : ids));
        out.addProperty("package_id", packageId);
        out.addProperty("service_price", total);
        out.addProperty("discount_price", 0);
        out.addProperty("callback_event", "");
        out.add("goods_list", new JsonArray());
        if (!packageId.isEmpty())
            for (JsonObject p : Store.list(st.catalog.getAsJsonArray("packages")))
                if (str(p, "id").equals(packageId)) {
                    out.addProperty("discount_price", p.get("discount_price").getAsDouble());
                    out.add("goods_list", p.getAsJsonArray("goods_list").deepCopy());
                }
        return out;
    }

    static double servicePrice(Store st, List<String> ids) {
        return giftServices(st, ids, "").get("service_price").getAsDouble();
    }

    static JsonObject zodiac(Store st, int month, int day) {
        JsonObject found = null;
        int md = month * 100 + day;
        for (JsonObject z : Store.list(st.catalog.getAsJsonArray("birthday_tags")))
            if (md >= z.get("from").getAsInt()) found = z;
        return found != null ? found : Store.list(st.catalog.getAsJsonArray("birthday_tags")).get(
                st.catalog.getAsJsonArray("birthday_tags").size() - 1);
    }

    /** H5 pages: h5/goods/detail?id=, h5/goods/spec?id=, h5/article?id=, h5/express?id= (an order's tracking), h5/<name> (texts in catalog.pages). */
    static Object page(Store st, Req r) {
        String p = r.path.substring("h5/".length()), title, body;
        long id = r.longOf("id", 0);
        if (p.startsWith("goods/")) {
            JsonObject g = st.goods(id);
            if (g == null) return AccountHandlers.notFound();
            title = str(g, "Goods_name");
            StringBuilder b = new StringBuilder("<p>" + esc(str(g, "Goods_subtitle")) + "</p><p>" + esc(str(g, "Gift_story")) + "</p>");
            if (p.equals("goods/spec") && g.has("ParamsInfo"))
                for (JsonObject sec : Store.list(g.getAsJsonArray("ParamsInfo")))
                    for (JsonObject kv : Store.list(sec.getAsJsonArray("detail")))
                        b.append("<p>").append(esc(str(kv, "key"))).append(": ").append(esc(str(kv, "value"))).append("</p>");
            body = b.toString();
        } else if (p.equals("article")) {
            JsonObject a = st.article(id);
            if (a == null) return AccountHandlers.notFound();
            title = str(a, "Title");
            body = "<p>" + esc(str(a, "Sub_title")) + "</p><p>" + esc(str(a, "Content")) + "</p>";
        } else if (p.equals("express")) {
            JsonObject o = st.order(id);
            if (o == null) return AccountHandlers.notFound();
            title = "物流信息";
            body = "<p>" + esc(str(o, "Express_com")) + " " + esc(str(o, "Express_nu")) + "</p><p>" + esc(str(o, "Express_info")) + "</p>";
        } else {
            JsonObject pages = st.catalog.getAsJsonObject("pages");
            if (!pages.has(p)) return AccountHandlers.notFound();
            JsonObject pg = pages.getAsJsonObject(p);
            title = str(pg, "title");
            body = "<p>" + esc(str(pg, "text")) + "</p>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new ApiServer.Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
