/*
 * A process-wide singleton that holds one permission listener. setListener replaces any earlier
 * listener, and getListener returns null until one is set.
 */
package com.symetor.framework.permission;

/** Holds the listener CcbRequestPermissionAct reports to. */
public class CcbPermissionHelper {
	private static final CcbPermissionHelper INSTANCE = new CcbPermissionHelper();
	private ICcbPermissionListener listener;

	public static CcbPermissionHelper getInstance() {
		return INSTANCE;
	}

	public ICcbPermissionListener getListener() {
		return listener;
	}

	public void setListener(ICcbPermissionListener listener) {
		this.listener = listener;
	}
}
