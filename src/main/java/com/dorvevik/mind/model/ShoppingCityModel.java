package com.dorvevik.mind.model;

import java.util.List;

/**
 * A page of the points shop: goods that can be exchanged for points.
 */
public class ShoppingCityModel {

    private List<ListBean> list;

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
