package com.dorvevik.mind.sns;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A friend on a social network, with what the import needs: id, name, avatar, gender and birthday
 * text.
 */
public class RenrenFriend implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String avatarUrl;
    private int gender;
    private String birthday;

    public static RenrenFriend fromJSON(JSONObject o) {
        RenrenFriend friend = new RenrenFriend();
        friend.id = o.optLong("id");
        friend.name = o.optString("name");
        friend.avatarUrl = o.optString("avatar", o.optString("headurl", null));
        friend.gender = o.optInt("gender", o.optInt("sex"));
        friend.birthday = o.optString("birthday", null);
        return friend;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }
}
