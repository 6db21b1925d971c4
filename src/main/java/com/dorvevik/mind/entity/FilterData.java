package com.dorvevik.mind.entity;

import java.util.HashMap;
import java.io.Serializable;
import java.util.ArrayList;

public class FilterData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String addressText;
    private int areaId;
    private String areaName;
    private int cityId;
    private String cityName;
    private ArrayList<FilterGroup> groups;
    private int provinceId;
    private String provinceName;
    private ArrayList selectedFilters;
    private FilterData.TagInfo tagInfo;

    public FilterData() {
    }

    public String getAddressText() {
        return addressText;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public ArrayList<FilterGroup> getGroups() {
        return groups;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public ArrayList getSelectedFilters() {
        return selectedFilters;
    }

    public FilterData.TagInfo getTagInfo() {
        return tagInfo;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }


    /** The tag filter: tags with their titles, values and which are chosen. */
    public static class TagInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private ArrayList tags = new ArrayList();
        private ArrayList<String> titles = new ArrayList<>();
        private ArrayList<String> values = new ArrayList<>();
        private ArrayList<String> selected = new ArrayList<>();

        public ArrayList getTags() {
            return tags;
        }

        public ArrayList<String> getTitles() {
            return titles;
        }

        public ArrayList<String> getValues() {
            return values;
        }

        public ArrayList<String> getSelected() {
            return selected;
        }
    }
}
