package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class InvoiceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<InvoiceItem> items;

    public InvoiceInfo() {
    }

    public ArrayList<InvoiceItem> getItems() {
        return items;
    }

}
