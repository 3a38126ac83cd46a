/*
 * Runs native preview recognition in mode 0 and copies the recognized text lines into a
 * `CardScanResult` by line type. It also records the elapsed native time and the blur and
 * gray-or-color flags. The frame is saved as a JPEG named by the front or back file-name prefix.
 * It returns null on failed recognition or on a card type other than 0 or 2.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.CardScanResult;
import com.pelrofen.nativelib.IDCardScan;
import com.pelrofen.nativelib.IDCardScan.Result;

import java.io.File;

public class LineTextPreviewRecognizer extends CardScanBase {
	protected CardScanResult recognizeCard(byte[] data, int width, int height, String root)
	{
		CardScanResult cardScanResult = null;
		String frontSaveFile = null;
		String backSaveFile = null;
		Result result = new Result();
		// Only the native recognition call is timed, and the result stores that time as a string
		// in milliseconds.
		long time_start = System.currentTimeMillis();
		int ret = IDCardScan.RecognizeCardPreview(data, width, height, result, 0);
		long time_end = System.currentTimeMillis();
		if ((ret > 0 || ret == -7) && !result.isEmpty()) {
            cardScanResult = new CardScanResult();
			cardScanResult.setElapsedTime(time_end - time_start + "");
			cardScanResult.setBlurCard(result.idBlurCard);
			cardScanResult.setGrayOrColorCard(result.idGrayOrColorCard);
			if(result.getCardType() == 0) {
				cardScanResult.setFrontSide(true);
				int size = result.linesNum;
				String typeText;
				// On the front, `linesNum` bounds the loop, and line types 0 to 5 map to their
				// setters. A later line with the same type overwrites an earlier one, and other
				// types are ignored.
				for(int i = 0; i < size; i++){
					typeText = result.lineText[i];
					switch (result.lineType[i]) {
					case 0:
						cardScanResult.setTextType0(typeText);
						break;
					case 1:
						cardScanResult.setTextType1(typeText);
						break;
					case 2:
						cardScanResult.setTextType2(typeText);
						break;
					case 3:
						cardScanResult.setTextType3(typeText);
						break;
					case 4:
						cardScanResult.setTextType4(typeText);
						break;
					case 5:
						cardScanResult.setTextType5(typeText);
						break;
					default:
						break;
					}
				}

                Bitmap image = decodeYuvToBitmap(data, width, height, result);
                if (image != null && !TextUtils.isEmpty(root)) {
                    cardScanResult.setRotateAngle(result.rotateAngle);
                    // The file name comes from the shared front name, or from a timestamp if none
                    // is set. The path is recorded only when the file exists afterwards.
                    String fileName = getFrontFileName() + ".jpg";
                    frontSaveFile = new File(root, fileName).getAbsolutePath();
                    saveBitmapAsJpeg(root, fileName, image);
                    if (new File(frontSaveFile).exists()) {
                        cardScanResult.setImagePath(frontSaveFile);
                    }
                    image.recycle();
                }
			} else if(result.getCardType() == 2) {
				cardScanResult.setFrontSide(false);
				String typeText;
				int[] lineTypes = result.lineType;
				// On the back, the loop is bounded by the length of the `lineType` array rather
				// than `linesNum`, and only types 7 and 14 are kept.
				for(int i = 0, size = lineTypes.length; i < size; i++){
					typeText = result.lineText[i];
					switch (lineTypes[i]) {
					case 7:
						cardScanResult.setTextType7(typeText);
						break;
					case 14:
						cardScanResult.setTextType14(typeText);
						break;
					default:
						break;
					}
				}

                Bitmap image = decodeYuvToBitmap(data, width, height, result);
                if (image != null && !TextUtils.isEmpty(root)) {
                    cardScanResult.setRotateAngle(result.rotateAngle);
                    // Saved under the shared back file name, with the same existence check and
                    // bitmap recycling as the front side.
                    String fileName = getBackFileName() + ".jpg";
                    backSaveFile = new File(root, fileName).getAbsolutePath();
                    saveBitmapAsJpeg(root, fileName, image);
                    if (new File(backSaveFile).exists()) {
                        cardScanResult.setImagePath(backSaveFile);
                    }
                    image.recycle();
                }
			} else {
				return null;
			}
		}

		return cardScanResult;	
	}
}
