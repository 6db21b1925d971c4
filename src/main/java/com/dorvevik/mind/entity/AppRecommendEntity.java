package com.dorvevik.mind.entity;

import java.io.Serializable;

public class AppRecommendEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String id;
    private String packageName;
    private String url;

    public AppRecommendEntity() {
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

}
