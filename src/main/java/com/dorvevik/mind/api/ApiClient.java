package com.dorvevik.mind.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.entity.Address;
import com.dorvevik.mind.entity.AppRecommendEntity;
import com.dorvevik.mind.entity.BaikeInfo;
import com.dorvevik.mind.entity.BannerInfo;
import com.dorvevik.mind.entity.BirthRecord;
import com.dorvevik.mind.entity.BuyerEntity;
import com.dorvevik.mind.entity.CardItem;
import com.dorvevik.mind.entity.CareUser;
import com.dorvevik.mind.entity.CartInfo;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.entity.CartListResponse;
import com.dorvevik.mind.entity.CachedResponse;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.CollectionItem;
import com.dorvevik.mind.entity.Comment;
import com.dorvevik.mind.entity.CommentGroup;
import com.dorvevik.mind.entity.CommentInfo;
import com.dorvevik.mind.entity.CommentResult;
import com.dorvevik.mind.entity.Consignee;
import com.dorvevik.mind.entity.ConsultItem;
import com.dorvevik.mind.entity.Coupon;
import com.dorvevik.mind.entity.CouponTagResult;
import com.dorvevik.mind.entity.DeliveryItem;
import com.dorvevik.mind.entity.EcardData;
import com.dorvevik.mind.entity.FamousMan;
import com.dorvevik.mind.entity.FavouriteItem;
import com.dorvevik.mind.entity.FilterData;
import com.dorvevik.mind.entity.FilterOptions;
import com.dorvevik.mind.entity.FloatingAdEntity;
import com.dorvevik.mind.entity.GoodsDetail;
import com.dorvevik.mind.entity.HoroscopeResult;
import com.dorvevik.mind.entity.HotKeyword;
import com.dorvevik.mind.entity.InvoiceItem;
import com.dorvevik.mind.entity.ItemInfo;
import com.dorvevik.mind.entity.LeaveMessage;
import com.dorvevik.mind.entity.ListPage;
import com.dorvevik.mind.entity.MessageEntity;
import com.dorvevik.mind.entity.MessageList;
import com.dorvevik.mind.entity.MindInfo;
import com.dorvevik.mind.entity.NicknameItem;
import com.dorvevik.mind.entity.OrderEntity;
import com.dorvevik.mind.entity.OrderRequest;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.PickupInfo;
import com.dorvevik.mind.entity.PluginEntity;
import com.dorvevik.mind.entity.PriceCalendarData;
import com.dorvevik.mind.entity.PriceInfo;
import com.dorvevik.mind.entity.ShopItem;
import com.dorvevik.mind.entity.SimpleConsignee;
import com.dorvevik.mind.entity.SmsCategoryList;
import com.dorvevik.mind.entity.SmsItem;
import com.dorvevik.mind.entity.SmsMessage;
import com.dorvevik.mind.entity.Strategy;
import com.dorvevik.mind.entity.StyleTemplate;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.entity.WeatherAlert;
import com.dorvevik.mind.entity.ApiResult3;
import com.dorvevik.mind.api.model.CouponList;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.utils.PrefUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Version A's server API. Every method posts its arguments to one path of the API base URL
 * (the app's one setting, through {@link com.dorvevik.mind.net.ApiClient}'s OkHttp client),
 * with the signed-in user's token, and hands the answer to its {@link ApiCallback} on the main
 * thread: the answer's data parsed into the entity named by the method's parse (a list where it
 * says list), or the server's status and message to the error hooks.
 * <p>
 * Answers are {"status":200,"msg":...,"data":...}; 400 means the login has expired,
 * {@link #STATUS_NOT_MEET} that a precondition is missing (no bound phone, no pay password).
 */
public class ApiClient {

    public static final int STATUS_OK = 200;
    public static final int STATUS_LOGIN_EXPIRED = 400;
    public static final int STATUS_NOT_MEET = 403;

    /** Reads entities by field names; fields the answer can't hold (files, Android objects) are left alone. */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            String type = f.getDeclaredClass().getName();
            return type.startsWith("java.io.") || type.startsWith("android.");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    // paths asked by more than one method
    private static final String CART_LIST = "a/v1/cart/list";
    private static final String CITY_AREAS = "a/v1/city/areas";
    private static final String CODE_SMS = "a/v1/code/sms";
    private static final String CODE_VOICE = "a/v1/code/voice";
    private static final String COMMENT_ITEMS = "a/v1/comment/items";
    private static final String COMMENT_LIST = "a/v1/comment/list";
    private static final String COUPON_LIST = "a/v1/coupon/list";
    private static final String GOODS_DETAIL = "a/v1/goods/detail";
    private static final String GOODS_PRICE_CALENDAR = "a/v1/goods/price_calendar";
    private static final String ORDER_CREATE = "a/v1/order/create";
    private static final String ORDER_DETAIL = "a/v1/order/detail";
    private static final String ORDER_FREIGHT = "a/v1/order/freight";
    private static final String ORDER_PREVIEW = "a/v1/order/preview";
    private static final String ORDER_PRICE = "a/v1/order/price";
    private static final String ORDER_SHIPPING = "a/v1/order/shipping";
    private static final String SHOP_PICKUP = "a/v1/shop/pickup";
    private static final String STRATEGY_SEARCH = "a/v1/strategy/search";
    private static final String USER_BIND_ACCOUNT = "a/v1/user/bind_account";
    private static final String USER_BIND_PHONE = "a/v1/user/bind_phone";
    private static final String USER_FINDBACK_NICKNAME = "a/v1/user/findback/nickname";
    private static final String USER_INFO = "a/v1/user/info";
    private static final String USER_PASSWORD_RESET = "a/v1/user/password/reset";
    private static final String WEIXIN_BIND = "a/v1/weixin/bind";

    // ------------------------------------------------------------------ parsing

    /** How an answer's data becomes what the callback gets: a key inside it, a type, a list. */
    static final class Parse {
        final String key;
        final Class<?> type;
        final boolean list;
        final Class<?> item;
        boolean session;

        Parse(String key, Class<?> type, boolean list, Class<?> item) {
            this.key = key;
            this.type = type;
            this.list = list;
            this.item = item;
        }
    }

    /** The data as it came (JSONObject, JSONArray or null). */
    static final Parse RAW = null;

    static Parse obj(Class<?> type) {
        return new Parse(null, type, false, null);
    }

    static Parse obj(String key, Class<?> type) {
        return new Parse(key, type, false, null);
    }

    /** A list of {@code type}: the data itself or its "items" array. */
    static Parse list(Class<?> type) {
        return new Parse(null, type, true, null);
    }

    static Parse list(String key, Class<?> type) {
        return new Parse(key, type, true, null);
    }

    /** A wrapper (e.g. {@link ApiResult3}) whose untyped lists hold {@code item}s. */
    static Parse page(Class<?> wrapper, Class<?> item) {
        return new Parse(null, wrapper, false, item);
    }

    /** A signed-in user: kept as the session before it is handed on. */
    static Parse session() {
        Parse p = obj(UserInfo.class);
        p.session = true;
        return p;
    }

    static Object parse(Object data, Parse p) throws Exception {
        if (p == null) {
            return data;
        }
        Object src = data;
        if (p.key != null && data instanceof JSONObject) {
            src = ((JSONObject) data).opt(p.key);
        }
        if (src == null || src == JSONObject.NULL) {
            return p.list ? new ArrayList<Object>() : null;
        }
        if (p.list) {
            JSONArray array = src instanceof JSONArray ? (JSONArray) src : ((JSONObject) src).optJSONArray("items");
            ArrayList<Object> out = new ArrayList<Object>();
            for (int i = 0; array != null && i < array.length(); i++) {
                out.add(one(p.type, array.get(i), null));
            }
            return out;
        }
        return one(p.type, src, p.item);
    }

    static Object one(Class<?> type, Object json, Class<?> item) throws Exception {
        if (type == String.class) {
            return String.valueOf(json);
        }
        if (json instanceof JSONObject) {
            try {
                Method m = type.getMethod("fromJSON", JSONObject.class);
                if (Modifier.isStatic(m.getModifiers())) {
                    return m.invoke(null, json);
                }
            } catch (NoSuchMethodException e) {
                // parsed by field names below
            }
        }
        Object o = GSON.fromJson(json.toString(), type);
        if (item != null && o != null) {
            typeLists(o, json instanceof JSONObject ? (JSONObject) json : null, item);
        }
        return o;
    }

    /** Re-reads the elements of an object's untyped list fields as {@code item}s. */
    static void typeLists(Object o, Class<?> item) throws Exception {
        typeLists(o, null, item);
    }

    /** As above, reading each element from {@code json}'s array for the field where it is there. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void typeLists(Object o, JSONObject json, Class<?> item) throws Exception {
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!List.class.isAssignableFrom(f.getType()) || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                List l = (List) f.get(o);
                SerializedName sn = f.getAnnotation(SerializedName.class);
                JSONArray src = json == null ? null : json.optJSONArray(sn != null ? sn.value() : f.getName());
                for (int i = 0; l != null && i < l.size(); i++) {
                    if (l.get(i) instanceof Map) {
                        Object e = src != null ? src.opt(i) : null;
                        l.set(i, one(item, e instanceof JSONObject ? e : new JSONObject(GSON.toJson(l.get(i))), null));
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ the request

    static Context context() {
        return MyApplication.getInstance().getApplicationContext();
    }

    static String token() {
        Context ctx = context();
        return PrefUtils.isLoggedIn(ctx) ? PrefUtils.getToken(ctx) : null;
    }

    /** A form value: lists of plain values comma-joined, other objects as JSON. */
    static String value(Object v) {
        if (v instanceof String || v instanceof Number || v instanceof Character) {
            return String.valueOf(v);
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "1" : "0";
        }
        if (v instanceof Enum) {
            return v instanceof VerifyType ? String.valueOf(((VerifyType) v).getValue()) : ((Enum) v).name();
        }
        if (v instanceof JSONObject || v instanceof JSONArray) {
            return v.toString();
        }
        if (v instanceof Collection) {
            boolean plain = true;
            for (Object o : (Collection<?>) v) {
                plain &= o instanceof String || o instanceof Number;
            }
            if (plain) {
                return TextUtils.join(",", (Collection<?>) v);
            }
        }
        return GSON.toJson(v);
    }

    /**
     * Posts {@code kv} (name, value, name, value...; null values are left out) to {@code path}
     * and hands the answer, parsed by {@code p}, to {@code cb} (which may be null).
     */
    static void post(final String path, final ApiCallback cb, final Parse p, Object... kv) {
        Map<String, String> params = new HashMap<String, String>();
        String token = token();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                params.put((String) kv[i], value(kv[i + 1]));
            }
        }
        if (cb != null) {
            cb.onStart();
        }
        com.dorvevik.mind.net.ApiClient.post2(context(), path, false, path, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject answer) {
                int status = answer.optInt("status", -1);
                if (status != STATUS_OK) {
                    if (cb != null) {
                        cb.handleFailure(status, answer.optString("msg"), false);
                    }
                    return;
                }
                Object data = answer.opt("data");
                Object parsed;
                try {
                    parsed = parse(data, p);
                } catch (Exception e) {
                    if (cb != null) {
                        cb.handleFailure(status, "数据解析失败", false);
                    }
                    return;
                }
                if (p != null && p.session && parsed instanceof UserInfo) {
                    keepSession((UserInfo) parsed);
                }
                if (cb != null) {
                    cb.handleResult(status, data == JSONObject.NULL ? null : data, answer, parsed);
                }
            }

            @Override
            public void requestError(RequestError error) {
                if (cb != null) {
                    String msg = error == null || TextUtils.isEmpty(error.getMessage()) ? "网络连接失败" : error.getMessage();
                    cb.handleFailure(ApiCallback.NETWORK_ERROR, msg, true);
                }
            }
        });
    }

    static void keepSession(UserInfo user) {
        if (TextUtils.isEmpty(user.getToken())) {
            user.setToken(PrefUtils.getToken(context()));
        }
        PrefUtils.saveUserInfo(context(), user);
        PrefUtils.setLoggedIn(context(), !TextUtils.isEmpty(user.getToken()));
    }

    // ------------------------------------------------------------------ network and session state

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isLoggedIn(Context context) {
        return PrefUtils.isLoggedIn(context);
    }

    /** Ends the session: the server forgets the token, the app the signed-in user. */
    public static void clearSession() {
        post("a/v1/user/logout", null, RAW);
        PrefUtils.setLoggedIn(context(), false);
        PrefUtils.clearUserData(context());
    }

    // ------------------------------------------------------------------ app: config, update, tools

    /** The app's settings (service number, switches, ...). */
    public static void fetchConfig(ApiCallback cb) {
        post("a/v1/config", cb, RAW);
    }

    /** The settings read at the main screen, with the floating ad ("ad"). */
    public static void fetchInitConfig(boolean force, ApiCallback cb) {
        post("a/v1/config/init", cb, obj("ad", FloatingAdEntity.class), "force", force);
    }

    public static void checkUpdate(boolean manual, ApiCallback cb) {
        post("a/v1/app/update", cb, obj(UpdateInfo.class), "manual", manual);
    }

    public static void loadPluginList(ApiCallback cb) {
        post("a/v1/app/plugins", cb, list(PluginEntity.class));
    }

    public static void getAppRecommend(String clientId, int page, int count, ApiCallback cb) {
        post("a/v1/app/recommend", cb, list(AppRecommendEntity.class), "client_id", clientId, "page", page, "count", count);
    }

    public static void getToolConfig(String key, String host, ApiCallback cb) {
        post("a/v1/tool/config", cb, obj(CachedResponse.class), "key", key, "host", host);
    }

    public static void fetchRemote(String key, String host, ApiCallback cb) {
        post("a/v1/tool/remote", cb, obj(CachedResponse.class), "key", key, "host", host);
    }

    public static void shareNotify(int platform, String type, String id, boolean success, ApiCallback cb) {
        post("a/v1/share/notify", cb, RAW, "platform", platform, "type", type, "id", id, "success", success);
    }

    public static void syncAlarm(String alarm, ApiCallback cb) {
        post("a/v1/user/alarm", cb, RAW, "alarm", alarm);
    }

    public static void uploadUserSetting(String title, String value, ApiCallback cb) {
        post("a/v1/user/setting", cb, RAW, "title", title, "value", value);
    }

    public static void updateBirthdayRemind(int remind, String notifyHd, String notifyHdAdvance, boolean upload,
            ApiCallback cb) {
        post("a/v1/user/remind", cb, RAW, "remind", remind, "notify_hd", notifyHd, "notify_hd_advance",
                notifyHdAdvance, "upload", upload);
    }

    public static void locateCity(ApiCallback cb) {
        post("a/v1/city/locate", cb, obj(City.class));
    }

    public static void getAreaByPhone(String phone, ApiCallback cb) {
        post("a/v1/city/by_phone", cb, obj(City.class), "phone", phone);
    }

    public static void getZodiacMatch(Person first, Person second, ApiCallback cb) {
        post("a/v1/tool/zodiac_match", cb, obj(HoroscopeResult.class), "first", first, "second", second);
    }

    public static void requestBaikeInfo(int year, int month, int day, ApiCallback cb) {
        post("a/v1/tool/baike", cb, obj(BaikeInfo.class), "year", year, "month", month, "day", day);
    }

    /** Sends a birthday wish (the surprise page). */
    public static void sendWish(String wish, ApiCallback cb) {
        post("a/v1/tool/wish", cb, obj(PushExtras.class), "wish", wish);
    }

    public static void getAdvert(ApiCallback cb) {
        post("a/v1/goods/advert", cb, list(BannerInfo.class));
    }

    // ------------------------------------------------------------------ user: log in, codes, passwords

    public static void login(String account, String password, ApiCallback cb) {
        post("a/v1/user/login", cb, session(), "account", account, "password", password);
    }

    /** Creates an account for the e-mail and logs it in (the answer is the session, as login's). */
    public static void registerByEmail(String email, String password, ApiCallback cb) {
        post("a/v1/user/register_email", cb, session(), "email", email, "password", password);
    }

    public static void loginByCode(String phone, String code, String ticket, ApiCallback cb) {
        post("a/v1/user/login_code", cb, session(), "phone", phone, "code", code, "ticket", ticket);
    }

    public static void snsLogin(Object request, ApiCallback cb) {
        post("a/v1/user/login_sns", cb, session(), "sns", String.valueOf(request));
    }

    public static void bindSns(Object request, ApiCallback cb) {
        post("a/v1/user/bind_sns", cb, session(), "sns", String.valueOf(request));
    }

    public static void requestSmsCode(String phone, VerifyType type, ApiCallback cb) {
        post(CODE_SMS, cb, RAW, "phone", phone, "type", type);
    }

    public static void requestSmsCode(String phone, int type, String imageCode, String captchaId, ApiCallback cb) {
        post(CODE_SMS, cb, RAW, "phone", phone, "type", type, "image_code", imageCode, "captcha_id", captchaId);
    }

    public static void sendSmsCode(String phone, VerifyType type, ApiCallback cb) {
        requestSmsCode(phone, type, cb);
    }

    public static void sendSmsCode(String phone, int type, String ticket, String imageCode, ApiCallback cb) {
        post(CODE_SMS, cb, RAW, "phone", phone, "type", type, "ticket", ticket, "image_code", imageCode);
    }

    public static void requestVoiceCode(String phone, VerifyType type, ApiCallback cb) {
        post(CODE_VOICE, cb, RAW, "phone", phone, "type", type);
    }

    public static void requestVoiceCode(String phone, int type, ApiCallback cb) {
        post(CODE_VOICE, cb, RAW, "phone", phone, "type", type);
    }

    public static void sendVoiceCode(String phone, VerifyType type, ApiCallback cb) {
        requestVoiceCode(phone, type, cb);
    }

    public static void sendVoiceCode(String phone, int type, ApiCallback cb) {
        requestVoiceCode(phone, type, cb);
    }

    public static void sendVerifyCode(String phone, VerifyType type, ApiCallback cb) {
        requestSmsCode(phone, type, cb);
    }

    /** A code to the phone or e-mail of an account being recovered. */
    public static void sendVerifyCode(String account, ApiCallback cb) {
        post("a/v1/code/account", cb, RAW, "account", account);
    }

    /** An image code: {"ticket", "image"}. */
    public static void requestVerifyCode(ApiCallback cb) {
        post("a/v1/code/image", cb, RAW);
    }

    public static void requestCaptcha(ApiCallback cb) {
        requestVerifyCode(cb);
    }

    public static void verifyPhone(String phone, String code, String ticket, String areaCode, Person person,
            ApiCallback cb) {
        post("a/v1/user/verify_phone", cb, session(), "phone", phone, "code", code, "ticket", ticket, "area_code",
                areaCode, "person", person);
    }

    /** {"registered": bool, "has_password": bool} */
    public static void checkPhone(String phone, ApiCallback cb) {
        post("a/v1/user/check_phone", cb, RAW, "phone", phone);
    }

    public static void checkPhoneRegistered(String phone, ApiCallback cb) {
        checkPhone(phone, cb);
    }

    /** Answers the recovery questions about an account; {"account_id"} when they match. */
    public static void submitCaptcha(String account, int age, int gender, int star, int career, ApiCallback cb) {
        post("a/v1/user/findback/answer", cb, RAW, "account", account, "age", age, "gender", gender, "star", star,
                "career", career);
    }

    public static void getAccountList(String account, ApiCallback cb) {
        post("a/v1/user/findback/accounts", cb, list(UserInfo.class), "account", account);
    }

    public static void getNicknameList(String account, ApiCallback cb) {
        post("a/v1/user/findback/nicknames", cb, list(NicknameItem.class), "account", account);
    }

    public static void submitNickname(String account, String nickname, ApiCallback cb) {
        post(USER_FINDBACK_NICKNAME, cb, RAW, "account", account, "nicknames", nickname);
    }

    public static void submitNicknames(String account, List<?> nicknames, ApiCallback cb) {
        ArrayList<String> names = new ArrayList<String>();
        for (Object o : nicknames) {
            names.add(o instanceof NicknameItem ? ((NicknameItem) o).getName()
                    : o instanceof Person ? ((Person) o).getName() : String.valueOf(o));
        }
        post(USER_FINDBACK_NICKNAME, cb, RAW, "account", account, "nicknames", names);
    }

    public static void resetPassword(String password, String phone, String code, String countryCode, ApiCallback cb) {
        post(USER_PASSWORD_RESET, cb, RAW, "password", password, "phone", phone, "code", code,
                "country_code", countryCode);
    }

    public static void resetPassword(String account, String accountId, String password, ApiCallback cb, String code) {
        post(USER_PASSWORD_RESET, cb, RAW, "account", account, "account_id", accountId, "password", password, "code", code);
    }

    public static void changePassword(String password, ApiCallback cb) {
        post("a/v1/user/password/change", cb, RAW, "password", password);
    }

    public static void findPasswordByEmail(String email, ApiCallback cb) {
        post("a/v1/user/password/email", cb, RAW, "email", email);
    }

    /** {"password": bool, "phone": bool, "email": bool} for what the account has set. */
    public static void checkStatus(String item, ApiCallback cb) {
        post("a/v1/user/status", cb, RAW, "item", item);
    }

    // ------------------------------------------------------------------ user: profile and bindings

    public static void getUserInfo(ApiCallback cb) {
        post(USER_INFO, cb, session());
    }

    public static void getUserInfo(String token, ApiCallback cb) {
        post(USER_INFO, cb, session(), "token", token);
    }

    public static void fetchUserInfo(ApiCallback cb) {
        getUserInfo(cb);
    }

    /** The profile of a WeChat account (by union id) for completing a new user. */
    public static void fetchUserInfo(String token, String unionId, ApiCallback cb) {
        post("a/v1/user/sns_profile", cb, obj(Person.class), "token", token, "unionid", unionId);
    }

    public static void uploadUser(ApiCallback cb) {
        post("a/v1/user/update", cb, session(), "user", PrefUtils.getUserInfo(context()));
    }

    public static void getAccountInfo(String uid, ApiCallback cb) {
        post("a/v1/user/account", cb, obj(UserInfo.class), "uid", uid);
    }

    /** Unread counts: {"messages", "coupons", "orders"}. */
    public static void checkBadge(String type, ApiCallback cb) {
        post("a/v1/user/badge", cb, RAW, "type", type);
    }

    public static void bindPhone(String phone, String code, String password, ApiCallback cb) {
        post(USER_BIND_PHONE, cb, session(), "phone", phone, "code", code, "password", password);
    }

    public static void bindEmail(String email, ApiCallback cb) {
        post("a/v1/user/bind_email", cb, RAW, "email", email);
    }

    public static void bindAccount(int type, String uid, String expire, boolean login, ApiCallback cb) {
        post(USER_BIND_ACCOUNT, cb, list("bindings", com.dorvevik.mind.entity.AccountBinding.class),
                "type", type, "uid", uid, "expire", expire, "login", login);
    }

    public static void bindAccount(String phone, String code, String ticket, String refreshToken, String clientId,
            ApiCallback cb) {
        post(USER_BIND_PHONE, cb, session(), "phone", phone, "code", code, "ticket", ticket, "refresh_token",
                refreshToken, "client_id", clientId);
    }

    public static void bindPlatform(String platform, String uid, ApiCallback cb) {
        post(USER_BIND_ACCOUNT, cb, list("bindings", com.dorvevik.mind.entity.AccountBinding.class),
                "type", platform, "uid", uid);
    }

    public static void unbindAccount(int type, String uid, ApiCallback cb) {
        post("a/v1/user/unbind_account", cb, list("bindings", com.dorvevik.mind.entity.AccountBinding.class),
                "type", type, "uid", uid);
    }

    public static void bindWeixin(String code, ApiCallback cb) {
        post(WEIXIN_BIND, cb, RAW, "code", code);
    }

    public static void bindWeixin(String code, String state, ApiCallback cb) {
        post(WEIXIN_BIND, cb, RAW, "code", code, "state", state);
    }

    /** {"bound": bool, "nickname"} */
    public static void getWeixinBinding(ApiCallback cb) {
        post("a/v1/weixin/binding", cb, RAW);
    }

    public static void getWechatBind(ApiCallback cb) {
        getWeixinBinding(cb);
    }

    public static void checkWechatBinding(ApiCallback cb) {
        getWeixinBinding(cb);
    }

    /** {"subscribed": bool} */
    public static void checkWeixinSubscribe(ApiCallback cb) {
        post("a/v1/weixin/subscribe", cb, RAW);
    }

    public static void saveAccountBinding(int userId, String friendCode, String dayCode, boolean save, ApiCallback cb) {
        post("a/v1/weixin/remind", cb, RAW, "user_id", userId, "friend_code", friendCode, "day_code", dayCode,
                "save", save);
    }

    public static void getWxCode(String code, ApiCallback cb) {
        post("a/v1/weixin/code", cb, RAW, "code", code);
    }

    // ------------------------------------------------------------------ birthday groups and requests

    /** {"has_group": bool, "groups": [...]} */
    public static void checkBirthgroup(ApiCallback cb) {
        post("a/v1/birthgroup/check", cb, RAW);
    }

    public static void createBirthGroup(int type, String name, String date, boolean all, ApiCallback cb) {
        post("a/v1/birthgroup/create", cb, RAW, "type", type, "name", name, "date", date, "all", all);
    }

    public static void respondNameRequest(int id, int answer, ApiCallback cb) {
        post("a/v1/birthday/name_request", cb, RAW, "id", id, "answer", answer);
    }

    public static void respond(String recordId, int answer, ApiCallback cb) {
        post("a/v1/birthday/inquiry", cb, obj(BirthRecord.class), "id", recordId, "answer", answer);
    }

    /** The birthdays of a batch order (several people's records bought at once). */
    public static void fetchOrder(String orderId, ApiCallback cb) {
        post("a/v1/birthday/batch", cb, page(MessageList.class, Person.class), "order_id", orderId);
    }

    // ------------------------------------------------------------------ birthday records, famous people, recycle bin

    /** data is the array of famous people (ABaseApiCallback's array hook). */
    public static void getFamousmanList(ApiCallback cb) {
        post("a/v1/famous/list", cb, list(FamousMan.class));
    }

    public static void searchFamousman(String keyword, ApiCallback cb) {
        post("a/v1/famous/search", cb, list(FamousMan.class), "keyword", keyword);
    }

    /** data {"features": [records]}: the deleted records. */
    public static void getRecycleList(ApiCallback cb) {
        post("a/v1/recycle/list", cb, list("features", Person.class));
    }

    public static void deleteRecycled(List<?> ids, ApiCallback cb) {
        post("a/v1/recycle/delete", cb, RAW, "ids", ids(ids));
    }

    public static void recoverRecycled(List<?> ids, ApiCallback cb) {
        post("a/v1/recycle/recover", cb, list("features", Person.class), "ids", ids(ids));
    }

    /** Record ids of a list of ids or of records. */
    static ArrayList<String> ids(List<?> items) {
        ArrayList<String> out = new ArrayList<String>();
        for (Object o : items) {
            if (o instanceof Person) {
                Person p = (Person) o;
                out.add(TextUtils.isEmpty(p.getRemoteId()) ? String.valueOf(p.getId()) : p.getRemoteId());
            } else if (o != null) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }

    public static void importContacts(List<?> contacts, ApiCallback cb) {
        post("a/v1/birthday/import", cb, list(Person.class), "contacts", contacts);
    }

    /** Which of the given address-book contacts have birthdays on the server. */
    public static void matchContacts(List<?> contacts, String source, ApiCallback cb) {
        post("a/v1/birthday/match", cb, list(Person.class), "contacts", contacts, "source", source);
    }

    public static void getContacts(ApiCallback cb) {
        post("a/v1/contacts/list", cb, list(Person.class));
    }

    public static void uploadContacts(List<?> contacts, String merge, ApiCallback cb) {
        post("a/v1/contacts/upload", cb, list(Person.class), "contacts", contacts, "merge", merge);
    }

    public static void setCareFriends(List<?> friends, String source, ApiCallback cb) {
        post("a/v1/care/friends/set", cb, list(Person.class), "friends", friends, "source", source);
    }

    public static void syncCareFriends(ApiCallback cb) {
        post("a/v1/care/friends", cb, list(Person.class));
    }

    public static void removeCareFriend(String phone, ApiCallback cb) {
        post("a/v1/care/friends/remove", cb, list(Person.class), "phone", phone);
    }

    public static void updateArea(String recordId, String phone, String cityCode, ApiCallback cb) {
        post("a/v1/birthday/area", cb, obj(City.class), "id", recordId, "phone", phone, "city_code", cityCode);
    }

    // ------------------------------------------------------------------ care users and weather alerts

    public static void getCareUsers(ApiCallback cb) {
        post("a/v1/care/users", cb, list(CareUser.class));
    }

    public static void updateCareUser(long id, String cityCode, String remindType, int rate, boolean remind, ApiCallback cb) {
        post("a/v1/care/user/save", cb, obj(CareUser.class), "id", id, "city_code", cityCode, "remind_type", remindType, "rate",
                rate, "remind", remind);
    }

    public static void deleteCareUser(long id, ApiCallback cb) {
        post("a/v1/care/user/delete", cb, RAW, "id", id);
    }

    public static void updateCareCity(long id, int cityId, ApiCallback cb) {
        post("a/v1/care/user/city", cb, obj(CareUser.class), "id", id, "city_id", cityId);
    }

    public static void getWeatherAlerts(int cityId, ApiCallback cb) {
        post("a/v1/care/alerts", cb, list(WeatherAlert.class), "city_id", cityId);
    }

    // ------------------------------------------------------------------ SMS templates and lists, birthday messages

    public static void getSmsCategories(ApiCallback cb) {
        post("a/v1/sms/categories", cb, page(SmsCategoryList.class, SmsItem.class));
    }

    public static void getSmsDetail(String id, ApiCallback cb) {
        post("a/v1/sms/detail", cb, obj(SmsMessage.class), "id", id);
    }

    public static void getSmsList(int offset, int count, int categoryId, ApiCallback cb) {
        post("a/v1/sms/list", cb, list(SmsMessage.class), "offset", offset, "count", count, "category", categoryId);
    }

    public static void getSmsTemplates(ApiCallback cb) {
        post("a/v1/sms/templates", cb, list(SmsItem.class));
    }

    /** Birthday greetings received: mode 0 all, 1 unread. */
    public static void getMessageList(int page, int mode, int count, ApiCallback cb) {
        post("a/v1/greeting/list", cb, list(BirthRecord.class), "page", page, "mode", mode, "count", count);
    }

    public static void markMessageRead(String id, ApiCallback cb) {
        post("a/v1/greeting/read", cb, RAW, "id", id);
    }

    public static void updateStatus(String id, int status, ApiCallback cb) {
        post("a/v1/greeting/status", cb, obj(BirthRecord.class), "id", id, "status", status);
    }

    // ------------------------------------------------------------------ cards and e-cards

    public static void getCardList(int start, int count, ApiCallback cb) {
        post("a/v1/card/list", cb, list(CardItem.class), "start", start, "count", count);
    }

    /** Redeems an e-card's code into the wallet (the e-card screens). */
    public static void redeemCode(ApiCallback cb, String code) {
        post("a/v1/ecard/redeem", cb, RAW, "code", code);
    }

    public static void fetchECards(int cityId, String sku, String type, ApiCallback cb) {
        post("a/v1/ecard/list", cb, obj(EcardData.class), "city_id", cityId, "sku", sku, "type", type);
    }

    public static void purchaseCard(int cardType, String cardNo, String password, boolean alipay, ApiCallback cb) {
        post("a/v1/ecard/pay", cb, RAW, "card_type", cardType, "card_no", cardNo, "password", password, "alipay",
                alipay);
    }

    // ------------------------------------------------------------------ shop: home, strategies, filters, search

    public static void fetchHomeLayout(String trace, ApiCallback cb) {
        post("a/v1/shop/home", cb, RAW, "trace", trace);
    }

    public static void fetchBoutique(int cityId, ApiCallback cb, String page, String module) {
        post("a/v1/shop/boutique", cb, list(ShopItem.class), "city_id", cityId, "page", page, "module", module);
    }

    public static void loadTabs(String name, ApiCallback cb) {
        post("a/v1/shop/tabs", cb, RAW, "name", name);
    }

    public static void getStrategyList(String source, String type, ApiCallback cb) {
        post("a/v1/strategy/list", cb, list(Strategy.class), "source", source, "type", type);
    }

    public static void getTopicList(String topicId, int cityId, int page, int count, String source, ApiCallback cb) {
        post("a/v1/strategy/topic", cb, page(ApiResult3.class, ShopItem.class), "topic_id", topicId, "city_id", cityId,
                "page", page, "count", count, "source", source);
    }

    public static void searchStrategies(int page, int count, String from, int cityId, String keyword, String trace,
            ApiCallback cb) {
        post(STRATEGY_SEARCH, cb, list(Strategy.class), "page", page, "count", count, "from",
                from, "city_id", cityId, "keyword", keyword, "trace", trace);
    }

    public static void filterStrategies(int page, int count, String from, String keyword, String trace, String sortBy,
            int order, int gender, String ages, String personality, ApiCallback cb) {
        post(STRATEGY_SEARCH, cb, list(Strategy.class), "page", page, "count", count, "from",
                from, "keyword", keyword, "trace", trace, "sort_by", sortBy, "order", order, "gender", gender, "ages",
                ages, "personality", personality);
    }

    public static void loadCategoryTabs(String category, int cityId, String from, ApiCallback cb) {
        post("a/v1/goods/category_tabs", cb, obj(CouponTagResult.class), "category", category, "city_id", cityId,
                "from", from);
    }

    public static void getSortTabs(String category, int cityId, String from, ApiCallback cb) {
        loadCategoryTabs(category, cityId, from, cb);
    }

    public static void loadFilterData(String category, int cityId, ApiCallback cb) {
        post("a/v1/goods/filters", cb, obj(FilterData.class), "category", category, "city_id", cityId);
    }

    public static void requestGiftFilterOptions(ApiCallback cb) {
        post("a/v1/goods/gift_filters", cb, obj(FilterOptions.class));
    }

    public static void loadAddressList(int version, ApiCallback cb) {
        post(CITY_AREAS, cb, RAW, "version", version);
    }

    public static void getAreaList(String version, ApiCallback cb) {
        post(CITY_AREAS, cb, RAW, "version", version);
    }

    public static void loadFilterGoods(String keyword, String trace, JSONObject addition, String sortBy, String order,
            String filter, String category, int cityId, int offset, int count, FilterData filterData, ApiCallback cb) {
        searchGoods(keyword, trace, addition, sortBy, order, filter, category, cityId, offset, count, filterData, cb);
    }

    public static void searchGoods(String keyword, String trace, JSONObject addition, String sortBy, String order,
            String filter, String category, int cityId, int page, int count, FilterData filterData, ApiCallback cb) {
        post("a/v1/goods/search", cb, page(ApiResult3.class, ShopItem.class), "keyword", keyword, "trace", trace,
                "addition", addition, "sort_by", sortBy, "order", order, "filter", filter, "category", category,
                "city_id", cityId, "page", page, "count", count, "filters", filterData);
    }

    public static void loadHotKeywords(int cityId, String from, String keyword, String address, ApiCallback cb) {
        post("a/v1/goods/hot_keywords", cb, list(HotKeyword.class), "city_id", cityId, "from", from, "keyword", keyword,
                "address", address);
    }

    public static void getShowingShopList(int userId, int page, int count, String listId, String referrer,
            ApiCallback cb) {
        post("a/v1/goods/showing", cb, page(ListPage.class, ShopItem.class), "user_id", userId, "page", page, "count",
                count, "list_id", listId, "referrer", referrer);
    }

    public static void getRecommendGoods(Person user, List<?> goodsIds, int page, int count, String recommendId,
            ApiCallback cb) {
        post("a/v1/goods/recommend", cb, page(ApiResult3.class, ShopItem.class), "gender",
                user == null ? null : user.getGender(), "goods_ids", goodsIds, "page", page, "count", count,
                "recommend_id", recommendId);
    }

    /** A page of goods to swipe through (guess what they like). */
    public static void getGuessGoods(int page, int count, String from, String type, ApiCallback cb) {
        post("a/v1/goods/guess", cb, list(ShopItem.class), "page", page, "count", count, "from", from, "type", type);
    }

    /** Likes (or passes) a swiped goods item. */
    public static void likeGoods(String itemId, boolean like, ApiCallback cb) {
        post("a/v1/goods/like", cb, RAW, "item_id", itemId, "like", like);
    }

    /** Reports a swiped goods item (the reason's index). */
    public static void reportGoods(int itemId, String keyword, int reason, ApiCallback cb) {
        post("a/v1/goods/report", cb, RAW, "item_id", itemId, "keyword", keyword, "reason", reason);
    }

    // ------------------------------------------------------------------ goods detail, comments, consults

    public static void getGoodsDetail(int itemId, int cityId, String referrer, int reqCityId, ApiCallback cb) {
        post(GOODS_DETAIL, cb, obj(GoodsDetail.class), "item_id", itemId, "city_id", cityId, "referrer",
                referrer, "req_city_id", reqCityId);
    }

    public static void getGoodsDetail(String itemId, ApiCallback cb) {
        post(GOODS_DETAIL, cb, obj(CartListResponse.class), "item_id", itemId);
    }

    public static void getGoodsInfo(int goodsId, int cityId, String unitId, String pageTag, ApiCallback cb) {
        post("a/v1/goods/info", cb, obj(GoodsInfo.class), "item_id", goodsId, "city_id", cityId, "unit_id", unitId,
                "page_tag", pageTag);
    }

    public static void fetchSkus(List<?> skus, ApiCallback cb) {
        post("a/v1/goods/skus", cb, obj(MindInfoResult.class), "skus", skus);
    }

    public static void loadStyles(String unitId, String key, ApiCallback cb) {
        post("a/v1/goods/styles", cb, list(StyleTemplate.class), "unit_id", unitId, "key", key);
    }

    public static void getPriceCalendar(int goodsId, int cityId, String unitId, String source, ApiCallback cb) {
        post(GOODS_PRICE_CALENDAR, cb, obj(PriceCalendarData.class), "item_id", goodsId, "city_id", cityId,
                "unit_id", unitId, "source", source);
    }

    public static void fetchCalendarPrices(int priceTypeId, String cityCode, String productCode, ApiCallback cb) {
        post(GOODS_PRICE_CALENDAR, cb, obj(PriceCalendarData.class), "price_type", priceTypeId, "city_code",
                cityCode, "item_id", productCode);
    }

    public static void getComments(int itemId, int cityId, int page, int count, int onlyPic, ApiCallback cb) {
        post(COMMENT_LIST, cb, page(ApiResult3.class, Comment.class), "item_id", itemId, "city_id", cityId,
                "page", page, "count", count, "only_pic", onlyPic);
    }

    public static void getComments(int itemId, int cityId, String lastId, int count, String referrer, String tag,
            ApiCallback cb) {
        post(COMMENT_LIST, cb, page(CommentResult.class, CommentGroup.class), "item_id", itemId, "city_id", cityId,
                "last_id", lastId, "count", count, "referrer", referrer, "tag", tag);
    }

    public static void getConsults(int page, int lastId, int count, String goodsId, ApiCallback cb) {
        post("a/v1/consult/list", cb, list(ConsultItem.class), "page", page, "last_id", lastId, "count", count,
                "item_id", goodsId);
    }

    public static void addConsult(int goodsId, int cityId, String content, String userId, ApiCallback cb) {
        post("a/v1/consult/add", cb, obj(ConsultItem.class), "item_id", goodsId, "city_id", cityId, "content", content,
                "user_id", userId);
    }

    public static void getGoodsMessages(int goodsId, int cityId, int page, int count, ApiCallback cb) {
        post("a/v1/consult/messages", cb, list(LeaveMessage.class), "item_id", goodsId, "city_id", cityId, "page", page,
                "count", count);
    }

    /** The user's consults with their answers (the service page). */
    public static void getConsultMessages(String lastId, String type, int count, ApiCallback cb) {
        post("a/v1/consult/mine", cb, list(ConsultItem.class), "last_id", lastId, "type", type, "count", count);
    }

    public static void getCollectState(String itemId, ApiCallback cb) {
        post("a/v1/favourite/state", cb, RAW, "item_id", itemId);
    }

    public static void setCollect(String itemId, boolean collect, ApiCallback cb) {
        post("a/v1/favourite/set", cb, RAW, "item_id", itemId, "collect", collect);
    }

    public static void addArrivalNotice(String itemId, ApiCallback cb) {
        post("a/v1/goods/notice/add", cb, RAW, "item_id", itemId);
    }

    public static void cancelArrivalNotice(String itemId, ApiCallback cb) {
        post("a/v1/goods/notice/cancel", cb, RAW, "item_id", itemId);
    }

    public static void postGoodsAction(String itemId, String referrer, int action, ApiCallback cb) {
        post("a/v1/goods/action", cb, RAW, "item_id", itemId, "referrer", referrer, "action", action);
    }

    // ------------------------------------------------------------------ cart

    public static void syncCart(int cityId, List<?> items, ApiCallback cb) {
        post("a/v1/cart/sync", cb, list(CartItem3.class), "city_id", cityId, "items", items);
    }

    public static void refreshCartItems(int cityId, List<?> items, ApiCallback cb) {
        post("a/v1/cart/refresh", cb, list(CartItem3.class), "city_id", cityId, "items", items);
    }

    public static void addCartItems(String token, List<?> items, ApiCallback cb) {
        post("a/v1/cart/add", cb, list(CartItem3.class), "token", token, "items", items);
    }

    public static void calculatePrice(int cityId, List<?> items, ApiCallback cb) {
        post("a/v1/cart/price", cb, obj(PriceInfo.class), "city_id", cityId, "items", items);
    }

    public static void getAddOnItems(int privilegeId, String sortBy, int up, int page, int count, ApiCallback cb) {
        post("a/v1/cart/add_on", cb, page(ApiResult3.class, ShopItem.class), "privilege_id", privilegeId, "sort_by",
                sortBy, "up", up, "page", page, "count", count);
    }

    public static void getCartList(int cityId, List<?> skus, ApiCallback cb) {
        post(CART_LIST, cb, obj(CartListResponse.class), "city_id", cityId, "skus", skus);
    }

    public static void getCartList(int cityId, String skus, String activity, ApiCallback cb) {
        post(CART_LIST, cb, obj(CartListResponse.class), "city_id", cityId, "skus", skus, "activity", activity);
    }

    public static void submitCart(int cityId, List<?> items, ApiCallback cb) {
        post("a/v1/cart/submit", cb, obj(CartInfo.class), "city_id", cityId, "items", items);
    }

    public static void getServiceCartInfo(String serviceId, ApiCallback cb) {
        post("a/v1/cart/service", cb, obj(CartInfo.class), "service_id", serviceId);
    }

    // ------------------------------------------------------------------ addresses, buyers, pickup shops, shipping

    public static void loadAddresses(int type, ApiCallback cb) {
        post("a/v1/address/list", cb, list(Address.class), "type", type);
    }

    public static void addConsignee(Consignee consignee, ApiCallback cb) {
        post("a/v1/address/save", cb, RAW, "address", consignee);
    }

    public static void updateConsignee(Consignee consignee, ApiCallback cb) {
        addConsignee(consignee, cb);
    }

    public static void deleteAddress(int id, ApiCallback cb) {
        post("a/v1/address/delete", cb, RAW, "id", id);
    }

    public static void loadBuyers(int cityId, ApiCallback cb) {
        post("a/v1/buyer/list", cb, list(BuyerEntity.class), "city_id", cityId);
    }

    public static void addContact(SimpleConsignee contact, ApiCallback cb) {
        post("a/v1/buyer/save", cb, RAW, "buyer", contact);
    }

    public static void updateContact(SimpleConsignee contact, ApiCallback cb) {
        addContact(contact, cb);
    }

    public static void deleteBuyer(String id, ApiCallback cb) {
        post("a/v1/buyer/delete", cb, RAW, "id", id);
    }

    public static void loadPickupShops(int goodsId, int cityId, String address, ApiCallback cb) {
        post(SHOP_PICKUP, cb, list(PickupInfo.class), "item_id", goodsId, "city_id", cityId, "address", address);
    }

    public static void searchShops(String address, int cityId, ApiCallback cb) {
        post(SHOP_PICKUP, cb, list(PickupInfo.class), "address", address, "city_id", cityId);
    }

    /** The pickup shops of a delivery group. */
    public static void loadGroupPickupShops(int cityId, List<?> items, ApiCallback cb) {
        post(SHOP_PICKUP, cb, list(PickupInfo.class), "city_id", cityId, "items", items);
    }

    /** data is an array: one {"freight": {"freight": fen}} per goods. */
    public static void getFreight(int goodsId, int unitId, int cityId, String areaId, String street, String shopId,
            int express, ApiCallback cb) {
        post(ORDER_FREIGHT, cb, RAW, "item_id", goodsId, "unit_id", unitId, "city_id", cityId, "area_id", areaId,
                "street", street, "shop_id", shopId, "express", express);
    }

    public static void getFreight(Address address, List<?> items, ApiCallback cb) {
        post(ORDER_FREIGHT, cb, RAW, "city_id", address == null ? null : address.getCityId(), "address", address,
                "items", items);
    }

    public static void calcFreight(int cityId, Object params, ApiCallback cb) {
        post(ORDER_FREIGHT, cb, RAW, "city_id", cityId, "items", params);
    }

    public static void getShipping(int cityId, String goodsId, String unitId, ApiCallback cb) {
        post(ORDER_SHIPPING, cb, obj(ShippingInfo.class), "city_id", cityId, "item_id", goodsId, "unit_id",
                unitId);
    }

    public static void getItemServices(String itemId, ApiCallback cb) {
        post(ORDER_SHIPPING, cb, obj(ShippingInfo.class), "item_id", itemId);
    }

    public static void getDeliveryPrices(int cityId, int goodsId, String location, Object detail, List<?> items,
            ApiCallback cb) {
        post("a/v1/order/delivery_prices", cb, list(DeliveryItem.class), "city_id", cityId, "item_id", goodsId,
                "location", location, "detail", detail, "items", items);
    }

    public static void getInvoiceItems(String goodsId, String unitId, ApiCallback cb) {
        post("a/v1/order/invoice_items", cb, list(InvoiceItem.class), "item_id", goodsId, "unit_id", unitId);
    }

    // ------------------------------------------------------------------ orders

    public static void getOrderPreview(int cityId, String skus, int setId, int setCount, int activityId,
            String couponNo, ApiCallback cb) {
        post(ORDER_PREVIEW, cb, obj(Order.class), "city_id", cityId, "skus", skus, "set_id", setId, "set_count",
                setCount, "activity_id", activityId, "coupon_no", couponNo);
    }

    public static void getPrice(String goodsId, String unitId, int cityId, int count, Object deliveryId, int amount,
            int express, int couponId, int cardId, ApiCallback cb) {
        post(ORDER_PRICE, cb, obj(PriceInfo.class), "item_id", goodsId, "unit_id", unitId, "city_id", cityId,
                "count", count, "delivery_id", deliveryId, "amount", amount, "express", express, "coupon_id", couponId,
                "card_id", cardId);
    }

    public static void getPriceInfo(int cityId, Object productIds, ApiCallback cb) {
        post(ORDER_PRICE, cb, obj(PriceInfo.class), "city_id", cityId, "skus", productIds);
    }

    public static void getOrderInfo(String orderId, int cityId, ApiCallback cb) {
        post(ORDER_DETAIL, cb, obj(Order.class), "order_id", orderId, "city_id", cityId);
    }

    public static void getOrderInfo(int addressId, String skus, int setId, int setCount, ApiCallback cb) {
        post(ORDER_PREVIEW, cb, obj(CartInfo.class), "address_id", addressId, "skus", skus, "set_id", setId,
                "set_count", setCount);
    }

    public static void submitOrder(OrderRequest request, ApiCallback cb) {
        post(ORDER_CREATE, cb, obj(PayOrder.class), "order", request);
    }

    public static void createOrder(OrderRequest request, ApiCallback cb) {
        submitOrder(request, cb);
    }

    /** A customised goods order: the style, the customer's texts and uploaded images. */
    public static void createOrder(String styleId, List<?> customs, List<?> images, ApiCallback cb) {
        post(ORDER_CREATE, cb, obj(PayOrder.class), "style_id", styleId, "customs", customs, "images", images);
    }

    /** {@code trace}: where the list was opened from (the route tag the screens build), not a filter. */
    public static void getOrderList(int page, int type, int count, String trace, ApiCallback cb) {
        post("a/v1/order/list", cb, list(OrderEntity.class), "page", page, "type", type, "count", count, "trace",
                trace);
    }

    public static void getOrderDetail(String orderId, ApiCallback cb) {
        post(ORDER_DETAIL, cb, obj(Order.class), "order_id", orderId);
    }

    public static void getOrderDetail(String orderId, int cityId, ApiCallback cb) {
        post(ORDER_DETAIL, cb, obj(Order.class), "order_id", orderId, "city_id", cityId);
    }


    public static void loadOrder(String orderId, ApiCallback cb) {
        post(ORDER_DETAIL, cb, obj(OrderEntity.class), "order_id", orderId);
    }

    public static void getOrderByNo(String orderNo, ApiCallback cb) {
        post(ORDER_DETAIL, cb, obj(OrderEntity.class), "order_no", orderNo);
    }

    public static void cancelOrder(String orderId, ApiCallback cb) {
        post("a/v1/order/cancel", cb, obj(Order.class), "order_id", orderId);
    }

    public static void deleteOrder(String orderId, ApiCallback cb) {
        post("a/v1/order/delete", cb, RAW, "order_id", orderId);
    }

    public static void confirmReceipt(String orderId, ApiCallback cb) {
        post("a/v1/order/receive", cb, obj(Order.class), "order_id", orderId);
    }

    public static void requestRefund(String orderId, ApiCallback cb) {
        post("a/v1/order/refund", cb, obj(Order.class), "order_id", orderId);
    }

    /** The receiver of a WeChat gift order accepts (1) or declines (2) it, with a remark. */
    public static void updateOrderStatus(int orderId, String status, String remark, boolean sendWeixin,
            ApiCallback cb) {
        post("a/v1/order/gift_status", cb, obj(OrderEntity.class), "order_id", orderId, "status", status, "remark",
                remark, "send_weixin", sendWeixin);
    }

    public static void queryLogistic(String orderId, ApiCallback cb) {
        post("a/v1/order/logistic", cb, RAW, "order_id", orderId);
    }

    public static void getEvaluationItems(String itemId, String orderId, ApiCallback cb) {
        post(COMMENT_ITEMS, cb, obj(ItemInfo.class), "item_id", itemId, "order_id", orderId);
    }

    public static void getCommentDetail(String orderId, ApiCallback cb) {
        post("a/v1/comment/detail", cb, obj(CommentInfo.class), "order_id", orderId);
    }

    public static void loadEvaluateInfo(int restaurantId, ApiCallback cb) {
        post(COMMENT_ITEMS, cb, obj(ItemInfo.class), "shop_id", restaurantId);
    }

    public static void submitComment(int itemId, String orderId, int cityId, String content, JSONObject evaluation,
            int score, List<?> images, ApiCallback cb) {
        post("a/v1/comment/add", cb, obj(ApiResult.class), "item_id", itemId, "order_id", orderId, "city_id", cityId,
                "content", content, "evaluation", evaluation, "score", score, "images", images);
    }

    public static void updateComment(int commentId, String content, JSONObject evaluation, int score, List<?> images,
            ApiCallback cb) {
        post("a/v1/comment/update", cb, obj(ApiResult.class), "id", commentId, "content", content, "evaluation",
                evaluation, "score", score, "images", images);
    }

    // ------------------------------------------------------------------ pay

    public static void createAlipayOrder(String orderId, ApiCallback cb) {
        post("a/v1/pay/alipay", cb, RAW, "order_id", orderId);
    }

    public static void createWeixinOrder(String orderId, ApiCallback cb) {
        post("a/v1/pay/weixin", cb, RAW, "order_id", orderId);
    }

    public static void createBankOrder(String orderId, int bank, ApiCallback cb) {
        post("a/v1/pay/bank", cb, RAW, "order_id", orderId, "bank", bank);
    }

    /** What is still to pay for an order (the store pay page). */
    public static void getPayInfo(String orderId, ApiCallback cb) {
        post("a/v1/pay/info", cb, obj(CartListResponse.class), "order_id", orderId);
    }

    /** Pays an order from the wallet balance with the pay password. */
    public static void checkPayPassword(String orderId, String password, ApiCallback cb) {
        post("a/v1/pay/balance", cb, obj(Order.class), "order_id", orderId, "password", password);
    }

    /** data {"message": {"has_pay_password": bool}}; STATUS_NOT_MEET without a bound phone. */
    public static void checkPayPassword(ApiCallback cb) {
        post("a/v1/wallet/pay_password", cb, RAW);
    }


    /** Whether a victim's name matches the prank's rule (who to send the surprise to). */
    public static void checkVictimName(String name, String regex, ApiCallback cb) {
        post("a/v1/tool/victim", cb, RAW, "name", name, "regex", regex);
    }

    // ------------------------------------------------------------------ coupons

    public static void fetchCoupons(int start, int count, int type, String page, ApiCallback cb) {
        post(COUPON_LIST, cb, obj(CouponList.class), "start", start, "count", count, "type", type, "page", page);
    }

    public static void fetchCoupons(int cityId, String skus, int start, int count, int type, String selected,
            ApiCallback cb) {
        post(COUPON_LIST, cb, obj(CouponList.class), "city_id", cityId, "skus", skus, "start", start, "count",
                count, "type", type, "selected", selected);
    }

    public static void exchangeCoupon(String code, String goodsId, String unitId, ApiCallback cb) {
        post("a/v1/coupon/exchange", cb, obj(Coupon.class), "code", code, "item_id", goodsId, "unit_id", unitId);
    }

    public static void checkCoupon(String code, String goodsId, String unitId, ApiCallback cb) {
        post("a/v1/coupon/check", cb, obj(Coupon.class), "code", code, "item_id", goodsId, "unit_id", unitId);
    }

    // ------------------------------------------------------------------ wallet

    /** {"balance", "withdrawable", "codes"} */
    public static void getWallet(ApiCallback cb) {
        post("a/v1/wallet/info", cb, RAW);
    }

    public static void getBalance(ApiCallback cb) {
        getWallet(cb);
    }

    public static void getWalletDetails(int page, int count, ApiCallback cb) {
        post("a/v1/wallet/details", cb, RAW, "page", page, "count", count);
    }

    public static void getWithdrawCodes(int page, int count, ApiCallback cb) {
        post("a/v1/wallet/codes", cb, RAW, "page", page, "count", count);
    }

    /** Tops the wallet up; the answer is an unpaid pay order until the payment is made. */
    public static void recharge(String password, String amount, ApiCallback cb) {
        post("a/v1/wallet/recharge", cb, RAW, "password", password, "amount", amount);
    }

    /** Checks an amount can be withdrawn and sends the confirmation code. */
    public static void checkWithdraw(String amount, ApiCallback cb) {
        post("a/v1/wallet/withdraw/check", cb, RAW, "amount", amount);
    }

    public static void submitWithdraw(String amount, String code, ApiCallback cb) {
        post("a/v1/wallet/withdraw", cb, RAW, "amount", amount, "code", code);
    }

    // ------------------------------------------------------------------ favourites

    public static void getFavourites(int cityId, int page, int count, String from, String cardType, String type,
            ApiCallback cb) {
        post("a/v1/favourite/list", cb, list(FavouriteItem.class), "city_id", cityId, "page", page, "count", count,
                "from", from, "card_type", cardType, "type", type);
    }

    public static void deleteFavourites(List<?> ids, ApiCallback cb) {
        post("a/v1/favourite/delete", cb, RAW, "ids", ids);
    }

    public static void getShopCollections(int page, int count, String type, ApiCallback cb) {
        post("a/v1/favourite/shops", cb, list(CollectionItem.class), "page", page, "count", count, "type", type);
    }

    public static void deleteShopCollections(List<?> ids, ApiCallback cb) {
        post("a/v1/favourite/shops/delete", cb, RAW, "ids", ids);
    }

    // ------------------------------------------------------------------ messages and feedback

    public static void getMessages(long since, long before, int count, int type, ApiCallback cb) {
        post("a/v1/message/list", cb, list(MessageEntity.class), "since", since, "before", before, "count", count,
                "type", type);
    }

    /** data {"items": [...], "next": token of the next page or ""}. */
    public static void getSystemMessages(String next, String token, int count, ApiCallback cb) {
        post("a/v1/message/system", cb, RAW, "next", next, "push_token", token, "count", count);
    }

    public static void deleteSystemMessage(String id, ApiCallback cb) {
        post("a/v1/message/system/delete", cb, RAW, "id", id);
    }

    public static void getShopMessages(String lastId, String keyword, int count, ApiCallback cb) {
        post("a/v1/message/shop", cb, RAW, "last_id", lastId, "keyword", keyword, "count", count);
    }

    public static void deleteShopMessage(String id, ApiCallback cb) {
        post("a/v1/message/shop/delete", cb, RAW, "id", id);
    }

    /** The feedback page's header: {"title", "tel", "qq"}. */
    public static void getFeedbackHeader(ApiCallback cb) {
        post("a/v1/feedback/header", cb, RAW);
    }

    public static void getFeedbacks(int lastPage, int page, ApiCallback cb) {
        post("a/v1/feedback/list", cb, RAW, "last_page", lastPage, "page", page);
    }

    public static void addFeedback(String content, boolean noContact, ApiCallback cb) {
        post("a/v1/feedback/add", cb, RAW, "content", content, "no_contact", noContact);
    }
}
