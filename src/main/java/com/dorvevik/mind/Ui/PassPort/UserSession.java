/*
 * Holds one account's login and profile values (nickname, password, user name, avatar and token)
 * plus a third-party open id and access token. It has no logic or checks. Every field can be set,
 * but nickName and userName have no getter here.
 */
package com.dorvevik.mind.Ui.PassPort;

public class UserSession {
	private String nickName;
	private String password;
	private String userName;
	
	public String getAvatar() {
		return avatar;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getToken() {
		return token;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	private String avatar;
	
	public void setToken(String token) {
		this.token = token;
	}
	private String token;
	
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/** Open id and access token of a third-party account that is to be bound to a phone. */
	private String openId;
	/**
	 * Holds the access token that goes with openId for the third-party account.
	 */
	private String snsToken;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getSnsToken() {
		return snsToken;
	}

	public void setSnsToken(String snsToken) {
		this.snsToken = snsToken;
	}

}
