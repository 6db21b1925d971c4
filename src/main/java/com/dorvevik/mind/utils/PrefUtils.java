package com.dorvevik.mind.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.entity.BirthSortItem;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Version A's settings and cached state, in the SharedPreferences file "mind_prefs". Objects are
 * kept as JSON.
 */
public class PrefUtils {

    public static final String PREFS_NAME = "mind_prefs";

    private static final String KEY_LAUNCHED = "launched";
    private static final String KEY_USER = "user_info";
    private static final String KEY_CONFIG_PERSON = "config_person";
    private static final String KEY_DATA_CHANGED = "data_changed";

    private static final Gson GSON = new Gson();

    static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : MyApplication.getInstance();
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static SharedPreferences prefs() {
        return prefs(null);
    }

    static <T> T readJson(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    static void writeJson(Context context, String key, Object value) {
        prefs(context).edit().putString(key, value == null ? null : GSON.toJson(value)).apply();
    }

    /** True on the app's very first start; the start is recorded, so later calls are false. */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences sp = prefs(context);
        boolean first = !sp.getBoolean(KEY_LAUNCHED, false);
        if (first) {
            sp.edit().putBoolean(KEY_LAUNCHED, true).apply();
        }
        return first;
    }

    /** The signed-in user, or an empty UserInfo when nobody is signed in. */
    public static UserInfo getUserInfo(Context context) {
        UserInfo info = readJson(context, KEY_USER, UserInfo.class);
        return info == null ? new UserInfo() : info;
    }

    /** The user's own record (birthday, name, gender): the signed-in user's data. */
    public static Person getMyInfo(Context context) {
        return getUserInfo(context);
    }

    public static void saveUserInfo(Context context, UserInfo info) {
        writeJson(context, KEY_USER, info);
    }

    /** The own record the settings screens edit; an empty Person when none was saved. */
    public static Person getPerson(Context context) {
        Person p = readJson(context, KEY_CONFIG_PERSON, Person.class);
        return p == null ? new Person() : p;
    }

    public static void savePerson(Context context, Person person) {
        writeJson(context, KEY_CONFIG_PERSON, person);
    }

    /** Marks the reminder book as changed since the last upload (or not). */
    public static void setDataChanged(boolean changed) {
        prefs().edit().putBoolean(KEY_DATA_CHANGED, changed).apply();
    }

    public static boolean hasDirtyData(Context context) {
        return prefs(context).getBoolean(KEY_DATA_CHANGED, false);
    }

    // ---- the user ----

    /** The signed-in user (or an empty one); the same record as getUserInfo. */
    public static UserInfo getUser(Context context) {
        return getUserInfo(context);
    }

    public static UserInfo getSelfPerson(Context context) {
        return getUserInfo(context);
    }

    public static UserInfo getUserProfile(Context context) {
        return getUserInfo(context);
    }

    public static UserInfo getAccount(Context context) {
        return getUserInfo(context);
    }

    /**
     * Saves the user's own record. A plain Person keeps the account data of the stored user;
     * markChanged flags the profile for the next upload.
     */
    public static void saveUser(Context context, Person person, boolean markChanged) {
        UserInfo info;
        if (person instanceof UserInfo) {
            info = (UserInfo) person;
        } else {
            info = getUserInfo(context);
            if (person != null) {
                info.setName(person.getName());
                info.setGender(person.getGender());
                info.setBirthday(person.getBirthday());
                info.setPhone(person.getPhone());
                info.setAvatar(person.getAvatar());
                info.setRemark(person.getRemark());
                info.setArea(person.getArea());
                info.setCityId(person.getCityId());
            }
        }
        saveUserInfo(context, info);
        if (markChanged) {
            prefs(context).edit().putBoolean("profile_changed", true).apply();
        }
    }

    /** The user's own birthday; all zero when it was never entered. */
    public static Birthday getBirthday(Context context) {
        UserInfo user = getUserInfo(context);
        Birthday birthday = new Birthday(user.getYear(), user.getMonth(), user.getDay(), user.isLunar());
        birthday.setPerson(user);
        return birthday;
    }

    public static String getUid(Context context) {
        return getUserInfo(context).getUid();
    }

    public static String getToken(Context context) {
        return getUserInfo(context).getToken();
    }

