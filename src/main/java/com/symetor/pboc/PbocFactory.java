package com.symetor.pboc;

/** Gives the card front for a transport: SD card/contact (0), NFC (4096) or bracelet (1048576). */
public class PbocFactory {
	private static PBOCDEVICE lastDevice;
	private static PBOCBSP lastBsp;

	/** The same device object gets the same front back, so its session (and channel state) is kept. */
	public static synchronized PBOCBSP getInstance(PBOCDEVICE device) {
		if (device == lastDevice && lastBsp != null) {
			return lastBsp;
		}
		PBOCBSP bsp;
		if (device.iType == 4096) {
			bsp = new NFCPbocBsp(device);
		} else if (device.iType == 1048576) {
			bsp = new BlueToothPbocBsp(device);
		} else {
			bsp = new SDPbocBsp(device);
		}
		lastDevice = device;
		lastBsp = bsp;
		return bsp;
	}
}
