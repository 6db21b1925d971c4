package com.dorvevik.mind.entity;

import java.io.Serializable;

public class AlbumEntry implements Serializable {

    private static final long serialVersionUID = 1L;


    private String path;
    private int count;
    private String coverPath;

    public AlbumEntry(String path, int count, String coverPath) {
        this.path = path;
        this.count = count;
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
