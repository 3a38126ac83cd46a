package com.symetor.hce.PBOCHCE.util;

import com.symetor.hce.PBOCHCE.bean.TLVObject;

import java.util.List;

public class DecodeTagUtil {
	/** The PDOL (9F38) inside a SELECT response; a TLVObject with an empty tag when there is none. */
	public static TLVObject getPdol_9F38(byte[] selectResponse) {
		TLVObject found = find(DecodeTLVUtil.decodeTLVData(selectResponse));
		return found != null ? found : new TLVObject("", 0, new byte[0]);
	}

	private static TLVObject find(List<TLVObject> objects) {
		for (TLVObject o : objects) {
			if (o.getTag().equalsIgnoreCase("9F38")) {
				return o;
			}
			if ((Integer.parseInt(o.getTag().substring(0, 2), 16) & 0x20) != 0) {
				TLVObject inner = find(DecodeTLVUtil.decodeTLVData(o.getData()));
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}
}
