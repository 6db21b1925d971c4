package com.dorvevik.mind.entity;

import java.io.Serializable;

public class LeaveMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private int createTime;
    private boolean reply;

    public LeaveMessage() {
    }

    public String getContent() {
        return content;
    }

    public int getCreateTime() {
        return createTime;
    }

    public boolean isReply() {
        return reply;
    }

}
