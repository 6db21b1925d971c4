/*
 * Holds the guide hint texts the server returns for the gift setup screens, in nine string fields,
 * and passes them between activities as a Parcelable extra. parseJsonData builds one from the
 * "info" object inside a reply's data object. GiftSexSelActivity fills it from the server and
 * passes it on, and GiftNicknameWriteActivity shows its nickname text. writeToParcel and the
 * Parcel constructor move the fields in one fixed order.
 */
package com.dorvevik.mind.Ui.Gift;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserRelationHint implements Parcelable {
	private String addressbook_not_exist_birthday;
	private String beginner_guide_url;
	private String birthday;
	private String birthday_skip;
	private String gender;
	private String import_addressbook;
	private String mascot_avatar;
	private String nickname;
	private String nickname_skip;

	public String getAddressbook_not_exist_birthday() {
		return addressbook_not_exist_birthday;
	}

	public void setAddressbook_not_exist_birthday(String addressbook_not_exist_birthday) {
		this.addressbook_not_exist_birthday = addressbook_not_exist_birthday;
	}

	public String getBeginner_guide_url() {
		return beginner_guide_url;
	}

	public void setBeginner_guide_url(String beginner_guide_url) {
		this.beginner_guide_url = beginner_guide_url;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthday_skip() {
		return birthday_skip;
	}

	public void setBirthday_skip(String birthday_skip) {
		this.birthday_skip = birthday_skip;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getImport_addressbook() {
		return import_addressbook;
	}

	public void setImport_addressbook(String import_addressbook) {
		this.import_addressbook = import_addressbook;
	}

	public String getMascot_avatar() {
		return mascot_avatar;
	}

	public void setMascot_avatar(String mascot_avatar) {
		this.mascot_avatar = mascot_avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname_skip() {
		return nickname_skip;
	}

	public void setNickname_skip(String nickname_skip) {
		this.nickname_skip = nickname_skip;
	}

	@Override
	public String toString() {
		// Lists every field; GiftSexSelActivity uses it for log output.
		return "UserRelationHint{" +
				"addressbook_not_exist_birthday='" + addressbook_not_exist_birthday + '\'' +
				", beginner_guide_url='" + beginner_guide_url + '\'' +
				", birthday='" + birthday + '\'' +
				", birthday_skip='" + birthday_skip + '\'' +
				", gender='" + gender + '\'' +
				", import_addressbook='" + import_addressbook + '\'' +
				", mascot_avatar='" + mascot_avatar + '\'' +
				", nickname='" + nickname + '\'' +
				", nickname_skip='" + nickname_skip + '\'' +
				'}';
	}

	/**
	 * Returns null when data is null or has no "info" object, so callers must check the result.
	 * Otherwise it returns a new instance with all nine keys read through optString, which gives a
	 * default instead of throwing when a key is missing.
	 */
	public static UserRelationHint parseJsonData(JSONObject data){
		UserRelationHint userRelationHint = null;
		if (data != null){
			JSONObject obj = data.optJSONObject("info");
			if (obj != null){
				userRelationHint = new UserRelationHint();
				userRelationHint.setBirthday(obj.optString("birthday"));
				userRelationHint.setAddressbook_not_exist_birthday(obj.optString("addressbook_not_exist_birthday"));
				userRelationHint.setBeginner_guide_url(obj.optString("beginner_guide_url"));
				userRelationHint.setGender(obj.optString("gender"));
				userRelationHint.setImport_addressbook(obj.optString("import_addressbook"));
				userRelationHint.setMascot_avatar(obj.optString("mascot_avatar"));
				userRelationHint.setNickname(obj.optString("nickname"));
				userRelationHint.setNickname_skip(obj.optString("nickname_skip"));
				userRelationHint.setBirthday_skip(obj.optString("birthday_skip"));
			}
		}
		return userRelationHint;
	}

	@Override
	public int describeContents() {
		// 0 because only strings are written and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in the Parcel constructor exactly. Parcel values are
		// read by position, so swapping two lines here would swap those two values on the
		// receiving side.
		dest.writeString(this.addressbook_not_exist_birthday);
		dest.writeString(this.beginner_guide_url);
		dest.writeString(this.birthday);
		dest.writeString(this.birthday_skip);
		dest.writeString(this.gender);
		dest.writeString(this.import_addressbook);
		dest.writeString(this.mascot_avatar);
		dest.writeString(this.nickname);
		dest.writeString(this.nickname_skip);
	}

	/**
	 * Leaves every field null until it is set; parseJsonData relies on this constructor.
	 */
	public UserRelationHint() {
	}

	protected UserRelationHint(Parcel in) {
		this.addressbook_not_exist_birthday = in.readString();
		this.beginner_guide_url = in.readString();
		this.birthday = in.readString();
		this.birthday_skip = in.readString();
		this.gender = in.readString();
		this.import_addressbook = in.readString();
		this.mascot_avatar = in.readString();
		this.nickname = in.readString();
		this.nickname_skip = in.readString();
	}

	/**
	 * Android looks up this static field to rebuild instances from a Parcel, for example in
	 * getParcelableExtra.
	 */
	public static final Parcelable.Creator<UserRelationHint> CREATOR = new Parcelable.Creator<UserRelationHint>() {
		@Override
		public UserRelationHint createFromParcel(Parcel source) {
			return new UserRelationHint(source);
		}

		@Override
		public UserRelationHint[] newArray(int size) {
			// Only allocates the array; every element starts as null.
			return new UserRelationHint[size];
		}
	};
}
