package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CardItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String backImage;
    private String backUrl;
    private String frontUrl;
    private String id;
    private String name;
    private CardTextStyle textStyle;

    public CardItem() {
    }

    public String getBackImage() {
        return backImage;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CardTextStyle getTextStyle() {
        return textStyle;
    }

}
