package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ShippingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String desc;
    private String name;
    private ShippingInfo.Style style;

    public ShippingInfo() {
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public ShippingInfo.Style getStyle() {
        return style;
    }


    /** How a price label is drawn: its text, the colour as RGB (-1 for the default) and a link. */
    public static class Style implements Serializable {
        private static final long serialVersionUID = 1L;

        private String text;
        private long color = -1;
        private String link;

        public String getText() {
            return text;
        }

        public long getColor() {
            return color;
        }

        public String getLink() {
            return link;
        }
    }
}
