/*
 * Models one cart line: ids, a price, a quantity, a nested GoodsModel, a validity flag, server tip
 * strings and a local selection flag. Instances come either from local DBGoods rows through
 * parseDBGoodsList or from server JSON through parseJsonArray and parseJsonData. They are passed
 * around as Parcelables. parseJsonArray sorts its result with sortState so that invalid items
 * follow the valid ones.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvevik.mind.dao.DBGoods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车模型.
 */
public class CartModel implements Parcelable {

    /**
     * Id : 16
     * Uid : 5
     * Goods_id : 3
     * Goods_sub_id : 0
     * Price : 0
     * Num : 3
     * Goods : {"Goods_id":3,"Goods_name":"锤子坚果3（6+64gb）全网通 白色","Goods_subtitle":"2016轻薄旗舰，全金属机身，6GB内存，指纹识别，双卡双待","Goods_type":1,"Goods_image":"/Public/Uploadfile/default.jpg","Goods_num":"90","Online_date":"1444269334","Goods_outer":0,"Freight":1,"Cid":3,"Goods_cate":"锤子手机","Stock_num":"86","Price":"1699.00","Market_price":"1699.00"}
     * Goods_status : 1
     * Price_tip :
     * Num_tip :
     */
    public static final Creator<CartModel> CREATOR = new Creator<CartModel>() {
        @Override
        public CartModel createFromParcel(Parcel in) {
            return new CartModel(in);
        }

        @Override
        public CartModel[] newArray(int size) {
            return new CartModel[size];
        }
    };
    private long goodsId;
    private long id;
    private long uid;
    private long goodsSubId;
    private double price;
    private int num;
    private GoodsModel goodsModel;
    /**
     * Defaults to true, so rows built by parseDBGoodsList, which never set it, count as valid.
     */
    private boolean goodsStatus = true;
    private String priceTip;
    private String numTip;

    private int isSel = 1;//是否选择, 此配置字段只能用于本地保存, 没有与WEB端进行交互, 0未选中, 1选中.

    public CartModel() {}
    /**
     * Fields are read in writeToParcel's order (id, uid, goodsId, goodsSubId, ...), which differs
     * from their declaration order; both methods must change together.
     */
    protected CartModel(Parcel in) {
        id = in.readLong();
        uid = in.readLong();
        goodsId = in.readLong();
        goodsSubId = in.readLong();
        price = in.readDouble();
        num = in.readInt();
        // A null goodsModel survives the round trip, since writeParcelable and readParcelable both
        // accept null.
        goodsModel = in.readParcelable(GoodsModel.class.getClassLoader());
        goodsStatus = in.readByte() != 0;
        priceTip = in.readString();
        numTip = in.readString();
        isSel = in.readInt();
    }

