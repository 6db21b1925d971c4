package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CartListResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<CartItem2> items;

    public CartListResponse() {
    }

    public ArrayList<CartItem2> getItems() {
        return items;
    }
}
