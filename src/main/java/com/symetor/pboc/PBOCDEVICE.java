package com.symetor.pboc;

import android.nfc.Tag;

import com.symetor.WristBand.CCBWristBandInterface;

/** The card's transport: iType 0 SD card/contact, 4096 NFC, 1048576 Bluetooth bracelet. */
public class PBOCDEVICE {
	public int iType;
	/** The NFC tag, for iType 4096. */
	public Tag tag;
	/** The bracelet, for iType 1048576. */
	public CCBWristBandInterface blueToothDev;
	/** Whether the transport opened. */
	public boolean bInSecurityMode = false;

	public PBOCDEVICE(int iType) {
		this.iType = iType;
	}
}
