/*
 * Recognizes an ID card in a single camera preview frame and maps its text lines into a
 * CardScanResult, optionally saving one cropped image. The front side (type 0) fills personal
 * fields and the back side (type 2) fills validity period and issuing organisation. Any other
 * type, a rejected return code or an empty native result gives null. It records no timing, colour,
 * blur or rotation.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.CardScanResult;
import com.pelrofen.nativelib.IDCardScan;

import java.io.File;

public class PreviewCardRecognizer extends CardScanBase {

    /**
     * Always asks for image saving, forwarding saveDir and mode unchanged.
     */
    protected CardScanResult recognizePreview(byte[] yuvData, int width, int height, String saveDir, int mode) {
        return recognizePreviewSaving(yuvData, width, height, true, saveDir, mode);
    }

    /**
     * isGetPic decides whether the front-side crop is saved, and mode is passed to the native call
     * and also decides whether completeness is recorded.
     */
    public CardScanResult recognizePreviewSaving(byte[] yuvData, int width, int height, boolean isGetPic, String saveDir, int mode) {
        boolean isSaveImage = isGetPic;
        IDCardScan.Result result = new IDCardScan.Result();
        int retval = IDCardScan.RecognizeCardPreview(yuvData, width, height, result, mode);
        // -7 is accepted alongside positive return codes
        if ((retval > 0 || retval == -7) && !result.isEmpty()) {
            CardScanResult cardResult = new CardScanResult();
            int i = 0;
            if (result.getCardType() == 0) {
                // Completeness is recorded only in mode 1; in other modes that field keeps its
                // default.
                if (mode == 1) {
                    cardResult.setIsCardComplete(result.getCardComplete());
                }
                cardResult.setIsFontSide(true);
                int lineNum = result.linesNum;
                for (i = 0; i < lineNum; i++) {
                    String lineText = result.lineText[i];
                    switch (result.lineType[i]) {
                        case 0:
                            cardResult.setCardName(lineText);
                            // Image work runs inside the name case, so it runs once per name line;
                            // with no name line, no image is saved even when isGetPic is true.
                            if (isSaveImage) {
                                Bitmap fullImage = processPreviewImage(yuvData, width, height, result);
                                if (fullImage != null && !TextUtils.isEmpty(saveDir)) {
                                    // Only this crop is written; fullImage itself is never saved,
                                    // just recycled once the crop's save is done.
                                    Bitmap hotMapBitmap = cropDefaultItemRegion(fullImage, result);
                                    String hotMapFileName = new StringBuilder(String.valueOf(getSecondNamePrefix())).append(".jpg").toString();
                                    String smallImagePath = new File(saveDir, hotMapFileName).getAbsolutePath();
                                    saveBitmapAsJpeg(saveDir, hotMapFileName, hotMapBitmap);
                                    // The path is recorded only if the save wrote the file.
                                    if (new File(smallImagePath).exists()) {
                                        cardResult.setSmallImagePath(smallImagePath);
                                    }
                                    if (hotMapBitmap != null) {
                                        hotMapBitmap.recycle();
                                    }
                                    fullImage.recycle();
                                }
                            }
                            break;
                        case 1:
                            cardResult.setCardSex(lineText);
                            break;
                        case 2:
                            cardResult.setCardNation(lineText);
                            break;
                        case 3:
                            cardResult.setCardBirth(lineText);
                            break;
                        case 4:
                            cardResult.setCardAddress(lineText);
                            break;
                        case 5:
                            cardResult.setCardIdNumber(lineText);
                            break;
                        default:
                            break;
                    }
                }
                return cardResult;
            } else if (result.getCardType() != 2) {
                // Card types other than 0 and 2 give null here rather than an empty result.
                return null;
            } else {
                cardResult.setIsFontSide(false);
                int type[] = result.lineType;
                int length = type.length;
                // Walks every slot of lineType, not just linesNum, mapping type 7 to the validity
                // period and 14 to the issuing organisation; no images are saved for the back
                // side.
                while (i < length) {
                    String lineText2 = result.lineText[i];
                    switch (result.lineType[i]) {
                        case 7:
                            cardResult.setCardValidPeriod(lineText2);
                            break;
                        case 14:
                            cardResult.setCardIssueOrg(lineText2);
                            break;
                    }
                    i++;
                }
                return cardResult;
            }
        }
        return null;
    }
}
