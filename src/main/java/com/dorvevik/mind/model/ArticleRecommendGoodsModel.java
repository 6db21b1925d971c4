/*
 * Holds one recommended goods item with thirteen fields, all kept as strings, including ids,
 * counts and prices. parseDate builds a list of these items from a JSON array. The Parcel
 * constructor and writeToParcel let instances be written to a Parcel and rebuilt from it, and
 * those two methods must list the fields in the same order.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章详情里的推荐商品.
 */
public class ArticleRecommendGoodsModel implements Parcelable {

    /**
     * gid : 3
     * goods_name : 锤子坚果3（6+64gb）全网通 白色
     * goods_subtitle : 2016轻薄旗舰，全金属机身，6GB内存，指纹识别，双卡双待
     * goods_image : /Public/Uploadfile/default.jpg
     * goods_cate : 3
     * goods_type : 1
     * goods_link :
     * goods_num : 88
     * goods_outer : 0
     * price : 1699.00
     * market_price : 1699.00
     * collect_num : 230
     * discount_price : 1599.00
     */

    private String gid;
    private String goodsName;
    private String goodsSubtitle;
    private String goodsImage;
    private String goodsCate;
    private String goodsType;
    private String goodsLink;
    private String goodsNum;
    private String goodsOuter;
    /**
     * Prices are stored as the text the JSON gives, with no numeric parsing, so any arithmetic or
     * formatting must convert them first.
     */
    private String price;
    private String marketPrice;
    private String collectNum;
    /**
     * discountPrice is kept apart from price and marketPrice; nothing here compares or checks the
     * three against each other.
     */
    private String discountPrice;

    public ArticleRecommendGoodsModel() {}
    /**
     * Reads all thirteen strings in writeToParcel's order, gid first and discountPrice last; a new
     * field must be added at the same position in both methods.
     */
    protected ArticleRecommendGoodsModel(Parcel in) {
        gid = in.readString();
        goodsName = in.readString();
        goodsSubtitle = in.readString();
        goodsImage = in.readString();
        goodsCate = in.readString();
        goodsType = in.readString();
        goodsLink = in.readString();
        goodsNum = in.readString();
        goodsOuter = in.readString();
        price = in.readString();
        marketPrice = in.readString();
        collectNum = in.readString();
        discountPrice = in.readString();
    }

    /**
     * Android's Parcelable contract uses this CREATOR to rebuild instances and to size typed
     * arrays when unparcelling.
     */
    public static final Creator<ArticleRecommendGoodsModel> CREATOR = new Creator<ArticleRecommendGoodsModel>() {
        @Override
        public ArticleRecommendGoodsModel createFromParcel(Parcel in) {
            return new ArticleRecommendGoodsModel(in);
        }

        @Override
        public ArticleRecommendGoodsModel[] newArray(int size) {
            return new ArticleRecommendGoodsModel[size];
        }
    };

    /**
     * Maps each array element to a model, in order, and reads every field with optString. A
     * missing key gives "", and a numeric value gives its string form, so goods_num 88 becomes
     * "88". The array must be non-null and every element an object, because a non-object element
     * leaves jsonObject null.
     */
    public static List<ArticleRecommendGoodsModel> parseDate(JSONArray jsonArray) {
        List<ArticleRecommendGoodsModel> recommendGoodsModels = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            ArticleRecommendGoodsModel model = new ArticleRecommendGoodsModel();
            // gid is read as text here, unlike ArticleGoodsModel, which parses gid as an int.
            model.setGid(jsonObject.optString("gid"));
            model.setGoodsName(jsonObject.optString("goods_name"));
            model.setGoodsSubtitle(jsonObject.optString("goods_subtitle"));
            model.setGoodsImage(jsonObject.optString("goods_image"));
            model.setGoodsCate(jsonObject.optString("goods_cate"));
            model.setGoodsType(jsonObject.optString("goods_type"));
            model.setGoodsLink(jsonObject.optString("goods_link"));
            model.setGoodsNum(jsonObject.optString("goods_num"));
            model.setGoodsOuter(jsonObject.optString("goods_outer"));
            model.setPrice(jsonObject.optString("price"));
            model.setMarketPrice(jsonObject.optString("market_price"));
            model.setCollectNum(jsonObject.optString("collect_num"));
            model.setDiscountPrice(jsonObject.optString("discount_price"));

            recommendGoodsModels.add(model);
        }
        return recommendGoodsModels;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields as thirteen strings; a null field is written as null and read back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gid);
        dest.writeString(goodsName);
        dest.writeString(goodsSubtitle);
        dest.writeString(goodsImage);
        dest.writeString(goodsCate);
        dest.writeString(goodsType);
        dest.writeString(goodsLink);
        dest.writeString(goodsNum);
        dest.writeString(goodsOuter);
        dest.writeString(price);
        dest.writeString(marketPrice);
        dest.writeString(collectNum);
        dest.writeString(discountPrice);
    }

    /**
     * The accessors below only read and write the fields, with no conversion or validation, so
     * values stay exactly as parsed or unparcelled.
     */
    public String getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGoodsCate() {
        return goodsCate;
    }

    public void setGoodsCate(String goodsCate) {
        this.goodsCate = goodsCate;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public String getGoodsLink() {
        return goodsLink;
    }

    public void setGoodsLink(String goodsLink) {
        this.goodsLink = goodsLink;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getGoodsOuter() {
        return goodsOuter;
    }

    public void setGoodsOuter(String goodsOuter) {
        this.goodsOuter = goodsOuter;
    }

    public String getGoodsSubtitle() {
        return goodsSubtitle;
    }

    public void setGoodsSubtitle(String goodsSubtitle) {
        this.goodsSubtitle = goodsSubtitle;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
