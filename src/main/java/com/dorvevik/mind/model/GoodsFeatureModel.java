package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feature tag of a goods item: its text and its background colour ("#rrggbb").
 */
public class GoodsFeatureModel implements Parcelable {

    private String name;
    private String color;

    public GoodsFeatureModel() {
    }

    /** One tag per object of Goods_feature (keys Feature_name, Feature_color); empty for null. */
    public static ArrayList<GoodsFeatureModel> parseJSONData(JSONArray array) {
        ArrayList<GoodsFeatureModel> list = new ArrayList<GoodsFeatureModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                GoodsFeatureModel feature = new GoodsFeatureModel();
                feature.name = json.optString("Feature_name");
                feature.color = json.optString("Feature_color");
                list.add(feature);
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    protected GoodsFeatureModel(Parcel in) {
        name = in.readString();
        color = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoodsFeatureModel> CREATOR = new Creator<GoodsFeatureModel>() {
        @Override
        public GoodsFeatureModel createFromParcel(Parcel in) {
            return new GoodsFeatureModel(in);
        }

        @Override
        public GoodsFeatureModel[] newArray(int size) {
            return new GoodsFeatureModel[size];
        }
    };
}
