// Stand-in of the app's API server (not part of the app): version A's order side: addresses and
// buyers, pickup shops, freight and delivery, order preview, creation and its statuses, payment
// (answers stay unpaid: only a test's own call, setPaid, pays), the wallet, coupons and e-cards.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apistub.AHandlers.*;
import static apistub.ApiServer.refuse;

public final class AOrderHandlers {
    private AOrderHandlers() {}

    static final int TO_PAY = 1, TO_SHIP = 2, SHIPPED = 3, DONE = 4, CLOSED = 5, REFUNDING = 6;
    static final String[] STATUS = {"", "STATUS_TO_PAY", "STATUS_TO_SHIP", "STATUS_SHIPPED", "STATUS_DONE", "STATUS_CLOSE", "STATUS_REFUNDING"};
    static final String[] STATUS_DESC = {"", "待付款", "待发货", "已发货", "已完成", "已关闭", "退款中"};
    /** An unpaid order closes after this many seconds. */
    static final long PAY_WINDOW = 30 * 60;

    static void register(AHandlers a) {
        ApiServer s = a.s;
        Store st = a.st;

        // ---- addresses and buyers
        s.register("a/v1/address/list", r -> arr(a.mine("a_addresses", r.uid())));
        s.register("a/v1/address/save", r -> {
            long uid = r.uid();
            JsonObject c = jsonObject(r, "address");
            String name = str(c, "name"), phone = str(c, "phone");
            if (name.isEmpty()) throw refuse("请填写收货人");
            if (!phone.matches("1\\d{10}")) throw refuse("请填写正确的手机号");
            if (str(c, "street").isEmpty()) throw refuse("请填写详细地址");
            JsonObject row = str(c, "id").isEmpty() ? null : a.mineById("a_addresses", uid, str(c, "id"));
            if (row == null) row = a.add("a_addresses", uid, new JsonObject());
            row.addProperty("name", name);
            row.addProperty("phone", phone);
            row.addProperty("backupPhone", str(c, "backupPhone"));
            // the district picked names its city and province (the form sends only the district's id and name)
            long district = str(c, "districtId").matches("\\d+") ? Long.parseLong(str(c, "districtId")) : 0;
            List<JsonObject> region = st.regionPath(district);
            boolean known = region.size() == 3;
            String province = known ? str(region.get(0), "name") : str(c, "provinceName");
            String city = known ? str(region.get(1), "name") : str(c, "cityName");
            String area = known ? str(region.get(2), "name") : str(c, "districtName");
            row.addProperty("province", province);
            row.addProperty("city", city);
            row.addProperty("district", area);
            row.addProperty("cityId", known ? num(region.get(1), "id") : num(c, "cityId"));
            row.addProperty("region", district);
            row.addProperty("detail", str(c, "street"));
            row.addProperty("fullAddress", province + city + area + str(c, "street"));
            row.addProperty("sendType", num(c, "sendType"));
            return ok("地址已保存", row);
        });
        s.register("a/v1/address/delete", r -> {
            long uid = r.uid();
            String id = r.need("id", "地址");
            if (!a.table("a_addresses").removeIf(x -> x.get("uid").getAsLong() == uid && id.equals(str(x, "id")))) throw refuse("该地址不存在");
            return ok("地址已删除", arr(a.mine("a_addresses", uid)));
        });
        s.register("a/v1/buyer/list", r -> arr(a.mine("a_buyers", r.uid())));
        s.register("a/v1/buyer/save", r -> {
            long uid = r.uid();
            JsonObject c = jsonObject(r, "buyer");
            String name = str(c, "name"), phone = str(c, "phone");
            if (name.isEmpty()) throw refuse("请填写订购人");
            if (!phone.matches("1\\d{10}")) throw refuse("请填写正确的手机号");
            JsonObject row = null;
            for (JsonObject x : a.mine("a_buyers", uid)) if (str(c, "id").equals(str(x, "id")) || phone.equals(str(x, "phone"))) row = x;
            if (row == null) row = a.add("a_buyers", uid, new JsonObject());
            row.addProperty("name", name);
            row.addProperty("phone", phone);
            return ok("已保存", row);
        });
        s.register("a/v1/buyer/delete", r -> {
            long uid = r.uid();
            String id = r.need("id", "订购人");
            if (!a.table("a_buyers").removeIf(x -> x.get("uid").getAsLong() == uid && id.equals(str(x, "id")))) throw refuse("该订购人不存在");
            return ok("已删除", arr(a.mine("a_buyers", uid)));
        });
        s.register("a/v1/shop/pickup", r -> {
            int city = r.intOf("city_id", 0);
            String k = r.str("address");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : seed(a.shop, "pickup_shops"))
                if ((city == 0 || num(p, "cityId") == city) && (k.isEmpty() || str(p, "address").contains(k) || str(p, "name").contains(k))) out.add(p);
            if (!r.has("items")) return arr(out);
            // a delivery group's shops come with the pickup time slots: the next days (first wheel:
            // slots, one per date) and each day's times (second wheel)
            JsonObject cfg = a.shop.getAsJsonObject("pickup_slots");
            JsonArray dates = new JsonArray(), slots = new JsonArray();
            java.time.LocalDate day = java.time.LocalDate.now();
            String[] week = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
            for (int i = 1; i <= num(cfg, "days"); i++) {
                java.time.LocalDate d = day.plusDays(i);
                String text = String.format("%02d-%02d %s", d.getMonthValue(), d.getDayOfMonth(), week[d.getDayOfWeek().getValue() - 1]);
                dates.add(obj("text", text, "date", d.toString(), "times", cfg.getAsJsonArray("times").deepCopy()));
                slots.add(text);
            }
            return obj("items", arr(out), "dates", dates, "slots", slots, "dateTimes", cfg.getAsJsonArray("times").deepCopy());
        });

