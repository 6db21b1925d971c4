// Stand-in of the app's API server (not part of the app): version A's user paths: log in,
// codes (SMS, voice, image), account recovery, passwords, profile, bound accounts and WeChat,
// plus the app's config, update, plugins and the small tools (wish, prank, zodiac, wiki).
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static apistub.AHandlers.*;
import static apistub.ApiServer.refuse;

final class AUserHandlers {
    private AUserHandlers() {}

    static final int TYPE_FINDPASSWORD = 2;

    static void register(AHandlers a) {
        ApiServer s = a.s;
        Store st = a.st;

        // ---- log in
        s.register("a/v1/user/login", r -> {
            String account = r.need("account", "账号");
            String pw = r.need("password", "密码");
            JsonObject u = a.userByAccount(account);
            if (u == null) throw refuse("该账号尚未注册");
            if (Store.str(u, "password").isEmpty()) throw refuse("该账号未设置密码,请使用验证码登录");
            if (!Store.str(u, "password").equals(pw)) throw refuse("用户名或密码错误");
            return ok("登录成功", a.login(u, 0));
        });
        s.register("a/v1/user/register_email", r -> {
            String email = r.need("email", "邮箱");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw refuse("请输入正确的邮箱");
            String pw = password(r);
            if (a.userByAccount(email) != null) throw refuse("该邮箱已被注册");
            JsonObject u = st.newUser("");
            u.addProperty("nick_name", email.substring(0, email.indexOf('@')));
            u.addProperty("password", pw);
            u.addProperty("a_email", email);
            u.addProperty("a_email_status", 0);
            return ok("注册成功", a.login(u, 0));
        });
        s.register("a/v1/user/login_code", r -> {
            String phone = phone(r);
            JsonObject t = codeTicket(a, r, phone);
            st.checkSms(phone, r.str("code"), true);
            if (t != null) a.table("a_code_tickets").remove(t);
            JsonObject u = st.findUser(phone);
            if (u == null) u = st.newUser(phone);
            return ok("登录成功", a.login(u, 0));
        });
        s.register("a/v1/user/login_sns", r -> {
            JsonObject sns = jsonObject(r, "sns");
            JsonObject b = binding(a, num(sns, "sns_type"), snsUid(sns));
            if (b == null) throw refuse("该账号尚未绑定手机号,请先绑定");
            return ok("登录成功", a.login(st.userById(b.get("owner").getAsLong()), 1));
        });
        s.register("a/v1/user/bind_sns", r -> {
            JsonObject sns = jsonObject(r, "sns");
            int type = num(sns, "sns_type");
            String uid = snsUid(sns);
            if (type == 0 || uid.isEmpty()) throw refuse("第三方账号信息不完整");
            JsonObject b = binding(a, type, uid);
            JsonObject u = r.optUser();
            if (u == null) {
                if (b == null) throw refuse("该账号尚未绑定手机号,请先绑定");
                return ok("登录成功", a.login(st.userById(b.get("owner").getAsLong()), 1));
            }
            if (b != null && b.get("owner").getAsLong() != u.get("uid").getAsLong()) throw refuse("该第三方账号已绑定其他账号");
            if (b == null) bind(a, u, type, uid, str(sns, "nickname"), str(sns, "token"));
            return ok("绑定成功", a.userView(u, r.token()));
        });
        s.register("a/v1/user/logout", r -> {
            st.expireToken(r.token());
            return ok("已退出登录", null);
        });

        // ---- codes
        s.register("a/v1/code/sms", r -> {
            String phone = phone(r);
            checkImageCode(a, r);
            if (r.intOf("type", 0) == TYPE_FINDPASSWORD && st.findUser(phone) == null) throw refuse("该手机号尚未注册");
            st.sendSms(phone, "a" + r.str("type"));
            return ok("验证码已发送", obj("phone", phone, "ticket", newCodeTicket(a, phone)));
        });
        s.register("a/v1/code/voice", r -> {
            String phone = phone(r);
            if (r.intOf("type", 0) == TYPE_FINDPASSWORD && st.findUser(phone) == null) throw refuse("该手机号尚未注册");
            st.sendSms(phone, "a-voice" + r.str("type"));
            return ok("语音验证码已发送,请注意接听来电", obj("phone", phone, "ticket", newCodeTicket(a, phone)));
        });
        s.register("a/v1/code/account", r -> {
            JsonObject u = a.userByAccount(r.need("account", "账号"));
            if (u == null) throw refuse("该账号不存在");
            String phone = Store.str(u, "user_name");
            if (phone.isEmpty()) throw refuse("该账号未绑定手机号");
            st.sendSms(phone, "a-account");
            return ok("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7), obj("phone", phone));
        });
        s.register("a/v1/code/image", r -> {
            String ticket = Long.toHexString(st.random.nextLong() & Long.MAX_VALUE);
            String code = String.format("%04d", st.random.nextInt(10000));
            a.table("a_captchas").add(obj("ticket", ticket, "code", code));
            return obj("ticket", ticket, "captcha_id", ticket, "image", "data:image/png;base64," + captchaPng(code));
        });

        // ---- phone checks and verification
        s.register("a/v1/user/check_phone", r -> {
            JsonObject u = st.findUser(phone(r));
            return obj("registered", u != null, "has_password", u != null && !Store.str(u, "password").isEmpty());
        });
        s.register("a/v1/user/verify_phone", r -> {
            String phone = phone(r);
            st.checkSms(phone, r.str("code"), true);
            JsonObject other = st.findUser(phone);
            JsonObject u = r.optUser();
            if (u == null) return ok("验证成功", a.login(other != null ? other : st.newUser(phone), 0));
            if (other != null && other != u) throw refuse("该手机号已被其他账号使用");
            u.addProperty("user_name", phone);
            JsonObject p = jsonObject(r, "person");
            if (!str(p, "name").isEmpty() && Store.str(u, "nick_name").startsWith("用户")) u.addProperty("nick_name", str(p, "name"));
            return ok("验证成功", a.userView(u, r.token()));
        });

        // ---- recovering an account
        s.register("a/v1/user/findback/answer", r -> {
            JsonObject u = a.userByAccount(r.need("account", "账号"));
            if (u == null) throw refuse("该账号不存在");
            LocalDate b = Store.date(Store.str(u, "birthday"));
            // the find-back screen asks the birth date only (its gender and career go as 0), so they are not held against it
            boolean match = true;
            if (b != null) {
                int age = LocalDate.now().getYear() - b.getYear();
                match &= Math.abs(r.intOf("age", -100) - age) <= 1 && r.intOf("star", -1) == star(b.getMonthValue(), b.getDayOfMonth());
            }
            if (!match) throw refuse("填写的信息与账号不符");
            u.addProperty("a_findback", true);
            return ok("验证通过", obj("account_id", u.get("uid").getAsString()));
        });
        s.register("a/v1/user/findback/accounts", r -> {
            String account = r.need("account", "账号");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : st.table("users"))
                if (account.equals(Store.str(u, "user_name")) || account.equalsIgnoreCase(Store.str(u, "a_email"))
                        || account.equals(Store.str(u, "nick_name"))) out.add(a.userView(u, null));
            return arr(out);
        });
        s.register("a/v1/user/findback/nicknames", r -> {
            JsonObject u = a.userByAccount(r.need("account", "账号"));
            if (u == null) throw refuse("该账号不存在");
            List<JsonObject> names = new ArrayList<>();
            for (JsonObject d : seed(a.content, "nickname_decoys")) names.add(d.deepCopy());
            names.add(st.random.nextInt(names.size() + 1), obj("name", Store.str(u, "nick_name")));
            return arr(names);
        });
        s.register("a/v1/user/findback/nickname", r -> {
            JsonObject u = a.userByAccount(r.need("account", "账号"));
            if (u == null) throw refuse("该账号不存在");
            if (!r.list("nicknames").contains(Store.str(u, "nick_name"))) throw refuse("选择的昵称与账号不符");
            u.addProperty("a_findback", true);
            // account_name: what the user signs in with (phone, else e-mail, else nickname)
            String login = !Store.str(u, "user_name").isEmpty() ? Store.str(u, "user_name")
                    : !Store.str(u, "a_email").isEmpty() ? Store.str(u, "a_email") : Store.str(u, "nick_name");
            return ok("验证通过", obj("account_id", u.get("uid").getAsString(), "account_name", login));
        });

        // ---- passwords
        s.register("a/v1/user/password/reset", r -> {
            String pw = password(r);
            JsonObject u;
            if (r.has("phone")) {
                String phone = phone(r);
                u = st.findUser(phone);
                if (u == null) throw refuse("该手机号尚未注册");
                st.checkSms(phone, r.str("code"), true);
            } else {
                u = st.userById(r.longOf("account_id", 0));
                if (u == null || !u.has("a_findback") || !u.get("a_findback").getAsBoolean()) throw refuse("请先验证账号信息");
                st.checkSms(Store.str(u, "user_name"), r.str("code"), true);
                u.remove("a_findback");
            }
            u.addProperty("password", pw);
            return ok("密码已重置,请用新密码登录", null);
        });
        s.register("a/v1/user/password/change", r -> {
            JsonObject u = r.user();
            String pw = password(r);
            if (pw.equals(Store.str(u, "password"))) throw refuse("新密码不能与原密码相同");
            u.addProperty("password", pw);
            return ok("密码修改成功", null);
        });
        s.register("a/v1/user/password/email", r -> {
            String email = r.need("email", "邮箱");
            if (st.find("users", x -> email.equalsIgnoreCase(Store.str(x, "a_email"))) == null) throw refuse("该邮箱未绑定任何账号");
            return ok("重置密码的邮件已发送至" + email, null);
        });
        s.register("a/v1/user/status", r -> {
            JsonObject u = r.user();
            return obj("item", r.str("item"), "password", !Store.str(u, "password").isEmpty(), "phone",
                    !Store.str(u, "user_name").isEmpty(), "email", !Store.str(u, "a_email").isEmpty());
        });

        // ---- profile
        s.register("a/v1/user/info", r -> a.userView(r.user(), r.token()));
        s.register("a/v1/user/account", r -> {
            JsonObject u = st.userById(r.longOf("uid", 0));
            if (u == null) u = r.user();
            return a.userView(u, null);
        });
        s.register("a/v1/user/sns_profile", r -> {
            String unionId = r.need("unionid", "微信账号");
            for (JsonObject b : a.table("a_bindings"))
                if (unionId.equals(str(b, "unionid")) || unionId.equals(str(b, "uid")))
                    return obj("name", str(b, "nickname"), "avatar", str(b, "avatar"), "uid", str(b, "uid"));
            throw refuse("未找到该微信账号");
        });
        s.register("a/v1/user/update", r -> {
            JsonObject u = r.user();
            JsonObject p = jsonObject(r, "user");
            if (!str(p, "name").isEmpty()) u.addProperty("nick_name", str(p, "name"));
            if (p.has("gender")) u.addProperty("gender", AHandlers.storedGender(num(p, "gender")));
            if (!str(p, "avatar").isEmpty()) u.addProperty("avatar", str(p, "avatar"));
            if (num(p, "year") > 0 && num(p, "month") > 0 && num(p, "day") > 0) {
                u.addProperty("birthday", String.format("%04d-%02d-%02d", num(p, "year"), num(p, "month"), num(p, "day")));
                u.addProperty("birthday_type", num(p, "calendarType") == 1 ? 2 : 1);
            }
            return ok("保存成功", a.userView(u, r.token()));
        });
        s.register("a/v1/user/badge", r -> {
            JsonObject u = r.user();
            long uid = u.get("uid").getAsLong();
            int unread = 0;
            for (JsonObject m : st.mine("messages", uid)) if (!AShopHandlers.isRead(m)) unread++;
            int toPay = 0;
            for (JsonObject o : a.mine("a_orders", uid)) if (num(o, "state") == AOrderHandlers.TO_PAY) toPay++;
            return obj("messages", unread, "coupons", a.mine("a_coupons", uid).size(), "orders", toPay);
        });
        s.register("a/v1/user/bind_phone", r -> {
            String phone = phone(r);
            st.checkSms(phone, r.str("code"), true);
            JsonObject other = st.findUser(phone);
            JsonObject u = r.optUser();
            if (u == null) {
                u = other != null ? other : st.newUser(phone);
                if (r.has("password")) u.addProperty("password", password(r));
                return ok("绑定成功", a.login(u, 0));
            }
            if (other != null && other != u) throw refuse("该手机号已被其他账号使用");
            u.addProperty("user_name", phone);
            if (r.has("password")) u.addProperty("password", password(r));
            return ok("绑定成功", a.userView(u, r.token()));
        });
        s.register("a/v1/user/bind_email", r -> {
            JsonObject u = r.user();
            String email = r.need("email", "邮箱");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw refuse("请输入正确的邮箱");
            JsonObject other = st.find("users", x -> email.equalsIgnoreCase(Store.str(x, "a_email")));
            if (other != null && other != u) throw refuse("该邮箱已被其他账号使用");
            u.addProperty("a_email", email);
            u.addProperty("a_email_status", 0);
            return ok("验证邮件已发送至" + email, null);
        });
        s.register("a/v1/user/bind_account", r -> {
            JsonObject u = r.user();
            int type = snsType(r.str("type"));
            String uid = r.need("uid", "第三方账号");
            JsonObject b = binding(a, type, uid);
            if (b != null && b.get("owner").getAsLong() != u.get("uid").getAsLong()) throw refuse("该第三方账号已绑定其他账号");
            if (b == null) {
                for (JsonObject x : a.bindings(u.get("uid").getAsLong()))
                    if (num(x, "type") == type) throw refuse("已绑定过该类型的账号,请先解绑");
                bind(a, u, type, uid, "", r.str("expire"));
            }
            return ok("绑定成功", obj("bindings", arr(a.bindings(u.get("uid").getAsLong()))));
        });
        s.register("a/v1/user/unbind_account", r -> {
            JsonObject u = r.user();
            long uid = u.get("uid").getAsLong();
            int type = snsType(r.str("type"));
            List<JsonObject> mine = a.bindings(uid);
            JsonObject b = null;
            for (JsonObject x : mine) if (num(x, "type") == type) b = x;
            if (b == null) throw refuse("尚未绑定该账号");
            if (mine.size() == 1 && Store.str(u, "user_name").isEmpty()) throw refuse("这是唯一的登录方式,不能解绑");
            a.table("a_bindings").remove(b);
            return ok("解绑成功", obj("bindings", arr(a.bindings(uid))));
        });

        // ---- WeChat
        s.register("a/v1/weixin/bind", r -> {
            JsonObject u = r.user();
            String code = r.need("code", "授权码");
            JsonObject order = a.mineById("a_orders", u.get("uid").getAsLong(), code);
            if (order != null) {   // an order number and its pay password: the gift order's confirmation
                AOrderHandlers.checkPayPassword(u, r.str("state"));
                order.addProperty("passwordVerified", true);
                return ok("验证成功", AOrderHandlers.orderView(a, order));
            }
            String openId = "wx_" + code;
            JsonObject b = binding(a, 4, openId);
            if (b != null && b.get("owner").getAsLong() != u.get("uid").getAsLong()) throw refuse("该微信已绑定其他账号");
            if (b == null) {
                a.table("a_bindings").removeIf(x -> x.get("owner").getAsLong() == u.get("uid").getAsLong() && num(x, "type") == 4);
                bind(a, u, 4, openId, "微信用户", "");
            }
            return ok("绑定成功", obj("bound", true, "state", r.str("state"), "openid", openId));
        });
        s.register("a/v1/weixin/binding", r -> {
            JsonObject u = r.user();
            for (JsonObject b : a.bindings(u.get("uid").getAsLong()))
                if (num(b, "type") == 4) return obj("bound", true, "nickname", str(b, "nickname"));
            return obj("bound", false, "nickname", "");
        });
        s.register("a/v1/weixin/subscribe", r -> {
            JsonObject u = r.user();
            boolean bound = false;
            for (JsonObject b : a.bindings(u.get("uid").getAsLong())) bound |= num(b, "type") == 4;
            return obj("subscribed", bound);
        });
        s.register("a/v1/weixin/remind", r -> {
            JsonObject u = r.user();
            JsonObject row = obj("friend_code", r.str("friend_code"), "day_code", r.str("day_code"), "save", bool(r, "save"), "time", Store.now());
            a.table("a_weixin_reminds").removeIf(x -> x.get("uid").getAsLong() == u.get("uid").getAsLong());
            a.add("a_weixin_reminds", u.get("uid").getAsLong(), row);
            return ok("已保存", row);
        });
        s.register("a/v1/weixin/code", r -> obj("openid", "wx_" + r.need("code", "授权码")));

        // ---- app
        s.register("a/v1/config", r -> a.config.getAsJsonObject("config").deepCopy());
        s.register("a/v1/config/init", r -> {
            JsonObject init = a.config.getAsJsonObject("config").deepCopy();
            JsonObject ad = a.config.getAsJsonObject("ad");
            long now = System.currentTimeMillis() / 1000;
            if (ad != null && ad.get("startTime").getAsLong() <= now && ad.get("endTime").getAsLong() >= now) init.add("ad", ad.deepCopy());
            return init;
        });
        s.register("a/v1/app/update", r -> {
            JsonObject up = a.config.getAsJsonObject("update");
            String ua = r.header("User-Agent") == null ? "" : r.header("User-Agent");
            String mine = ua.contains("(") ? ua.substring(0, ua.indexOf('(')) : ua;
            if (compareVersions(mine, Store.str(up, "version")) >= 0) throw refuse("已是最新版本");
            return up.deepCopy();
        });
        s.register("a/v1/app/plugins", r -> a.config.getAsJsonArray("plugins").deepCopy());
        s.register("a/v1/app/recommend", r -> arr(page(seed(a.config, "apps"), r.intOf("page", 0), r.intOf("count", 20))));

        // ---- tools
        s.register("a/v1/tool/config", r -> tool(a, r));
        s.register("a/v1/tool/remote", r -> tool(a, r));
        s.register("a/v1/tool/wish", r -> {
            JsonObject u = r.user();
            String wish = r.need("wish", "心愿");
            if (wish.length() > 50) throw refuse("心愿不能超过50个字");
            JsonObject row = a.add("a_wishes", u.get("uid").getAsLong(), obj("wish", wish, "time", Store.now()));
            String uri = st.base + "h5/wish?id=" + row.get("id").getAsString();
            int total = a.mine("a_wishes", u.get("uid").getAsLong()).size();
            return obj("uri", uri, "totalValue", String.valueOf(total), "shareTitle", "我许下了一个生日心愿",
                    "shareText", wish, "showText", "心愿已许下,这是你的第" + total + "个心愿");
        });
        s.register("a/v1/tool/victim", r -> {
            String name = r.need("name", "名字");
            String regex = r.str("regex");
            if (!regex.isEmpty() && !name.matches(regex)) throw refuse("名字格式不对哦");
            JsonObject card = a.content.getAsJsonObject("prank_card").deepCopy();
            card.addProperty("title", Store.str(card, "title").replace("{name}", name));
            card.addProperty("url", Store.str(card, "url") + "?name=" + name);
            return card;
        });
        s.register("a/v1/tool/zodiac_match", r -> zodiacMatch(a, jsonObject(r, "first"), jsonObject(r, "second")));
        s.register("a/v1/tool/baike", r -> {
            int y = r.intOf("year", 0), m = r.intOf("month", 0), d = r.intOf("day", 0);
            if (m < 1 || m > 12 || d < 1 || d > 31) throw refuse("请填写正确的生日");
            JsonObject star = Store.list(a.content.getAsJsonArray("constellations")).get(star(m, d)).deepCopy();
            String[] zodiac = ZODIAC;
            star.addProperty("zodiacName", y > 0 ? zodiac[Math.floorMod(y - 4, 12)] : "");
            star.addProperty("subtitle", (y > 0 ? y + "年" : "") + m + "月" + d + "日");
            return star;
        });
        s.register("a/v1/share/notify", r -> {
            JsonObject u = r.optUser();
            a.add("a_shares", u == null ? 0 : u.get("uid").getAsLong(), obj("platform", r.str("platform"), "type", r.str("type"),
                    "obj", r.str("id"), "success", bool(r, "success"), "time", Store.now()));
            return obj("success", true, "msg", "已记录");
        });
        s.register("a/v1/user/alarm", r -> setting(a, r.user(), "alarm", r.need("alarm", "闹铃"), "闹铃设置成功"));
        s.register("a/v1/user/setting", r -> setting(a, r.user(), r.need("title", "设置项"), r.str("value"), "上传成功"));
        s.register("a/v1/user/remind", r -> {
            JsonObject u = r.user();
            setting(a, u, "remind", r.str("remind"), "");
            setting(a, u, "notify_hd", r.str("notify_hd"), "");
            setting(a, u, "notify_hd_advance", r.str("notify_hd_advance"), "");
            return ok("提醒设置已保存", obj("remind", r.intOf("remind", 0), "notify_hd", r.str("notify_hd"), "notify_hd_advance", r.str("notify_hd_advance")));
        });

        // ---- birthday groups
        s.register("a/v1/birthgroup/check", r -> {
            List<JsonObject> g = a.mine("a_groups", r.uid());
            return obj("has_group", !g.isEmpty(), "groups", arr(g));
        });
        s.register("a/v1/birthgroup/create", r -> {
            long uid = r.uid();
            String name = r.need("name", "群名称");
            for (JsonObject g : a.mine("a_groups", uid)) if (name.equals(str(g, "name"))) throw refuse("已有同名的生日群");
            return ok("生日群已创建", a.add("a_groups", uid, obj("type", r.intOf("type", 0), "name", name, "date", r.str("date"),
                    "all", bool(r, "all"), "time", Store.now())));
        });
    }

