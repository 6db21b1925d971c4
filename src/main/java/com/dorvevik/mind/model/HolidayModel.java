/*
 * Holds one holiday entry as strings: id, name, avatar, date type and time, source and gift
 * suggestion. setData builds it from a JSON object, and it moves between components as a
 * Parcelable. setData copies each value through optString. The Parcel constructor and
 * writeToParcel share a field order that differs from the declaration order.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 节日
 */

public class HolidayModel implements Parcelable{
    /**
     * All fields are plain strings taken from the JSON as given; nothing is parsed into dates or
     * numbers.
     */
    private String Avatar;
    private String id;
    private String Name;
    private String DateType;
    private String DateTime;
    private String HolidaySource;
    private String GiftSuggest;

    public HolidayModel(){

    }

    /**
     * Reads id, Name, Avatar, DateType, DateTime, HolidaySource, GiftSuggest in that order,
     * matching writeToParcel rather than the declarations. Changing one side alone mixes up the
     * values.
     */
    protected HolidayModel(Parcel in) {
        id = in.readString();
        Name = in.readString();
        Avatar = in.readString();
        DateType = in.readString();
        DateTime = in.readString();
        HolidaySource = in.readString();
        GiftSuggest = in.readString();
    }

    /**
     * Factory the framework uses to recreate instances from a Parcel; newArray returns an array of
     * nulls.
     */
    public static final Creator<HolidayModel> CREATOR = new Creator<HolidayModel>() {
        @Override
        public HolidayModel createFromParcel(Parcel in) {
            return new HolidayModel(in);
        }

        @Override
        public HolidayModel[] newArray(int size) {
            return new HolidayModel[size];
        }
    };

    /**
     * Needs a non-null jobj, since the first optString call would otherwise throw a
     * NullPointerException. JSON keys use underscores, e.g. "Date_type" fills DateType, and an
     * absent key gives an empty string, not null.
     */
    public static HolidayModel setData(JSONObject jobj){
        HolidayModel item = new HolidayModel();
        item.setId(jobj.optString("Id"));
        item.setName(jobj.optString("Name"));
        item.setAvatar(jobj.optString("Avatar"));
        item.setDateType(jobj.optString("Date_type"));
        item.setDateTime(jobj.optString("Date_time"));
        item.setHolidaySource(jobj.optString("Holiday_source"));
        item.setGiftSuggest(jobj.optString("Gift_suggest"));
        return item;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getDateTime() {
        return DateTime;
    }

    public String getDateType() {
        return DateType;
    }

    public String getGiftSuggest() {
        return GiftSuggest;
    }

    public String getHolidaySource() {
        return HolidaySource;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public void setDateType(String dateType) {
        DateType = dateType;
    }

    public void setGiftSuggest(String giftSuggest) {
        GiftSuggest = giftSuggest;
    }

    public void setHolidaySource(String holidaySource) {
        HolidaySource = holidaySource;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    @Override
    public String toString() {
        return "HolidayModel{" +
                "Avatar='" + Avatar + '\'' +
                ", id='" + id + '\'' +
                ", Name='" + Name + '\'' +
                ", DateType='" + DateType + '\'' +
                ", DateTime='" + DateTime + '\'' +
                ", HolidaySource='" + HolidaySource + '\'' +
                ", GiftSuggest='" + GiftSuggest + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads; flags is unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(Name);
        dest.writeString(Avatar);
        dest.writeString(DateType);
        dest.writeString(DateTime);
        dest.writeString(HolidaySource);
        dest.writeString(GiftSuggest);
    }
}
