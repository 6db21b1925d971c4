// Stand-in for the Qiyu customer-service SDK: the product a chat is about.
package com.qiyukf.unicorn.api;

public class ProductDetail {
    private final String picture;
    private final String title;
    private final String url;
    private final String desc;
    private final String note;

    private ProductDetail(Builder b) {
        picture = b.picture;
        title = b.title;
        url = b.url;
        desc = b.desc;
        note = b.note;
    }

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public String getNote() {
        return note;
    }

    public static class Builder {
        private String picture;
        private String title;
        private String url;
        private String desc;
        private String note;

        public Builder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setNote(String note) {
            this.note = note;
            return this;
        }

        public ProductDetail create() {
            return new ProductDetail(this);
        }
    }
}
