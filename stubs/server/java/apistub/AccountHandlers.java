// Stand-in of the app's API server (not part of the app): SMS codes, login and registration,
// passwords, the user profile, uploads, settings, and the files the server serves back.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static apistub.ApiServer.map;
import static apistub.ApiServer.refuse;

final class AccountHandlers {
    private AccountHandlers() {}

    static void register(ApiServer s, Store st) {
        // ---- SMS
        ApiServer.Handler send = r -> {
            String phone = phone(r);
            st.sendSms(phone, r.str("sms_type"));
            return new ApiServer.Reply(200, "验证码已发送", null);
        };
        s.register("v1/sms", send);
        s.register("v1/sms/index", r -> { send.handle(r); return new ApiServer.Reply(200, "语音验证码已发送,请注意接听来电", null); });
        s.register("v1/sms/check", r -> {
            st.checkSms(phone(r), r.str("code"), false);
            return new ApiServer.Reply(200, "验证成功", null);
        });

        // ---- login and registration
        s.register("v1/login", r -> {
            String phone = phone(r);
            String pw = r.need("password", "密码");
            JsonObject u = st.findUser(phone);
            if (u == null) throw refuse("该手机号尚未注册");
            if (Store.str(u, "password").isEmpty()) throw refuse("该账号未设置密码,请使用验证码登录");
            if (!Store.str(u, "password").equals(pw)) throw refuse("用户名或密码错误");
            appToken(st, u, r);
            return login(st, u, false);
        });
        s.register("v1/login/sms", r -> {
            String phone = phone(r);
            st.checkSms(phone, r.str("code"), true);
            JsonObject u = st.findUser(phone);
            boolean reg = u == null;
            if (reg) u = st.newUser(phone);
            appToken(st, u, r);
            return login(st, u, reg);
        });
        s.register("v1/login/open", r -> {
            String openId = r.need("open_id", "第三方账号");
            int type = r.intOf("type", 3);
            JsonObject u = byOpen(st, type, openId);
            if (u == null) return new ApiServer.Reply(201, "该账号尚未绑定手机号,请先绑定", map("beginner_guide_status", false));
            appToken(st, u, r);
            return login(st, u, false);
        });
        s.register("v1/reg/is_user_name_exist_by_open", r -> {
            String phone = phone(r);
            JsonObject u = st.findUser(phone);
            int type = r.intOf("type", 0);
            if (u != null && type != 0 && openOf(u, type) != null) return new ApiServer.Reply(201, "该手机号已绑定其他账号", null);
            return new ApiServer.Reply(200, u == null ? "手机号可以注册" : "手机号已注册,可直接绑定", null);
        });
        s.register("v1/reg/open", r -> {
            String phone = phone(r);
            String openId = r.need("open_id", "第三方账号");
            int type = r.intOf("type", 3);
            st.checkSms(phone, r.str("code"), true);
            if (byOpen(st, type, openId) != null) throw refuse("该第三方账号已绑定其他手机号");
            JsonObject u = st.findUser(phone);
            boolean reg = u == null;
            if (reg) u = st.newUser(phone);
            if (openOf(u, type) != null) throw refuse("该手机号已绑定其他账号");
            bindOpen(u, type, openId);
            appToken(st, u, r);
            return login(st, u, reg);
        });
        s.register("v1/login/find_password", r -> {
            String phone = phone(r);
            String pw = password(r);
            JsonObject u = st.findUser(phone);
            if (u == null) throw refuse("该手机号尚未注册");
            st.checkSms(phone, r.str("code"), true);
            u.addProperty("password", pw);
            return login(st, u, false);
        });
        s.register("v1/login/reset_password", r -> {
            JsonObject u = r.user();
            String pw = password(r);
            if (r.fields.containsKey("old_password")) {
                if (!Store.str(u, "password").isEmpty() && !Store.str(u, "password").equals(r.str("old_password")))
                    throw refuse("原密码错误");
                if (pw.equals(r.str("old_password"))) throw refuse("新密码不能与原密码相同");
            }
            u.addProperty("password", pw);
            JsonObject d = login(st, u, false);
            d.addProperty("token", r.token());
            return new ApiServer.Reply(200, "密码设置成功", d);
        });

        // ---- profile
        s.register("v2/user", r -> userInfo(st, r, true));
        s.register("v1/user", r -> userInfo(st, r, false));
        s.register("v1/user/setting", r -> {
            JsonObject u = r.user();
            if (r.has("gender")) u.addProperty("gender", gender(r));
            if (r.has("birthday")) birthday(r, u);
            if (r.has("avatar")) u.addProperty("avatar", r.str("avatar"));
            return new ApiServer.Reply(200, "保存成功", null);
        });
        s.register("v1/user/gender", r -> { r.user().addProperty("gender", gender(r)); return new ApiServer.Reply(200, "修改成功", null); });
        s.register("v1/user/nick_name", r -> {
            JsonObject u = r.user();
            String n = r.need("nick_name", "昵称");
            if (n.length() > 16) throw refuse("昵称不能超过16个字");
            u.addProperty("nick_name", n);
            return new ApiServer.Reply(200, "修改成功", null);
        });
        s.register("v1/user/birthday", r -> {
            JsonObject u = r.user();
            r.need("birthday", "生日");
            birthday(r, u);
            return new ApiServer.Reply(200, "修改成功", null);
        });
        s.register("v1/user/avatar", r -> {
            JsonObject u = r.user();
            u.addProperty("avatar", r.need("avatar", "头像"));
            return new ApiServer.Reply(200, "头像修改成功", null);
        });
        s.register("v1/user/bind_mobile", r -> {
            JsonObject u = r.user();
            String phone = phone(r);
            JsonObject other = st.findUser(phone);
            if (other != null && other != u) throw refuse("该手机号已被其他账号使用");
            st.checkSms(phone, r.str("code"), true);
            u.addProperty("user_name", phone);
            return new ApiServer.Reply(200, "绑定成功", null);
        });
        s.register("v1/user/bind_open", r -> {
            JsonObject u = r.user();
            String openId = r.need("open_id", "第三方账号");
            int type = r.intOf("type", 3);
            JsonObject other = byOpen(st, type, openId);
            if (other != null && other != u) throw refuse("该第三方账号已绑定其他手机号");
            if (openOf(u, type) != null && other != u) throw refuse("已绑定过该类型的第三方账号,请先解绑");
            JsonObject b = other == u ? openOf(u, type) : bindOpen(u, type, openId);
            return new ApiServer.Reply(200, "绑定成功", map("uid", b.get("Id").getAsString()));
        });
        s.register("v1/user/unbind_open", r -> {
            JsonObject u = r.user();
            int type = r.intOf("type", 0);
            JsonArray opens = u.getAsJsonArray("user_open");
            for (int i = 0; i < opens.size(); i++)
                if (opens.get(i).getAsJsonObject().get("Type").getAsInt() == type) {
                    if (Store.str(u, "password").isEmpty() && opens.size() == 1 && u.get("user_name").getAsString().isEmpty())
                        throw refuse("这是唯一的登录方式,不能解绑");
                    opens.remove(i);
                    return new ApiServer.Reply(200, "解绑成功", null);
                }
            throw refuse("尚未绑定该账号");
        });
        s.register("v1/common/app_token", r -> {
            String t = r.need("app_token", "推送标识");
            JsonObject u = r.optUser();
            JsonObject row = new JsonObject();
            row.addProperty("uid", u == null ? 0 : u.get("uid").getAsLong());
            row.addProperty("app_type", r.str("app_type"));
            row.addProperty("app_token", t);
            row.addProperty("Add_time", Store.now());
            st.table("app_tokens").removeIf(x -> x.get("app_token").getAsString().equals(t));
            st.table("app_tokens").add(row);
            return null;
        });

        // ---- uploads and the files served back
        s.register("v1/upload/image", r -> upload(st, r, "image", "img", ".png"));
        s.register("v1/upload/audio", r -> upload(st, r, "audio", "audio", ".3gp"));
        s.register("v1/gift_service/add_audio", r -> {
            long uid = r.uid();
            String name = r.need("audio", "语音");
            if (!st.uploads.containsKey(name)) throw refuse("语音文件不存在,请重新录制");
            int second = r.intOf("second", 0);
            if (second <= 0 || second > 60) throw refuse("语音时长需在1-60秒之间");
            JsonObject a = new JsonObject();
            a.addProperty("id", st.nextId("audios"));
            a.addProperty("uid", uid);
            a.addProperty("audio", name);
            a.addProperty("url", st.fileUrl(name));
            a.addProperty("second", second);
            a.addProperty("Add_time", Store.now());
            st.table("audios").add(a);
            return new ApiServer.Reply(200, "语音祝福已保存", map("id", a.get("id").getAsLong()));
        });
        s.register("uploads/*", r -> {
            Req.Upload f = st.uploads.get(r.path.substring("uploads/".length()));
            return f == null ? notFound() : new ApiServer.Raw(200, f.contentType, f.bytes);
        });
        Map<String, byte[]> pictures = new HashMap<>();
        s.register("static/*", r -> {
            String name = r.path.substring("static/".length());
            if (name.endsWith(".apk")) return new ApiServer.Raw(200, "application/vnd.android.package-archive", new byte[]{'P', 'K', 3, 4});
            return new ApiServer.Raw(200, "image/png", pictures.computeIfAbsent(name, AccountHandlers::picture));
        });
        s.register("h5/*", r -> CatalogHandlers.page(st, r));

        // ---- settings and misc
        s.register("v1/setting/info", r -> st.settings.deepCopy());
        s.register("v1/setting/feedback", r -> {
            JsonObject u = r.user();
            String c = r.need("content", "反馈内容");
            if (c.length() > 500) throw refuse("反馈内容不能超过500字");
            JsonObject f = new JsonObject();
            f.addProperty("Id", st.nextId("feedback"));
            f.addProperty("uid", u.get("uid").getAsLong());
            f.addProperty("Content", c);
            f.addProperty("Contact", r.str("contact"));
            f.addProperty("Add_time", Store.now());
            st.table("feedback").add(f);
            return new ApiServer.Reply(200, "感谢您的反馈", null);
        });
        // the app's usage statistics: a gzip-compressed JSON array of records, kept as they come
        s.register("service/report", r -> {
            try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(r.raw))) {
                for (JsonElement e : new com.google.gson.JsonParser().parse(new String(ApiServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonArray())
                    st.table("stats").add(e.getAsJsonObject());
            } catch (java.io.IOException e) {
                throw refuse("统计数据格式错误");
            }
            return null;
        });
        s.register("v1/common/pop_ad", r -> {
            JsonObject ad = st.catalog.getAsJsonObject("pop_ad").deepCopy();
            boolean show = ad.get("Id").getAsLong() > r.longOf("last_id", 0);
            return map("ad_status", show, "ad", ad);
        });
    }