    public static boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean("logged_in", false) && !TextUtils.isEmpty(getToken(context));
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean("logged_in", loggedIn).apply();
    }

    /** How the user signed in: 0 phone or email, 1 a third-party account. */
    public static int getAccountType(Context context) {
        return getUserInfo(context).isThirdPartyLogin() ? 1 : 0;
    }

    public static boolean isSnsLogin(Context context) {
        return getAccountType(context) == 1;
    }

    public static String getPasswordHash(Context context) {
        return prefs(context).getString("password_hash", null);
    }

    public static void setPasswordHash(Context context, String hash) {
        prefs(context).edit().putString("password_hash", hash).apply();
    }

    /** The push client id of this device, as registered with the push service. */
    public static String getClientId(Context context) {
        return prefs(context).getString("push_client_id", null);
    }

    public static String getUserLevel(Context context) {
        return prefs(context).getString("user_level", "");
    }

    public static void setUserLevel(Context context, String level) {
        prefs(context).edit().putString("user_level", level).apply();
    }

    /** Forgets the signed-in user and what belonged to the account. */
    public static void clearUserData(Context context) {
        prefs(context).edit()
                .remove(KEY_USER)
                .remove("password_hash")
                .remove("user_level")
                .remove("logged_in")
                .remove("local_cart")
                .remove("cart_goods_ids")
                .apply();
    }

    public static void setLogoutFlag(boolean loggedOut) {
        prefs().edit().putBoolean("logout_flag", loggedOut).apply();
    }

    /** The account name last typed on the sign-in screen. */
    public static String getSavedAccount() {
        return prefs().getString("saved_account", "");
    }

    public static void setSavedAccount(String account) {
        prefs().edit().putString("saved_account", account).apply();
    }

    public static void clearSavedAccount() {
        prefs().edit().remove("saved_account").apply();
    }

    public static void saveUserId(String uid) {
        prefs().edit().putString("synced_uid", uid).apply();
    }

    /** The profile was uploaded: it is no longer flagged as changed. */
    public static void update(Context context) {
        prefs(context).edit().putBoolean("profile_changed", false).apply();
    }

    // ---- first starts and guides ----

    /** The app was started for the first time today. */
    public static void setFirstStartToday(Context context, boolean firstToday) {
        prefs(context).edit().putBoolean("first_start_today", firstToday).apply();
    }

    public static boolean isFirstStartToday(Context context) {
        return prefs(context).getBoolean("first_start_today", false);
    }

    /** Counts a start of the app and notes its day. */
    public static void countStart() {
        SharedPreferences sp = prefs();
        String today = today();
        sp.edit()
                .putInt("start_count", sp.getInt("start_count", 0) + 1)
                .putString("previous_start_day", sp.getString("start_day", ""))
                .putString("start_day", today)
                .apply();
    }

    /** True when the start just counted is the first one of the day. */
    public static boolean isFirstStartOfDay(Context context) {
        SharedPreferences sp = prefs(context);
        return !today().equals(sp.getString("previous_start_day", ""));
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /** True once the online configuration was fetched today. */
    public static boolean isConfigFetched(Context context) {
        return today().equals(prefs(context).getString("config_day", ""));
    }

    public static void setConfigFetched(Context context) {
        prefs(context).edit().putString("config_day", today()).apply();
    }

    /** The version of the start guide the user has seen. */
    public static void setGuideVersion(Context context, int guideVersion) {
        prefs(context).edit().putInt("guide_version", guideVersion).apply();
    }

    public static int getGuideVersion(Context context) {
        return prefs(context).getInt("guide_version", 0);
    }

    /** The new-user guide was finished. */
    public static void setGuideDone(Context context) {
        prefs(context).edit().putBoolean("guide_done", true).apply();
    }

    public static boolean isGuideDone(Context context) {
        return prefs(context).getBoolean("guide_done", false);
    }

    /** State of the authorization guide. */
    public static void setAuthGuideState(int state) {
        prefs().edit().putInt("auth_guide_state", state).apply();
    }

    /** The authorization guide was shown now. */
    public static void setAuthGuideTime() {
        prefs().edit().putLong("auth_guide_time", System.currentTimeMillis()).apply();
    }

    /** The customer-service phone number from the online configuration. */
    public static void setServiceNumber(Context context, String serviceNumber) {
        prefs(context).edit().putString("service_number", serviceNumber).apply();
    }

    public static String getServiceNumber(Context context) {
        return prefs(context).getString("service_number", null);
    }

    public static boolean isAdShown(Context context) {
        return today().equals(prefs(context).getString("ad_day", ""));
    }

    public static void setAdShown(Context context) {
        prefs(context).edit().putString("ad_day", today()).apply();
    }

    public static boolean isFeedbackNoticeShown(Context context) {
        return prefs(context).getBoolean("feedback_notice_shown", false);
    }

    public static void setFeedbackNoticeShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("feedback_notice_shown", shown).apply();
    }

    public static void setNoticeRead(Context context, boolean read) {
        prefs(context).edit().putBoolean("notice_read", read).apply();
    }

    /** Notices are loaded again once a day. */
    public static boolean needLoadNotices(Context context) {
        SharedPreferences sp = prefs(context);
        if (today().equals(sp.getString("notices_day", ""))) {
            return false;
        }
        sp.edit().putString("notices_day", today()).apply();
        return true;
    }

    // ---- newcomer guide ----

    public static int getAddedCount(Context context) {
        return prefs(context).getInt("newcomer_added", 0);
    }

    public static void setAddedCount(Context context, int count) {
        prefs(context).edit().putInt("newcomer_added", count).apply();
    }

    public static void setBirthdayGuideStarted(Context context, boolean started) {
        prefs(context).edit().putBoolean("birthday_guide_started", started).apply();
    }

    public static boolean isCareGuideDone(Context context) {
        return prefs(context).getBoolean("care_guide_done", false);
    }

    public static void setCareGuideDone(Context context, boolean done) {
        prefs(context).edit().putBoolean("care_guide_done", done).apply();
    }

    public static boolean isExitPopupShown(Context context) {
        return prefs(context).getBoolean("exit_popup_shown", false);
    }

    public static void setExitPopupShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("exit_popup_shown", shown).apply();
    }

    public static void saveCareFriendIds(Context context, HashSet ids) {
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (Object id : ids) {
                array.put(String.valueOf(id));
            }
        }
        prefs(context).edit().putString("care_friend_ids", array.toString()).apply();
    }

    // ---- birthday settings ----

    public static boolean isVirtualAge(Context context) {
        return prefs(context).getBoolean("virtual_age", false);
    }

    public static boolean isNominalAge(Context context) {
        return isVirtualAge(context);
    }

    public static boolean isLunarMode(Context context) {
        return prefs(context).getBoolean("lunar_mode", false);
    }

    public static boolean isSolarCalendar(Context context) {
        return !isLunarMode(context);
    }

    public static boolean isSolarDefault(Context context) {
        return !isLunarMode(context);
    }

    /** The shengxiao year turns at 立春 rather than at the lunar new year. */
    public static boolean isLichunUse(Context context) {
        return prefs(context).getBoolean("lichun", false);
    }

    public static boolean isLunarBirthdayAdjust(Context context) {
        return prefs(context).getBoolean("lunar_adjust", true);
    }

    public static void setLunarBirthdayAdjust(Context context, boolean adjust) {
        prefs(context).edit().putBoolean("lunar_adjust", adjust).apply();
    }

    public static boolean isSpecialBirthdayAdjust(Context context) {
        return prefs(context).getBoolean("special_adjust", true);
    }

    public static void setSpecialBirthdayAdjust(Context context, boolean adjust) {
        prefs(context).edit().putBoolean("special_adjust", adjust).apply();
    }

    public static boolean isSpecialBirthdayEnabled(Context context) {
        return isSpecialBirthdayAdjust(context);
    }

    public static boolean isWhoRememberEnabled(Context context) {
        return prefs(context).getBoolean("who_remember", true);
    }

    /** 1 when the user wants to be reminded of the own birthday. */
    public static int getBirthdayRemind(Context context) {
        return prefs(context).getInt("birthday_remind", 1);
    }

    /** Who may see the own birthday: 0 everybody, 1 friends, 2 nobody. */
    public static int getBirthdayVisibility(Context context) {
        return prefs(context).getInt("birthday_visibility", 0);
    }

    public static boolean isFolderShown(Context context) {
        return prefs(context).getBoolean("folder_shown", true);
    }

    public static void setFolderShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("folder_shown", shown).apply();
    }

    public static boolean isFontBold(Context context) {
        return prefs(context).getBoolean("font_bold", false);
    }

    public static void setNotifyResident(Context context, boolean resident) {
        prefs(context).edit().putBoolean("notify_resident", resident).apply();
    }

    public static boolean isNotifyResident(Context context) {
        return prefs(context).getBoolean("notify_resident", false);
    }

    /** The theme of version A's screens: 0 default, 1 pink, 2 blue. */
    public static int getThemeIndex(Context context) {
        return prefs(context).getInt("theme", 0);
    }

    public static void setThemeIndex(Context context, int index) {
        prefs(context).edit().putInt("theme", index).apply();
    }

    /** Group records may be edited unless the list was shared read-only. */
    public static boolean isEditable(Context context) {
        return prefs(context).getBoolean("editable", true);
    }

    public static void openBirthdaySettings(Context context) {
        Intent intent = new Intent().setClassName(context, "com.dorvevik.mind.SetMybirthdayActivity");
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Id of the birthday list's default order in its menu. */
    static final int SORT_DEFAULT_ID = -8;

    /** The menu entry the birthday list was last shown with; the default order when none was chosen. */
    public static BirthSortItem getSortItem(Context context) {
        BirthSortItem item = readJson(context, "sort_item", BirthSortItem.class);
        if (item == null) {
            item = new BirthSortItem(SORT_DEFAULT_ID, "默认", 0);
        }
        return item;
    }

    public static void saveSortItem(Context context, BirthSortItem item) {
        writeJson(context, "sort_item", item);
    }

    // ---- default groups ----

    public static boolean hasDefaultGroupsAdded(Context context) {
        return prefs(context).getBoolean("default_groups_added", false);
    }

    public static void setDefaultGroupsAdded(Context context, boolean added) {
        prefs(context).edit().putBoolean("default_groups_added", added).apply();
    }

    /** Default groups are offered until the user has records of their own. */
    public static boolean shouldAddDefaultGroups(Context context) {
        return !prefs(context).getBoolean("groups_declined", false);
    }

    // ---- sync ----

    public static long getLastSyncTime() {
        return prefs().getLong("last_sync_time", 0);
    }

    public static void setLastSyncTime(long time) {
        prefs().edit().putLong("last_sync_time", time).apply();
    }

    public static void setLastSyncTime(Context context, long time) {
        prefs(context).edit().putLong("last_sync_time", time).apply();
    }

    public static long getLastCacheTime(Context context) {
        return prefs(context).getLong("last_cache_time", 0);
    }

    public static void setLastCacheTime(Context context, long time) {
        prefs(context).edit().putLong("last_cache_time", time).apply();
    }

    /** The note shown on the backup screen. */
    public static void saveMessage(String message) {
        prefs().edit().putString("sync_message", message).apply();
    }

    public static String getMessage() {
        return prefs().getString("sync_message", "");
    }

    public static void clearLocalCache(Context context) {
        prefs(context).edit().remove("cached_responses").remove("last_cache_time").apply();
    }

    /** Removes every setting of version A. */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    // ---- contacts ----

    public static boolean isContactsAuthorized(Context context) {
        return prefs(context).getBoolean("contacts_authorized", false);
    }

    public static boolean isContactsEnabled(Context context) {
        return prefs(context).getBoolean("contacts_enabled", true);
    }

    public static boolean isContactRecommendEnabled(Context context) {
        return prefs(context).getBoolean("contact_recommend", true);
    }

    public static boolean isShareAuthRequired(Context context) {
        return !prefs(context).getBoolean("share_without_auth", false);
    }

    public static void setShareWithoutAuth(Context context, boolean withoutAuth) {
        prefs(context).edit().putBoolean("share_without_auth", withoutAuth).apply();
    }

    /** Phone numbers of the contacts already uploaded. */
    public static Set<String> getContactNumbers(Context context) {
        return new HashSet<>(prefs(context).getStringSet("contact_numbers", new HashSet<String>()));
    }

    // ---- city and address ----

    public static City getCity(Context context) {
        City city = readJson(context, "city", City.class);
        return city == null ? new City() : city;
    }

    public static void saveCity(Context context, City city) {
        writeJson(context, "city", city);
    }

    public static City getCurrentCity(Context context) {
        return getCity(context);
    }

    /** The city found by location, or the chosen one when none was found. */
    public static City getLocationCity(Context context) {
        City city = readJson(context, "location_city", City.class);
        return city == null ? getCity(context) : city;
    }

    public static void saveCityId(String cityId) {
        prefs().edit().putString("city_id", cityId).apply();
    }

    public static String getAddressJson(Context context) {
        return prefs(context).getString("address_json", null);
    }

    public static void saveAddressJson(Context context, String json, int version) {
        prefs(context).edit().putString("address_json", json).putInt("address_version", version).apply();
    }

    /** The version of the address list kept, 0 when there is none. */
    public static int getAddressVersion(Context context) {
        return prefs(context).getInt("address_version", 0);
    }

    public static String getAreaData(Context context) {
        return prefs(context).getString("area_data", null);
    }

    public static void saveAreaData(Context context, String json) {
        prefs(context).edit().putString("area_data", json).apply();
    }

    public static void setAreaDataLoaded(Context context, boolean loaded) {
        prefs(context).edit().putBoolean("area_loaded", loaded).apply();
    }

    /** The version of the area list kept, sent so the server answers only when it changed. */
    public static String getAreaRequestParam(Context context) {
        SharedPreferences sp = prefs(context);
        return sp.getBoolean("area_loaded", false) && sp.getString("area_data", null) != null
                ? sp.getString("area_version", "0") : "0";
    }

    // ---- shop ----

    public static ArrayList<CartItem3> getLocalCart() {
        String json = prefs().getString("local_cart", null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            ArrayList<CartItem3> list = GSON.fromJson(json, new TypeToken<ArrayList<CartItem3>>() {
            }.getType());
            return list == null ? new ArrayList<CartItem3>() : list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static void saveLocalCart(ArrayList<CartItem3> items) {
        prefs().edit().putString("local_cart", GSON.toJson(items)).apply();
    }

    public static void addCartGoodsId(String goodsId) {
        SharedPreferences sp = prefs();
        Set<String> ids = new LinkedHashSet<>(sp.getStringSet("cart_goods_ids", new HashSet<String>()));
        ids.add(goodsId);
        sp.edit().putStringSet("cart_goods_ids", ids).apply();
    }

    /** The add-on item chosen with a purchase, as JSON. */
    public static void saveAddOnItem(int quantity, String skuId, String storeId, int privilegeId) {
        try {
            JSONObject o = new JSONObject();
            o.put("quantity", quantity);
            o.put("sku_id", skuId);
            o.put("store_id", storeId);
            o.put("privilege_id", privilegeId);
            prefs().edit().putString("add_on_item", o.toString()).apply();
        } catch (Exception e) {
        }
    }

    /** The last cakes looked at, newest first, at most ten. */
    public static void saveCakeHistory(String name, String goodsId, String imageUrl, String price) {
        SharedPreferences sp = prefs();
        JSONArray old;
        try {
            old = new JSONArray(sp.getString("cake_history", "[]"));
        } catch (Exception e) {
            old = new JSONArray();
        }
        JSONArray list = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            item.put("name", name);
            item.put("id", goodsId);
            item.put("image", imageUrl);
            item.put("price", price);
            list.put(item);
            for (int i = 0; i < old.length() && list.length() < 10; i++) {
                JSONObject o = old.optJSONObject(i);
                if (o != null && !TextUtils.equals(o.optString("id"), goodsId)) {
                    list.put(o);
                }
            }
        } catch (Exception e) {
            return;
        }
        sp.edit().putString("cake_history", list.toString()).apply();
    }

    public static ArrayList<String> getSearchHistory(Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString("search_history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (Exception e) {
        }
        return list;
    }

    /** The search words as a JSON array. */
    public static void saveSearchHistory(Context context, String json) {
        prefs(context).edit().putString("search_history", json).apply();
    }

    // ---- consult ----

    public static long getLastConsultTime(Context context) {
        return prefs(context).getLong("last_consult_time", 0);
    }

    public static boolean hasNewConsultMessage(Context context) {
        return prefs(context).getBoolean("new_consult_message", false);
    }

    public static boolean isConsultEntryEnabled(Context context) {
        return prefs(context).getBoolean("consult_entry", true);
    }

    // ---- push ----

    public static void setPushTokenInfo(Context context, String json) {
        String type = null;
        try {
            type = new JSONObject(json).optString("type", null);
        } catch (Exception e) {
        }
        prefs(context).edit().putString("push_info", json).putString("push_type", type).apply();
    }

    public static String getPushInfo(Context context) {
        return prefs(context).getString("push_info", "");
    }

    public static String getPushType(Context context) {
        return prefs(context).getString("push_type", "");
    }

    // ---- home ----

    public static int getMainTopActionId(Context context) {
        return prefs(context).getInt("main_top_action", 0);
    }

    public static void setMainTopActionId(Context context, int id) {
        prefs(context).edit().putInt("main_top_action", id).apply();
    }

    public static int getTopBannerId() {
        return prefs().getInt("top_banner", 0);
    }

    /** The time of the alarm of the floating home item. */
    public static void setAlarm(long time) {
        prefs().edit().putLong("alarm_time", time).apply();
    }

    public static long getAlarm() {
        return prefs().getLong("alarm_time", 0);
    }

    /** Experiments switched on for this device, by name. */
    public static HashMap<String, Boolean> getAbTests() {
        HashMap<String, Boolean> map = new HashMap<>();
        try {
            JSONObject o = new JSONObject(prefs().getString("ab_tests", "{}"));
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, o.optBoolean(key));
            }
        } catch (Exception e) {
        }
        return map;
    }

    // ---- wishes ----

    /** Birthday wishes by year ("2016" to the text). */
    public static Map<String, String> getWishes(Context context) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject o = new JSONObject(prefs(context).getString("wishes", "{}"));
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, o.optString(key));
            }
        } catch (Exception e) {
        }
        return map;
    }

    /** Keeps this year's wish. */
    public static void saveWish(Context context, String wish) {
        SharedPreferences sp = prefs(context);
        JSONObject o;
        try {
            o = new JSONObject(sp.getString("wishes", "{}"));
        } catch (Exception e) {
            o = new JSONObject();
        }
        try {
            o.put(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), wish);
        } catch (Exception e) {
            return;
        }
        sp.edit().putString("wishes", o.toString()).apply();
    }

    // ---- web tools ----

    private static String toolKey(String key, String host) {
        return host + "|" + key;
    }

    /** A web tool's configuration kept for the page at host. */
    public static String getToolConfig(String key, String host) {
        return prefs().getString("tool_config:" + toolKey(key, host), null);
    }

    public static void saveToolConfig(String key, String host, String json) {
        prefs().edit().putString("tool_config:" + toolKey(key, host), json).apply();
    }

    public static boolean isToolAuthorized(String key, String host, String function) {
        return prefs().getBoolean("tool_auth:" + toolKey(key, host) + "|" + function, false);
    }

    public static void setToolAuthorized(String key, String host, String function, boolean allowed) {
        prefs().edit().putBoolean("tool_auth:" + toolKey(key, host) + "|" + function, allowed).apply();
    }

    public static boolean isAllowed(String key, String host, String callback) {
        return isToolAuthorized(key, host, callback);
    }

    public static String getCachedResponse(String key, String host) {
        return prefs().getString("tool_response:" + toolKey(key, host), null);
    }

    public static void saveCachedResponse(String key, String host, String response) {
        prefs().edit().putString("tool_response:" + toolKey(key, host), response).apply();
    }

    // ---- small state objects ----

    /** Settings read as one object by some screens. */
    public static Prefs getPrefs(Context context) {
        return new Prefs(context);
    }

    public static Prefs getInstance(Context context) {
        return new Prefs(context);
    }

    public static class Prefs {
        private final Context context;

        Prefs(Context context) {
            this.context = context;
        }

        /** Version of the find tab's page, raised when the server changes it. */
        public int getVersion() {
            return prefs(context).getInt("find_version", 0);
        }

        /** The birthday list's sort order. */
        public int getSortType() {
            return prefs(context).getInt("sort_type", 0);
        }

        public int getCityId() {
            return getCity(context).getId();
        }

        public String getToken() {
            return PrefUtils.getToken(context);
        }

        /** The recommendation page to start at. */
        public int getRecommendPage() {
            return prefs(context).getInt("recommend_page", 1);
        }
    }

    /** Minute of the day (hour * 60 + minute) at which reminders are posted; 9:00 unless set. */
    public static int getRemindMinute(Context context) {
        return prefs(context).getInt("remind_minute", 9 * 60);
    }

    public static void setRemindMinute(Context context, int minuteOfDay) {
        prefs(context).edit().putInt("remind_minute", minuteOfDay).apply();
    }

    /** The day (yyyyMMdd) reminders were last posted. */
    public static String getLastRemindDay(Context context) {
        return prefs(context).getString("last_remind_day", null);
    }

    public static void setLastRemindDay(Context context, String day) {
        prefs(context).edit().putString("last_remind_day", day).apply();
    }
}
