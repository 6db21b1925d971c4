package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.io.Serializable;
import java.util.HashMap;

public class GoodsSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<SpecGroup> groups;
    private HashMap<String, GoodsUnit> units;

    public GoodsSpec() {
    }

    public ArrayList getGroups() {
        return groups;
    }

    public HashMap getUnits() {
        return units;
    }

    private String defaultUnitId;
    private int stock;

    public String getDefaultUnitId() {
        return defaultUnitId;
    }

    public int getStock() {
        return stock;
    }
}
