/*
 * Result of Api.getMobileCouponList: the coupon list plus a token string. ListBean holds each
 * coupon's ids, titles, scope, value figures, and start and end times. Every accessor reads or
 * writes its field directly, with no parsing or checks. Numeric fields therefore stay 0 and
 * strings stay null until set, and times remain raw strings.
 */
package com.dorvevik.mind.Api.model;

import java.util.List;

public class MobileCoupon {

    private List<ListBean> list;
    private String token;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * One coupon entry; Id and Cid are separate int fields, and nothing here relates them.
     */
    public static class ListBean {

        private int Cid;
        private String Min_title;
        private String Name;
        /**
         * Scope is held as an int and Scope_name as a separate string; setting one does not update
         * the other.
         */
        private int Scope;
        /**
         * Discount is a double while Par_value and Min_value are ints, so only Discount can hold a
         * fractional amount.
         */
        private double Discount;
        private int Min_value;
        private String Scope_name;
        /**
         * Start_time and End_time are kept as strings, so comparing them as dates needs parsing by
         * the caller.
         */
        private String Start_time;
        private String End_time;
        private int Par_value;
        private int Id;
        private String Time_title;

        public int getCid() {
            return Cid;
        }

        public void setCid(int Cid) {
            this.Cid = Cid;
        }

        public String getMin_title() {
            return Min_title;
        }

        public void setMin_title(String Min_title) {
            this.Min_title = Min_title;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public int getScope() {
            return Scope;
        }

        public void setScope(int Scope) {
            this.Scope = Scope;
        }

        public double getDiscount() {
            return Discount;
        }

        public void setDiscount(double Discount) {
            this.Discount = Discount;
        }

        public int getMin_value() {
            return Min_value;
        }

        public void setMin_value(int Min_value) {
            this.Min_value = Min_value;
        }

        public String getScope_name() {
            return Scope_name;
        }

        public void setScope_name(String Scope_name) {
            this.Scope_name = Scope_name;
        }

        public String getStart_time() {
            return Start_time;
        }

        public void setStart_time(String Start_time) {
            this.Start_time = Start_time;
        }

        public String getEnd_time() {
            return End_time;
        }

        public void setEnd_time(String End_time) {
            this.End_time = End_time;
        }

        public int getPar_value() {
            return Par_value;
        }

        public void setPar_value(int Par_value) {
            this.Par_value = Par_value;
        }

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getTime_title() {
            return Time_title;
        }

        public void setTime_title(String Time_title) {
            this.Time_title = Time_title;
        }
    }
}
