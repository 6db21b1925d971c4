package com.dorvevik.mind.entity;

import java.io.Serializable;

public class SMSData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private long id;
    private String name;
    private String phone;
    private long sendTime;
    private long createTime;
    private int type;

    public SMSData() {
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }
}
