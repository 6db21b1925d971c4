/*
 * Plain holder for one contact row: a Long id plus nine String fields, birthday and flag values
 * included, with no parsing or checks. Values go in through the constructors or setters and come
 * out through the getters and toString unchanged.
 */
package com.dorvevik.mind.dao;

public class DBLinkMans {

    /**
     * Boxed, so it can be null; the id-only constructor leaves every other field null as well.
     */
    private Long id;
    /** 联系人id */
    private String Contact_id;
    //  联系人手机号
    private String PhoneNum;
    // 联系人姓名
    private String Name;
    // 性别
    private String Sex;
    // 保存类型
    private String Save_Type;
    // 生日
    private String Birthday;
    // 生日类型
    private String Birthday_Type;
    // 是否存在
    private String Is_exist;
    // 头像
    private String HeadImg;

    public DBLinkMans() {
    }

    public DBLinkMans(Long id) {
        this.id = id;
    }

    /**
     * All nine arguments after id are Strings, so swapping two of them still compiles; the order
     * must match the field order shown.
     */
    public DBLinkMans(Long id, String Contact_id, String PhoneNum, String Name, String Sex, String Save_Type, String Birthday, String Birthday_Type, String Is_exist, String HeadImg) {
        this.id = id;
        this.Contact_id = Contact_id;
        this.PhoneNum = PhoneNum;
        this.Name = Name;
        this.Sex = Sex;
        this.Save_Type = Save_Type;
        this.Birthday = Birthday;
        this.Birthday_Type = Birthday_Type;
        this.Is_exist = Is_exist;
        this.HeadImg = HeadImg;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Accessors only store and return the reference, with no trimming or validation.
     */
    public String getContact_id() {
        return Contact_id;
    }

    public void setContact_id(String Contact_id) {
        this.Contact_id = Contact_id;
    }

    public String getPhoneNum() {
        return PhoneNum;
    }

    public void setPhoneNum(String PhoneNum) {
        this.PhoneNum = PhoneNum;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public String getSave_Type() {
        return Save_Type;
    }

    public void setSave_Type(String Save_Type) {
        this.Save_Type = Save_Type;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String Birthday) {
        this.Birthday = Birthday;
    }

    public String getBirthday_Type() {
        return Birthday_Type;
    }

    public void setBirthday_Type(String Birthday_Type) {
        this.Birthday_Type = Birthday_Type;
    }

    public String getIs_exist() {
        return Is_exist;
    }

    public void setIs_exist(String Is_exist) {
        this.Is_exist = Is_exist;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String HeadImg) {
        this.HeadImg = HeadImg;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes and id is not. A null field prints as
        // Name='null', which looks the same as the literal text "null".
        return "DBLinkMans{" +
                "id=" + id +
                ", Contact_id='" + Contact_id + '\'' +
                ", PhoneNum='" + PhoneNum + '\'' +
                ", Name='" + Name + '\'' +
                ", Sex='" + Sex + '\'' +
                ", Save_Type='" + Save_Type + '\'' +
                ", Birthday='" + Birthday + '\'' +
                ", Birthday_Type='" + Birthday_Type + '\'' +
                ", Is_exist='" + Is_exist + '\'' +
                ", HeadImg='" + HeadImg + '\'' +
                '}';
    }
}
