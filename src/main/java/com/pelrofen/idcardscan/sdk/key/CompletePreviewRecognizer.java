/*
 * Recognizes a card in one NV21 preview frame using native mode 1. On success it records whether
 * the card is complete and which side was seen, and saves the frame as a timestamp-named JPEG
 * under `root`. It returns null when recognition fails or the card type is neither 0 nor 2.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.CardScanResult;
import com.pelrofen.nativelib.IDCardScan;
import com.pelrofen.nativelib.IDCardScan.Result;

import java.io.File;

public class CompletePreviewRecognizer extends CardScanBase {
	protected CardScanResult recognizeCard(byte[] data, int width, int height, String root)
	{
		CardScanResult cardScanResult = null;
		String frontSaveFile = null;   
		String backSaveFile = null;                                                       
		Result result = new Result();
		int ret = IDCardScan.RecognizeCardPreview(data, width, height, result, 1);
		// A return of -7 is accepted alongside positive returns, but only when the result holds
		// data.
		if ((ret > 0 || ret == -7) && !result.isEmpty()) { // 识别成功
            cardScanResult = new CardScanResult();
			if(result.getCardType() == 0) {
				cardScanResult.setCardComplete(result.getCardComplete());
				cardScanResult.setFrontSide(true);

				// The frame is re-decoded and rotated by the recognized angle before saving. When
				// `root` is empty, no file is written and the result carries no image path.
				Bitmap image = decodeYuvToBitmap(data, width, height, result);
				if (image != null && !TextUtils.isEmpty(root)) {
					cardScanResult.setRotateAngle(result.rotateAngle);
					String fileName = currentTimestamp() + ".jpg";
					frontSaveFile = new File(root, fileName).getAbsolutePath();
					saveBitmapAsJpeg(root, fileName, image);
					// The image path is set only if the file really exists, because
					// `saveBitmapAsJpeg` returns a path even when writing failed.
					if (new File(frontSaveFile).exists()) {
						cardScanResult.setImagePath(frontSaveFile);
					}
					image.recycle();
				}
			} else if(result.getCardType() == 2) {
				cardScanResult.setCardComplete(result.getCardComplete());
				cardScanResult.setFrontSide(false);

				Bitmap nv21Image = decodeYuvToBitmap(data, width, height, result);
				if (nv21Image != null && !TextUtils.isEmpty(root)) {
                    cardScanResult.setRotateAngle(result.rotateAngle);
					String fileName = currentTimestamp() + ".jpg";
                    backSaveFile = new File(root, fileName).getAbsolutePath();
					saveBitmapAsJpeg(root, fileName, nv21Image);
					if (new File(backSaveFile).exists()) {
                        cardScanResult.setImagePath(backSaveFile);
					}
                    nv21Image.recycle();
				}
			} else {
				return null;
			}
		}

		return cardScanResult;                          
	}
}
