package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A goods attribute (e.g. colour) with its values (listGv) and the value the user selected (seGv).
 * JSON: {"Id": i, "Name": s, "Attr_item": [{"Id": i, "Name": s}, ...]}.
 */
public class GoodsAttributeModel implements Parcelable {

    private int id;
    private String name;
    private ArrayList<GoodsAttrValueModel> listGv;
    private GoodsAttrValueModel seGv;

    public GoodsAttributeModel() {
    }

    /** The attributes of a goods detail, none selected; empty for null. */
    public static ArrayList<GoodsAttributeModel> parseJSONData(JSONArray array) {
        ArrayList<GoodsAttributeModel> list = new ArrayList<GoodsAttributeModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                GoodsAttributeModel attribute = new GoodsAttributeModel();
                attribute.id = json.optInt("Id");
                attribute.name = json.optString("Name");
                attribute.listGv = GoodsAttrValueModel.parseJSONData(json.optJSONArray("Attr_item"));
                list.add(attribute);
            }
        }
        return list;
    }

    /**
     * The attributes of an ordered goods item: each carries the value that was bought, which
     * becomes the selected one.
     */
    public static ArrayList<GoodsAttributeModel> parseJSONDataForOrder(JSONArray array) {
        ArrayList<GoodsAttributeModel> list = parseJSONData(array);
        for (GoodsAttributeModel attribute : list) {
            if (attribute.listGv != null && !attribute.listGv.isEmpty()) {
                attribute.seGv = attribute.listGv.get(0);
            }
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<GoodsAttrValueModel> getListGv() {
        return listGv;
    }

    public GoodsAttrValueModel getSeGv() {
        return seGv;
    }

    public void setSeGv(GoodsAttrValueModel seGv) {
        this.seGv = seGv;
    }

    protected GoodsAttributeModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        listGv = in.createTypedArrayList(GoodsAttrValueModel.CREATOR);
        seGv = in.readParcelable(GoodsAttrValueModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(listGv);
        dest.writeParcelable(seGv, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoodsAttributeModel> CREATOR = new Creator<GoodsAttributeModel>() {
        @Override
        public GoodsAttributeModel createFromParcel(Parcel in) {
            return new GoodsAttributeModel(in);
        }

        @Override
        public GoodsAttributeModel[] newArray(int size) {
            return new GoodsAttributeModel[size];
        }
    };
}
