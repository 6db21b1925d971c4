package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderGiftInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<ActionItem> items;

    public OrderGiftInfo() {
    }

    public ArrayList<ActionItem> getItems() {
        return items;
    }

}
