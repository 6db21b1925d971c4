package com.dorvevik.mind.entity;

import java.io.Serializable;

public class GiftStyleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String styles;
    private String title;
    private boolean shown;

    public GiftStyleInfo() {
    }

    public String getStyles() {
        return styles;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShown() {
        return shown;
    }

    private double giftPrice;

    public double getGiftPrice() {
        return giftPrice;
    }

    public void setStyles(String styles) {
        this.styles = styles;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGiftPrice(double giftPrice) {
        this.giftPrice = giftPrice;
    }
}
