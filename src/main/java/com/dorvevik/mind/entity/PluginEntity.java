package com.dorvevik.mind.entity;

import java.io.Serializable;

public class PluginEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appName;
    private String detail;
    private String downloadUrl;
    private String packageName;
    private int versionCode;

    public PluginEntity() {
    }

    public String getAppName() {
        return appName;
    }

    public String getDetail() {
        return detail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

}
