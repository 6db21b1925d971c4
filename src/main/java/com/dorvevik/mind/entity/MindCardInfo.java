package com.dorvevik.mind.entity;

import java.io.Serializable;

public class MindCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cardName;
    private String cardNo;
    private String content;
    private String imageUrl;
    private String message;
    private String receiver;
    private String signature;
    private String subtitle;
    private String title;
    private int type;
    private boolean enabled;

    public MindCardInfo() {
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getSignature() {
        return signature;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private double price;

    public double getPrice() {
        return price;
    }
}
