/*
 * Flat record of sixteen public, non-final String fields, set once by the constructor but writable
 * afterwards by any code holding the object.
 */
package com.symetor.bean;

/** One row of applicationInfo: an industry application (transit card...) the SE can hold. */
public class HangYeAppInfo {
	public String name, areacode, tips, type, idx1, idx2, idx3, image1, image2, image3, image4, beiShu,
			onceLeastLimit, onceMaxLimit, totalLimit, id;

	/**
	 * Arguments are copied by position, so callers must pass the sixteen values in the declared
	 * field order; swapping two strings still compiles and goes unnoticed.
	 */
	public HangYeAppInfo(String name, String areacode, String tips, String type, String idx1, String idx2,
			String idx3, String image1, String image2, String image3, String image4, String beiShu,
			String onceLeastLimit, String onceMaxLimit, String totalLimit, String id) {
		this.name = name;
		this.areacode = areacode;
		this.tips = tips;
		this.type = type;
		this.idx1 = idx1;
		this.idx2 = idx2;
		this.idx3 = idx3;
		this.image1 = image1;
		this.image2 = image2;
		this.image3 = image3;
		this.image4 = image4;
		this.beiShu = beiShu;
		this.onceLeastLimit = onceLeastLimit;
		this.onceMaxLimit = onceMaxLimit;
		this.totalLimit = totalLimit;
		this.id = id;
	}
}
