// Stand-in of the app's API server (not part of the app): the shop's writes and the reads that
// reflect them: addresses, gift basket, orders and payment, invoices, coupons, favourites,
// arrival notices and phone top-up.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static apistub.ApiServer.map;
import static apistub.ApiServer.refuse;
import static apistub.Store.str;

final class ShopHandlers {
    private ShopHandlers() {}

    static final String[] STATUS_NAMES = {"", "待付款", "待发货", "待收货", "已完成", "售后中", "已关闭"};

    static void register(ApiServer s, Store st) {
        // ---- addresses
        s.register("v1/address/list", r -> {
            long uid = r.uid();
            List<JsonObject> mine = st.mine("addresses", uid);
            int page = Math.max(1, r.intOf("page", 1)), size = r.intOf("size", 20);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) list.add(addressView(mine.get(i)));
            return map("list", list);
        });
        s.register("v1/address/add", r -> {
            long uid = r.uid();
            if (st.mine("addresses", uid).size() >= 20) throw refuse("最多只能保存20个收货地址");
            JsonObject a = new JsonObject();
            a.addProperty("Id", st.nextId("addresses"));
            a.addProperty("uid", uid);
            fillAddress(st, r, a);
            st.table("addresses").add(a);
            fixDefault(st, uid, a, r.intOf("is_default", 2) == 1);
            return new ApiServer.Reply(200, "添加成功", map("id", a.get("Id").getAsLong()));
        });
        s.register("v1/address/update", r -> {
            long uid = r.uid();
            JsonObject a = needAddress(st, uid, r.longOf("id", 0));
            fillAddress(st, r, a);
            fixDefault(st, uid, a, r.intOf("is_default", 2) == 1);
            return new ApiServer.Reply(200, "修改成功", null);
        });
        s.register("v1/address/del", r -> {
            long uid = r.uid();
            JsonObject a = needAddress(st, uid, r.longOf("id", 0));
            st.table("addresses").remove(a);
            fixDefault(st, uid, null, false);
            return new ApiServer.Reply(200, "删除成功", null);
        });
        s.register("v1/address/default", r -> {
            long uid = r.uid();
            fixDefault(st, uid, needAddress(st, uid, r.longOf("id", 0)), true);
            return new ApiServer.Reply(200, "设置成功", null);
        });

