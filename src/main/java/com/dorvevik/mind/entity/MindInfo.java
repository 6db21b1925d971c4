package com.dorvevik.mind.entity;

import java.io.Serializable;

public class MindInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private MindCardInfo card;
    private MindInfo.ServicePrice extraService;
    private GiftStyleInfo gift;
    private String id;
    private MindInfo.ServicePrice service;
    private MindVoiceInfo voice;
    private int serviceId;

    public MindInfo() {
    }

    public MindCardInfo getCard() {
        return card;
    }

    public MindInfo.ServicePrice getExtraService() {
        return extraService;
    }

    public GiftStyleInfo getGift() {
        return gift;
    }

    public String getId() {
        return id;
    }

    public MindInfo.ServicePrice getService() {
        return service;
    }

    public MindVoiceInfo getVoice() {
        return voice;
    }

    /** The card written for the order; {@link #getCard()} reads it back. */
    public void setCardInfo(MindCardInfo cardInfo) {
        this.card = cardInfo;
    }

    /** The chosen gift wrapping, or null for none. */
    public void setGift(GiftStyleInfo gift) {
        this.gift = gift;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    /** The voice recorded for the order; {@link #getVoice()} reads it back. */
    public void setVoiceInfo(MindVoiceInfo voiceInfo) {
        this.voice = voiceInfo;
    }


    /** A paid service of the order and its price. */
    public static class ServicePrice implements Serializable {
        private static final long serialVersionUID = 1L;

        private double price;

        public double getPrice() {
            return price;
        }
    }
}
