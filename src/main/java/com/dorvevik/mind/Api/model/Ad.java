/*
 * Result of Api.homeDialog: an AdBean with id, image and link, plus the ad_status flag. Both
 * fields are plain values with no checks, so an ad that was never set stays null and ad_status
 * stays false.
 */
package com.dorvevik.mind.Api.model;

public class Ad {

    private AdBean ad;
    private boolean ad_status;

    public AdBean getAd() {
        return ad;
    }

    public void setAd(AdBean ad) {
        this.ad = ad;
    }

    public boolean isAd_status() {
        return ad_status;
    }

    public void setAd_status(boolean ad_status) {
        this.ad_status = ad_status;
    }

    /**
     * Id, Img and Url of one ad; Img and Url are stored as given, without validation.
     */
    public static class AdBean {

        private int Id;
        private String Img;
        private String Url;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getImg() {
            return Img;
        }

        public void setImg(String Img) {
            this.Img = Img;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String Url) {
            this.Url = Url;
        }
    }
}
