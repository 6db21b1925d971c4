package com.dorvevik.mind.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A goods group offered for a reminder: a button title and the link it opens.
 */
public class GoodsGroup implements Parcelable {

    private String title;
    private String url;

    public GoodsGroup() {
    }

    /** One group per object of the array (keys title/Title and url/Url); empty for null. */
    public static ArrayList<GoodsGroup> parseJsonArray(JSONArray array) {
        ArrayList<GoodsGroup> groups = new ArrayList<GoodsGroup>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                GoodsGroup group = new GoodsGroup();
                group.title = json.has("title") ? json.optString("title") : json.optString("Title");
                group.url = json.has("url") ? json.optString("url") : json.optString("Url");
                groups.add(group);
            }
        }
        return groups;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    protected GoodsGroup(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoodsGroup> CREATOR = new Creator<GoodsGroup>() {
        @Override
        public GoodsGroup createFromParcel(Parcel in) {
            return new GoodsGroup(in);
        }

        @Override
        public GoodsGroup[] newArray(int size) {
            return new GoodsGroup[size];
        }
    };
}
