package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceTagInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList tags;

    public ServiceTagInfo() {
    }

    public ArrayList getTags() {
        return tags;
    }

}
