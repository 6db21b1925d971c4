package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiResult3 implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList items;

    public ApiResult3() {
    }

    public ArrayList getItems() {
        return items;
    }

}
