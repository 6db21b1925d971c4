/*
 * Holds one saved contact as plain strings apart from its Long id, with getters, setters and a
 * toString for logging. The ten-argument constructor assigns its values positionally in the order
 * of its body, so callers must pass them in that order.
 */
package com.dorvevik.mind.dao;

public class DBLinkMan {
	private String birthday;
	private String birthdayType;
	private String contactId;
	private String headImg;
	private Long id;
	/**
	 * Stored as a String, not a boolean; its getter is named isExist and its setter setExist.
	 */
	private String isExist;
	private String name;
	private String phoneNum;
	private String saveType;
	private String sex;

	public DBLinkMan() {
	}

	public DBLinkMan(Long paramLong, String paramString1, String paramString2,
			String paramString3, String paramString4, String paramString5,
			String paramString6, String paramString7, String paramString8,
			String paramString9) {
		this.id = paramLong;
		this.contactId = paramString1;
		this.phoneNum = paramString2;
		this.name = paramString3;
		this.sex = paramString4;
		this.saveType = paramString5;
		this.birthday = paramString6;
		this.birthdayType = paramString7;
		this.isExist = paramString8;
		this.headImg = paramString9;
	}

	public String getBirthday() {
		return this.birthday;
	}

	public String getBirthdayType() {
		return this.birthdayType;
	}

	public String getContactId() {
		return this.contactId;
	}

	public String getHeadImg() {
		return this.headImg;
	}

	public Long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getPhoneNum() {
		return this.phoneNum;
	}

	public String getSaveType() {
		return this.saveType;
	}

	public String getSex() {
		return this.sex;
	}

	public String isExist() {
		return this.isExist;
	}

	public void setBirthday(String paramString) {
		this.birthday = paramString;
	}

	public void setBirthdayType(String paramString) {
		this.birthdayType = paramString;
	}

	public void setContactId(String paramString) {
		this.contactId = paramString;
	}

	public void setExist(String paramString) {
		this.isExist = paramString;
	}

	public void setHeadImg(String paramString) {
		this.headImg = paramString;
	}

	public void setId(Long paramLong) {
		this.id = paramLong;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	public void setPhoneNum(String paramString) {
		this.phoneNum = paramString;
	}

	public void setSaveType(String paramString) {
		this.saveType = paramString;
	}

	public void setSex(String paramString) {
		this.sex = paramString;
	}

	public String toString() {
		// Prints every field, with string values in single quotes, so a null shows as 'null' and
		// an empty string as ''. The labels differ from the Java field names.
		return "DBLinkMans{id=" + this.id + ", Contact_id='" + this.contactId
				+ '\'' + ", PhoneNum='" + this.phoneNum + '\'' + ", Name='"
				+ this.name + '\'' + ", Sex='" + this.sex + '\''
				+ ", Save_Type='" + this.saveType + '\'' + ", Birthday='"
				+ this.birthday + '\'' + ", Birthday_Type='" + this.birthdayType
				+ '\'' + ", Is_exist='" + this.isExist + '\'' + ", HeadImg='"
				+ this.headImg + '\'' + '}';
	}
}