    /**
     * Returns null, not an empty list, for a null or empty input. goodsNum, goodsId and
     * discountPrice must be numeric strings, or a NumberFormatException ends the whole conversion.
     * The price comes from the discount price. Uid, goodsStatus, the tips and isSel keep their
     * defaults, so each row is valid and selected.
     */
    public static ArrayList<CartModel> parseDBGoodsList(List<DBGoods> dbGoodsArrayList) {
        ArrayList<CartModel> models = null;
        if (dbGoodsArrayList != null && dbGoodsArrayList.size() != 0) {
            models = new ArrayList<>();

            for (DBGoods dbGoods : dbGoodsArrayList) {
                CartModel model = new CartModel();
                model.setId(dbGoods.getId2());
                model.setNum(Integer.parseInt(dbGoods.getGoodsNum()));
                model.setGoodsId(Long.parseLong(dbGoods.getGoodsId()));
                // A null or empty sub id becomes 0: "" gives 0L, while "12" gives 12L.
                model.setGoodsSubId(!TextUtils.isEmpty(dbGoods.getGoodsSubId()) ? Long.parseLong(dbGoods.getGoodsSubId()) : 0L);
                model.setPrice(Double.parseDouble(dbGoods.getDiscountPrice()));
                GoodsModel goodsModel = new GoodsModel();
                goodsModel.setName(dbGoods.getGoodsName());
                goodsModel.setSubTitle(dbGoods.getGoodsSubtitle());
                goodsModel.setImagUrl(dbGoods.getGoodsImage());
                model.setGoodsModel(goodsModel);
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Returns null for a null or empty array. Null elements are dropped because parseJsonData
     * returns null for them, so the list can be shorter than the array.
     */
    public static ArrayList<CartModel> parseJsonArray(JSONArray mJsonArray) {
        ArrayList<CartModel> models = null;
        if (mJsonArray != null && mJsonArray.length() != 0) {
            models = new ArrayList<>();

            for (int i = 0, count = mJsonArray.length(); i < count; i++) {
                JSONObject jsonObject = mJsonArray.optJSONObject(i);
                CartModel model = parseJsonData(jsonObject);
                if (model != null) {
                    models.add(model);
                }
            }

            // 将所有失效的宝贝放在购物车集合的最后面.
            sortState(models);
        }
        return models;
    }

    public static CartModel parseJsonData(JSONObject jsonObject) {
        CartModel model = null;
        if (jsonObject != null) {
            model = new CartModel();
            model.setId(jsonObject.optLong("Id"));
            model.setUid(jsonObject.optLong("Uid"));
            model.setGoodsId(jsonObject.optLong("Goods_id"));
            model.setGoodsSubId(jsonObject.optLong("Goods_sub_id"));
            // A missing Price makes optDouble return NaN rather than 0.
            model.setPrice(jsonObject.optDouble("Price"));
            model.setNum(jsonObject.optInt("Num"));
            model.setGoodsModel(GoodsModel.parseJSONData(jsonObject.optJSONObject("Goods")));
            // Goods_status counts as valid when it is the boolean true or the number 1. True
            // passes optBoolean, and 1 fails optBoolean but passes the optInt check; 0 or a
            // missing key gives false.
            model.setGoodsStatus(jsonObject.optBoolean("Goods_status") || jsonObject.optInt("Goods_status") == 1);
            model.setPriceTip(jsonObject.optString("Price_tip"));
            model.setNumTip(jsonObject.optString("Num_tip"));
        }
        return model;
    }

    /**
     * 将所有失效的商品放在购物车集合的最后面
     */
    public static void sortState(ArrayList<CartModel> models) {
        // Collections.sort is stable, so valid items keep their relative order ahead of invalid
        // ones: [A valid, B invalid, C valid] becomes [A, C, B]. The list must be non-null.
        Collections.sort(models, new Comparator<CartModel>() {
            @Override
            public int compare(CartModel lhs, CartModel rhs) {
                if (lhs.isGoodsStatus() == rhs.isGoodsStatus()) {
                    return 0;
                }
                return lhs.isGoodsStatus() ? -1 : 1;//1表示正常,0表示失效
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(uid);
        dest.writeLong(goodsId);
        dest.writeLong(goodsSubId);
        dest.writeDouble(price);
        dest.writeInt(num);
        dest.writeParcelable(goodsModel, 0);
        dest.writeByte((byte) (goodsStatus ? 1 : 0));
        dest.writeString(priceTip);
        dest.writeString(numTip);
        // isSel is parceled with the other fields, so the local selection survives passing the
        // object between components even though JSON parsing never sets it.
        dest.writeInt(isSel);
    }

    public long getGoodsId() {
        return goodsId;
    }

    public long getGoodsSubId() {
        return goodsSubId;
    }

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public double getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public GoodsModel getGoodsModel() {
        return goodsModel;
    }

    public boolean isGoodsStatus() {
        return goodsStatus;
    }

    public String getPriceTip() {
        return priceTip;
    }

    public String getNumTip() {
        return numTip;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsModel(GoodsModel goodsModel) {
        this.goodsModel = goodsModel;
    }

    public void setGoodsStatus(boolean goodsStatus) {
        this.goodsStatus = goodsStatus;
    }

    public void setGoodsSubId(long goodsSubId) {
        this.goodsSubId = goodsSubId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceTip(String priceTip) {
        this.priceTip = priceTip;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setNumTip(String numTip) {
        this.numTip = numTip;
    }

    public int getIsSel() {
        return isSel;
    }

    public void setIsSel(int isSel) {
        this.isSel = isSel;
    }

    @Override
    public String toString() {
        return "CartModel{" +
                "goodsId=" + goodsId +
                ", id=" + id +
                ", uid=" + uid +
                ", goodsSubId=" + goodsSubId +
                ", price=" + price +
                ", num=" + num +
                ", goodsModel=" + goodsModel +
                ", goodsStatus=" + goodsStatus +
                ", priceTip='" + priceTip + '\'' +
                ", numTip='" + numTip + '\'' +
                ", isSel=" + isSel +
                '}';
    }
}
