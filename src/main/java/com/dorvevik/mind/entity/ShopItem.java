package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ShopItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String desc;
    private String imageUrl;
    private String price;


    public ShopItem() {
    }

    private int itemId;
    private int unitId;
    private String source;

    public int getItemId() {
        return itemId;
    }

    public int getUnitId() {
        return unitId;
    }

    /** Where the recommendation came from. */
    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    /** The line of words under the name. */
    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

}
