package com.dorvevik.mind.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the points shop: goods that can be exchanged for points.
 */
public class ShoppingCityModel {

    /** Starts empty: the screens add each page they receive to it. */
    private List<ListBean> list = new ArrayList<ListBean>();

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /** One goods item and the points it costs. */
    public static class ListBean {

        private int id;
        private String name;
        private int point;
        private String img;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPoint() {
            return point;
        }

        public String getImg() {
            return img;
        }
    }
}
