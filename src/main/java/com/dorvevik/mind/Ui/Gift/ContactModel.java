/*
 * Parcelable contact record that holds server fields (id, existence flag, name, gender, avatar,
 * birthday type and birthday, mobile) plus local state: a device contact id, a selection flag, a
 * merge tag and a compared flag. fromJson and listFromJson build records from server JSON. merge
 * combines a device contact with its server counterpart into a new record and notes in tag which
 * side's birthday it kept. toContactEntity maps a record onto a DBContact row. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.dorvevik.mind.Ui.Gift;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dorvevik.mind.dao.DBContact;

public class ContactModel implements Parcelable {

	/**
	 * Id : int Is_exist : bool Name : string Gender : int Avatar : string
	 * Birthday_type : int Birthday : string Mobile : string
	 */

	private int id;
	private String contactId;
	private boolean isExist;
	private String mobile;
	private String name;
	private int gender;
	private String avatar;
	private int birthdayType;
	private String birthday;
	/**
	 * Records start selected, including those built by fromJson, merge or the no-arg constructor;
	 * the Parcel path restores whatever value was written.
	 */
	private boolean selected = true;
	/**
	 * Set by merge to 2 when the local birthday was kept and to 1 when the remote one was used;
	 * otherwise it stays 0.
	 */
	private long tag;
	private boolean hasCompared = false;

	public ContactModel() {

	}

	/**
	 * 合并本地和服务端联系人数据.
	 *
	 * @param local
	 * @param remote
	 * @return 返回的数据中如果tag值为1，则表示使用 remote 中的生日，如果是2，则表示使用 local 中的生日
	 */
	public static ContactModel merge(ContactModel local, ContactModel remote) {

		// A null on either side yields null.
		if (local == null || remote == null) {
			return null;
		}

		ContactModel contact;
		// When the server knows the contact and name and mobile both match, a record is built only
		// if local has a birthday that differs in type or text from remote; otherwise the result
		// is null. Any other case always builds a merged record.
		if (remote.isExist) {
			// local.name and local.mobile must be non-null here, since equals is called on them.
			if (local.name.equals(remote.getName()) && local.mobile.equals(remote.getMobile())) {
				// 本地有生日且与服务端生日不一样时 进入合并逻辑
				if (local.hasBirthday() && (local.getBirthdayType() != remote.getBirthdayType() || !local.getBirthday().equals(remote.getBirthday()))) {
					// hasBirthday was already required to get here, so this branch always takes
					// tag 2. For example, same date text with local type 1 and remote type 2
					// yields the local date and type 1.
					contact = new ContactModel();
					contact.setName(local.getName());
					contact.setMobile(local.getMobile());

					if (local.hasBirthday()) {
						contact.setTag(2);
						contact.setBirthday(local.getBirthday());
						contact.setBirthdayType(local.getBirthdayType());
					} else {
						contact.setTag(1);
						contact.setBirthday(remote.getBirthday());
						contact.setBirthdayType(remote.getBirthdayType());
					}
					contact.setAvatar(remote.getAvatar());
					contact.setGender(remote.getGender());
					contact.setContactId(local.getContactId());
				} else {
					// do nothings
					contact = null;
				}
			} else {
				// Name or mobile differs: the result keeps local name, mobile and contact id and
				// takes avatar and gender from remote. It takes the birthday from local when
				// hasBirthday holds (tag 2), and from remote otherwise (tag 1).
				contact = new ContactModel();
				contact.setName(local.getName());
				contact.setMobile(local.getMobile());

				if (local.hasBirthday()) {
					contact.setTag(2);
					contact.setBirthday(local.getBirthday());
					contact.setBirthdayType(local.getBirthdayType());
				} else {
					contact.setTag(1);
					contact.setBirthday(remote.getBirthday());
					contact.setBirthdayType(remote.getBirthdayType());
				}
				contact.setAvatar(remote.getAvatar());
				contact.setGender(remote.getGender());
				contact.setContactId(local.getContactId());
			}
		} else {
			// The server does not have the contact, so the record is built the same way as in the
			// mismatch branch. Its id and isExist stay at their defaults.
			contact = new ContactModel();
			contact.setName(local.getName());
			contact.setMobile(local.getMobile());

			if (local.hasBirthday()) {
				contact.setTag(2);
				contact.setBirthday(local.getBirthday());
				contact.setBirthdayType(local.getBirthdayType());
			} else {
				contact.setTag(1);
				contact.setBirthday(remote.getBirthday());
				contact.setBirthdayType(remote.getBirthdayType());
			}
			contact.setAvatar(remote.getAvatar());
			contact.setGender(remote.getGender());
			contact.setContactId(local.getContactId());
		}
		return contact;
	}

	/**
	 * The org.json opt getters return 0, false or an empty string for missing keys instead of
	 * throwing; the method returns null only for null input.
	 */
	public static ContactModel fromJson(JSONObject obj) {
		ContactModel contact = null;
		if (obj != null) {
			contact = new ContactModel();
			contact.setId(obj.optInt("Id"));
			contact.setExist(obj.optBoolean("Is_exist", false));
			contact.setName(obj.optString("Name"));
			contact.setGender(obj.optInt("Gender"));
			contact.setAvatar(obj.optString("Avatar"));
			contact.setBirthdayType(obj.optInt("Birthday_type"));
			contact.setBirthday(obj.optString("Birthday"));
			contact.setMobile(obj.optString("Mobile"));
		}
		return contact;
	}

	public static ArrayList<ContactModel> listFromJson(JSONArray arr) {
		ArrayList<ContactModel> list = null;
		// Returns null rather than an empty list for a null or empty array. Entries that are not
		// JSON objects come back null from fromJson and are skipped.
		if (arr != null && arr.length() != 0) {
			list = new ArrayList<ContactModel>();
			ContactModel tmp;

			for (int i = 0; i < arr.length(); i++) {
				tmp = fromJson(arr.optJSONObject(i));
				if (tmp != null) {
					list.add(tmp);
				}
			}
		}
		return list;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTag(long tag) {
		this.tag = tag;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setExist(boolean exist) {
		isExist = exist;
	}

	public boolean hasBirthday() {
		// A birthday counts only when the text is non-empty and the type is non-zero, so a date
		// with type 0 is treated as absent.
		return !TextUtils.isEmpty(birthday) && birthdayType != 0;
	}

	public int getId() {
		return id;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getContactId() {
		return contactId;
	}

	public void setBirthdayType(int birthdayType) {
		this.birthdayType = birthdayType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHasCompared(boolean hasCompared) {
		this.hasCompared = hasCompared;
	}

	public String getMobile() {
		return mobile;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getGender() {
		return gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getBirthdayType() {
		return birthdayType;
	}

	public String getBirthday() {
		return birthday;
	}

	public boolean isSelected() {
		return selected;
	}

	public long getTag() {
		return tag;
	}

	public boolean isHasCompared() {
		return hasCompared;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; booleans travel as single
	 * bytes, where non-zero means true.
	 */
	protected ContactModel(Parcel in) {
		id = in.readInt();
		contactId = in.readString();
		isExist = in.readByte() != 0;
		mobile = in.readString();
		name = in.readString();
		gender = in.readInt();
		avatar = in.readString();
		birthdayType = in.readInt();
		birthday = in.readString();
		selected = in.readByte() != 0;
		tag = in.readLong();
		hasCompared = in.readByte() != 0;
	}

	public static final Parcelable.Creator<ContactModel> CREATOR = new Parcelable.Creator<ContactModel>() {
		@Override
		public ContactModel createFromParcel(Parcel in) {
			return new ContactModel(in);
		}

		@Override
		public ContactModel[] newArray(int size) {
			return new ContactModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Maps fields onto DBContact slots: name to title, mobile to subtitle, birthday to imageUrl
	 * and contact id to content, with count fixed at 1.
	 */
	public DBContact toContactEntity() {
		DBContact dbContact = new DBContact();
		dbContact.setTitle(getName());
		dbContact.setSubtitle(getMobile());
		dbContact.setImageUrl(getBirthday());
		dbContact.setContent(getContactId());
		dbContact.setCount(1);
		return dbContact;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order must match the Parcel constructor, so any new field goes in at the same
		// position in both.
		dest.writeInt(id);
		dest.writeString(contactId);
		dest.writeByte((byte) (isExist ? 1 : 0));
		dest.writeString(mobile);
		dest.writeString(name);
		dest.writeInt(gender);
		dest.writeString(avatar);
		dest.writeInt(birthdayType);
		dest.writeString(birthday);
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeLong(tag);
		dest.writeByte((byte) (hasCompared ? 1 : 0));
	}

	@Override
	public String toString() {
		return "ContactModel{" +
				"id=" + id +
				", contactId='" + contactId + '\'' +
				", isExist=" + isExist +
				", mobile='" + mobile + '\'' +
				", name='" + name + '\'' +
				", gender=" + gender +
				", avatar='" + avatar + '\'' +
				", birthdayType=" + birthdayType +
				", birthday='" + birthday + '\'' +
				", seleted=" + selected +
				", tag=" + tag +
				", hasCompared=" + hasCompared +
				'}';
	}
}
