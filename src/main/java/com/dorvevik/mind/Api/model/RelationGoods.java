/*
 * Goods item delivered by several Api calls (gift results, related-order goods, event goods) that
 * can be converted into a GoodsModel. Several numeric values are held as strings (collect_num,
 * goods_outer, market_price, goods_num), while price and discount_price are numbers. toGoodsModel
 * parses and rounds these into GoodsModel's numeric fields. It throws if any string it parses is
 * null or not numeric.
 */
package com.dorvevik.mind.Api.model;

import com.dorvevik.mind.model.GoodsModel;

import java.util.Locale;

public class RelationGoods {

    private String collect_num;
    private double discount_price;
    private int gid;
    private String goods_cate;
    private String goods_image;
    private String goods_link;
    private String goods_name;
    private String goods_num;
    private String goods_outer;
    private String goods_subtitle;
    private String goods_type;
    /**
     * Id is a separate field from gid; toGoodsModel reads only gid.
     */
    private int Id;
    private boolean is_collect;
    private String market_price;
    private float price;

    public String getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(double discount_price) {
        this.discount_price = discount_price;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getGoods_cate() {
        return goods_cate;
    }

    public void setGoods_cate(String goods_cate) {
        this.goods_cate = goods_cate;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getGoods_link() {
        return goods_link;
    }

    public void setGoods_link(String goods_link) {
        this.goods_link = goods_link;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }

    public String getGoods_outer() {
        return goods_outer;
    }

    public void setGoods_outer(String goods_outer) {
        this.goods_outer = goods_outer;
    }

    public String getGoods_subtitle() {
        return goods_subtitle;
    }

    public void setGoods_subtitle(String goods_subtitle) {
        this.goods_subtitle = goods_subtitle;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public boolean is_collect() {
        return is_collect;
    }

    public void setIs_collect(boolean is_collect) {
        this.is_collect = is_collect;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public float getPrice() {
        return price;
    }

    /**
     * int overload; the value widens to float, so setPrice(5) stores 5.0f.
     */
    public void setPrice(int price) {
        this.price = price;
    }
    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Builds a new GoodsModel on each call, copying gid into both setId and setGoodsId.
     */
    public GoodsModel toGoodsModel(){
        GoodsModel model=new GoodsModel();
        model.setId(getGid());
        model.setName(getGoods_name());
        // Rounds to two decimals by formatting with %.2f and parsing the text back. Locale.US
        // forces a '.' separator so parseDouble accepts the string. For example, a price of 9.999f
        // formats as 10.00 and becomes 10.0.
        model.setPrice(Double.parseDouble(String.format(Locale.US,"%.2f",getPrice())));
        model.setDisPrice(Double.parseDouble(String.format(Locale.US,"%.2f",getDiscount_price())));
        // market_price is a String and is parsed before rounding: null throws
        // NullPointerException, and a non-numeric string throws NumberFormatException.
        model.setMarketPrice(Double.parseDouble(String.format(Locale.US,"%.2f",Double.parseDouble(getMarket_price()))));
        // Integer.parseInt rejects null, empty and decimal strings such as 3.0 with
        // NumberFormatException, so collect_num and goods_outer must hold whole numbers.
        model.setCollectNum(Integer.parseInt(getCollect_num()));
        model.setGoodsOut(Integer.parseInt(getGoods_outer()));
        model.setSubTitle(getGoods_subtitle());
        model.setGoodsId(getGid());
        model.setCollectStatus(is_collect());
        model.setImagUrl(getGoods_image());
        return model;
    }
}
