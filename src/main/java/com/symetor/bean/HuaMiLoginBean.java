/*
 * Mutable holder of five login fields, each with one getter and one setter and null until set;
 * nothing here reads or writes preferences.
 */
package com.symetor.bean;

/** The bracelet account login result kept in the "braceletLogin" preferences. */
public class HuaMiLoginBean {
	/**
	 * No field is validated, so a getter returns null or whatever string its setter last received.
	 */
	private String code, message, userId, appToken, userName;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getAppToken() { return appToken; }
	public void setAppToken(String appToken) { this.appToken = appToken; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
