package com.dorvevik.mind.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A newer version of the app: what changed, where to download it, the packages it replaces.
 */
public class UpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String changes;
    private String url;
    private ArrayList<String> packages;

    public String getChanges() {
        return changes;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getPackages() {
        return packages;
    }
}
