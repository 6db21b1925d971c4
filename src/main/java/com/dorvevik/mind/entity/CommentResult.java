package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<CommentGroup> groups;

    public CommentResult() {
    }

    public ArrayList getGroups() {
        return groups;
    }

}
