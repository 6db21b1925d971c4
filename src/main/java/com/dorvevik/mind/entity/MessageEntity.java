package com.dorvevik.mind.entity;

import java.io.Serializable;

public class MessageEntity implements Serializable, Comparable<MessageEntity> {

    private static final long serialVersionUID = 1L;

    private String key;
    private String link;
    private long time;
    private String content;
    private String iconUrl;
    private String title;
    private int type;
    private int unreadCount;

    public MessageEntity() {
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public String getLink() {
        return link;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** Newest first: the list's first time bounds a reload, its last the next (older) page. */
    @Override
    public int compareTo(MessageEntity other) {
        return time == other.time ? 0 : (time > other.time ? -1 : 1);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

}
