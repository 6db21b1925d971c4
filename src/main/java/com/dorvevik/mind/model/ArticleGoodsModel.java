/*
 * Represents one goods entry with an integer id, an image path and a name. parseJson builds
 * instances from a JSON array, and instances travel between Android components as Parcelables. The
 * Parcel constructor and writeToParcel must handle the fields in the same order: the int first,
 * then the two strings.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleGoodsModel implements Parcelable {

    /**
     * gid : 2
     * goods_img : /Public/Uploadfile/default.jpg
     * goods_name : 测试商品2
     */

    private int gid;
    private String goodsImg;
    private String goodsName;

    public ArticleGoodsModel() {}
    /**
     * Reads gid, goodsImg and goodsName in exactly the order writeToParcel writes them; reordering
     * either side scrambles restored objects.
     */
    protected ArticleGoodsModel(Parcel in) {
        gid = in.readInt();
        goodsImg = in.readString();
        goodsName = in.readString();
    }

    public static final Creator<ArticleGoodsModel> CREATOR = new Creator<ArticleGoodsModel>() {
        @Override
        public ArticleGoodsModel createFromParcel(Parcel in) {
            return new ArticleGoodsModel(in);
        }

        @Override
        public ArticleGoodsModel[] newArray(int size) {
            return new ArticleGoodsModel[size];
        }
    };

    /**
     * Builds one model per array element, keeping array order; a missing key gives 0 for gid and
     * "" for the strings. The array must be non-null and each element a JSON object, because
     * optJSONObject yields null for anything else and the following opt calls would then fail.
     */
    public static List<ArticleGoodsModel> parseJson(JSONArray jsonArray) {
        List<ArticleGoodsModel> goodsModels = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            ArticleGoodsModel model = new ArticleGoodsModel();
            JSONObject json = jsonArray.optJSONObject(i);
            model.setGid(json.optInt("gid"));
            model.setGoodsImg(json.optString("goods_img"));
            model.setGoodsName(json.optString("goods_name"));

            goodsModels.add(model);
        }

        return goodsModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gid);
        dest.writeString(goodsImg);
        dest.writeString(goodsName);
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    @Override
    public String toString() {
        return "ArticleGoods{" +
                "gid=" + gid +
                ", goodsImg='" + goodsImg + '\'' +
                ", goodsName='" + goodsName + '\'' +
                '}';
    }
}
