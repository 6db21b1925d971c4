/*
 * Represents one stock row of a goods item: a combination of attribute ids with its price,
 * original price and stock count. Rows are parsed from org.json data and passed between components
 * as a Parcelable. calcGoodsStock sums stock across rows whose id string begins with a chosen
 * combination, and compare orders rows by that id string. The CREATOR rebuilds instances through
 * the setters in the same field order writeToParcel uses.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvevik.mind.util.Logger;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsSubModel implements Parcelable, Comparator {
    private int id; // 库存表id
    private String attrValusIds;//属性id,用,串形式
    private double price = 0d;//价格
    private int goodsRepertory;//库存
    private double oriPrice; // 原价


	/**
	 * Always returns a model. For a null data object, id and stock are 0, price is 0.0 and
	 * attrValusIds is null. optDouble gives NaN for a missing "Price" or "oriPrice" key, so price
	 * can be NaN despite its 0d default.
	 */
	public static GoodsSubModel parseJSONData(JSONObject data){
		GoodsSubModel subModel = new GoodsSubModel();
		if (data != null) {
			subModel.setId(data.optInt("Id"));
			subModel.setAttrValusIds(data.optString("Attr_item_ids"));
			subModel.setPrice(data.optDouble("Price"));
			subModel.setGoodsRepertory(data.optInt("Goods_num"));
			subModel.setOriPrice(data.optDouble("oriPrice"));
		}
		return subModel;
	}

    /**
     * Adds one model per index, so a non-object entry becomes a default model instead of being
     * skipped; a null array gives an empty list.
     */
    public static ArrayList<GoodsSubModel> parseJSONData(JSONArray dataArray) {
        ArrayList<GoodsSubModel> subModels = new ArrayList<>();
        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.optJSONObject(i);
                subModels.add(parseJSONData(data));
            }
        }
        return subModels;
    }

    public int getId() {
        return id;
    }

    public String getAttrValusIds() {
        return attrValusIds;
    }

    public double getPrice() {
        return price;
    }

    public int getGoodsRepertory() {
        return goodsRepertory;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAttrValusIds(String attrValusIds) {
        this.attrValusIds = attrValusIds;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setGoodsRepertory(int goodsRepertory) {
        this.goodsRepertory = goodsRepertory;
    }

    public double getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(double oriPrice) {
        this.oriPrice = oriPrice;
    }


    /**
     * Sums the stock of every entry whose attrValusIds starts with the chosen ids joined by
     * commas, matching whole ids only. Example: [3,7] gives "3,7", and entries "3,7,12" with 5 and
     * "3,7,15" with 2 give 7, while "3,71,2" is not counted.
     */
    public static int calcGoodsStock(ArrayList<Integer> attrIds, ArrayList<GoodsSubModel> stockList) {
        int stock = 0;
        try {
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < attrIds.size(); i++) {
                str.append("" + attrIds.get(i));
                str.append(",");
            }

            // Drops the trailing comma, so "3,7," becomes "3,7". With an empty attrIds the buffer
            // is empty, charAt(-1) throws, and the catch returns 0.
            if (',' == str.charAt(str.length() - 1)) {
                str.deleteCharAt(str.length() - 1);
            }
            String strId = str.toString();
            strId = strId.trim();
            if (!TextUtils.isEmpty(strId)) {
                for (int i = 0; i < stockList.size(); i++) {
                    // A null row or a null attrValusIds throws here, so the catch returns whatever
                    // was summed before that row.
                    if (stockList.get(i).getAttrValusIds().equals(strId)
                            || stockList.get(i).getAttrValusIds().startsWith(strId + ",")) {
                        stock = stock + stockList.get(i).getGoodsRepertory();
                    }
                }
            }


        } catch (Exception e) {

        }

        return stock;
    }


    @Override
    public String toString() {
        return "GoodsSubModel{" +
                "id=" + id +
                ", attrValusIds='" + attrValusIds + '\'' +
                ", price=" + price +
                ", goodsRepertory=" + goodsRepertory +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match createFromParcel: id, attrValusIds, price, goodsRepertory, oriPrice.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(attrValusIds);
        dest.writeDouble(price);
        dest.writeInt(goodsRepertory);
        dest.writeDouble(oriPrice);
    }

    /**
     * Compares attrValusIds as plain strings character by character, so "10,2" sorts before "3,7".
     * If either argument is not a GoodsSubModel or has null ids, the error is logged and 0 is
     * returned, treating the pair as equal. The receiving instance's own fields play no part.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        int compareID = 0;
        try {
            GoodsSubModel subModel1 = (GoodsSubModel) lhs;
            GoodsSubModel subModel2 = (GoodsSubModel) rhs;
            compareID = subModel1.getAttrValusIds().compareTo(subModel2.getAttrValusIds());
        } catch (Exception e) {
            Logger.log("zb", "GoodsSubModel Compare error");
        }
        return compareID;
    }

    /**
     * Rebuilds through the setters rather than a Parcel constructor; newArray returns an array of
     * nulls.
     */
    public static final Creator<GoodsSubModel> CREATOR = new Creator<GoodsSubModel>() {
        @Override
        public GoodsSubModel createFromParcel(Parcel dest) {
            GoodsSubModel subModel = new GoodsSubModel();
            subModel.setId(dest.readInt());
            subModel.setAttrValusIds(dest.readString());
            subModel.setPrice(dest.readDouble());
            subModel.setGoodsRepertory(dest.readInt());
            subModel.setOriPrice(dest.readDouble());
            return subModel;
        }

        @Override
        public GoodsSubModel[] newArray(int size) {
            return new GoodsSubModel[size];
        }
    };
}
