/*
 * Implements IDevice on top of SmartSDLib: APDUs arrive as hex strings and are turned into bytes,
 * then sent while AppConfig.deviceLock is held, and the response bytes come back as uppercase hex.
 * initDevice ends any open transmission, connects and resets to read the ATR. It caches the ATR
 * and, optionally, the serial number in AppConfig, and acquires the shared wake lock, which
 * disconnect releases. When a send fails, sendApdu runs initDevice and retries once. The library
 * object is static, so all instances share one handle.
 */
package com.symetor.pboc;

import Utils.AppConfig;

import Utils.LogHelper.AppLog;

import com.symetor.bean.IDevice;

import java.util.Date;

public class SDTSP implements IDevice {

	/**
	 * Static, so every SDTSP shares it; each constructor reassigns it from getInstance and leaves
	 * it unchanged if that throws.
	 */
	private static SmartSDLib sd;
	private static boolean isFirstConnect = true;
   
   public SDTSP() {
		try {
			sd = SmartSDLib.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String sendApdu(String apduCommand) {
		AppLog.debug("apdu command is : " + apduCommand);
		
		// Input is read as hex digit pairs; a non-hex character makes uniteBytes throw
		// NumberFormatException.
		byte[] apdu = HexString2Bytes(apduCommand);
		int[] size = new int[1];
		byte[] rapdu = new byte[1024];
		int rapdu_size;
		synchronized(AppConfig.deviceLock)
		{
			// A return of 0 means success, with the response length written into size[0]; any
			// other value counts as failure. The response buffer holds 1024 bytes.
			rapdu_size = sd.SendAPDUCommand(apdu.length, apdu, size, rapdu, 30000);
		}
		if(rapdu_size == 0){			
			AppLog.debug("apdu command response is : " + To_Hex(rapdu, size[0]));
			return To_Hex(rapdu, size[0]);
		}
		else{
			AppLog.debug("apdu command response is : " + rapdu_size);
			// 发送失败时重新初始化设备并再发送一次
			if(sd == null)
				sd = new SmartSDLib();
			AppLog.debug("");
			// The result of initDevice is ignored; the resend happens even if reconnecting failed.
			initDevice();
			AppLog.debug("result = " + rapdu_size + "");
			synchronized(AppConfig.deviceLock)
			{
				rapdu_size = sd
					.SendAPDUCommand(apdu.length, apdu, size, rapdu, 30000);
			}
			AppLog.debug("" + rapdu_size);
			if (rapdu_size == 0) {
				AppLog.debug("apdu command response is : " + To_Hex(rapdu, size[0]));
				return To_Hex(rapdu, size[0]);
			}
			// null, not "", tells the caller that both attempts failed.
			return null;
		}
	}

	@Override
	public String sendApdu(byte[] command) {
		// Bytes are turned into hex and then back again, so both overloads share the logging and
		// retry path.
		return sendApdu(To_Hex(command, command.length));
	}

	@Override
	public boolean initDevice() {
		Date beginDate = new Date(System.currentTimeMillis());
		int[] len = new int[1];
		byte[] data = new byte[1024];

		if(AppLog.isLogEnabled()){
			sd.LogSwitch(1);
		}
		
		// The lock is held across end, connect and reset, so sendApdu and the other locked calls
		// cannot run in the middle of the sequence.
		synchronized(AppConfig.deviceLock)
		{
			int result;
			// 先结束可能未结束的传输
			sd.Endtransmission(len, data);
			// The verbose logs record milliseconds elapsed since beginDate at each stage.
			Date insertATRDate = new Date(System.currentTimeMillis());
			AppLog.verbose("" + (insertATRDate.getTime() - beginDate.getTime()) + "");

			try {
				// Waits 200 ms between ending the previous transmission and connecting again.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			result = sd.SDConnect(AppConfig.connectMode, len, data);			
			
			Date connectedDate = new Date(System.currentTimeMillis());
			AppLog.verbose("" + (connectedDate.getTime() - beginDate.getTime()) + "");

			AppLog.debug("init result " + result);
			if (result == 0) {
				// reset writes the ATR into data, with its length in len[0]; a non-zero return
				// makes initDevice return false.
				result = sd.reset(len, data);
				
				Date rspDate = new Date(System.currentTimeMillis());
				AppLog.verbose("" + (rspDate.getTime() - beginDate.getTime()) + "");
				
				if (result == 0) {
					AppLog.debug("" + To_Hex(data, len[0]));
					// The ATR and, when snEnabled, the serial number are cached only while
					// AppConfig.atr holds at most one character, so later resets do not overwrite
					// them.
					if (AppConfig.atr.length() <= 1) {
						AppConfig.atr = To_Hex(data, len[0]);
						if(AppConfig.snEnabled)
							AppConfig.posNo = sd.getSN();//在初始化过程中获取POS_NO
						AppLog.debug("atr result "	+ AppConfig.atr + "\n" + " pos_no = " + AppConfig.posNo);
					}
					
					// Acquired on every successful init; when SDPbocBsp.init created the lock it
					// is not reference counted, so the one release in disconnect frees it.
					if(AppConfig.wakeLock != null)
						AppConfig.wakeLock.acquire();
					
					Date endDate = new Date(System.currentTimeMillis());
					AppLog.verbose("" + (endDate.getTime() - beginDate.getTime()) + "");
					
					return true;
				} else {
					AppLog.debug("");
					return false;
				}
			}
		}
		// Reached only when SDConnect returned non-zero.
		Date endDate = new Date(System.currentTimeMillis());
		AppLog.verbose("" + (endDate.getTime() - beginDate.getTime()) + "");
		
		AppLog.debug("");
		return false;
	}

	@Override
	public void disconnect() {
		int[] len = new int[1];
		byte[] data = new byte[1024];
		try {
			synchronized(AppConfig.deviceLock)
			{
				// Exceptions, including any from release, are logged, not thrown.
				sd.Endtransmission(len, data);
			}
			
			if(AppConfig.wakeLock != null)
				AppConfig.wakeLock.release();
		} catch (Exception e) {
			AppLog.info(e.toString());
		}
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public String GetATR() {
		int[] len = new int[1];
		byte[] data = new byte[1024];
		
		int result = 0;
		synchronized(AppConfig.deviceLock)
		{
			// Reads a fresh ATR by resetting the card; unlike initDevice it does not update
			// AppConfig.atr, and it returns "" on failure.
			result = sd.reset(len, data);
		}
		
		if (result == 0)
			return To_Hex(data, len[0]);
		return "";
	}

	@Override
	public String GetSEID() {
		int[] len = new int[1];
		byte[] data = new byte[1024];
		int result = 0;
		synchronized(AppConfig.deviceLock)
		{
			result = sd.INFO(len, data);
		}
		// Returns the bytes from INFO as hex, or "" when that call fails.
		if (result == 0) {
			return To_Hex(data, len[0]);
		}
		return "";
	}
   
   /**
    * Turns each of the first len bytes into two uppercase hex digits. 0xA5 is held as -91;
    * shifting right gives a sign-extended value, and masking with 0x0F leaves 10, so the byte
    * becomes "A5".
    */
   private String To_Hex(byte[] buf, int len) {
		byte[] bu = new byte[len * 2];
		byte[] hex = {(byte) '0',(byte) '1',(byte) '2',(byte) '3',(byte) '4',(byte) '5',(byte) '6',(byte) '7',(byte) '8',(byte) '9',(byte) 'A',(byte) 'B',(byte) 'C',(byte) 'D',(byte) 'E',(byte) 'F' };
		
		for (int i = 0; i < len; i++) {
			bu[i * 2] = hex[buf[i] >>  4 & 0x0F];
			bu[i * 2 + 1] = hex[(buf[i]) & 0x0F];

		}
		String value = new String(bu);
		return value.toString();
	}
   
   private static byte[] HexString2Bytes(String src) {
		byte[] bytes = src.getBytes();
		// Each pair of characters makes one byte; an odd trailing character is dropped because the
		// length is halved with truncation.
		byte[] ret = new byte[bytes.length / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = uniteBytes(bytes[2 * i], bytes[2 * i + 1]);
		}
		return ret;
	}
   
   private static byte uniteBytes(byte src0, byte src1) {
		// Byte.decode parses one hex digit, so "0x9" gives 9, which is shifted to 0x90. The low
		// digit fills the empty lower four bits, so XOR acts as OR: "9" and "F" give 0x9F.
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 })).byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}

}
