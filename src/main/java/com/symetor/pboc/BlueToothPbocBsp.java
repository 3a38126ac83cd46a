package com.symetor.pboc;

import Utils.AppConfig;
import Utils.LogHelper.AppLog;

import android.content.Context;

/** The card front over a bracelet. */
public class BlueToothPbocBsp extends PBOCBSP {

	public BlueToothPbocBsp(PBOCDEVICE pbocDevice) {
		pbocSdMsp = new PBOCMSP(pbocDevice);
	}

	/** Opens the bracelet transport; isInitOK tells the result. */
	@Override
	public boolean init(Context context) {
		this.mContext = context;
		if (AppConfig.appContext == null) {
			AppConfig.appContext = context.getApplicationContext();
		}
		pbocSdMsp.setContext(context);
		boolean result = pbocSdMsp.initiateCustomerTerminal();
		AppLog.info("手环初始化完成，结果为：" + result);
		setInitOK(result);
		return result;
	}
}
