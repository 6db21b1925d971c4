package com.dorvevik.mind.entity;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user: the own birthday record (a Person) plus the account data.
 */
public class UserInfo extends Person {

    private static final long serialVersionUID = 1L;

    /** emailStatus: the address is confirmed. */
    public static final int EMAIL_VERIFIED = 1;

    private String token;
    private String email;
    private int emailStatus;
    private String boundPhone;
    private boolean phoneVerified;
    private boolean passwordSet;
    private int loginType;
    private ArrayList<AccountBinding> bindings = new ArrayList<>();

    public static UserInfo fromJSON(JSONObject o) {
        UserInfo info = new UserInfo();
        Person p = Person.fromJSON(o);
        info.copyFrom(p);
        info.setUid(o.optString("uid", null));
        info.token = o.optString("token", null);
        info.email = o.optString("email", null);
        info.emailStatus = o.optInt("email_status", 0);
        info.boundPhone = o.optString("bind_phone", null);
        info.phoneVerified = o.optInt("phone_verified", 0) == 1;
        info.passwordSet = o.optInt("has_password", 0) == 1;
        info.loginType = o.optInt("login_type", 0);
        JSONArray array = o.optJSONArray("bindings");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    info.bindings.add(AccountBinding.fromJSON(item));
                }
            }
        }
        return info;
    }

    private void copyFrom(Person p) {
        setName(p.getName());
        setPhone(p.getPhone());
        setAvatar(p.getAvatar());
        setGender(p.getGender());
        setYear(p.getYear());
        setMonth(p.getMonth());
        setDay(p.getDay());
        setCalendarType(p.getCalendarType());
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(getUid());
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public String getBoundPhone() {
        return boundPhone;
    }

    public void setBoundPhone(String boundPhone) {
        this.boundPhone = boundPhone;
    }

    public boolean hasBoundPhone() {
        return !TextUtils.isEmpty(boundPhone);
    }

    public boolean isPhoneBound() {
        return hasBoundPhone();
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public boolean hasPassword() {
        return passwordSet;
    }

    public void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    /** Signed in through WeChat, QQ, Weibo or Renren rather than phone or email. */
    public boolean isThirdPartyLogin() {
        return loginType != 0;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public int getBindStatus() {
        return bindings.size() + (hasBoundPhone() ? 1 : 0);
    }

    public ArrayList<AccountBinding> getBindings() {
        return bindings;
    }

    public ArrayList<AccountBinding> getAccountBindings() {
        return bindings;
    }

    public ArrayList<AccountBinding> getAccounts() {
        return bindings;
    }

    public ArrayList<AccountBinding> getThirdPartyAccounts() {
        return bindings;
    }

    public void setBindings(ArrayList<AccountBinding> bindings) {
        this.bindings = bindings == null ? new ArrayList<AccountBinding>() : bindings;
    }
}
