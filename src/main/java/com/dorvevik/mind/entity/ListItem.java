package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean first;
    private boolean last;
    private Person person;
    private ArrayList persons;
    private int type;

    public ListItem() {
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setPersons(ArrayList persons) {
        this.persons = persons;
    }

    public void setType(int type) {
        this.type = type;
    }

}
