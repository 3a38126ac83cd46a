package com.symetor.framework.bluenet.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Certification types (Ctfn_TpCd) a customer can authorize, with their display text. The code holds no
 * entries for it, so every type is unsupported until the table is filled.
 */
public class BlueNetConstants {
	public static final Map<String, String> certTypeMap = new HashMap<String, String>();
}
