/*
 * A callback pair that receives, as varargs, the permissions granted or refused.
 */
package com.symetor.framework.permission;

public interface ICcbPermissionListener {
	void onPermissionRequestSuccess(String... permissions);

	void onPermissionRequestFailed(String... permissions);
}
