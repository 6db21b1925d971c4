/*
 * Holds one user record: an id, token, account, avatar, and creation and update times, with a
 * getter and a setter for each field and a constructor that fills all of them. MindDaoSession
 * registers this class under its voice DAO.
 */
package com.dorvevik.mind.dao;

public class UserInfo2 {

    /**
     * All fields use boxed types, so any of them can be null.
     */
    private Long id;
    private String token;
    private String account;
    private String avatar;
    private Long createTime;
    private Long updateTime;

    /**
     * Leaves every field null.
     */
    public UserInfo2() {
    }

    /**
     * The arguments are given in the same order as the fields are declared.
     */
    public UserInfo2(Long id, String token, String account, String avatar, Long createTime, Long updateTime) {
        this.id = id;
        this.token = token;
        this.account = account;
        this.avatar = avatar;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
}
