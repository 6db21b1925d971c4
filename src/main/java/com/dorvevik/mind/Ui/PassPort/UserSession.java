package com.dorvevik.mind.Ui.PassPort;

/**
 * Plain holder for login fields with no checks. Every field stays null until set, and userName and
 * nickName have setters only.
 */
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
	
}
