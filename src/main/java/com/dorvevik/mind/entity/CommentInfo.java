package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.HashMap;

public class CommentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> evaluation;

    public CommentInfo() {
    }

    public HashMap<String, String> getEvaluation() {
        return evaluation;
    }

}
