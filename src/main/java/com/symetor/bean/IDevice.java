package com.symetor.bean;

/** A card transport: APDUs in and out as upper-case hex (response includes the status word). */
public interface IDevice {
	String sendApdu(String apdu) throws Exception;

	String sendApdu(byte[] apdu) throws Exception;

	boolean initDevice() throws Exception;

	void disconnect() throws Exception;

	boolean isConnected();

	String GetATR() throws Exception;

	String GetSEID() throws Exception;
}
