package com.dorvevik.mind.entity;

import java.io.Serializable;

public class FilterItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String value;
    private int index;
    private boolean selected;

    public FilterItem() {
    }

    public String getValue() {
        return value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

}
