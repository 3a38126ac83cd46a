package com.symetor.framework.ui.skin;

/** The bank skin's colours for the status bar and pressed states. */
public class CcbSkinColorTool {
	private static final CcbSkinColorTool INSTANCE = new CcbSkinColorTool();

	public static CcbSkinColorTool getInstance() {
		return INSTANCE;
	}

	public int getSkinColor() {
		return 0xFF1F5FAD;
	}

	public int getPressedColor() {
		return 0xFF17477F;
	}
}
