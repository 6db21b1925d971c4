package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CachedResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int expireTime;
    private ArrayList<PromptItem> items;

    public CachedResponse() {
    }

    public int getExpireTime() {
        return expireTime;
    }

    public ArrayList<PromptItem> getItems() {
        return items;
    }

}
