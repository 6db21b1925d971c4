package com.dorvevik.mind.entity;

import java.io.Serializable;

public class StrategyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private String logo;
    private String title;
    private String uri;

    public StrategyInfo() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /** Obfuscated getters: link, title, text and image. */
    public String a() {
        return uri;
    }

    public String b() {
        return title;
    }

    public String c() {
        return description;
    }

    public String d() {
        return logo;
    }
}
