package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AttrInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList items;

    public AttrInfo() {
    }

    public ArrayList getItems() {
        return items;
    }

}