    // ---------------------------------------------------------------- helpers

    static String phone(Req r) {
        String p = r.need("user_name", "手机号");
        if (!p.matches("1\\d{10}")) throw refuse("请输入正确的手机号");
        return p;
    }

    static String password(Req r) {
        String pw = r.need("password", "密码");
        if (pw.length() < 6 || pw.length() > 20) throw refuse("密码长度为6-20位");
        if (r.has("re_password") && !pw.equals(r.str("re_password"))) throw refuse("两次输入的密码不一致");
        return pw;
    }

    static int gender(Req r) {
        int g = r.intOf("gender", 0);
        if (g != 1 && g != 2) throw refuse("请选择性别");
        return g;
    }

    static void birthday(Req r, JsonObject u) {
        String b = r.str("birthday");
        if (Store.date(b) == null) throw refuse("生日格式不正确");
        int t = r.intOf("birthday_type", 1);
        u.addProperty("birthday", b.length() == 10 ? b + " 00:00:00" : b);
        u.addProperty("birthday_type", t == 2 ? 2 : 1);
    }

    static JsonObject login(Store st, JsonObject u, boolean reg) {
        JsonObject d = new JsonObject();
        d.addProperty("token", st.newToken(u.get("uid").getAsLong()));
        d.addProperty("uid", u.get("uid").getAsLong());
        d.addProperty("beginner_guide_status", u.get("beginner_guide_status").getAsBoolean());
        d.addProperty("is_reg", reg);
        d.addProperty("has_password", !Store.str(u, "password").isEmpty());
        return d;
    }

