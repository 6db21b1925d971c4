package com.dorvevik.mind.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's points record, with the rules page url and a tip.
 */
public class PointDetailModel {

    private String rule_url;
    private String tips;
    /** Starts empty: the points list adds each page it receives to it. */
    private List<ListBean> list = new ArrayList<ListBean>();

    public String getRule_url() {
        return rule_url;
    }

    public String getTips() {
        return tips;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /** One change of points: amount, what it was for, and when. */
    public static class ListBean {

        private int id;
        private int point;
        private String type_name;
        private String add_time;

        public int getId() {
            return id;
        }

        public int getPoint() {
            return point;
        }

        public String getType_name() {
            return type_name;
        }

        public String getAdd_time() {
            return add_time;
        }
    }
}
