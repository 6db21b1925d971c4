/*
 * Holds a tracking record parsed from JSON and passes it between Android components as a Parcel.
 * parseJSONData copies the scalar fields and hands the "list" array to
 * ExpressItemModel.parseJSONData. writeToParcel and CREATOR must keep the same order: company,
 * com, number, list, status.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressModel implements Parcelable {
    private String company;
    private String com;
    private String number;
    private ArrayList<ExpressItemModel> list;
    private int status;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCom() {
        return com;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public ArrayList<ExpressItemModel> getList() {
        return list;
    }

    public void setList(ArrayList<ExpressItemModel> list) {
        this.list = list;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(com);
        dest.writeString(number);
        // writeList stores each element with a type tag, so readArrayList on the other side needs
        // ExpressItemModel's class loader to rebuild them. A null list round-trips as null.
        dest.writeList(list);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<ExpressModel> CREATOR = new Parcelable.Creator<ExpressModel>() {
        @Override
        public ExpressModel createFromParcel(Parcel source) {
            ExpressModel model = new ExpressModel();
            model.company = source.readString();
            model.com = source.readString();
            model.number = source.readString();
            model.list = source.readArrayList(ExpressItemModel.class.getClassLoader());
            model.status = source.readInt();
            return model;
        }

        @Override
        public ExpressModel[] newArray(int size) {
            return new ExpressModel[size];
        }

    };

    /**
     * A null object yields an empty model rather than null, with strings left null and status 0.
     * For a non-null object, missing keys give empty strings and status 0, and the JSON key "no"
     * feeds number. list is set only when "list" is a JSON array; otherwise it stays null.
     */
    public static ExpressModel parseJSONData(JSONObject object)throws JSONException{
        ExpressModel expressModel = new ExpressModel();
        if (object != null){
            expressModel.setCompany(object.optString("company"));
            expressModel.setCom(object.optString("com"));
            expressModel.setNumber(object.optString("no"));
            expressModel.setStatus(object.optInt("status"));
            JSONArray array = object.optJSONArray("list");
            if (array != null){
                expressModel.setList(ExpressItemModel.parseJSONData(array));
            }
        }
        return expressModel;
    }
}
