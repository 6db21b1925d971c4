package com.dorvevik.mind.entity;

import java.io.Serializable;

public class SmsMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String id;
    private long time;

    public SmsMessage() {
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
