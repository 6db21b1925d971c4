package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvevik.mind.model.home.GoodsGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A gift reminder: the person (name, mobile, gender, avatar, relation), the occasion (scene,
 * date and its type, solar 1 or lunar 2) and the days before it to be reminded. An instance also
 * serves as the comparator that orders reminders by the days left until their gift time.
 */
public class GiftNoticeModel implements Parcelable, Comparator<GiftNoticeModel> {

    /** The advance-notice day counts of the six period flags, in flag order. */
    public static final int[] PERIOD_DAYS = {0, 1, 3, 7, 14, 30};

    private int id;
    private int uid;
    private String name;
    private String mobile;
    private int gender;
    private String avatar;
    private int relation;
    private String relation_name;
    private String remark;
    private String date_time;
    private int date_type;
    private int scene;
    private String scene_name;
    private String sceneTag;
    private String indexImage;
    private String gift_time;
    private int betweenDay;
    private String url;
    private String href;
    private String holidaySlogan;
    private int is_important;
    private boolean[] period = new boolean[PERIOD_DAYS.length];
    private ArrayList<GoodsGroup> goodsGroups;
    private boolean swipeOpen;

    public GiftNoticeModel() {
    }

    /** A reminder of a list reply (keys as "Id", "Name", "Gift_time", ...); null for null. */
    public static GiftNoticeModel parseJsonData(JSONObject json) {
        if (json == null) {
            return null;
        }
        GiftNoticeModel model = new GiftNoticeModel();
        model.id = json.optInt("Id");
        model.uid = json.optInt("Uid");
        model.name = json.optString("Name");
        model.mobile = json.optString("Mobile");
        model.gender = json.optInt("Gender");
        model.avatar = json.optString("Avatar");
        model.relation = json.optInt("Relation");
        model.relation_name = json.optString("Relation_name");
        model.remark = json.optString("Remark");
        model.date_time = json.optString("Date_time");
        model.date_type = json.optInt("Date_type");
        model.scene = json.optInt("Scene");
        model.scene_name = json.optString("Scene_name");
        model.sceneTag = json.optString("Scene_tag");
        model.indexImage = json.optString("Index_img");
        model.gift_time = json.optString("Gift_time");
        model.betweenDay = json.optInt("Between_day");
        model.url = json.optString("Url");
        model.href = json.optString("Href");
        model.holidaySlogan = json.optString("Holiday_slogan");
        model.is_important = json.optInt("Is_important");
        model.goodsGroups = GoodsGroup.parseJsonArray(json.optJSONArray("Goods_group"));
        return model;
    }

    /** As parseJsonData, plus the advance-notice days of the "Period" array as the period flags. */
    public static GiftNoticeModel parseJsonDataHasPeriod(JSONObject json) {
        GiftNoticeModel model = parseJsonData(json);
        if (model != null) {
            JSONArray days = json.optJSONArray("Period");
            if (days == null) {
                days = json.optJSONArray("period");
            }
            if (days != null) {
                for (int i = 0; i < days.length(); i++) {
                    int day = days.optInt(i, -1);
                    for (int j = 0; j < PERIOD_DAYS.length; j++) {
                        if (PERIOD_DAYS[j] == day) {
                            model.period[j] = true;
                        }
                    }
                }
            }
        }
        return model;
    }

