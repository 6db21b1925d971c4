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

    /** The link the strategy opens. */
    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }
}