        // ---- freight, delivery, invoice
        s.register("a/v1/order/freight", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> lines = lines(a, r);
            if (lines.isEmpty() && r.intOf("item_id", 0) != 0) lines.add(obj("itemId", r.intOf("item_id", 0), "count", 1));
            // the freight follows the goods total of all the lines asked: the first line carries it, the others none
            double total = 0;
            for (JsonObject l : lines) total += AShopHandlers.price(a.needGoods(num(l, "itemId")), str(l, "skuId")) * num(l, "count");
            for (JsonObject l : lines) {
                JsonObject g = a.needGoods(num(l, "itemId"));
                out.add(obj("itemId", num(g, "itemId"), "freight", obj("freight", out.size() == 0 ? freight(a, total, r.intOf("express", 0)) : 0)));
            }
            // no goods named (the address form opened from the cart's order): the delivery's own freight
            if (lines.isEmpty()) out.add(obj("itemId", 0, "freight", obj("freight", freight(a, 0, r.intOf("express", 0)))));
            return out;
        });
        s.register("a/v1/order/shipping", r -> a.shop.getAsJsonObject("shipping").deepCopy());
        s.register("a/v1/order/delivery_prices", r -> a.shop.getAsJsonArray("delivery").deepCopy());
        s.register("a/v1/order/invoice_items", r -> a.shop.getAsJsonArray("invoice_items").deepCopy());

        // ---- preview, price, create
        s.register("a/v1/order/preview", r -> {
            List<JsonObject> lines = lines(a, r);
            if (lines.isEmpty()) throw refuse("请选择商品");
            JsonObject order = build(a, r.optUid(), lines, null);
            JsonObject v = orderView(a, order);
            // the older order form reads the lines as entity.CartInfo's "products"
            JsonArray products = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                products.add(obj("goodsId", str(it, "itemId"), "productId", str(it, "skuId"), "skuId", str(it, "skuId"),
                        "name", str(it, "name"), "imgUrl", str(it, "image"), "price", dbl(it, "price"), "count", num(it, "count")));
            }
            v.add("products", products);
            return v;
        });
        s.register("a/v1/order/price", r -> {
            List<JsonObject> lines = lines(a, r);
            if (lines.isEmpty() && r.has("item_id")) lines.add(obj("itemId", r.intOf("item_id", 0), "count", Math.max(1, r.intOf("amount", r.intOf("count", 1)))));
            JsonObject order = build(a, r.optUid(), lines, r.has("coupon_id") && r.intOf("coupon_id", -1) > 0 ? r.str("coupon_id") : null);
            // entity.CouponInfo: the order takes coupons (valid); the user's points (none: the stand-in keeps none) are under
            // the 1000 it takes to use them, so the older order form offers its coupon row rather than the points switch
            return obj("price", dbl(order, "price"), "totalAmount", dbl(order, "totalAmount"), "freight", dbl(order, "freight"),
                    "valid", true, "minPoints", 1000);
        });
        s.register("a/v1/order/create", r -> {
            JsonObject u = r.user();
            long uid = u.get("uid").getAsLong();
            JsonObject req = jsonObject(r, "order");
            List<JsonObject> lines;
            if (r.has("style_id")) {
                JsonObject style = null;
                for (JsonObject x : seed(a.shop, "styles")) if (r.str("style_id").equals(str(x, "id"))) style = x;
                if (style == null) throw refuse("该款式不存在");
                lines = new ArrayList<>();
                lines.add(obj("itemId", num(style, "itemId"), "count", 1, "customs", jsonArrayOrText(r, "customs"), "images", jsonArrayOrText(r, "images")));
            } else {
                lines = requestLines(a, req);
            }
            if (lines.isEmpty()) throw refuse("请选择商品");
            JsonObject address = req.has("address") && req.get("address").isJsonObject() ? req.getAsJsonObject("address") : null;
            // the WeChat gift form (WeiXinOrderActivity) names one goods by goodsId (the cart forms send lines) and no
            // address: the friend gives it later; it is kept as a WeChat gift order (orderType 1)
            boolean weixin = address == null && num(req, "goodsId") != 0;
            if (address == null && !r.has("style_id") && num(req, "orderType") != 3 && !weixin) throw refuse("请选择收货地址");
            for (JsonObject l : lines) {
                JsonObject g = a.needGoods(num(l, "itemId"));
                if (num(g, "stock") < num(l, "count")) throw refuse(str(g, "name") + "库存不足");
            }
            // one coupon: couponId, or the first of the coupons the older order form sends
            JsonArray chosen = req.has("coupons") && req.get("coupons").isJsonArray() ? req.getAsJsonArray("coupons") : new JsonArray();
            int cid = num(req, "couponId") > 0 ? num(req, "couponId") : chosen.size() > 0 ? num(chosen.get(0).getAsJsonObject(), "id") : 0;
            String couponId = cid > 0 ? String.valueOf(cid) : null;
            JsonObject order = build(a, uid, lines, couponId);
            order.addProperty("state", TO_PAY);
            order.addProperty("orderType", weixin ? 1 : num(req, "orderType"));
            order.addProperty("cityId", num(req, "cityId"));
            order.addProperty("remark", str(req, "remark"));
            if (address != null) order.add("receiverAddress", address.deepCopy());
            if (req.has("contact") && req.get("contact").isJsonObject()) order.add("contactInfo", req.get("contact").deepCopy());
            order.addProperty("createTime", System.currentTimeMillis() / 1000);
            order.addProperty("expireTime", System.currentTimeMillis() / 1000 + PAY_WINDOW);
            order.add("logistic", new JsonArray());
            a.add("a_orders", uid, order);
            for (JsonObject l : lines) {
                JsonObject g = a.needGoods(num(l, "itemId"));
                g.addProperty("stock", num(g, "stock") - num(l, "count"));
            }
            if (couponId != null) for (JsonObject c : a.mine("a_coupons", uid)) if (couponId.equals(str(c, "id"))) c.addProperty("used", true);
            // the basket lines just ordered leave the cart
            for (JsonObject l : lines) a.table("a_cart").removeIf(c -> c.get("uid").getAsLong() == uid && str(c, "goodsId").equals(String.valueOf(num(l, "itemId"))));
            return ok("订单已提交", orderView(a, order));
        });

        // ---- my orders
        s.register("a/v1/order/list", r -> {
            long uid = r.uid();
            int type = r.intOf("type", 0);
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> mine = a.mine("a_orders", uid);
            mine.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(str(o, "id"))).reversed());
            for (JsonObject o : mine) {
                expire(o);
                if (type != 0 && !ofListType(o, type)) continue;
                out.add(entityView(o));
            }
            return arr(page(out, r.intOf("page", 0), r.intOf("count", 20)));
        });
        s.register("a/v1/order/detail", r -> {
            long uid = r.uid();
            String id = r.has("order_no") ? r.str("order_no") : r.need("order_id", "订单");
            JsonObject o = a.mineById("a_orders", uid, id);
            if (o == null) throw refuse("订单不存在");
            expire(o);
            JsonObject v = orderView(a, o);
            for (java.util.Map.Entry<String, JsonElement> e : entityView(o).entrySet()) if (!v.has(e.getKey())) v.add(e.getKey(), e.getValue());
            return v;
        });
        s.register("a/v1/order/cancel", r -> {
            JsonObject o = mineOrder(a, r);
            if (num(o, "state") != TO_PAY) throw refuse("只有待付款的订单可以取消");
            close(a, o, "订单已取消");
            return ok("订单已取消", orderView(a, o));
        });
        s.register("a/v1/order/delete", r -> {
            JsonObject o = mineOrder(a, r);
            if (num(o, "state") != DONE && num(o, "state") != CLOSED) throw refuse("只有已完成或已关闭的订单可以删除");
            a.table("a_orders").remove(o);
            return ok("订单已删除", null);
        });
        s.register("a/v1/order/receive", r -> {
            JsonObject o = mineOrder(a, r);
            if (num(o, "state") != SHIPPED) throw refuse("订单尚未发货");
            o.addProperty("state", DONE);
            log(o, "已签收");
            return ok("已确认收货", orderView(a, o));
        });
        s.register("a/v1/order/refund", r -> {
            JsonObject o = mineOrder(a, r);
            if (num(o, "state") != TO_SHIP) throw refuse("该订单不能申请退款");
            o.addProperty("state", REFUNDING);
            log(o, "已申请退款,等待处理");
            return ok("退款申请已提交", orderView(a, o));
        });
        s.register("a/v1/order/gift_status", r -> {
            long uid = r.uid();
            String id = r.need("order_id", "订单");
            JsonObject o = null;
            for (JsonObject x : a.table("a_orders")) if (id.equals(str(x, "id")) && (x.get("uid").getAsLong() == uid || uid == num(x, "receiver"))) o = x;
            if (o == null) throw refuse("订单不存在");
            o.addProperty("giftStatus", r.need("status", "状态"));
            o.addProperty("giftRemark", r.str("remark"));
            o.addProperty("receiver", uid);
            log(o, "收礼人已回复");
            return ok("已回复", entityView(o));
        });
        s.register("a/v1/order/logistic", r -> {
            JsonObject o = mineOrder(a, r);
            boolean shipped = num(o, "state") >= SHIPPED;
            // the order's log, newest first, as the app's trace rows {time, context}
            JsonArray traces = new JsonArray();
            JsonArray log = o.getAsJsonArray("logistic");
            for (int i = log.size() - 1; i >= 0; i--) {
                JsonObject l = log.get(i).getAsJsonObject();
                traces.add(obj("time", str(l, "time"), "context", str(l, "text")));
            }
            return obj("order_id", str(o, "id"), "status", STATUS_DESC[num(o, "state")], "company", shipped ? "心意快递" : "",
                    "number", shipped ? "XY" + str(o, "id") : "", "traces", traces, "items", log.deepCopy());
        });

        // ---- pay (stays unpaid: the payment stand-ins never pay); "R<n>" is a wallet top-up
        for (String way : new String[]{"alipay", "weixin", "bank"})
            s.register("a/v1/pay/" + way, r -> {
                String id = r.need("order_id", "订单");
                double amount;
                if (id.startsWith("R")) {
                    JsonObject rc = a.mineById("a_recharges", r.uid(), id.substring(1));
                    if (rc == null) throw refuse("订单不存在");
                    if (rc.get("paid").getAsBoolean()) throw refuse("订单已支付或已关闭");
                    amount = dbl(rc, "amount");
                } else {
                    JsonObject o = mineOrder(a, r);
                    expire(o);
                    if (num(o, "state") != TO_PAY) throw refuse("订单已支付或已关闭");
                    o.addProperty("payMethod", way);
                    amount = dbl(o, "price");
                }
                // param: the signed order (Alipay) or the transaction number (UnionPay) the app hands to the SDK
                return obj("order_id", id, "amount", amount, "pay_way", way, "bank", r.str("bank"),
                        "param", "order_id=" + id + "&amount=" + amount, "paid", false);
            });
        s.register("a/v1/pay/info", r -> {
            JsonObject o = mineOrder(a, r);
            expire(o);
            // the channels the order can be paid with, numbered as the app's dispatchPayMode pays them:
            // 12 Alipay, 15 WeChat, 6 UnionPay, 24 bank card; 28 the wallet balance, when it covers the price
            List<JsonObject> channels = new ArrayList<>();
            for (int t : new int[]{12, 15, 6, 24}) channels.add(obj("payType", t));
            if (a.balance(r.user()) >= dbl(o, "price")) channels.add(obj("payType", 28));
            return obj("items", arr(channels), "price", dbl(o, "price"), "paid", num(o, "state") != TO_PAY);
        });
        // the order detail's refund and logistics pages, opened in the browser (no token: found by the order's id)
        s.register("h5/a/order/refund", r -> {
            JsonObject o = anyOrder(a, r.need("order_id", "订单"));
            String done = "";
            if (r.method.equals("POST") && num(o, "state") == TO_SHIP) {
                o.addProperty("state", REFUNDING);
                log(o, "已申请退款,等待处理");
                done = "<p>退款申请已提交</p>";
            }
            return html("申请退款", "<p>订单 " + str(o, "id") + " 实付 ¥" + dbl(o, "price") + " " + STATUS_DESC[num(o, "state")] + "</p>" + done
                    + (num(o, "state") == TO_SHIP ? "<form method=\"post\"><button>提交退款申请</button></form>" : ""));
        });
        s.register("h5/a/order/logistic", r -> {
            JsonObject o = anyOrder(a, r.need("order_id", "订单"));
            StringBuilder b = new StringBuilder(num(o, "state") >= SHIPPED ? "<p>心意快递 XY" + str(o, "id") + "</p>" : "");
            JsonArray log = o.getAsJsonArray("logistic");
            for (int i = log.size() - 1; i >= 0; i--)
                b.append("<p>").append(str(log.get(i).getAsJsonObject(), "time")).append(" ").append(str(log.get(i).getAsJsonObject(), "text")).append("</p>");
            return html("物流信息", b.toString());
        });
        s.register("a/v1/pay/balance", r -> {
            JsonObject u = r.user();
            JsonObject o = mineOrder(a, r);
            expire(o);
            if (num(o, "state") != TO_PAY) throw refuse("订单已支付或已关闭");
            checkPayPassword(u, r.str("password"));
            if (a.balance(u) < dbl(o, "price")) throw refuse("余额不足");
            a.addBalance(u, -dbl(o, "price"), "支付订单" + str(o, "id"));
            paid(o, "balance");
            return ok("支付成功", orderView(a, o));
        });

        // ---- wallet
        s.register("a/v1/wallet/pay_password", r -> {
            JsonObject u = r.user();
            if (Store.str(u, "user_name").isEmpty()) throw new ApiServer.ApiError(403, "请先绑定手机号");
            return obj("message", obj("has_pay_password", !Store.str(u, "a_pay_password").isEmpty()));
        });
        s.register("a/v1/wallet/info", r -> {
            JsonObject u = r.user();
            return obj("balance", a.balance(u), "withdrawable", a.balance(u), "codes", a.mine("a_withdraw_codes", u.get("uid").getAsLong()).size());
        });
        s.register("a/v1/wallet/details", r -> {
            List<JsonObject> d = a.mine("a_wallet_details", r.uid());
            java.util.Collections.reverse(d);
            return obj("items", arr(page(d, r.intOf("page", 0), r.intOf("count", 20))));
        });
        s.register("a/v1/wallet/codes", r -> obj("items", arr(page(a.mine("a_withdraw_codes", r.uid()), r.intOf("page", 0), r.intOf("count", 20)))));
        s.register("a/v1/wallet/recharge", r -> {
            JsonObject u = r.user();
            double amount = amount(r);
            String pw = r.need("password", "支付密码");
            if (Store.str(u, "a_pay_password").isEmpty()) {
                if (pw.length() != 6 || !pw.matches("\\d{6}")) throw refuse("支付密码需为6位数字");
                u.addProperty("a_pay_password", pw);
            } else checkPayPassword(u, pw);
            JsonObject rc = a.add("a_recharges", u.get("uid").getAsLong(), obj("amount", amount, "paid", false, "time", Store.now()));
            // pay_type: the channel the top-up is paid through, numbered as dispatchPayMode (12 Alipay)
            return ok("请完成支付", obj("order_id", "R" + str(rc, "id"), "amount", amount, "pay_type", 12, "paid", false));
        });
        s.register("a/v1/wallet/withdraw/check", r -> {
            JsonObject u = r.user();
            double amount = amount(r);
            if (amount > a.balance(u)) throw refuse("可提现余额不足");
            boolean wx = false;
            for (JsonObject b : a.bindings(u.get("uid").getAsLong())) wx |= num(b, "type") == 4;
            // WithdrawActivity.handleResult: 1002 bind a phone, 1003 bind WeChat
            if (!wx) throw new ApiServer.ApiError(1003, "请先绑定微信");
            String phone = Store.str(u, "user_name");
            if (phone.isEmpty()) throw new ApiServer.ApiError(1002, "请先绑定手机号");
            st.sendSms(phone, "a-withdraw");
            return ok("验证码已发送", obj("amount", amount, "phone", phone));
        });
        s.register("a/v1/wallet/withdraw", r -> {
            JsonObject u = r.user();
            double amount = amount(r);
            if (amount > a.balance(u)) throw refuse("可提现余额不足");
            st.checkSms(Store.str(u, "user_name"), r.str("code"), true);
            a.addBalance(u, -amount, "提现");
            JsonObject code = a.add("a_withdraw_codes", u.get("uid").getAsLong(), obj("code", String.format("%08d", st.random.nextInt(100000000)),
                    "amount", amount, "status", "待领取", "time", Store.now()));
            return ok("提现申请已提交", code);
        });

        // ---- coupons
        s.register("a/v1/coupon/list", r -> {
            long uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : a.mine("a_coupons", uid)) {
                boolean used = c.has("used") && c.get("used").getAsBoolean();
                int type = r.intOf("type", -1);   // -1 all, 0 usable, 1 used
                if (type == 0 && used || type == 1 && !used) continue;
                JsonObject v = c.deepCopy();
                v.addProperty("expired", used);
                v.addProperty("selected", r.list("selected").contains(str(c, "id")));
                out.add(v);
            }
            return obj("coupons", arr(slice(out, r.intOf("start", 0), r.intOf("count", 20))));
        });
        s.register("a/v1/coupon/exchange", r -> {
            long uid = r.uid();
            String code = r.need("code", "兑换码");
            JsonObject def = null;
            for (JsonObject c : seed(a.shop, "coupon_codes")) if (code.equalsIgnoreCase(str(c, "code"))) def = c;
            if (def == null) throw refuse("兑换码无效");
            for (JsonObject c : a.mine("a_coupons", uid)) if (code.equalsIgnoreCase(str(c, "code"))) throw refuse("该兑换码已使用");
            JsonObject row = def.deepCopy();
            row.addProperty("used", false);
            return ok("兑换成功", a.add("a_coupons", uid, row));
        });
        s.register("a/v1/coupon/check", r -> {
            long uid = r.uid();
            String code = r.need("code", "优惠券");
            for (JsonObject c : a.mine("a_coupons", uid))
                if (code.equalsIgnoreCase(str(c, "code"))) {
                    if (c.has("used") && c.get("used").getAsBoolean()) throw refuse("该优惠券已使用");
                    JsonObject g = r.has("item_id") ? a.goods(r.intOf("item_id", 0)) : null;
                    if (g != null && dbl(g, "price") < dbl(c, "minPrice")) throw refuse("未达到优惠券的使用金额");
                    return c.deepCopy();
                }
            throw refuse("优惠券不可用");
        });

        // ---- e-cards
        s.register("a/v1/ecard/redeem", r -> {
            long uid = r.uid();
            JsonObject card = ecard(a, r.need("code", "卡密"), null);
            if (card.has("owner")) throw refuse("该卡已被使用");
            card.addProperty("owner", uid);
            JsonObject row = a.add("a_ecards", uid, obj("cardId", str(card, "cardNo"), "amount", String.valueOf(dbl(card, "value")),
                    "value", dbl(card, "value"), "balance", dbl(card, "value")));
            return ok("兑换成功", row);
        });
        s.register("a/v1/ecard/list", r -> obj("cards", arr(a.mine("a_ecards", r.uid()))));
        s.register("a/v1/ecard/pay", r -> {
            long uid = r.uid();
            JsonObject card = ecard(a, null, r.need("card_no", "卡号"));
            if (!str(card, "password").equals(r.str("password"))) throw refuse("卡号或密码错误");
            if (card.has("owner") && card.get("owner").getAsLong() != uid) throw refuse("该卡已被使用");
            JsonObject row = null;
            for (JsonObject x : a.mine("a_ecards", uid)) if (str(card, "cardNo").equals(str(x, "cardId"))) row = x;
            if (row == null) {
                card.addProperty("owner", uid);
                row = a.add("a_ecards", uid, obj("cardId", str(card, "cardNo"), "amount", String.valueOf(dbl(card, "value")),
                        "value", dbl(card, "value"), "balance", dbl(card, "value")));
            }
            return ok("卡已绑定,可用于支付", obj("card", row, "alipay", bool(r, "alipay"), "card_type", r.intOf("card_type", 0)));
        });
    }

    // ---------------------------------------------------------------- for tests

    /** Marks an A order paid, as the payment provider's callback would; "R<n>" pays a wallet top-up. */
    public static synchronized boolean setPaid(Store st, String orderId) {
        synchronized (st) {
            if (orderId.startsWith("R")) {
                for (JsonObject rc : st.tables.getOrDefault("a_recharges", new ArrayList<>()))
                    if (orderId.substring(1).equals(Store.str(rc, "id")) && !rc.get("paid").getAsBoolean()) {
                        rc.addProperty("paid", true);
                        JsonObject u = st.userById(rc.get("uid").getAsLong());
                        double bal = u.has("a_balance") ? u.get("a_balance").getAsDouble() : 0;
                        double amount = rc.get("amount").getAsDouble();
                        u.addProperty("a_balance", Math.round((bal + amount) * 100) / 100.0);
                        st.tables.computeIfAbsent("a_wallet_details", k -> new ArrayList<>()).add(obj("id", "R" + Store.str(rc, "id"),
                                "uid", u.get("uid").getAsLong(), "title", "充值", "amount", amount, "balance", u.get("a_balance").getAsDouble(), "time", Store.now()));
                        return true;
                    }
                return false;
            }
            for (JsonObject o : st.tables.getOrDefault("a_orders", new ArrayList<>()))
                if (orderId.equals(Store.str(o, "id")) && num(o, "state") == TO_PAY) { paid(o, Store.str(o, "payMethod")); return true; }
            return false;
        }
    }

    /** Moves a paid A order on: to ship -> shipped -> done (the shop's back office). */
    public static boolean advance(Store st, String orderId) {
        synchronized (st) {
            for (JsonObject o : st.tables.getOrDefault("a_orders", new ArrayList<>())) {
                if (!orderId.equals(Store.str(o, "id"))) continue;
                int state = num(o, "state");
                if (state == TO_SHIP) { o.addProperty("state", SHIPPED); log(o, "商品已发出"); return true; }
                if (state == SHIPPED) { o.addProperty("state", DONE); log(o, "已签收"); return true; }
                return false;
            }
            return false;
        }
    }

    // ---------------------------------------------------------------- helpers

    static void paid(JsonObject o, String way) {
        o.addProperty("state", TO_SHIP);
        o.addProperty("payMethod", way);
        o.addProperty("payTime", Store.now());
        log(o, "已付款,等待发货");
    }

    /** The order list's tabs (OrderListActivity, AfterSaleActivity): 1..3 by state, 5 done and not yet evaluated, 11 after-sale. */
    static boolean ofListType(JsonObject o, int type) {
        int state = num(o, "state");
        if (type == 5) return state == DONE && !(o.has("commented") && o.get("commented").getAsBoolean());
        if (type == 11) return state == REFUNDING;
        return state == type;
    }

    static void log(JsonObject o, String text) {
        if (!o.has("logistic")) o.add("logistic", new JsonArray());
        o.getAsJsonArray("logistic").add(obj("time", Store.now(), "text", text));
    }

    static void close(AHandlers a, JsonObject o, String why) {
        o.addProperty("state", CLOSED);
        log(o, why);
        if (o.has("coupon")) {   // an unpaid order gives its coupon back
            String cid = str(o.getAsJsonObject("coupon"), "id");
            for (JsonObject c : a.table("a_coupons")) if (cid.equals(str(c, "id")) && c.get("uid").getAsLong() == o.get("uid").getAsLong()) c.addProperty("used", false);
        }
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject g = a.goods(num(e.getAsJsonObject(), "itemId"));
            if (g != null) g.addProperty("stock", num(g, "stock") + num(e.getAsJsonObject(), "count"));
        }
    }

    /** An unpaid order past its pay window is closed when next read. */
    static void expire(JsonObject o) {
        if (num(o, "state") == TO_PAY && o.get("expireTime").getAsLong() < System.currentTimeMillis() / 1000) {
            o.addProperty("state", CLOSED);
            log(o, "超时未支付,订单已关闭");
        }
    }

    static void checkPayPassword(JsonObject u, String pw) {
        String kept = Store.str(u, "a_pay_password");
        if (kept.isEmpty()) throw new ApiServer.ApiError(403, "请先设置支付密码");
        if (!kept.equals(pw)) throw refuse("支付密码错误");
    }

    static double amount(Req r) {
        double v;
        try { v = Double.parseDouble(r.need("amount", "金额")); } catch (NumberFormatException e) { throw refuse("请输入正确的金额"); }
        if (v <= 0 || v > 50000) throw refuse("请输入正确的金额");
        return Math.round(v * 100) / 100.0;
    }

    static JsonObject anyOrder(AHandlers a, String id) {
        for (JsonObject o : a.table("a_orders")) if (id.equals(str(o, "id"))) return o;
        throw refuse("订单不存在");
    }

    static ApiServer.Raw html(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new ApiServer.Raw(200, "text/html;charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static JsonObject mineOrder(AHandlers a, Req r) {
        JsonObject o = a.mineById("a_orders", r.uid(), r.need("order_id", "订单"));
        if (o == null) throw refuse("订单不存在");
        return o;
    }

    /** A seeded e-card (the live seed: who owns it is kept on it), by its redeem code or its number. */
    static JsonObject ecard(AHandlers a, String code, String cardNo) {
        for (JsonObject c : seed(a.shop, "ecards"))
            if (code != null && code.equals(str(c, "code")) || cardNo != null && cardNo.equals(str(c, "cardNo"))) return c;
        throw refuse("卡号或卡密无效");
    }

    static int freight(AHandlers a, double amount, int express) {
        JsonObject f = a.shop.getAsJsonObject("freight");
        if (amount >= dbl(f, "free_over")) return 0;
        return num(f, "base") + (express == 1 ? num(f, "express_extra") : 0);
    }

    /** The goods lines a request names: "items" / "skus" as JSON [{itemId|goodsId, count}] or "id:count,id:count". */
    static List<JsonObject> lines(AHandlers a, Req r) {
        for (String k : new String[]{"items", "skus"}) {
            if (!r.has(k)) continue;
            String v = r.str(k);
            if (v.startsWith("[")) return jsonLines(a, new JsonParser().parse(v).getAsJsonArray());
            List<JsonObject> out = new ArrayList<>();
            for (String part : r.list(k)) {
                String[] p = part.split(":");
                try { out.add(obj("itemId", itemOf(a, p[0].trim()), "count", p.length > 1 ? Integer.parseInt(p[1].trim()) : 1, "skuId", p[0].trim())); }
                catch (NumberFormatException e) { throw refuse("商品参数错误"); }
            }
            return out;
        }
        return new ArrayList<>();
    }

    /** The goods id of a goods id or of one of its sku ids ("10"). */
    static int itemOf(AHandlers a, String id) {
        for (JsonObject g : seed(a.shop, "goods"))
            for (JsonElement sku : g.getAsJsonArray("skus")) if (id.equals(str(sku.getAsJsonObject(), "skuId"))) return num(g, "itemId");
        return Integer.parseInt(id);
    }

    static List<JsonObject> jsonLines(AHandlers a, JsonArray arr) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) continue;
            JsonObject x = e.getAsJsonObject();
            int id = num(x, "itemId") != 0 ? num(x, "itemId") : num(x, "goodsId") != 0 ? num(x, "goodsId")
                    : x.has("product_id") ? itemOf(a, str(x, "product_id")) : num(x, "id");   // the older order form's lines: product_id, sku_id
            int count = Math.max(1, num(x, "count") != 0 ? num(x, "count") : num(x, "num") != 0 ? num(x, "num") : num(x, "quantity"));
            out.add(obj("itemId", id, "count", count, "skuId", x.has("sku_id") ? str(x, "sku_id") : str(x, "skuId")));
        }
        return out;
    }

    /** The lines of an OrderRequest: its "items"/"products" JSON, else goodsId with amount (of the unit unitId). */
    static List<JsonObject> requestLines(AHandlers a, JsonObject req) {
        for (String k : new String[]{"items", "products"}) {
            if (req.has(k) && req.get(k).isJsonArray()) return jsonLines(a, req.getAsJsonArray(k));
            String v = str(req, k);
            if (v.startsWith("[")) return jsonLines(a, new JsonParser().parse(v).getAsJsonArray());
        }
        List<JsonObject> out = new ArrayList<>();
        if (num(req, "goodsId") != 0) out.add(obj("itemId", num(req, "goodsId"), "count", Math.max(1, Math.max(num(req, "amount"), num(req, "count"))), "skuId", str(req, "unitId")));
        return out;
    }

    static JsonArray jsonArrayOrText(Req r, String k) { return AShopHandlers.jsonArrayOrList(r, k); }

    /** Prices the lines: goods, freight, a coupon of the user. */
    static JsonObject build(AHandlers a, long uid, List<JsonObject> lines, String couponId) {
        JsonArray items = new JsonArray();
        double goods = 0;
        int freight = 0;
        for (JsonObject l : lines) {
            JsonObject g = a.needGoods(num(l, "itemId"));
            double price = AShopHandlers.price(g, str(l, "skuId"));
            JsonObject it = obj("itemId", num(g, "itemId"), "name", str(g, "name"), "image", str(g, "imageUrl"),
                    "price", price, "count", num(l, "count"), "skuId", str(l, "skuId"));
            if (l.has("customs")) it.add("customs", l.get("customs"));
            if (l.has("images")) it.add("images", l.get("images"));
            items.add(it);
            goods += price * num(l, "count");
        }
        if (!lines.isEmpty()) freight = freight(a, goods, 0);   // the order's goods total, as a/v1/order/freight answers it
        double discount = 0;
        JsonObject coupon = null;
        if (couponId != null && uid != 0)
            for (JsonObject c : a.mine("a_coupons", uid))
                if (couponId.equals(str(c, "id")) && !(c.has("used") && c.get("used").getAsBoolean()) && goods >= dbl(c, "minPrice")) {
                    coupon = c;
                    discount = Math.min(goods, dbl(c, "value"));
                }
        JsonObject order = obj("items", items, "goodsAmount", goods, "freight", freight, "discount", discount,
                "totalAmount", goods + freight, "price", Math.round((goods + freight - discount) * 100) / 100.0);
        if (coupon != null) order.add("coupon", coupon.deepCopy());
        JsonArray usable = new JsonArray();
        if (uid != 0) for (JsonObject c : a.mine("a_coupons", uid)) if (!(c.has("used") && c.get("used").getAsBoolean()) && goods >= dbl(c, "minPrice")) usable.add(c.deepCopy());
        order.add("coupons", usable);
        return order;
    }

    /** The order as com.dorvevik.mind.api.Order reads it. */
    static JsonObject orderView(AHandlers a, JsonObject o) {
        JsonObject v = new JsonObject();
        int state = num(o, "state");
        v.addProperty("orderId", str(o, "id"));
        v.addProperty("orderType", num(o, "orderType"));
        v.addProperty("status", STATUS[state]);
        v.addProperty("statusDesc", STATUS_DESC[state]);
        v.addProperty("price", dbl(o, "price"));
        v.addProperty("totalAmount", dbl(o, "totalAmount"));
        v.addProperty("createTime", o.has("createTime") ? o.get("createTime").getAsLong() : 0);
        v.addProperty("expireTime", o.has("expireTime") ? o.get("expireTime").getAsLong() : 0);
        v.addProperty("serverTime", System.currentTimeMillis() / 1000);
        v.addProperty("remark", str(o, "remark"));
        v.addProperty("tel", a.config.getAsJsonObject("config").get("service_tel").getAsString());
        v.add("items", o.get("items").deepCopy());
        v.add("coupons", o.has("coupons") ? o.get("coupons").deepCopy() : new JsonArray());
        if (o.has("coupon")) v.add("coupon", o.get("coupon").deepCopy());
        v.add("services", obj("amount", dbl(o, "freight"), "names", names(dbl(o, "freight") > 0 ? "运费" : null)));
        v.add("accessories", obj("amount", dbl(o, "discount"), "names", names(dbl(o, "discount") > 0 ? "优惠券" : null)));
        if (o.has("receiverAddress")) {
            // kept as the app sent it (entity.Address); answered as entity.Address2 reads it
            JsonObject ad = o.getAsJsonObject("receiverAddress");
            v.add("receiverAddress", obj("name", str(ad, "name"), "phone", str(ad, "phone"),
                    "region", String.join(" ", str(ad, "province"), str(ad, "city"), str(ad, "district")).trim(),
                    "address", str(ad, "detail")));
        }
        if (o.has("contactInfo")) v.add("contactInfo", o.get("contactInfo").deepCopy());
        JsonArray actions = new JsonArray();
        if (state == TO_PAY) { actions.add(obj("type", "pay", "name", "去支付")); actions.add(obj("type", "cancel", "name", "取消订单")); }
        if (state == TO_SHIP) actions.add(obj("type", "refund", "name", "申请退款"));
        if (state == SHIPPED) { actions.add(obj("type", "logistic", "name", "查看物流")); actions.add(obj("type", "receive", "name", "确认收货")); }
        if (state == DONE && !(o.has("commented") && o.get("commented").getAsBoolean())) actions.add(obj("type", "comment", "name", "评价"));
        if (state == DONE || state == CLOSED) actions.add(obj("type", "delete", "name", "删除订单"));
        // A's OrderAction reads an int "id" (1 cancel, 2 pay, 3 receive, 4 comment, 8 delete), a "label" and a
        // "url"; OrderConfirmActivity.onClick opens the url of an action it has no branch for (refund, logistics)
        java.util.Map<String, Integer> ids = java.util.Map.of("cancel", 1, "pay", 2, "receive", 3, "comment", 4, "delete", 8,
                "refund", 10, "logistic", 11);
        for (JsonElement e : actions) {
            JsonObject x = e.getAsJsonObject();
            int id = ids.getOrDefault(str(x, "type"), 0);
            x.addProperty("id", id);
            x.addProperty("label", str(x, "name"));
            if (id > 8) x.addProperty("url", a.st.base + "h5/a/order/" + str(x, "type") + "?order_id=" + str(o, "id"));
        }
        v.add("actions", actions);
        return v;
    }

    static JsonArray names(String one) {
        JsonArray n = new JsonArray();
        if (one != null) n.add(one);
        return n;
    }

    /** The order as a list line (OrderEntity); orderType 1 is a WeChat gift order (orderSource 1, weixinOrder). */
    static JsonObject entityView(JsonObject o) {
        JsonObject first = o.getAsJsonArray("items").size() > 0 ? o.getAsJsonArray("items").get(0).getAsJsonObject() : new JsonObject();
        int state = num(o, "state");
        return obj("orderId", str(o, "id"), "name", str(first, "name"), "image", str(first, "image"), "itemId", num(first, "itemId"),
                "price", String.valueOf(dbl(o, "price")), "desc", STATUS_DESC[state], "state", state, "orderSource", num(o, "orderType"),
                "giftStatus", str(o, "giftStatus"), "cityId", num(o, "cityId"), "weixinOrder", num(o, "orderType") == 1);
    }
}
