package com.dorvevik.mind.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A third-party account (WeChat, QQ, Weibo, Renren) bound to the user's account.
 */
public class AccountBinding implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_WEIBO = 1;
    public static final int TYPE_QQ = 2;
    public static final int TYPE_RENREN = 3;
    public static final int TYPE_WEIXIN = 4;

    /** Preference keys under which the current binding and the WeChat login are cached. */
    public static final String LOGIN_ID_KEY = "login_id";
    public static final int WEIXIN = TYPE_WEIXIN;
    public static final String current = "current_binding";
    public static final String weixinKey = "weixin_binding";

    private int type;
    private String uid;
    private String unionId;
    private String token;
    private String nickname;
    private String avatar;

    public static AccountBinding fromJSON(JSONObject o) {
        AccountBinding binding = new AccountBinding();
        binding.type = o.optInt("type");
        binding.uid = o.optString("uid", null);
        binding.unionId = o.optString("unionid", null);
        binding.token = o.optString("token", null);
        binding.nickname = o.optString("nickname", null);
        binding.avatar = o.optString("avatar", null);
        return binding;
    }

    public JSONObject toJSON() {
        JSONObject o = new JSONObject();
        try {
            o.put("type", type);
            o.put("uid", uid);
            o.put("unionid", unionId);
            o.put("token", token);
            o.put("nickname", nickname);
            o.put("avatar", avatar);
        } catch (Exception e) {
        }
        return o;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNickName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
