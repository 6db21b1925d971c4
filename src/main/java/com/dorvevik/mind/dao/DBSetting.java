/*
 * Plain holder for one settings row: a Long id and four String values, all passed through the
 * constructors and accessors without checks.
 */
package com.dorvevik.mind.dao;

public class DBSetting {

    public DBSetting() {
    }

    public DBSetting(Long id) {
        this.id = id;
    }

    /**
     * The four Strings must be given in the order shown, because the compiler cannot catch swapped
     * arguments of the same type.
     */
    public DBSetting(Long id, String best_introduction, String service_phone, String user_protocol, String share_logo) {

        this.id = id;
        this.best_introduction = best_introduction;
        this.service_phone = service_phone;
        this.user_protocol = user_protocol;
        this.share_logo = share_logo;
    }

    /**
     * Fields are declared after the constructors; a boxed id left unset reads as null.
     */
    private Long id;
    /** 最佳介绍 */
    private String best_introduction;
    /** 客服电话 */
    private String service_phone;
    /** 用户协议url */
    private String user_protocol;
    /** 分享logo */
    private String share_logo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBest_introduction() {
        return best_introduction;
    }

    public void setBest_introduction(String best_introduction) {
        this.best_introduction = best_introduction;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public String getUser_protocol() {
        return user_protocol;
    }

    public void setUser_protocol(String user_protocol) {
        this.user_protocol = user_protocol;
    }

    public String getShare_logo() {
        return share_logo;
    }

    public void setShare_logo(String share_logo) {
        this.share_logo = share_logo;
    }
}
