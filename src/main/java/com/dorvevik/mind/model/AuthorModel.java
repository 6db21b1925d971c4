/*
 * Builds an author record (id, avatar, name, intro) from JSON whose keys may be all lowercase or
 * start with a capital letter, and carries it across Android components as a Parcelable.
 * parseSearchJSONData parses exactly as parseJSONData does.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 作者Bean
 **/

public class AuthorModel implements Parcelable {

    private int id;//作者ID
    private String avatar;// 作者头像
    private String name;//作者名称
    private String intro;//作者简介

    /**
     * Returns null for a null object. Otherwise each field is taken from the lowercase key,
     * falling back to the capitalised key when the lowercase value is missing or unusable.
     */
    public static AuthorModel parseJSONData(JSONObject jsonObject) {
        AuthorModel authorModel = null;
        if (jsonObject != null) {
            authorModel = new AuthorModel();
            // optInt yields 0 for a missing key, so "id" is used only when positive. For example,
            // {"Id":7} gives 0 for "id" and falls back to 7; so does {"id":-1,"Id":7}. With
            // neither key the id is 0.
            authorModel.setId(jsonObject.optInt("id")>0?jsonObject.optInt("id"):jsonObject.optInt("Id"));
            // optString yields "" for a missing key and TextUtils.isEmpty treats "" as empty, so
            // {"Avatar":"a.png"} gives "a.png". When both keys are absent the field ends up "".
            // The same rule applies to intro and name.
            authorModel.setAvatar(!TextUtils.isEmpty(jsonObject.optString("avatar"))?jsonObject.optString("avatar"):jsonObject.optString("Avatar"));
            authorModel.setIntro(!TextUtils.isEmpty(jsonObject.optString("intro"))?jsonObject.optString("intro"):jsonObject.optString("Intro"));
            authorModel.setName(!TextUtils.isEmpty(jsonObject.optString("name"))?jsonObject.optString("name"):jsonObject.optString("Name"));

        }
        return authorModel;
    }
    public static AuthorModel parseSearchJSONData(JSONObject jsonObject){
        return parseJSONData(jsonObject);
    }
    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.name);
        dest.writeString(this.intro);
    }

    /**
     * Rebuilds the model by reading id, avatar, name and intro in the order writeToParcel wrote
     * them, assigning the fields directly.
     */
    public static final Creator<AuthorModel> CREATOR = new Creator<AuthorModel>() {
        @Override
        public AuthorModel createFromParcel(Parcel source) {
            AuthorModel model = new AuthorModel();
            model.id = source.readInt();
            model.avatar = source.readString();
            model.name = source.readString();
            model.intro = source.readString();
            return model;
        }

        @Override
        public AuthorModel[] newArray(int size) {
            return new AuthorModel[size];
        }
    };
}