    static void appToken(Store st, JsonObject u, Req r) {
        if (!r.has("app_token")) return;
        JsonObject row = new JsonObject();
        row.addProperty("uid", u.get("uid").getAsLong());
        row.addProperty("app_type", r.str("app_type"));
        row.addProperty("app_token", r.str("app_token"));
        row.addProperty("Add_time", Store.now());
        st.table("app_tokens").removeIf(x -> x.get("app_token").getAsString().equals(r.str("app_token")));
        st.table("app_tokens").add(row);
    }

    static JsonObject openOf(JsonObject u, int type) {
        for (JsonElement e : u.getAsJsonArray("user_open"))
            if (e.getAsJsonObject().get("Type").getAsInt() == type) return e.getAsJsonObject();
        return null;
    }

    static JsonObject byOpen(Store st, int type, String openId) {
        return st.find("users", u -> {
            JsonObject b = openOf(u, type);
            return b != null && Store.str(b, "open_id").equals(openId);
        });
    }

    static JsonObject bindOpen(JsonObject u, int type, String openId) {
        JsonObject b = new JsonObject();
        b.addProperty("Id", String.valueOf(u.get("uid").getAsLong() * 10 + type));
        b.addProperty("Type", type);
        b.addProperty("open_id", openId);
        u.getAsJsonArray("user_open").add(b);
        return b;
    }

