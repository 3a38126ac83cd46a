package com.symetor.bean;

/** A bracelet found by the Bluetooth scan. */
public class BlueDevice {
	private final String name;
	private final String address;

	public BlueDevice(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
