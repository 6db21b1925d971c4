package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ConsultItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean hasNew;
    private int iconRes;
    private String lastMessage;
    private long lastTime;
    private String name;

    public ConsultItem() {
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getName() {
        return name;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setName(String name) {
        this.name = name;
    }

}
