package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Shipping implements Serializable {

    private static final long serialVersionUID = 1L;

    private int freight;
    private String remark;
    private String tip;

    public Shipping() {
    }

    public int getFreight() {
        return freight;
    }

    public String getRemark() {
        return remark;
    }

    public String getTip() {
        return tip;
    }

}
