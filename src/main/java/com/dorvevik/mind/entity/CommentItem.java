package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CommentItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String title;

    public CommentItem() {
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

}
