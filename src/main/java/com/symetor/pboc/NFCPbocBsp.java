/*
 * Adapts the PBOCMSP terminal layer to the NFC base class. init stores the context and starts the
 * customer terminal, and returns false when that throws.
 */
package com.symetor.pboc;

import android.content.Context;
import android.nfc.Tag;

import Utils.LogHelper.AppLog;

public class NFCPbocBsp extends PBOCBSP {

	public NFCPbocBsp(PBOCDEVICE pbocDevice) {
		pbocSdMsp = new PBOCMSP(pbocDevice);
	}

	@Override
	public boolean init(Context context) {
		this.mContext = context;
		pbocSdMsp.setContext(context);
		try {
			boolean retFlag = pbocSdMsp.initiateCustomerTerminal();
			AppLog.info("初始化完成，结果为：" + retFlag);
			return retFlag;
		} catch (Exception e) {
			AppLog.info("NFCPbocFactory  ," + "init catch Exception\n"
					+ e.toString());
		}
		return false;
	}

	/**
	 * Both parameters are unused; the terminal is simply initiated again, and an exception gives
	 * false.
	 */
	public boolean resetTag(Context context, Tag tag) {
		try {
			return pbocSdMsp.initiateCustomerTerminal();
		} catch (Exception e) {
			AppLog.debug(e.toString());
		}
		return false;
	}

}
