package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftTagGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList tags;
    private String title;

    public GiftTagGroup() {
    }

    public ArrayList getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

}