    static final String[] ZODIAC = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    /** Index of the constellation (0 Capricorn ... 11 Sagittarius) of a solar date. */
    static int star(int month, int day) {
        int[] edge = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        return day < edge[month - 1] ? (month - 1) % 12 : month % 12;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }

    /** An account type sent as its number or its name (sina, qq, renren, weixin). */
    static int snsType(String v) {
        String[] names = {"", "sina", "qq", "renren", "weixin"};
        for (int i = 1; i < names.length; i++) if (names[i].equalsIgnoreCase(v)) return i;
        try { return (int) Double.parseDouble(v); } catch (NumberFormatException e) { throw refuse("不支持的账号类型"); }
    }

    static String snsUid(JsonObject sns) {
        String uid = str(sns, "uid");
        return uid.isEmpty() ? str(sns, "openid") : uid;
    }

    static JsonObject binding(AHandlers a, int type, String uid) {
        for (JsonObject b : a.table("a_bindings")) if (num(b, "type") == type && uid.equals(str(b, "uid"))) return b;
        return null;
    }

    /** A bound third-party account: "uid" is its id there, "owner" the user's uid. */
    static JsonObject bind(AHandlers a, JsonObject u, int type, String uid, String nickname, String token) {
        JsonObject b = obj("type", type, "uid", uid, "unionid", uid, "nickname", nickname, "token", token, "avatar", "",
                "owner", u.get("uid").getAsLong());
        a.table("a_bindings").add(b);
        return b;
    }

