/*
 * Result of Api.getNoticeImportant: a list of NoticeItem entries. Each entry holds a person's
 * name, avatar, gender and mobile, plus a relation, scene, images, gift timing and a link. Bless,
 * Goods_group and Card are typed Object. Whatever value was stored in them comes back unchanged,
 * so callers must check its type before casting. isSwipeOpen differs from the other fields in
 * naming, starts false, and changes only through setSwipeOpen.
 */
package com.dorvevik.mind.Api.model;

import java.util.List;

public class NoticeData {

    private List<NoticeItem> list;

    public List<NoticeItem> getList() {
        return list;
    }

    public void setList(List<NoticeItem> list) {
        this.list = list;
    }

    /**
     * One notice entry; every getter returns its field as stored, so ints read 0 and strings null
     * when never set.
     */
    public static class NoticeItem {

        private int Id;
        private int Uid;
        private String Avatar;
        private String Name;
        private int Gender;
        private String Mobile;
        /**
         * Between_day is a plain int with no bounds checked here, so zero or negative values pass
         * through unchanged.
         */
        private int Between_day;
        /**
         * Relation holds the int code and Relation_name the text; the two are set independently
         * and can disagree.
         */
        private int Relation;
        private String Relation_name;
        private String Remark;
        private String Date_time;
        private int Scene;
        private String Scene_name;
        private String Scene_tag;
        private String Index_img;
        private String Index_img_13;//部分日期专有图片介绍
        /**
         * Typed Object like Goods_group and Card below, so the caller has to inspect the runtime
         * type before use.
         */
        private Object Bless;
        private Object Goods_group;
        private int Date_type;
        /**
         * Gift_time is a string while Gift_time_advance is an int, so combining them needs parsing
         * outside this class.
         */
        private String Gift_time;
        private int Gift_time_advance;
        private String Url;
        private String Holiday_slogan;
        private Object Card;
        /**
         * Starts false explicitly, so a newly created item reports false until setSwipeOpen(true)
         * is called.
         */
        private boolean isSwipeOpen=false;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getUid() {
            return Uid;
        }

        public void setUid(int Uid) {
            this.Uid = Uid;
        }

        public String getAvatar() {
            return Avatar;
        }

        public void setAvatar(String Avatar) {
            this.Avatar = Avatar;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public int getGender() {
            return Gender;
        }

        public void setGender(int Gender) {
            this.Gender = Gender;
        }

        public String getMobile() {
            return Mobile;
        }

        public void setMobile(String Mobile) {
            this.Mobile = Mobile;
        }

        public int getBetween_day() {
            return Between_day;
        }

        public void setBetween_day(int Between_day) {
            this.Between_day = Between_day;
        }

        public int getRelation() {
            return Relation;
        }

        public void setRelation(int Relation) {
            this.Relation = Relation;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String Remark) {
            this.Remark = Remark;
        }

        public String getDate_time() {
            return Date_time;
        }

        public void setDate_time(String Date_time) {
            this.Date_time = Date_time;
        }

        public int getScene() {
            return Scene;
        }

        public void setScene(int Scene) {
            this.Scene = Scene;
        }

        public String getScene_name() {
            return Scene_name;
        }

        public void setScene_name(String Scene_name) {
            this.Scene_name = Scene_name;
        }

        public String getScene_tag() {
            return Scene_tag;
        }

        public void setScene_tag(String Scene_tag) {
            this.Scene_tag = Scene_tag;
        }

        public String getIndex_img() {
            return Index_img;
        }

        public void setIndex_img(String Index_img) {
            this.Index_img = Index_img;
        }

        public Object getBless() {
            return Bless;
        }

        public void setBless(Object Bless) {
            this.Bless = Bless;
        }

        public Object getGoods_group() {
            return Goods_group;
        }

        public void setGoods_group(Object Goods_group) {
            this.Goods_group = Goods_group;
        }

        public int getDate_type() {
            return Date_type;
        }

        public void setDate_type(int Date_type) {
            this.Date_type = Date_type;
        }

        public String getGift_time() {
            return Gift_time;
        }

        public void setGift_time(String Gift_time) {
            this.Gift_time = Gift_time;
        }

        public int getGift_time_advance() {
            return Gift_time_advance;
        }

        public void setGift_time_advance(int Gift_time_advance) {
            this.Gift_time_advance = Gift_time_advance;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String Url) {
            this.Url = Url;
        }

        public String getHoliday_slogan() {
            return Holiday_slogan;
        }

        public void setHoliday_slogan(String Holiday_slogan) {
            this.Holiday_slogan = Holiday_slogan;
        }

        public Object getCard() {
            return Card;
        }

        public void setCard(Object Card) {
            this.Card = Card;
        }

        public String getRelation_name() {
            return Relation_name;
        }

        /**
         * Assigns without this. because the lower-case parameter name does not shadow the
         * capitalised field.
         */
        public void setRelation_name(String relation_name) {
            Relation_name = relation_name;
        }

        public String getIndex_img_13() {
            return Index_img_13;
        }

        public void setIndex_img_13(String index_img_13) {
            Index_img_13 = index_img_13;
        }

        public boolean isSwipeOpen() {
            return isSwipeOpen;
        }

        /**
         * Only writer of isSwipeOpen; nothing else in the class touches this flag after creation.
         */
        public void setSwipeOpen(boolean swipeOpen) {
            isSwipeOpen = swipeOpen;
        }
    }
}