        // ---- gift basket
        s.register("v1/gift_basket/add", r -> {
            long uid = r.uid();
            List<String> gids = r.list("goods_id"), subs = r.list("goods_sub_id"), nums = r.list("num");
            if (gids.isEmpty()) throw refuse("请选择商品");
            for (int i = 0; i < gids.size(); i++) {
                long gid = Long.parseLong(gids.get(i)), sub = i < subs.size() ? Long.parseLong(subs.get(i)) : 0;
                int num = i < nums.size() ? Integer.parseInt(nums.get(i)) : 1;
                JsonObject g = st.needGoods(gid);
                if (num < 1) throw refuse("购买数量至少为1件");
                if (g.getAsJsonArray("Goods_sub") != null && g.getAsJsonArray("Goods_sub").size() > 0 && sub == 0) throw refuse("请选择商品规格");
                JsonObject row = st.find("basket", b -> b.get("uid").getAsLong() == uid && b.get("Goods_id").getAsLong() == gid && b.get("Goods_sub_id").getAsLong() == sub);
                int total = num + (row == null ? 0 : row.get("Num").getAsInt());
                if (st.stock(g, sub) < total) throw refuse("「" + str(g, "Goods_name") + "」库存不足");
                if (basketNum(st, uid) + num > 99) throw refuse("礼物篮已满,请先结算");
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("Id", st.nextId("basket"));
                    row.addProperty("uid", uid);
                    row.addProperty("Goods_id", gid);
                    row.addProperty("Goods_sub_id", sub);
                    row.addProperty("Add_time", Store.now());
                    st.table("basket").add(row);
                }
                row.addProperty("Num", total);
            }
            return new ApiServer.Reply(200, "已加入礼物篮", map("num", basketNum(st, uid)));
        });
        s.register("v1/gift_basket/num", r -> {
            long uid = r.uid();
            return map("num", basketNum(st, uid), "token", r.token());
        });
        s.register("v1/gift_basket/update_num", r -> {
            long uid = r.uid();
            JsonObject row = st.mineById("basket", uid, "Id", r.longOf("id", 0));
            if (row == null) throw refuse("礼物篮中没有这件商品");
            int num = r.intOf("num", -1);
            if (num < 0) throw refuse("请填写数量");
            if (num == 0) { st.table("basket").remove(row); return new ApiServer.Reply(200, "已移出礼物篮", map("num", basketNum(st, uid))); }
            JsonObject g = st.needGoods(row.get("Goods_id").getAsLong());
            if (st.stock(g, row.get("Goods_sub_id").getAsLong()) < num) throw refuse("库存不足");
            row.addProperty("Num", num);
            return new ApiServer.Reply(200, "修改成功", map("num", basketNum(st, uid)));
        });
        s.register("v1/gift_basket/list", r -> {
            long uid = r.uid();
            JsonArray list = new JsonArray();
            for (JsonObject b : st.mine("basket", uid)) list.add(basketView(st, b, uid));
            return map("list", list, "num", basketNum(st, uid));
        });

        // ---- orders
        s.register("v1/order", r -> {
            JsonObject u = r.user();
            List<long[]> lines = new ArrayList<>();
            lines.add(new long[]{Long.parseLong(r.need("goods_id", "商品")), r.longOf("goods_sub_id", 0), r.intOf("goods_num", 1)});
            JsonObject o = makeOrder(st, r, u, lines, false);
            return new ApiServer.Reply(200, "下单成功", map("id", o.get("Oid").getAsLong()));
        });
        s.register("v2/order", r -> {
            JsonObject u = r.user();
            List<String> gids = r.list("goods_id"), subs = r.list("goods_sub_id"), nums = r.list("goods_num");
            if (gids.isEmpty()) throw refuse("请选择商品");
            List<long[]> lines = new ArrayList<>();
            for (int i = 0; i < gids.size(); i++)
                lines.add(new long[]{Long.parseLong(gids.get(i)), i < subs.size() ? Long.parseLong(subs.get(i)) : 0, i < nums.size() ? Long.parseLong(nums.get(i)) : 1});
            JsonObject o = makeOrder(st, r, u, lines, true);
            return new ApiServer.Reply(200, "下单成功", map("id", o.get("Oid").getAsLong()));
        });
        s.register("v2/order/list", r -> {
            long uid = r.uid();
            List<JsonObject> mine = ordersFor(st, uid, r.intOf("status", 0));
            return map("list", CatalogHandlers.pageById(mine, "Oid", r.longOf("last_id", 0), r.intOf("size", 20), ShopHandlers::orderView));
        });
        s.register("v1/order/gift_list", r -> {
            long uid = r.uid();
            List<JsonObject> mine = ordersFor(st, uid, r.intOf("status", 0));
            int page = Math.max(0, r.intOf("page", 0)), size = r.intOf("size", 10);
            JsonArray list = new JsonArray();
            for (int i = page * size; i < mine.size() && i < (page + 1) * size; i++) list.add(orderView(mine.get(i)));
            return map("list", list);
        });
        s.register("v1/order/num", r -> {
            long uid = r.uid();
            JsonObject n = new JsonObject();
            for (int i = 1; i <= 6; i++) n.addProperty(String.valueOf(i), 0);
            for (JsonObject o : st.mine("orders", uid)) {
                String k = o.get("Order_status").getAsString();
                n.addProperty(k, n.get(k).getAsInt() + 1);
            }
            return map("order_status_num", n);
        });
        s.register("v1/order/item", r -> map("order", orderView(needOrder(st, r.uid(), r.longOf("oid", 0)))));
        s.register("v1/order/del", r -> {
            JsonObject o = needOrder(st, r.uid(), r.longOf("oid", 0));
            int status = o.get("Order_status").getAsInt();
            if (status == 6) throw refuse("订单已取消");
            if (status != 1) throw refuse("订单已支付,不能取消,如需退款请申请售后");
            closeOrder(st, o);
            return new ApiServer.Reply(200, "订单已取消", null);
        });
        s.register("v2/order/sold", r -> {
            JsonObject o = needOrder(st, r.uid(), r.longOf("oid", 0));
            int status = o.get("Order_status").getAsInt();
            if (status < 2 || status > 4) throw refuse(status == 5 ? "该订单已在售后处理中" : "订单未支付,不能申请售后");
            String reason = r.need("reason", "售后原因");
            JsonObject item = null;
            for (JsonElement e : o.getAsJsonArray("Goods_items"))
                if (!r.has("goods_oid") || e.getAsJsonObject().get("Id").getAsString().equals(r.str("goods_oid"))) { item = e.getAsJsonObject(); break; }
            if (item == null) throw refuse("订单中没有这件商品");
            item.addProperty("Order_status", 5);
            item.addProperty("Order_status_name", STATUS_NAMES[5]);
            JsonObject sale = new JsonObject();
            sale.addProperty("type", r.str("type"));
            sale.addProperty("reason", reason);
            sale.addProperty("detail", r.str("detail"));
            JsonArray imgs = new JsonArray();
            for (String n : r.list("sold_img")) imgs.add(st.fileUrl(n));
            sale.add("images", imgs);
            sale.addProperty("Add_time", Store.now());
            o.add("After_sale", sale);
            setStatus(o, 5);
            o.addProperty("Update_time", Store.now());
            st.addMessage(o.get("uid").getAsLong(), 2, "售后申请已提交", "订单" + o.get("Oid") + "的售后申请已提交,客服将在1个工作日内处理。", "");
            return new ApiServer.Reply(200, "售后申请已提交", null);
        });

        // ---- payment: the answer is "unpaid"; only ApiServer.setPaid (a test's own call) pays
        s.register("v1/order/prepay", r -> prepay(st, r, r.intOf("pay_type", 1) == 1 ? 24 : 12));
        s.register("v1/pay/prepay", r -> prepay(st, r, r.intOf("channel", 24)));

        // ---- invoices
        s.register("v1/user_invoice/list", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject i : st.mine("invoices", r.uid())) list.add(ApiServer.GSON.toJsonTree(map("Id", i.get("Id"), "Invoice_head", i.get("Invoice_head"))));
            return map("list", list);
        });
        s.register("v1/user_invoice/add", r -> {
            long uid = r.uid();
            String head = r.need("invoice_head", "发票抬头");
            for (JsonObject i : st.mine("invoices", uid)) if (str(i, "Invoice_head").equals(head)) throw refuse("该发票抬头已存在");
            JsonObject i = new JsonObject();
            i.addProperty("Id", st.nextId("invoices"));
            i.addProperty("uid", uid);
            i.addProperty("Invoice_head", head);
            st.table("invoices").add(i);
            return new ApiServer.Reply(200, "添加成功", map("id", i.get("Id").getAsLong()));
        });
        s.register("v1/user_invoice/del", r -> {
            JsonObject i = st.mineById("invoices", r.uid(), "Id", r.longOf("id", 0));
            if (i == null) throw refuse("发票抬头不存在");
            st.table("invoices").remove(i);
            return new ApiServer.Reply(200, "删除成功", null);
        });
        s.register("v1/user_invoice/make", r -> {
            long uid = r.uid();
            JsonObject o = needOrder(st, uid, r.longOf("oid", 0));
            String head = r.need("invoice_head", "发票抬头");
            int status = o.get("Order_status").getAsInt();
            if (status == 1 || status == 6) throw refuse("订单未支付,暂不能开具发票");
            if (!str(o, "Invoice_head").isEmpty()) throw refuse("该订单已申请过发票");
            JsonObject a = needAddress(st, uid, r.longOf("address_id", 0));
            String type = r.str("invoice_type");
            if (!type.equals("1") && !type.equals("2") && !type.equals("3")) throw refuse("请选择发票类型");
            o.addProperty("Invoice_head", head);
            o.addProperty("Invoice_text", type);   // the type code: 1 detail, 2 gift, 3 office supplies
            o.addProperty("Invoice_address", str(a, "Province") + str(a, "City") + str(a, "Area") + str(a, "Address"));
            o.addProperty("Invoice_tip", "");      // no new invoice for this order
            return new ApiServer.Reply(200, "发票申请已提交", null);
        });

        // ---- coupons
        s.register("v2/coupon/user_coupon_list", r -> {
            long uid = r.uid();
            int status = r.intOf("status", 1);
            List<JsonObject> mine = couponsWithStatus(st, uid, status == 0 ? 1 : status);
            JsonArray list = new JsonArray();
            if (r.has("last_id")) list = CatalogHandlers.pageById(mine, "Id", r.longOf("last_id", 0), r.intOf("size", 20), ShopHandlers::couponView);
            else {
                int page = Math.max(1, r.intOf("page", 1)), size = r.intOf("size", 20);
                for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) list.add(couponView(mine.get(i)));
            }
            return map("list", list);
        });
        s.register("v2/coupon/order_coupon_list", r -> {
            long uid = r.uid();
            List<String> gids = r.list("goods_id"), subs = r.list("goods_sub_id"), nums = r.list("goods_num");
            double total = 0;
            for (int i = 0; i < gids.size(); i++)
                total += st.unitPrice(st.needGoods(Long.parseLong(gids.get(i))), i < subs.size() ? Long.parseLong(subs.get(i)) : 0)
                        * (i < nums.size() ? Integer.parseInt(nums.get(i)) : 1);
            JsonArray list = new JsonArray();
            for (JsonObject c : couponsWithStatus(st, uid, 1))
                if (c.get("Scope").getAsInt() == 1 && c.get("Min_value").getAsDouble() <= total) list.add(couponView(c));
            return map("list", list);
        });
        s.register("v1/coupon/one_user_coupon", r -> {
            long uid = r.uid();
            couponsWithStatus(st, uid, 1); // refreshes expiry
            JsonObject c = st.mineById("user_coupons", uid, "Id", r.longOf("coupon_id", 0));
            if (c == null) throw refuse("红包不存在");
            return map("coupon", couponView(c));
        });
        s.register("v1/coupon/add_user_coupon", r -> {
            long uid = r.uid();
            List<String> ids = r.list("coupon_id");
            if (ids.isEmpty()) throw refuse("请选择要领取的红包");
            for (String id : ids) {
                JsonObject def = couponDef(st, Long.parseLong(id));
                if (def == null || !def.get("Receivable").getAsBoolean()) throw refuse("红包不存在或已领完");
                if (st.find("user_coupons", c -> c.get("uid").getAsLong() == uid && c.get("Cid").getAsString().equals(id)) != null)
                    throw refuse("您已经领取过该红包了");
            }
            for (String id : ids) grant(st, uid, couponDef(st, Long.parseLong(id)));
            return new ApiServer.Reply(200, "领取成功", null);
        });
        s.register("v1/coupon/exchange_coupon", r -> {
            long uid = r.uid();
            String code = r.need("code", "兑换码");
            JsonObject def = null;
            for (JsonObject d : st.couponDefs) if (str(d, "Code").equalsIgnoreCase(code)) def = d;
            if (def == null) throw refuse("兑换码无效");
            String cid = def.get("Id").getAsString();
            if (st.find("user_coupons", c -> c.get("uid").getAsLong() == uid && c.get("Cid").getAsString().equals(cid)) != null)
                throw refuse("该兑换码已使用过");
            grant(st, uid, def);
            return new ApiServer.Reply(200, "兑换成功", map("token", r.token()));
        });
        s.register("v1/coupon/get_distribute_coupon", r -> {
            JsonObject u = r.optUser();
            JsonObject d = st.catalog.getAsJsonObject("distribute_coupon");
            if (u != null) {
                long uid = u.get("uid").getAsLong();
                boolean all = true;
                for (JsonElement id : d.getAsJsonArray("coupon_ids"))
                    all &= st.find("user_coupons", c -> c.get("uid").getAsLong() == uid && c.get("Cid").getAsString().equals(id.getAsString())) != null;
                if (all) throw refuse("暂无可领取的红包");
            }
            return map("title", d.get("title"), "img", d.get("img"), "url", d.get("url"));
        });
        s.register("v1/coupon/mobile_coupon_list", r -> {
            long uid = r.uid();
            JsonObject p = feeProduct(st, "fees_list", r.longOf("id", 0));
            if (p == null) p = feeProduct(st, "flow_list", r.longOf("id", 0));
            double price = p == null ? 0 : p.get("Price").getAsDouble();
            JsonArray list = new JsonArray();
            for (JsonObject c : couponsWithStatus(st, uid, 1))
                if (c.get("Scope").getAsInt() == 2 && c.get("Min_value").getAsDouble() <= price) list.add(couponView(c));
            return map("token", r.token(), "list", list);
        });

        // ---- favourites and arrival notices
        s.register("v1/collect/add", r -> {
            long uid = r.uid();
            int type = r.intOf("collect_type", 1);
            long obj = Long.parseLong(r.need("obj_id", "收藏对象"));
            checkCollectable(st, type, obj);
            if (st.collected(uid, type, obj)) throw refuse("已经收藏过了");
            JsonObject c = new JsonObject();
            c.addProperty("Id", st.nextId("collects"));
            c.addProperty("uid", uid);
            c.addProperty("Collect_type", type);
            c.addProperty("Obj_id", obj);
            c.addProperty("Add_time", Store.now());
            st.table("collects").add(c);
            return new ApiServer.Reply(200, "收藏成功", map("token", r.token()));
        });
        s.register("v1/collect/del", r -> {
            long uid = r.uid();
            int type = r.intOf("collect_type", 1);
            List<String> objs = r.list("obj_id");
            if (objs.isEmpty()) throw refuse("请选择要取消的收藏");
            int n = 0;
            for (String o : objs) {
                long obj = Long.parseLong(o);
                n += st.table("collects").removeIf(c -> c.get("uid").getAsLong() == uid && c.get("Collect_type").getAsInt() == type && c.get("Obj_id").getAsLong() == obj) ? 1 : 0;
            }
            if (n == 0) throw refuse("尚未收藏");
            return new ApiServer.Reply(200, "已取消收藏", map("token", r.token()));
        });
        s.register("v1/collect/list", r -> {
            long uid = r.uid();
            int type = r.intOf("collect_type", 1);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : st.mine("collects", uid)) if (c.get("Collect_type").getAsInt() == type) mine.add(c);
            Collections.reverse(mine);
            return map("list", CatalogHandlers.pageById(mine, "Id", r.longOf("last_id", 0), r.intOf("size", 20), c -> collectView(st, c, uid)));
        });
        s.register("v1/notify/add", r -> {
            long uid = r.uid();
            long obj = Long.parseLong(r.need("obj_id", "商品"));
            st.needGoods(obj);
            if (st.find("notifies", n -> n.get("uid").getAsLong() == uid && n.get("Obj_id").getAsLong() == obj) != null)
                throw refuse("已设置到货提醒");
            JsonObject n = new JsonObject();
            n.addProperty("Id", st.nextId("notifies"));
            n.addProperty("uid", uid);
            n.addProperty("Type", r.intOf("type", 1));
            n.addProperty("Obj_id", obj);
            n.addProperty("Add_time", Store.now());
            st.table("notifies").add(n);
            return new ApiServer.Reply(200, "到货后将第一时间通知您", null);
        });

        // ---- phone top-up
        s.register("v2/fees/list", r -> phoneFee(st, "fees_list", ""));
        s.register("v1/flow/list", r -> phoneFee(st, "flow_list", ""));
        s.register("v2/fees/segment", r -> phoneFee(st, "fees_list", carrier(mobile(r))));
        s.register("v1/flow/segment", r -> phoneFee(st, "flow_list", carrier(mobile(r))));
        s.register("v2/fees/order", r -> new ApiServer.Reply(200, "下单成功", map("id", feeOrder(st, r, "fees_list", r.need("id", "充值面额"), 2).get("Oid"))));
        s.register("v1/flow/order", r -> new ApiServer.Reply(200, "下单成功", map("id", feeOrder(st, r, "flow_list", r.need("id", "流量套餐"), 3).get("Oid"))));
        s.register("v1/fees/list", r -> st.fees.getAsJsonArray("denominations").deepCopy());
        s.register("v1/fees/segment", r -> {
            String c = carrier(mobile(r));
            return map("address", map("prodIsptype", c, "prodProvinceid", "全国"), "list", st.fees.getAsJsonArray("denominations").deepCopy());
        });
        s.register("v1/fees/order", r -> new ApiServer.Reply(200, "下单成功", map("id", feeOrder(st, r, "denominations", r.need("prodid", "充值面额"), 2).get("Oid"))));
    }

    // ---------------------------------------------------------------- addresses

    static JsonObject needAddress(Store st, long uid, long id) {
        JsonObject a = st.mineById("addresses", uid, "Id", id);
        if (a == null) throw refuse("收货地址不存在");
        return a;
    }

    static void fillAddress(Store st, Req r, JsonObject a) {
        String name = r.need("name", "收货人姓名");
        String mobile = r.need("mobile", "手机号");
        if (!mobile.matches("1\\d{10}")) throw refuse("请输入正确的手机号");
        long p = r.longOf("province_id", 0), c = r.longOf("city_id", 0), d = r.longOf("area_id", 0);
        if (p == 0 || c == 0) throw refuse("请选择所在地区");
        String addr = r.need("address", "详细地址");
        a.addProperty("Name", name);
        a.addProperty("Mobile", mobile);
        a.addProperty("Province_id", p);
        a.addProperty("City_id", c);
        a.addProperty("Area_id", d);
        a.addProperty("Province", st.region(p));
        a.addProperty("City", st.region(c));
        a.addProperty("Area", st.region(d));
        a.addProperty("Address", addr);
        if (!a.has("Is_default")) a.addProperty("Is_default", 2);
    }

    /** Exactly one default address: the chosen one, else the existing one, else the first. */
    static void fixDefault(Store st, long uid, JsonObject chosen, boolean makeDefault) {
        List<JsonObject> mine = st.mine("addresses", uid);
        if (mine.isEmpty()) return;
        JsonObject def = makeDefault ? chosen : null;
        if (def == null) for (JsonObject a : mine) if (a.get("Is_default").getAsInt() == 1) { def = a; break; }
        if (def == null) def = mine.get(0);
        for (JsonObject a : mine) a.addProperty("Is_default", a == def ? 1 : 2);
    }

    static JsonObject addressView(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("uid");
        return o;
    }

    // ---------------------------------------------------------------- basket

    static int basketNum(Store st, long uid) {
        int n = 0;
        for (JsonObject b : st.mine("basket", uid)) n += b.get("Num").getAsInt();
        return n;
    }

    static JsonObject basketView(Store st, JsonObject b, long uid) {
        JsonObject o = b.deepCopy();
        o.remove("uid");
        o.addProperty("Uid", uid);
        JsonObject g = st.goods(b.get("Goods_id").getAsLong());
        long sub = b.get("Goods_sub_id").getAsLong();
        o.addProperty("Price", st.unitPrice(g, sub));
        o.add("Goods", st.goodsDetail(g, uid));
        int stock = st.stock(g, sub);
        o.addProperty("Goods_status", g.get("Status").getAsInt() == 1 && stock > 0);
        o.addProperty("Price_tip", "");
        o.addProperty("Num_tip", stock < b.get("Num").getAsInt() ? "库存仅剩" + stock + "件" : "");
        return o;
    }

    // ---------------------------------------------------------------- orders

    static JsonObject needOrder(Store st, long uid, long oid) {
        JsonObject o = st.mineById("orders", uid, "Oid", oid);
        if (o == null) throw refuse("订单不存在");
        return o;
    }

    /** status filter: 0 all, 1 unpaid, 2 to receive (paid, not done), 3 done (incl. after-sale). */
    static List<JsonObject> ordersFor(Store st, long uid, int filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.mine("orders", uid)) {
            int s = o.get("Order_status").getAsInt();
            if (filter == 0 || (filter == 1 && s == 1) || (filter == 2 && (s == 2 || s == 3)) || (filter == 3 && (s == 4 || s == 5)))
                out.add(o);
        }
        Collections.reverse(out);
        return out;
    }

    static void setStatus(JsonObject o, int status) {
        o.addProperty("Order_status", status);
        o.addProperty("Order_status_name", STATUS_NAMES[status]);
        for (JsonElement e : o.getAsJsonArray("Goods_items")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("Order_status").getAsInt() != 5 || status == 6) {
                g.addProperty("Order_status", status);
                g.addProperty("Order_status_name", STATUS_NAMES[status]);
            }
        }
    }

    static JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("uid");
        v.add("Goods", v.get("Goods_items").deepCopy());
        return v;
    }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    /** Builds an order from lines {goods_id, sub_id, num}: checks stock, limits, address and coupon. */
    static JsonObject makeOrder(Store st, Req r, JsonObject u, List<long[]> lines, boolean fromBasket) {
        long uid = u.get("uid").getAsLong();
        JsonObject addr = r.has("address_id") ? st.mineById("addresses", uid, "Id", r.longOf("address_id", 0)) : null;
        if (addr == null) throw refuse("请选择收货地址");
        double sell = 0;
        JsonArray items = new JsonArray();
        long oid = st.nextId("orders");
        for (long[] line : lines) {
            JsonObject g = st.needGoods(line[0]);
            long sub = line[1];
            int num = (int) line[2];
            if (num < 1) throw refuse("购买数量至少为1件");
            if (g.get("Status").getAsInt() != 1) throw refuse("「" + str(g, "Goods_name") + "」已下架");
            if (g.getAsJsonArray("Goods_sub") != null && g.getAsJsonArray("Goods_sub").size() > 0 && sub == 0) throw refuse("请选择商品规格");
            if (st.stock(g, sub) < num) throw refuse("「" + str(g, "Goods_name") + "」库存不足");
            int limit = g.has("Goods_limit_num") ? g.get("Goods_limit_num").getAsInt() : 0;
            JsonObject ev = Store.activeEvent(g);
            if (ev != null && ev.has("Limit_num") && ev.get("Limit_num").getAsInt() > 0) limit = ev.get("Limit_num").getAsInt();
            if (limit > 0 && num > limit) throw refuse("「" + str(g, "Goods_name") + "」每人限购" + limit + "件");
            double unit = st.unitPrice(g, sub);
            sell += unit * num;
            JsonObject it = new JsonObject();
            it.addProperty("Id", oid * 100 + items.size() + 1);
            it.addProperty("Oid", oid);
            it.addProperty("Goods_id", line[0]);
            it.addProperty("Goods_sub_id", sub);
            it.addProperty("Goods_name", str(g, "Goods_name"));
            it.addProperty("Goods_image", str(g, "Goods_image"));
            it.addProperty("Price", unit);   // the order detail shows it as the price paid
            it.addProperty("Order_price", unit);
            it.addProperty("Goods_num", num);
            JsonArray attr = new JsonArray();
            if (sub != 0) attr.add(str(st.sub(g, sub), "Name"));
            it.addProperty("Has_attr", sub != 0);
            it.add("Goods_attr", attr);
            it.addProperty("Has_event", ev != null);
            if (ev != null) it.add("Goods_event", ev.deepCopy());
            it.addProperty("Order_status", 1);
            it.addProperty("Order_status_name", STATUS_NAMES[1]);
            it.addProperty("Express_url", "");
            items.add(it);
        }
        List<String> services = r.list("service_ids");
        double service = CatalogHandlers.servicePrice(st, services);
        double discount = 0;
        if (r.has("package_id") && !"0".equals(r.str("package_id"))) {
            JsonObject gs = CatalogHandlers.giftServices(st, services, r.str("package_id"));
            discount += gs.get("discount_price").getAsDouble();
        }
        JsonObject coupon = null;
        if (r.has("coupon_id") && !"0".equals(r.str("coupon_id"))) {
            coupon = usableCoupon(st, uid, r.longOf("coupon_id", 0), 1, sell);
            discount += couponValue(coupon, sell);
        }
        // all checks passed: write
        for (long[] line : lines) st.addStock(st.goods(line[0]), line[1], (int) -line[2]);
        if (coupon != null) { coupon.addProperty("Status", 3); coupon.addProperty("Order_id", oid); }
        if (fromBasket)
            for (long[] line : lines)
                st.table("basket").removeIf(b -> b.get("uid").getAsLong() == uid && b.get("Goods_id").getAsLong() == line[0] && b.get("Goods_sub_id").getAsLong() == line[1]);
        JsonObject first = items.get(0).getAsJsonObject();
        JsonObject o = baseOrder(st, uid, oid, 1, str(first, "Goods_name") + (items.size() > 1 ? "等" + items.size() + "件商品" : ""),
                str(first, "Goods_image"), sell, service, discount);
        o.addProperty("Order_remark", r.str("order_remark"));
        o.addProperty("Invoice_tip", "订单完成后可申请开具发票");   // the order detail offers a new invoice while it is set
        o.addProperty("Service_ids", services.isEmpty() ? "0,0,0" : String.join(",", services));
        o.addProperty("Receiver_name", str(addr, "Name"));
        o.addProperty("Receiver_mobile", str(addr, "Mobile"));
        for (String k : new String[]{"Province_id", "City_id", "Area_id"}) o.add(k, addr.get(k));
        o.addProperty("Province_name", str(addr, "Province"));
        o.addProperty("City_name", str(addr, "City"));
        o.addProperty("Area_name", str(addr, "Area"));
        o.addProperty("Address", str(addr, "Address"));
        o.add("Goods_items", items);
        if (coupon != null) o.add("User_coupon", couponView(coupon));
        st.table("orders").add(o);
        st.addMessage(uid, 2, "订单已提交", "您的订单" + oid + "已提交,请在24小时内完成支付。", "");
        return o;
    }

    static JsonObject baseOrder(Store st, long uid, long oid, int type, String name, String image, double sell, double service, double discount) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("Oid", oid);
        o.addProperty("Order_type", type);
        o.addProperty("Order_name", name);
        o.addProperty("Order_image", image);
        o.addProperty("Order_remark", "");
        o.addProperty("Sell_price", round(sell));
        o.addProperty("Service_price", round(service));
        o.addProperty("Discount_price", round(discount));
        o.addProperty("Actual_price", round(Math.max(0.01, sell + service - discount)));
        o.addProperty("Pay_type", 0);
        o.addProperty("Pay_time", "");
        for (String k : new String[]{"Receiver_name", "Receiver_mobile", "Province_name", "City_name", "Area_name", "Address",
                "Invoice_head", "Invoice_text", "Invoice_tip", "Express_info", "Express_com", "Express_nu", "Express_url"})
            o.addProperty(k, "");
        for (String k : new String[]{"Province_id", "City_id", "Area_id"}) o.addProperty(k, 0);
        o.addProperty("Service_name", Store.str(st.settings, "service_name"));
        o.addProperty("Service_url", Store.str(st.settings, "service_url"));
        o.add("Goods_items", new JsonArray());
        o.addProperty("Order_status", 1);
        o.addProperty("Order_status_name", STATUS_NAMES[1]);
        o.addProperty("Add_time", Store.now());
        o.addProperty("Update_time", Store.now());
        return o;
    }

    static void closeOrder(Store st, JsonObject o) {
        for (JsonElement e : o.getAsJsonArray("Goods_items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject g = st.goods(it.get("Goods_id").getAsLong());
            if (g != null) st.addStock(g, it.get("Goods_sub_id").getAsLong(), it.get("Goods_num").getAsInt());
        }
        long oid = o.get("Oid").getAsLong();
        for (JsonObject c : st.table("user_coupons"))
            if (c.has("Order_id") && c.get("Order_id").getAsLong() == oid) { c.addProperty("Status", 1); c.remove("Order_id"); }
        o.remove("User_coupon");
        setStatus(o, 6);
        o.addProperty("Update_time", Store.now());
    }

    static Object prepay(Store st, Req r, int channel) {
        JsonObject o = needOrder(st, r.uid(), r.longOf("oid", 0));
        int status = o.get("Order_status").getAsInt();
        if (status == 6) throw refuse("订单已关闭");
        if (status != 1) throw refuse("订单已支付");
        if (channel != 24 && channel != 12 && channel != 6) throw refuse("不支持的支付方式");
        o.addProperty("Pay_type", channel == 24 ? 1 : channel == 12 ? 2 : 3);
        String prepayId = "wx" + Long.toHexString(st.random.nextLong() & Long.MAX_VALUE);
        o.addProperty("Prepay_id", prepayId);
        Object inner;
        if (channel == 24)
            inner = map("appid", "wx_stand_in_appid", "partnerid", "1230000000", "prepayid", prepayId, "package", "Sign=WXPay",
                    "noncestr", Long.toHexString(st.random.nextLong() & Long.MAX_VALUE), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "sign", Long.toHexString(st.random.nextLong() & Long.MAX_VALUE).toUpperCase());
        else
            inner = map("param", "oid=" + o.get("Oid") + "&amount=" + o.get("Actual_price") + "&channel=" + channel + "&prepay=" + prepayId);
        return map("token", r.token(), "oid", o.get("Oid"), "data", inner);
    }

    // ---------------------------------------------------------------- coupons

    static JsonObject couponDef(Store st, long cid) {
        for (JsonObject d : st.couponDefs) if (d.get("Id").getAsLong() == cid) return d;
        return null;
    }

    static void grant(Store st, long uid, JsonObject def) {
        JsonObject c = new JsonObject();
        for (String k : new String[]{"Coupon_type", "Name", "Par_value", "Min_value", "Discount", "Min_title", "Max_num", "Scope",
                "Scope_name", "Content", "Url", "Is_discount", "Expire_type", "Period"})
            if (def.has(k)) c.add(k, def.get(k).deepCopy());
        c.addProperty("Id", st.nextId("user_coupons"));
        c.addProperty("uid", uid);
        // a coupon's page (coupon_item, read by v1/coupon/one_user_coupon) is that of the user's coupon
        if (str(def, "Url").contains("coupon_item")) c.addProperty("Url", SocialHandlers.SHOP + "coupon_item?app=1&id=" + c.get("Id").getAsLong());
        c.addProperty("Cid", def.get("Id").getAsLong());
        String start, end;
        if (def.get("Expire_type").getAsInt() == 2) {
            start = Store.now();
            end = LocalDate.now().plusDays(def.get("Period").getAsInt()) + " 23:59:59";
        } else {
            start = str(def, "Start_time");
            end = str(def, "End_time");
        }
        c.addProperty("Start_time", start);
        c.addProperty("End_time", end);
        c.addProperty("Time_title", start.substring(0, 10).replace('-', '.') + "-" + end.substring(0, 10).replace('-', '.'));
        c.addProperty("Status", 1);
        c.addProperty("Add_time", Store.now());
        st.table("user_coupons").add(c);
    }

    /** The user's coupons with a status (1 usable, 2 expired, 3 used); usable ones past End_time turn expired. */
    static List<JsonObject> couponsWithStatus(Store st, long uid, int status) {
        String now = Store.now();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.mine("user_coupons", uid)) {
            if (c.get("Status").getAsInt() == 1 && str(c, "End_time").compareTo(now) < 0) c.addProperty("Status", 2);
            if (c.get("Status").getAsInt() == status) out.add(c);
        }
        return out;
    }

    static JsonObject couponView(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("uid");
        o.addProperty("Id", c.get("Id").getAsString());
        int s = c.get("Status").getAsInt();
        o.addProperty("Status_name", s == 1 ? "未使用" : s == 2 ? "已过期" : "已使用");
        return o;
    }

    static JsonObject usableCoupon(Store st, long uid, long id, int scope, double amount) {
        couponsWithStatus(st, uid, 1);
        JsonObject c = st.mineById("user_coupons", uid, "Id", id);
        if (c == null) throw refuse("红包不存在");
        if (c.get("Status").getAsInt() != 1) throw refuse(c.get("Status").getAsInt() == 2 ? "红包已过期" : "红包已使用");
        if (c.get("Scope").getAsInt() != scope) throw refuse("该红包不适用于本订单");
        if (c.get("Min_value").getAsDouble() > amount) throw refuse("订单金额未满" + str(c, "Min_value") + "元,不能使用该红包");
        return c;
    }

    /** What a coupon takes off an amount: its Discount (the sum the app subtracts), at most the amount. */
    static double couponValue(JsonObject c, double amount) {
        return Math.min(amount, c.get("Discount").getAsDouble());
    }

    // ---------------------------------------------------------------- favourites

    static void checkCollectable(Store st, int type, long obj) {
        boolean ok;
        switch (type) {
            case 1: ok = st.goods(obj) != null; break;
            case 2: ok = st.article(obj) != null; break;
            case 3: ok = false; for (JsonObject e : Store.list(st.catalog.getAsJsonArray("top"))) ok |= e.get("Id").getAsLong() == obj; break;
            case 4: ok = false; for (JsonObject p : Store.list(st.catalog.getAsJsonArray("packages"))) ok |= p.get("id").getAsLong() == obj; break;
            default: ok = false;
        }
        if (!ok) throw refuse("收藏的内容不存在");
    }

    /** One record in both shapes the callers read: {Id, Obj_id, Data} plus the item's own fields. */
    static JsonObject collectView(Store st, JsonObject c, long uid) {
        int type = c.get("Collect_type").getAsInt();
        long obj = c.get("Obj_id").getAsLong();
        JsonObject o;
        JsonObject data = null;
        if (type == 1 || type == 3) {
            long gid = obj;
            if (type == 3) for (JsonObject e : Store.list(st.catalog.getAsJsonArray("top"))) if (e.get("Id").getAsLong() == obj) gid = e.get("Goods_id").getAsLong();
            JsonObject g = st.goods(gid);
            o = st.relationGoods(g, uid);
            data = st.goodsDetail(g, uid);
        } else if (type == 2) {
            o = st.articleView(st.article(obj), uid);
            data = o.deepCopy();
        } else {
            o = new JsonObject();
            for (JsonObject p : Store.list(st.catalog.getAsJsonArray("packages"))) if (p.get("id").getAsLong() == obj) o = p.deepCopy();
        }
        o.addProperty("Id", c.get("Id").getAsLong());
        o.addProperty("id", c.get("Id").getAsLong());
        o.addProperty("Obj_id", obj);
        o.addProperty("obj_id", obj);
        o.addProperty("Collect_type", type);
        o.addProperty("Add_time", str(c, "Add_time"));
        if (data != null) o.add("Data", data);
        return o;
    }

    // ---------------------------------------------------------------- phone top-up

    static String mobile(Req r) {
        String m = r.need("mobile", "手机号");
        if (!m.matches("1\\d{10}")) throw refuse("请输入正确的手机号");
        return m;
    }

    static String carrier(String m) {
        String p = m.substring(0, 3);
        if ("130 131 132 145 155 156 166 175 176 185 186".contains(p)) return "中国联通";
        if ("133 149 153 173 177 180 181 189 199".contains(p)) return "中国电信";
        return "中国移动";
    }

    static JsonObject feeProduct(Store st, String list, long id) {
        for (JsonObject p : Store.list(st.fees.getAsJsonArray(list)))
            if (str(p, list.equals("denominations") ? "prodId" : "Id").equals(String.valueOf(id))) return p;
        return null;
    }

    static JsonObject phoneFee(Store st, String list, String address) {
        JsonObject o = new JsonObject();
        o.addProperty("rule_url", st.base + "h5/fee_rule");
        o.addProperty("address", address);
        o.addProperty("tips", Store.str(st.fees, "tips"));
        o.add("ad_list", st.fees.getAsJsonArray("ad_list").deepCopy());
        o.add("list", st.fees.getAsJsonArray(list).deepCopy());
        return o;
    }

    static JsonObject feeOrder(Store st, Req r, String list, String productId, int orderType) {
        long uid = r.uid();
        String m = mobile(r);
        JsonObject p = feeProduct(st, list, Long.parseLong(productId));
        if (p == null) throw refuse("充值面额不存在");
        boolean denom = list.equals("denominations");
        if (denom ? p.get("prodStatus").getAsInt() == 2 : !p.get("Status").getAsBoolean()) throw refuse("该面额暂不可充值");
        double price = denom ? Double.parseDouble(str(p, "eventPrice").isEmpty() ? str(p, "prodPrice") : str(p, "eventPrice")) : p.get("Price").getAsDouble();
        JsonObject coupon = null;
        double discount = 0;
        if (r.has("coupon_id") && !"0".equals(r.str("coupon_id"))) {
            coupon = usableCoupon(st, uid, r.longOf("coupon_id", 0), 2, price);
            discount = couponValue(coupon, price);
        }
        long oid = st.nextId("orders");
        String name = denom ? str(p, "prodTitle") : str(p, "Name");
        JsonObject o = baseOrder(st, uid, oid, orderType, (orderType == 2 ? "话费充值 " : "流量充值 ") + name, st.base + "static/fee.png", price, 0, discount);
        o.addProperty("Receiver_mobile", m);
        o.addProperty("Order_remark", carrier(m) + " " + m);
        if (coupon != null) { coupon.addProperty("Status", 3); coupon.addProperty("Order_id", oid); o.add("User_coupon", couponView(coupon)); }
        st.table("orders").add(o);
        return o;
    }
}
