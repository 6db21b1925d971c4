package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CouponTab implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filter;
    private String key;
    private String order;
    private String sortBy;
    private String type;
    private String value;
    private boolean checked;
    private int dotCount;
    private int index;
    private boolean selected;
    private boolean showDot;
    private String title;
    private String url;
    private boolean visible;

    public CouponTab() {
    }

    public String getFilter() {
        return filter;
    }

    public String getKey() {
        return key;
    }

    public String getOrder() {
        return order;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public int getDotCount() {
        return dotCount;
    }

}
