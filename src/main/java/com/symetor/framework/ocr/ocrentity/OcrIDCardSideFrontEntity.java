/*
 * An immutable holder for the front side's picture and text fields, set once by the constructor
 * and read through getters.
 */
package com.symetor.framework.ocr.ocrentity;

import android.graphics.Bitmap;

/** The ID card's front: picture, name, ID number, address and sex. */
public class OcrIDCardSideFrontEntity extends OcrBaseEntity {
	private final Bitmap picture;
	private final String name, id, address, sex;

	public OcrIDCardSideFrontEntity(Bitmap picture, String name, String id, String address, String sex) {
		this.picture = picture;
		this.name = name;
		this.id = id;
		this.address = address;
		this.sex = sex;
	}

	public Bitmap getIDCardPicture() { return picture; }
	public String getIDCardName() { return name; }
	public String getIDCardID() { return id; }
	public String getIDCardAddress() { return address; }
	public String getIDCardSex() { return sex; }

	@Override
	public String toString() {
		// The ID number and the picture are left out of this text, so logging the object shows
		// only name, address and sex.
		return "OcrIDCardSideFrontEntity{name=" + name + ", address=" + address + ", sex=" + sex + "}";
	}
}
