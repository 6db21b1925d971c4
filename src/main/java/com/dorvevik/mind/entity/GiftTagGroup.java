package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftTagGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<GiftTag> tags;
    private String title;

    public GiftTagGroup() {
    }

    public ArrayList<GiftTag> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

}
