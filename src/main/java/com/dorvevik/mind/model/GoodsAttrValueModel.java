package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One value of a goods attribute (e.g. a colour), whose id appears in the goods' sub items'
 * Attr_item_ids.
 */
public class GoodsAttrValueModel implements Parcelable {

    private int id;
    private String name;

    public GoodsAttrValueModel() {
    }

    /** One value per object of the array (keys Id and Name); empty for null. */
    public static ArrayList<GoodsAttrValueModel> parseJSONData(JSONArray array) {
        ArrayList<GoodsAttrValueModel> list = new ArrayList<GoodsAttrValueModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                GoodsAttrValueModel value = new GoodsAttrValueModel();
                value.id = json.optInt("Id");
                value.name = json.optString("Name");
                list.add(value);
            }
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected GoodsAttrValueModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoodsAttrValueModel> CREATOR = new Creator<GoodsAttrValueModel>() {
        @Override
        public GoodsAttrValueModel createFromParcel(Parcel in) {
            return new GoodsAttrValueModel(in);
        }

        @Override
        public GoodsAttrValueModel[] newArray(int size) {
            return new GoodsAttrValueModel[size];
        }
    };
}
