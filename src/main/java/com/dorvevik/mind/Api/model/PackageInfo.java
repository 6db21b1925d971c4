package com.dorvevik.mind.Api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A gift package: its page url and whether the user has collected it.
 */
public class PackageInfo {

    @SerializedName("package")
    private PackageBean packageX;

    public PackageBean getPackageX() {
        return packageX;
    }

    public void setPackageX(PackageBean packageX) {
        this.packageX = packageX;
    }

    public static class PackageBean {

        private int id;
        private String url;
        private boolean collect_status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isCollect_status() {
            return collect_status;
        }

        public void setCollect_status(boolean collect_status) {
            this.collect_status = collect_status;
        }
    }
}
