package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<OccasionOption> options;
    private String title;

    public FilterOptions() {
    }

    public ArrayList<OccasionOption> getOptions() {
        return options;
    }

    public String getTitle() {
        return title;
    }

}
