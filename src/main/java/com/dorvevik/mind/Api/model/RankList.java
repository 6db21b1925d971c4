/*
 * Result of Api.getRankList: a list of GoodsListBean entries, each wrapping a nested GoodsBean
 * with the goods details. Both levels carry their own Collect_num and Collect_status, and the
 * entry's Goods_id sits beside the nested Gid. The accessors copy nothing between these pairs, so
 * updating a count on one level leaves the other unchanged. Prices are floats, Goods_feature is an
 * untyped Object, and Has_feature is a separate boolean.
 */
package com.dorvevik.mind.Api.model;

import java.util.List;

public class RankList {

    private List<GoodsListBean> goods_list;

    public List<GoodsListBean> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<GoodsListBean> goods_list) {
        this.goods_list = goods_list;
    }

    /**
     * One ranked entry; Id and Type are ints stored as given, with no range checks.
     */
    public static class GoodsListBean {

        private int Id;
        private int Type;
        private int Goods_id;
        private String Description;
        /**
         * Same name as GoodsBean.Collect_num but a separate field; setCollect_num here does not
         * reach the nested Goods.
         */
        private int Collect_num;
        private boolean Collect_status;
        /**
         * Nested goods record; it is null until setGoods is called, so check it before reading its
         * fields.
         */
        private GoodsBean Goods;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public int getGoods_id() {
            return Goods_id;
        }

        public void setGoods_id(int Goods_id) {
            this.Goods_id = Goods_id;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public int getCollect_num() {
            return Collect_num;
        }

        public void setCollect_num(int Collect_num) {
            this.Collect_num = Collect_num;
        }

        public boolean isCollect_status() {
            return Collect_status;
        }

        public void setCollect_status(boolean Collect_status) {
            this.Collect_status = Collect_status;
        }

        public GoodsBean getGoods() {
            return Goods;
        }

        public void setGoods(GoodsBean Goods) {
            this.Goods = Goods;
        }


    }

    /**
     * Goods details nested in a ranked entry; every accessor is a plain field read or write.
     */
    public static class GoodsBean {

        private int Gid;
        private String Goods_name;
        /**
         * Price and Market_price are independent floats; nothing here checks how they compare.
         */
        private float Price;
        private float Market_price;
        private String Goods_subtitle;
        private String Goods_image;
        private int Collect_num;
        /**
         * Typed Object, so the stored value comes back unchanged and must be type-checked before
         * use; Has_feature is not derived from it.
         */
        private Object Goods_feature;
        /**
         * An int here, whereas RelationGoods keeps goods_outer as a String that must be parsed.
         */
        private int Goods_outer;
        private boolean Collect_status;
        private boolean Has_feature;

        public int getGid() {
            return Gid;
        }

        public void setGid(int Gid) {
            this.Gid = Gid;
        }

        public String getGoods_name() {
            return Goods_name;
        }

        public void setGoods_name(String Goods_name) {
            this.Goods_name = Goods_name;
        }

        public float getPrice() {
            return Price;
        }

        public void setPrice(float Price) {
            this.Price = Price;
        }

        public float getMarket_price() {
            return Market_price;
        }

        public void setMarket_price(float Market_price) {
            this.Market_price = Market_price;
        }

        public String getGoods_subtitle() {
            return Goods_subtitle;
        }

        public void setGoods_subtitle(String Goods_subtitle) {
            this.Goods_subtitle = Goods_subtitle;
        }

        public String getGoods_image() {
            return Goods_image;
        }

        public void setGoods_image(String Goods_image) {
            this.Goods_image = Goods_image;
        }

        public int getCollect_num() {
            return Collect_num;
        }

        public void setCollect_num(int Collect_num) {
            this.Collect_num = Collect_num;
        }

        public Object getGoods_feature() {
            return Goods_feature;
        }

        public void setGoods_feature(Object Goods_feature) {
            this.Goods_feature = Goods_feature;
        }

        public int getGoods_outer() {
            return Goods_outer;
        }

        public void setGoods_outer(int Goods_outer) {
            this.Goods_outer = Goods_outer;
        }

        public boolean isCollect_status() {
            return Collect_status;
        }

        public void setCollect_status(boolean Collect_status) {
            this.Collect_status = Collect_status;
        }

        public boolean isHas_feature() {
            return Has_feature;
        }

        public void setHas_feature(boolean Has_feature) {
            this.Has_feature = Has_feature;
        }
    }
}
