package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One step of a shipment's track: when it happened and what happened.
 */
public class ExpressItemModel implements Parcelable {

    private String dateTime;
    private String remark;
    private String zone;

    public ExpressItemModel() {
    }

    /** One step per object of the tracking list (keys datetime, remark, zone); empty for null. */
    public static ArrayList<ExpressItemModel> parseJSONData(JSONArray array) {
        ArrayList<ExpressItemModel> list = new ArrayList<ExpressItemModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                ExpressItemModel item = new ExpressItemModel();
                item.dateTime = json.optString("datetime");
                item.remark = json.optString("remark");
                item.zone = json.optString("zone");
                list.add(item);
            }
        }
        return list;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getZone() {
        return zone;
    }

    protected ExpressItemModel(Parcel in) {
        dateTime = in.readString();
        remark = in.readString();
        zone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateTime);
        dest.writeString(remark);
        dest.writeString(zone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExpressItemModel> CREATOR = new Creator<ExpressItemModel>() {
        @Override
        public ExpressItemModel createFromParcel(Parcel in) {
            return new ExpressItemModel(in);
        }

        @Override
        public ExpressItemModel[] newArray(int size) {
            return new ExpressItemModel[size];
        }
    };
}
