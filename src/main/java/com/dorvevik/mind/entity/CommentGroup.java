package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<CommentItem> items;

    public CommentGroup() {
    }

    public ArrayList getItems() {
        return items;
    }

}
