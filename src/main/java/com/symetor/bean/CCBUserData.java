/*
 * Mutable holder of ten string fields describing the bound bracelet and its user, all null until
 * their setters run; each getter and setter pair touches exactly one field.
 */
package com.symetor.bean;

/** The bound bracelet and its bank user, kept in the "ccbUserData" preferences. */
public class CCBUserData {
	/**
	 * Accessor names mirror these upper-case field names, so getMAC_ADDRESS reads MAC_ADDRESS and
	 * setKEY_CIPER writes KEY_CIPER.
	 */
	private String MAC_ADDRESS, PHONE_ID, SEID, CARD_INFO, USERID, BINDING_STATE, DEVICENAME, KEY_CIPER, TIMESTAMP,
			NICKNAME;

	public String getMAC_ADDRESS() { return MAC_ADDRESS; }
	public void setMAC_ADDRESS(String v) { MAC_ADDRESS = v; }
	public String getPHONE_ID() { return PHONE_ID; }
	public void setPHONE_ID(String v) { PHONE_ID = v; }
	public String getSEID() { return SEID; }
	public void setSEID(String v) { SEID = v; }
	public String getCARD_INFO() { return CARD_INFO; }
	public void setCARD_INFO(String v) { CARD_INFO = v; }
	public String getUSERID() { return USERID; }
	public void setUSERID(String v) { USERID = v; }
	public String getBINDING_STATE() { return BINDING_STATE; }
	public void setBINDING_STATE(String v) { BINDING_STATE = v; }
	public String getDEVICENAME() { return DEVICENAME; }
	public void setDEVICENAME(String v) { DEVICENAME = v; }
	public String getKEY_CIPER() { return KEY_CIPER; }
	public void setKEY_CIPER(String v) { KEY_CIPER = v; }
	public String getTIMESTAMP() { return TIMESTAMP; }
	public void setTIMESTAMP(String v) { TIMESTAMP = v; }
	public String getNICKNAME() { return NICKNAME; }
	public void setNICKNAME(String v) { NICKNAME = v; }

	@Override
	public String toString() {
		// CARD_INFO and KEY_CIPER are left out of this text, and a field never set prints as null.
		return "CCBUserData{MAC=" + MAC_ADDRESS + ", PHONE_ID=" + PHONE_ID + ", SEID=" + SEID + ", USERID=" + USERID
				+ ", BINDING_STATE=" + BINDING_STATE + ", DEVICENAME=" + DEVICENAME + ", TIMESTAMP=" + TIMESTAMP
				+ ", NICKNAME=" + NICKNAME + "}";
	}
}