    /** A ticket for the code just sent to the phone; an older one of the phone is dropped. */
    static String newCodeTicket(AHandlers a, String phone) {
        String ticket = Long.toHexString(a.st.random.nextLong() & Long.MAX_VALUE);
        a.table("a_code_tickets").removeIf(x -> phone.equals(str(x, "phone")));
        a.table("a_code_tickets").add(obj("ticket", ticket, "phone", phone));
        return ticket;
    }

    /** The ticket sent with a code login, which must be one given out for this phone (null when none was sent). */
    static JsonObject codeTicket(AHandlers a, Req r, String phone) {
        if (!r.has("ticket")) return null;
        for (JsonObject x : a.table("a_code_tickets"))
            if (r.str("ticket").equals(str(x, "ticket")) && phone.equals(str(x, "phone"))) return x;
        throw refuse("验证码已失效,请重新获取");
    }

    /** The image code drawn as seven-segment digits on a noisy background, as PNG in base64. */
    static String captchaPng(String code) {
        int w = 24 * code.length() + 16, h = 40;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xF2F2F2));
        g.fillRect(0, 0, w, h);
        java.util.Random rnd = new java.util.Random();
        for (int i = 0; i < 60; i++) {
            g.setColor(new java.awt.Color(150 + rnd.nextInt(100), 150 + rnd.nextInt(100), 150 + rnd.nextInt(100)));
            g.fillRect(rnd.nextInt(w), rnd.nextInt(h), 2, 2);
        }
        // segments a..g of each digit 0-9, as bits 0..6
        int[] bits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < code.length(); i++) {
            int d = bits[code.charAt(i) - '0'], x = 10 + 24 * i, y = 6 + rnd.nextInt(4);
            g.setColor(new java.awt.Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            if ((d & 1) != 0) g.fillRect(x + 2, y, 12, 3);            // a
            if ((d & 2) != 0) g.fillRect(x + 14, y + 2, 3, 12);       // b
            if ((d & 4) != 0) g.fillRect(x + 14, y + 15, 3, 12);      // c
            if ((d & 8) != 0) g.fillRect(x + 2, y + 26, 12, 3);       // d
            if ((d & 16) != 0) g.fillRect(x - 1, y + 15, 3, 12);      // e
            if ((d & 32) != 0) g.fillRect(x - 1, y + 2, 3, 12);       // f
            if ((d & 64) != 0) g.fillRect(x + 2, y + 13, 12, 3);      // g
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The image code sent with an SMS request: its id as "captcha_id" (or "ticket" beside "image_code"). */
    static void checkImageCode(AHandlers a, Req r) {
        String ticket = r.has("captcha_id") ? r.str("captcha_id") : r.has("image_code") ? r.str("ticket") : "";
        if (ticket.isEmpty()) return;
        JsonObject c = null;
        for (JsonObject x : a.table("a_captchas")) if (ticket.equals(str(x, "ticket"))) c = x;
        if (c == null) throw refuse("图片验证码已失效,请刷新");
        if (!str(c, "code").equals(r.str("image_code"))) throw refuse("图片验证码错误");
        a.table("a_captchas").remove(c);
    }

    static JsonObject tool(AHandlers a, Req r) {
        String key = r.need("key", "工具");
        JsonObject tools = a.config.getAsJsonObject("tools");
        if (!tools.has(key)) throw refuse("该工具暂不可用");
        JsonObject t = tools.getAsJsonObject(key).deepCopy();
        JsonArray items = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            if (r.str("host").isEmpty() || str(it, "host").isEmpty() || r.str("host").endsWith(str(it, "host"))) items.add(it);
        }
        t.add("items", items);
        return t;
    }

    static ApiServer.Reply setting(AHandlers a, JsonObject u, String title, String value, String msg) {
        long uid = u.get("uid").getAsLong();
        a.table("a_settings").removeIf(x -> x.get("uid").getAsLong() == uid && title.equals(str(x, "title")));
        a.add("a_settings", uid, obj("title", title, "value", value, "time", Store.now()));
        return ok(msg, obj("success", true, "msg", msg));
    }

    /** Scores two people's Chinese zodiacs (same, harmony, triad, clash) and constellations. */
    static final String[] STARS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    static final String[] ELEMENTS = {"火", "土", "风", "水"};

    /** Two star signs (zodiacIndex, 0 = 白羊座) matched by their elements; ratings out of 10. */
    static JsonObject starMatch(JsonObject first, JsonObject second) {
        int s1 = num(first, "zodiacIndex") % 12, s2 = num(second, "zodiacIndex") % 12;
        int e1 = s1 % 4, e2 = s2 % 4;
        boolean same = e1 == e2, opposite = Math.abs(s1 - s2) == 6, helping = e1 % 2 == e2 % 2;   // fire-air, earth-water
        int overall = same ? 9 : helping ? 8 : opposite ? 7 : 5;
        String pair = STARS[s1] + "与" + STARS[s2];
        String summary = same ? pair + "同属" + ELEMENTS[e1] + "象星座,心意相通。"
                : pair + "是" + ELEMENTS[e1] + "象与" + ELEMENTS[e2] + "象," + (helping ? "彼此成全。" : "需要多些包容。");
        return obj("overall", overall, "love", opposite ? 8 : overall, "marriage", same || helping ? overall : overall - 1,
                "friendship", helping ? 8 : 6, "summary", summary,
                "love_desc", opposite ? "相互吸引,互补的一对。" : helping ? "感情顺遂,默契十足。" : "感情需要用心经营。",
                "marriage_desc", same || helping ? "婚后同心,家庭和睦。" : "婚后多沟通,方能长久。");
    }

    static JsonObject zodiacMatch(AHandlers a, JsonObject first, JsonObject second) {
        int z1 = AHandlers.shengxiao(first), z2 = AHandlers.shengxiao(second);
        // the star-sign test (XingZuoActivity) sends the signs and no years
        if (z1 < 0 && num(first, "zodiacIndex") >= 0 && num(second, "zodiacIndex") >= 0) return starMatch(first, second);
        if (z1 < 0 || z2 < 0) throw refuse("请填写两个人的出生年份");
        int score;
        String title;
        if (z1 == z2) { score = 80; title = "同气相求"; }
        else if ((z1 + z2) % 12 == 1) { score = 95; title = "六合"; }
        else if (Math.abs(z1 - z2) % 4 == 0) { score = 90; title = "三合"; }
        else if (Math.abs(z1 - z2) == 6) { score = 50; title = "相冲"; }
        else { score = 70; title = "平和"; }
        int m1 = num(first, "month"), d1 = num(first, "day"), m2 = num(second, "month"), d2 = num(second, "day");
        int starScore = 0;
        if (m1 > 0 && d1 > 0 && m2 > 0 && d2 > 0) {
            int s1 = star(m1, d1), s2 = star(m2, d2);
            starScore = s1 % 4 == s2 % 4 ? 95 : Math.abs(s1 - s2) == 6 ? 75 : 65;   // same element / opposite / other
        }
        String text = "";
        for (JsonObject t : seed(a.content, "zodiac_texts")) if (title.equals(str(t, "title"))) text = str(t, "content");
        return obj("first", ZODIAC[z1], "second", ZODIAC[z2], "title", title, "score", score, "starScore", starScore, "content", text, "desc", text);
    }
}