    static JsonObject userInfo(Store st, Req r, boolean v2) {
        JsonObject u = r.user();
        long uid = u.get("uid").getAsLong();
        JsonObject user = new JsonObject();
        String av = Store.str(u, "avatar");
        user.addProperty("avatar", av.isEmpty() ? st.base + "static/avatar_default.png" : st.fileUrl(av));
        user.addProperty("birthday", Store.str(u, "birthday"));
        user.addProperty("birthday_type", u.get("birthday_type").getAsInt());
        user.addProperty("gender", u.get("gender").getAsInt());
        user.addProperty("has_password", !Store.str(u, "password").isEmpty());
        user.addProperty("nick_name", Store.str(u, "nick_name"));
        user.addProperty("user_name", Store.str(u, "user_name"));
        user.addProperty("birthday_wiki", Store.str(st.settings, "my_birthday_wiki") + "?uid=" + uid);
        JsonArray opens = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("user_open")) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", e.getAsJsonObject().get("Id").getAsString());
            o.addProperty("Type", e.getAsJsonObject().get("Type").getAsInt());
            opens.add(o);
        }
        user.add("user_open", opens);
        if (v2) {
            user.addProperty("point", u.get("point").getAsInt());
            user.addProperty("coupon_num", ShopHandlers.couponsWithStatus(st, uid, 1).size());
            int orders = 0;
            for (JsonObject o : st.mine("orders", uid)) if (o.get("Order_status").getAsInt() != 6) orders++;
            user.addProperty("order_num", orders);
        }
        JsonObject d = new JsonObject();
        d.addProperty("token", r.token());
        d.addProperty("uid", uid);
        d.add("user", user);
        return d;
    }

    static Object upload(Store st, Req r, String part, String prefix, String ext) {
        JsonObject u = r.user();
        Req.Upload f = r.file(part);
        if (f == null || f.bytes.length == 0) throw refuse("请选择要上传的文件");
        String given = f.fileName == null ? "" : f.fileName;
        int dot = given.lastIndexOf('.');
        String name = prefix + "_" + st.nextId("uploads") + "_" + Long.toHexString(st.random.nextLong() & 0xffffffL)
                + (dot >= 0 && given.length() - dot <= 6 ? given.substring(dot) : ext);
        st.uploads.put(name, f);
        JsonObject row = new JsonObject();
        row.addProperty("uid", u.get("uid").getAsLong());
        row.addProperty("name", name);
        row.addProperty("part", part);
        row.addProperty("size", f.bytes.length);
        row.addProperty("Add_time", Store.now());
        st.table("uploads").add(row);
        return map("domain", st.uploadDomain(), "name", name);
    }

    static ApiServer.Raw notFound() {
        return new ApiServer.Raw(404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A small plain PNG picture, its colour taken from the name (stands for the catalogue's images). */
    static byte[] picture(String name) {
        int w = 64, h = name.hashCode();
        byte r = (byte) (128 + (h & 0x7f)), g = (byte) (128 + ((h >> 8) & 0x7f)), b = (byte) (128 + ((h >> 16) & 0x7f));
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) { raw[i++] = r; raw[i++] = g; raw[i++] = b; }
        }
        java.util.zip.Deflater d = new java.util.zip.Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(w);
        ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        crc.update(t);
        crc.update(data);
        byte[] len = java.nio.ByteBuffer.allocate(4).putInt(data.length).array();
        byte[] sum = java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array();
        out.write(len, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(sum, 0, 4);
    }
}
