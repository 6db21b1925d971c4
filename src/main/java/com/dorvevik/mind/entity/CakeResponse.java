package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.io.Serializable;

public class CakeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private CakeResponse.Goods goods;
    private CakeResponse.SpecInfo specInfo;

    public CakeResponse() {
    }

    public CakeResponse.Goods getGoods() {
        return goods;
    }

    public CakeResponse.SpecInfo getSpecInfo() {
        return specInfo;
    }


    /** The cake shown on the price calendar and what a share of it uses. */
    public static class Goods implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String htmlFragment;
        private String shareContent;
        private String shareUrl;
        private ArrayList<String> imageUrls = new ArrayList<>();
        private ArrayList<String> labels = new ArrayList<>();

        public String getName() {
            return name;
        }

        public String getHtmlFragment() {
            return htmlFragment;
        }

        public String getShareContent() {
            return shareContent;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public ArrayList<String> getImageUrls() {
            return imageUrls;
        }

        public ArrayList<String> getLabels() {
            return labels;
        }
    }

    /** The cake's specifications: the groups to choose in and the units by spec key. */
    public static class SpecInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private ArrayList<SpecGroup> specGroups = new ArrayList<>();
        private HashMap<String, GoodsUnit> units = new HashMap<>();

        public ArrayList<SpecGroup> getSpecGroups() {
            return specGroups;
        }

        public HashMap<String, GoodsUnit> getUnits() {
            return units;
        }
    }
}
