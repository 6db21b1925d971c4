package com.dorvevik.mind.entity;

import java.util.HashMap;
import java.io.Serializable;
import java.util.ArrayList;

public class FilterGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<CouponTab> items;
    private String key;
    private String name;
    private FilterGroup parent;
    private FilterGroup.PriceRange priceRange;
    private boolean multiSelect;
    private boolean allSelected;

    public FilterGroup() {
    }

    public ArrayList<CouponTab> getItems() {
        return items;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public FilterGroup getParent() {
        return parent;
    }

    public FilterGroup.PriceRange getPriceRange() {
        return priceRange;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }


    /** A price range filter; -1 leaves that end open. */
    public static class PriceRange implements Serializable {
        private static final long serialVersionUID = 1L;

        private int minPrice = -1;
        private int maxPrice = -1;
        private boolean checked;

        public int getMinPrice() {
            return minPrice;
        }

        public void setMinPrice(int minPrice) {
            this.minPrice = minPrice;
        }

        public int getMaxPrice() {
            return maxPrice;
        }

        public void setMaxPrice(int maxPrice) {
            this.maxPrice = maxPrice;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
