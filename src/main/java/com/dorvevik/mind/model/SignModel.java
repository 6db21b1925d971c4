/*
 * Holds the state of a check-in screen: user points, check-in count, days and points until the
 * next check-in, tip texts, a rules page URL and a list of per-day records. The class has no
 * parser of its own; its fields are set through setters or filled from a Parcel. The whole object
 * crosses Android components as a Parcelable, while each DateListBean record travels inside it as
 * a Serializable.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到页面中的实体对象
 */

public class SignModel implements Parcelable {
    private int user_point;//用户积分
    private int checkin_times;//签到次数
    private int next_day;//下次签到需要之间间隔的天数
    private int next_point;//下次签到可得的积分数
    private String day_tips;//提示语
    private String day_now;//当前签到的详细说明
    private String rule_url;//积分签到详情页面
    /**
     * Stays null when built with the no-arg constructor until setDate_list is called; after
     * unparcelling it is always a list.
     */
    private List<DateListBean> date_list;//签到记录

    public SignModel() {
    }

    public int getCheckin_times() {
        return checkin_times;
    }

    public List<DateListBean> getDate_list() {
        return date_list;
    }

    public String getDay_now() {
        return day_now;
    }

    public String getDay_tips() {
        return day_tips;
    }

    public int getNext_day() {
        return next_day;
    }

    public int getNext_point() {
        return next_point;
    }

    public String getRule_url() {
        return rule_url;
    }

    public int getUser_point() {
        return user_point;
    }

    public void setCheckin_times(int checkin_times) {
        this.checkin_times = checkin_times;
    }

    public void setDate_list(List<DateListBean> date_list) {
        this.date_list = date_list;
    }

    public void setDay_now(String day_now) {
        this.day_now = day_now;
    }

    public void setDay_tips(String day_tips) {
        this.day_tips = day_tips;
    }

    public void setNext_day(int next_day) {
        this.next_day = next_day;
    }

    public void setNext_point(int next_point) {
        this.next_point = next_point;
    }

    public void setRule_url(String rule_url) {
        this.rule_url = rule_url;
    }

    public void setUser_point(int user_point) {
        this.user_point = user_point;
    }

    /**
     * Reads four ints, three strings and then the list, mirroring writeToParcel. date_list is
     * always a fresh ArrayList here, and readList fills it using DateListBean's class loader so
     * that the serialized records resolve to that class.
     */
    protected SignModel(Parcel in) {
        user_point = in.readInt();
        checkin_times = in.readInt();
        next_day = in.readInt();
        next_point = in.readInt();
        day_tips = in.readString();
        day_now = in.readString();
        rule_url = in.readString();
        date_list = new ArrayList<>();
        in.readList(date_list, DateListBean.class.getClassLoader());

    }

    /**
     * Rebuilds a SignModel from a Parcel; newArray only allocates an array whose slots are all
     * null.
     */
    public static final Creator<SignModel> CREATOR = new Creator<SignModel>() {
        @Override
        public SignModel createFromParcel(Parcel in) {
            return new SignModel(in);
        }

        @Override
        public SignModel[] newArray(int size) {
            return new SignModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The list goes last via writeList, which writes each DateListBean as a Serializable value.
     * The order of these writes must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_point);
        dest.writeInt(checkin_times);
        dest.writeInt(next_day);
        dest.writeInt(next_point);
        dest.writeString(day_tips);
        dest.writeString(day_now);
        dest.writeString(rule_url);
        dest.writeList(date_list);
    }

    @Override
    public String toString() {
        return "SignModel{" +
                "checkin_times=" + checkin_times +
                ", user_point=" + user_point +
                ", next_day=" + next_day +
                ", next_point=" + next_point +
                ", day_tips='" + day_tips + '\'' +
                ", day_now='" + day_now + '\'' +
                ", rule_url='" + rule_url + '\'' +
                ", date_list=" + date_list +
                '}';
    }

    /**
     * One day's entry in date_list. It implements Serializable rather than Parcelable, which is
     * what lets writeList and readList carry it inside the parent's Parcel. Its fields are one
     * String and several ints, all serializable, so Java serialization needs nothing more; the
     * ints carry no range checks here.
     */
    public static class DateListBean implements java.io.Serializable {
        private String date;
        private int checkin_status;
        private int gift_tip;
        private int week;
        private int checkin_times;
        private int day;

        public int getCheckin_status() {
            return checkin_status;
        }

        public int getCheckin_times() {
            return checkin_times;
        }

        public String getDate() {
            return date;
        }

        public int getDay() {
            return day;
        }

        public int getGift_tip() {
            return gift_tip;
        }

        public int getWeek() {
            return week;
        }

        public void setCheckin_status(int checkin_status) {
            this.checkin_status = checkin_status;
        }

        public void setCheckin_times(int checkin_times) {
            this.checkin_times = checkin_times;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setGift_tip(int gift_tip) {
            this.gift_tip = gift_tip;
        }

        public void setWeek(int week) {
            this.week = week;
        }

    }
}
