package com.dorvevik.mind.entity;

import java.io.Serializable;

public class BaikeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String advice;
    private String colorDesc;
    private String colorName;
    private String cons;
    private String constellation;
    private String constellationDesc;
    private String famous;
    private String flowerDivination;
    private String flowerLanguage;
    private String flowerMotto;
    private String flowerSubtitle;
    private String health;
    private String luck;
    private String pros;
    private String quote;
    private String subtitle;
    private String summary;
    private String tarot;
    private String zodiacDesc;
    private String zodiacName;

    public BaikeInfo() {
    }

    public String getAdvice() {
        return advice;
    }

    public String getColorDesc() {
        return colorDesc;
    }

    public String getColorName() {
        return colorName;
    }

    public String getCons() {
        return cons;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getConstellationDesc() {
        return constellationDesc;
    }

    public String getFamous() {
        return famous;
    }

    public String getFlowerDivination() {
        return flowerDivination;
    }

    public String getFlowerLanguage() {
        return flowerLanguage;
    }

    public String getFlowerMotto() {
        return flowerMotto;
    }

    public String getFlowerSubtitle() {
        return flowerSubtitle;
    }

    public String getHealth() {
        return health;
    }

    public String getLuck() {
        return luck;
    }

    public String getPros() {
        return pros;
    }

    public String getQuote() {
        return quote;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getTarot() {
        return tarot;
    }

    public String getZodiacDesc() {
        return zodiacDesc;
    }

    public String getZodiacName() {
        return zodiacName;
    }

}
