package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageList implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList items;

    public MessageList() {
    }

    public ArrayList getItems() {
        return items;
    }

}
