/*
 * Connects the card layer to one concrete transport picked at init time from the device type, and
 * forwards every APDU, ATR, SE-ID and disconnect call to it. initDevice must run first: until it
 * does, deviceTsp is null and the forwarding methods cannot send anything. Each setup result is
 * written to mDev.bInSecurityMode.
 */
package com.symetor.pboc;

import Utils.AppConfig;

import Utils.LogHelper.AppLog;

import com.symetor.bean.IDevice;

import java.io.IOException;

public class PBOCTSP implements IDevice {

	private IDevice deviceTsp = null;
	private PBOCDEVICE mDev = null;
	
	public PBOCTSP(PBOCDEVICE dev) {
		mDev = dev;
	}

	@Override
	public String sendApdu(String req) throws Exception {
		return deviceTsp.sendApdu(req);
	}

	@Override
	public String sendApdu(byte[] req) throws Exception {
		return deviceTsp.sendApdu(req);
	}

	/**这里要区分接触，NFC 蓝牙接口，初始化是都要用到。*/
	@Override
	public boolean initDevice() throws Exception {
		
		// The type codes follow the inline labels: 0 contact, 4096 NFC, 1048576 Bluetooth; 16 and
		// any other value give false without touching bInSecurityMode.
		if (mDev.iType == 0) {//接触
			try {
				
				AppLog.debug("SdTSP init");
				deviceTsp = new SDTSP();
				
				boolean out = deviceTsp.initDevice();
				
				mDev.bInSecurityMode = out;
				return out;
				
			} catch (Exception e) {
				e.printStackTrace();
				mDev.bInSecurityMode = false;
				return false;
			}

		} else if (mDev.iType == 4096) {//NFC
			
			AppLog.debug("NFCTSP init");
			deviceTsp = NFCTSP.getInstance().setTag(mDev.tag);
			
			try {
				boolean out = deviceTsp.initDevice();//初始化，进行连接。
				mDev.bInSecurityMode = out;
				return out;
			} catch (IOException e) {
				AppLog.debug("nfc异常"+e.toString());
				mDev.bInSecurityMode = false;
				return false;
			}

		}else if(mDev.iType == 1048576){//蓝牙
			
			AppLog.debug("BlueTooth init");
			deviceTsp = BlueToothTSP.getInstance();
			
			((BlueToothTSP) deviceTsp).setBlueToothDev(mDev.blueToothDev);
			((BlueToothTSP) deviceTsp).setContext(AppConfig.appContext);
			// Bluetooth setup catches nothing, so on an exception bInSecurityMode keeps its old
			// value.
			boolean out = deviceTsp.initDevice();//初始化，进行连接。
			mDev.bInSecurityMode = out;
			return out;
		}else if(mDev.iType == 16){
			return false;
		}
		
		return false;
	}
	
	/**
	 * Re-initialises the device already chosen, without picking the type again.
	 */
	public boolean connect() throws Exception {
		if (deviceTsp != null) {
			return deviceTsp.initDevice();
		} else {
			return false;
		}
	}

	@Override
	public void disconnect() throws Exception {
		if (deviceTsp != null) {
			deviceTsp.disconnect();
		}
	}

	@Override
	public boolean isConnected() {
		return deviceTsp.isConnected();
	}

	@Override
	public String GetATR() throws Exception {
		return deviceTsp.GetATR();
	}

	@Override
	public String GetSEID() throws Exception {
		return deviceTsp.GetSEID();
	}
	
	public IDevice getDevice() {
		return deviceTsp;
	}

	
}