    /** One reminder per object of the array, in order; an empty list for null. */
    public static ArrayList<GiftNoticeModel> parseJsonDataList(JSONArray array) {
        ArrayList<GiftNoticeModel> list = new ArrayList<GiftNoticeModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                GiftNoticeModel model = parseJsonData(array.optJSONObject(i));
                if (model != null) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    /** Fewer days left first. */
    @Override
    public int compare(GiftNoticeModel a, GiftNoticeModel b) {
        int left = a.getDaysToNow();
        int right = b.getDaysToNow();
        return left < right ? -1 : (left == right ? 0 : 1);
    }

    /** An independent copy (the period flags included). */
    public GiftNoticeModel copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new GiftNoticeModel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * True when the fields the edit screen changes (name, mobile, gender, avatar, remark,
     * relation, scene, date and its type, period) equal those of stored, i.e. nothing was edited.
     */
    public boolean canExit(GiftNoticeModel stored) {
        if (stored == null) {
            return false;
        }
        return TextUtils.equals(name, stored.name) && TextUtils.equals(mobile, stored.mobile)
                && gender == stored.gender && TextUtils.equals(avatar, stored.avatar)
                && TextUtils.equals(remark, stored.remark) && relation == stored.relation
                && scene == stored.scene && TextUtils.equals(date_time, stored.date_time)
                && date_type == stored.date_type && Arrays.equals(period, stored.period);
    }

    /**
     * Days from today to the gift time ("yyyy-MM-dd", a time part is ignored); the server's
     * between-day count when there is no readable gift time.
     */
    public int getDaysToNow() {
        if (TextUtils.isEmpty(gift_time) || gift_time.length() < 10) {
            return betweenDay;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Calendar target = Calendar.getInstance();
            target.setTime(format.parse(gift_time.substring(0, 10)));
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            long diff = target.getTimeInMillis() - today.getTimeInMillis();
            return (int) Math.round(diff / (24d * 60 * 60 * 1000));
        } catch (ParseException e) {
            return betweenDay;
        }
    }

    public int getBetweenDay() {
        return betweenDay;
    }

    /** The scene tags, from the comma-separated Scene_tag text. */
    public List<String> getSceneTag() {
        List<String> tags = new ArrayList<String>();
        if (!TextUtils.isEmpty(sceneTag)) {
            for (String tag : sceneTag.split("[,，]")) {
                if (!TextUtils.isEmpty(tag.trim())) {
                    tags.add(tag.trim());
                }
            }
        }
        return tags;
    }

    public boolean[] getPeriod() {
        return period;
    }

    /** Sets the flag of PERIOD_DAYS[index]. */
    public void setPeriodWithIndex(boolean checked, int index) {
        if (index >= 0 && index < period.length) {
            period[index] = checked;
        }
    }

    public ArrayList<GoodsGroup> getGoodsGroups() {
        return goodsGroups;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getRelation_name() {
        return relation_name;
    }

    public String getRemark() {
        return remark;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public int getDate_type() {
        return date_type;
    }

    public void setDate_type(int date_type) {
        this.date_type = date_type;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getScene_name() {
        return scene_name;
    }

    public String getIndexImage() {
        return indexImage;
    }

    public String getGift_time() {
        return gift_time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHolidaySlogan() {
        return holidaySlogan;
    }

    public int getIs_important() {
        return is_important;
    }

    public void setIs_important(int is_important) {
        this.is_important = is_important;
    }

    public boolean isSwipeOpen() {
        return swipeOpen;
    }

    public void setSwipeOpen(boolean swipeOpen) {
        this.swipeOpen = swipeOpen;
    }

    @Override
    public String toString() {
        return "GiftNoticeModel{id=" + id + ", name=" + name + ", scene=" + scene + ", relation="
                + relation + ", date_time=" + date_time + ", gift_time=" + gift_time + "}";
    }

    protected GiftNoticeModel(Parcel in) {
        id = in.readInt();
        uid = in.readInt();
        name = in.readString();
        mobile = in.readString();
        gender = in.readInt();
        avatar = in.readString();
        relation = in.readInt();
        relation_name = in.readString();
        remark = in.readString();
        date_time = in.readString();
        date_type = in.readInt();
        scene = in.readInt();
        scene_name = in.readString();
        sceneTag = in.readString();
        indexImage = in.readString();
        gift_time = in.readString();
        betweenDay = in.readInt();
        url = in.readString();
        href = in.readString();
        holidaySlogan = in.readString();
        is_important = in.readInt();
        period = in.createBooleanArray();
        goodsGroups = in.createTypedArrayList(GoodsGroup.CREATOR);
        swipeOpen = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeInt(gender);
        dest.writeString(avatar);
        dest.writeInt(relation);
        dest.writeString(relation_name);
        dest.writeString(remark);
        dest.writeString(date_time);
        dest.writeInt(date_type);
        dest.writeInt(scene);
        dest.writeString(scene_name);
        dest.writeString(sceneTag);
        dest.writeString(indexImage);
        dest.writeString(gift_time);
        dest.writeInt(betweenDay);
        dest.writeString(url);
        dest.writeString(href);
        dest.writeString(holidaySlogan);
        dest.writeInt(is_important);
        dest.writeBooleanArray(period);
        dest.writeTypedList(goodsGroups);
        dest.writeByte(swipeOpen ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftNoticeModel> CREATOR = new Creator<GiftNoticeModel>() {
        @Override
        public GiftNoticeModel createFromParcel(Parcel in) {
            return new GiftNoticeModel(in);
        }

        @Override
        public GiftNoticeModel[] newArray(int size) {
            return new GiftNoticeModel[size];
        }
    };
}
