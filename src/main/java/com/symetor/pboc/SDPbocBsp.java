/*
 * Binds a device to a new PBOCMSP and, in init, gives that object the context and makes sure a
 * shared partial wake lock exists in AppConfig. It then runs the customer-terminal initialisation
 * and reports the result as a boolean.
 */
package com.symetor.pboc;

import Utils.AppConfig;

import android.content.Context;
import android.os.PowerManager;

import Utils.LogHelper.AppLog;

public class SDPbocBsp extends PBOCBSP {
	public SDPbocBsp(PBOCDEVICE pbocSd) {
		super();
		pbocSdMsp = new PBOCMSP(pbocSd);
	}

	@Override
	public boolean init(Context context) {
		this.mContext = context;
		pbocSdMsp.setContext(mContext);
		
		// Later init calls find powerManager already set and reuse the same wake lock.
		if(AppConfig.powerManager == null)
		{
			AppConfig.powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE); 
			AppConfig.wakeLock = AppConfig.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Power");
			// Each init acquires it and one disconnect releases it, so it is not counted.
			AppConfig.wakeLock.setReferenceCounted(false);
		}
		try {
			boolean result = pbocSdMsp.initiateCustomerTerminal();

			// AppConfig.initialized only moves from false to true here; a later failed init leaves
			// it true.
			if(!AppConfig.initialized)
				AppConfig.initialized = result;
						
			AppLog.info("初始化完成，结果为：" + result);
			return result;
		} catch (Exception e) {
			AppLog.info("PbocFactory  ,init catch Exception\n"	+ e.toString());
			e.printStackTrace();
			return false;
		}
	}
}
