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
    private MindCardInfo cardInfo;
    private int serviceId;
    private MindVoiceInfo voiceInfo;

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

    public void setCardInfo(MindCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setVoiceInfo(MindVoiceInfo voiceInfo) {
        this.voiceInfo = voiceInfo;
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
