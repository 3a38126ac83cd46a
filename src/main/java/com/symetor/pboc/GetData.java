package com.symetor.pboc;

import java.util.Map;

/** GET DATA (80CA) for the card data objects the kernel uses. */
public class GetData {
	private final PBOC pboc;
	private final Map<String, TagLengthValue> Tag_Set;

	public GetData(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/**
	 * Electronic cash balance 9F79 and its limit 9F77, ATC 9F36 and last online ATC 9F13 (for velocity
	 * checking). Objects the card does not have are left out.
	 */
	public void performGetData() throws Exception {
		read("9F79");
		read("9F77");
		read("9F36");
		read("9F13");
	}

	/** The log format 9F4F. */
	public void performGet9F4F() throws Exception {
		read("9F4F");
	}

	private void read(String tag) throws Exception {
		String response = pboc.RunScript("80CA" + tag + "00");
		if (response != null && response.endsWith("9000") && response.length() > 4) {
			Select.parse(response.substring(0, response.length() - 4), Tag_Set, null);
		}
	}
}
