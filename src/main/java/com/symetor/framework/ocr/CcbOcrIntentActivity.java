package com.symetor.framework.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.symetor.framework.ocr.ocrentity.OcrIDCardSideBackEntity;
import com.symetor.framework.ocr.ocrentity.OcrIDCardSideFrontEntity;

/**
 * Captures one side of the ID card with the camera and returns it. The text fields are the recognition
 * engine's (licensed by OCR_KEY); without the engine in the build they come back empty. Without a key no
 * capture starts.
 */
public class CcbOcrIntentActivity extends Activity {
	/** The OCR licence key the caller set. */
	public static String OCR_KEY = "";
	static final String EXTRA_FRONT = "front";
	private static final int REQUEST_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(OCR_KEY)) {
			finish();
			return;
		}
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Bitmap picture = (Bitmap) data.getExtras().get("data");
			if (getIntent().getBooleanExtra(EXTRA_FRONT, true)) {
				CcbOcrIntentHelper.getInstance().deliver(new OcrIDCardSideFrontEntity(picture, "", "", "", ""));
			} else {
				CcbOcrIntentHelper.getInstance().deliver(new OcrIDCardSideBackEntity(picture, ""));
			}
		}
		finish();
	}
}
