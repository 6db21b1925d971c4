package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ShareCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;


    public ShareCardInfo() {
    }

    private String title;
    private String text;
    private String url;
    private String imageUrl;

    /** The title, text, link and image of the card to share. */
    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
