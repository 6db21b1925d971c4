/*
 * Result of Api.getChooseGiftResult: a total count and a list of RelationGoods. total is stored
 * apart from the list, so nothing here keeps it equal to list.size().
 */
package com.dorvevik.mind.Api.model;

import java.util.List;

public class ChooseGiftResult {

    private int total;
    private List<RelationGoods> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RelationGoods> getList() {
        return list;
    }

    public void setList(List<RelationGoods> list) {
        this.list = list;
    }
}
