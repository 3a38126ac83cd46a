/*
 * An immutable holder for the back side's captured picture and its validity text, built once by
 * the capture activity.
 */
package com.symetor.framework.ocr.ocrentity;

import android.graphics.Bitmap;

/** The ID card's back: validity ("yyyy.MM.dd-yyyy.MM.dd") and picture. */
public class OcrIDCardSideBackEntity extends OcrBaseEntity {
	private final Bitmap picture;
	/**
	 * OcrUtils.splitValidity can split this into start and end; an empty string gives two empty
	 * parts.
	 */
	private final String valid;

	public OcrIDCardSideBackEntity(Bitmap picture, String valid) {
		this.picture = picture;
		this.valid = valid;
	}

	public String getIDCardValid() { return valid; }
	public Bitmap getIDCardBackPicture() { return picture; }

	@Override
	public String toString() {
		return "OcrIDCardSideBackEntity{valid=" + valid + "}";
	}
}
