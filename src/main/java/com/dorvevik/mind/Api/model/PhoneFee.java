/*
 * Result of the phone-fee and data lists in Api: rule URL, address and tips strings, a list of
 * AdListBean banners, and a list of ListBean choices. ListBean adds isChecked, which starts false
 * and is separate from Check_status. It can therefore be toggled without touching the received
 * Check_status value.
 */
package com.dorvevik.mind.Api.model;

import java.util.List;

public class PhoneFee {

    private String rule_url;
    private String address;
    private String tips;
    private List<AdListBean> ad_list;
    private List<ListBean> list;

    public String getRule_url() {
        return rule_url;
    }

    public void setRule_url(String rule_url) {
        this.rule_url = rule_url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public List<AdListBean> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<AdListBean> ad_list) {
        this.ad_list = ad_list;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Id, Img and Url, the same three fields as Ad.AdBean, but in a distinct class, so the two are
     * not interchangeable.
     */
    public static class AdListBean {

        private int Id;
        private String Img;
        private String Url;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getImg() {
            return Img;
        }

        public void setImg(String Img) {
            this.Img = Img;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String Url) {
            this.Url = Url;
        }
    }

    /**
     * One selectable amount; Price is a float, so a value such as 0.1 is held only approximately.
     */
    public static class ListBean {

        private int Id;
        private float Price;
        private String Name;
        private boolean Status;
        private boolean Check_status;
        /**
         * Is_discount is an int, not a boolean like Status and Check_status, so callers compare it
         * to a number.
         */
        private int Is_discount;
        /**
         * Set false at creation; only setChecked changes it afterwards.
         */
        private boolean isChecked=false;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public float getPrice() {
            return Price;
        }

        public void setPrice(float Price) {
            this.Price = Price;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public boolean isStatus() {
            return Status;
        }

        public void setStatus(boolean Status) {
            this.Status = Status;
        }

        public boolean isCheck_status() {
            return Check_status;
        }

        public void setCheck_status(boolean Check_status) {
            this.Check_status = Check_status;
        }

        public int getIs_discount() {
            return Is_discount;
        }

        public void setIs_discount(int Is_discount) {
            this.Is_discount = Is_discount;
        }

        public boolean isChecked() {
            return isChecked;
        }

        /**
         * Assigns without this. since the parameter name differs from the field name.
         */
        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
