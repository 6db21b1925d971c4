package com.dorvevik.mind.entity;

import java.io.Serializable;

public class AddressEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private AddressEntity.CardInfo cardInfo;
    private String description;
    private PriceInfo extraPriceInfo;
    private String id;
    private ItemInfo itemInfo;
    private ExtraInfo messageInfo;
    private String name;
    private String notice;
    private OrderDetail orderDetail;
    private PriceInfo packageInfo;
    private ExtraInfo remarkInfo;
    private String title;
    private int type;

    public AddressEntity() {
    }

    public AddressEntity.CardInfo getCardInfo() {
        return cardInfo;
    }

    public String getDescription() {
        return description;
    }

    public PriceInfo getExtraPriceInfo() {
        return extraPriceInfo;
    }

    public String getId() {
        return id;
    }

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public ExtraInfo getMessageInfo() {
        return messageInfo;
    }

    public String getName() {
        return name;
    }

    public String getNotice() {
        return notice;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public PriceInfo getPackageInfo() {
        return packageInfo;
    }

    public ExtraInfo getRemarkInfo() {
        return remarkInfo;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }


    /** A gift card paid for with the address: its value in yuan. */
    public static class CardInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private double value;

        public double getValue() {
            return value;
        }
    }
}
