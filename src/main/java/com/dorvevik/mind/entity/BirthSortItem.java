package com.dorvevik.mind.entity;

import java.io.Serializable;

/**
 * An entry of the birthday list's menu: a sort order (by date, star sign, shengxiao, name, age,
 * month) or a group of records, with the number of records it holds.
 */
public class BirthSortItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String groupName;
    private String title;
    private String subtitle;
    private int count;

    public BirthSortItem() {
    }

    public BirthSortItem(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
