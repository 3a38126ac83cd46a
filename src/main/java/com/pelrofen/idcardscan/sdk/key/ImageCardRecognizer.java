/*
 * Turns native ID-card recognition output into CardScanResult objects, for still image files and
 * for camera preview frames. Each recognize method calls one IDCardScan entry point and times only
 * that call. On success it passes the filled IDCardScan.Result to buildInfoFromImage or
 * buildInfoFromPreview, which copy text by line type and write derived JPEGs into the save
 * directory through saveBitmapAsJpeg. Card type 0 is handled as the front side and 2 as the back,
 * and any other type yields a result with no fields set. Two helpers return a file's contents as
 * bytes, either as stored or re-encoded as JPEG.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.idcardscan.sdk.CardScanResult;
import com.pelrofen.nativelib.IDCardScan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Declares no fields: each call builds its own IDCardScan.Result and CardScanResult, and image
 * work goes through helpers called without a receiver.
 */
public class ImageCardRecognizer extends CardScanBase {

    /**
     * Runs RecognizeCardSelectImg on the image file at path with a fresh eight-int array that is
     * never read afterwards. It returns null unless the native return code is positive, and
     * otherwise returns the built result with its cost time set.
     */
    public CardScanResult parseOpenAuthResponse(String path, String saveDir) {
        String str = path;
        IDCardScan.Result result = new IDCardScan.Result();
        long startTime = System.currentTimeMillis();
        int retval = IDCardScan.RecognizeCardSelectImg(str, result, new int[8]);
        long endTime = System.currentTimeMillis();
        if (retval > 0) {
            CardScanResult build = buildInfoFromImage(result, str, saveDir);
            StringBuilder sb = new StringBuilder();
            // Cost time is the native call's duration in milliseconds as a decimal string, e.g.
            // start 1000 and end 1350 give "350"; the time spent building the result and saving
            // images is not included.
            sb.append(endTime - startTime);
            build.setCostTime(sb.toString());
            return build;
        }
        return null;
    }

    /**
     * Same flow as parseOpenAuthResponse but through RecognizeCardPICImg, which takes no extra
     * array; null unless the code is positive.
     */
    public CardScanResult recognizePicImage(String path, String saveDir) {
        String str = path;
        IDCardScan.Result result = new IDCardScan.Result();
        long startTime = System.currentTimeMillis();
        int retval = IDCardScan.RecognizeCardPICImg(str, result);
        long endTime = System.currentTimeMillis();
        if (retval > 0) {
            CardScanResult build = buildInfoFromImage(result, str, saveDir);
            StringBuilder sb = new StringBuilder();
            sb.append(endTime - startTime);
            build.setCostTime(sb.toString());
            return build;
        }
        return null;
    }

    /**
     * Recognizes one preview frame, passing mode straight to the native call, and times only that
     * call.
     */
    protected CardScanResult recognizePreview(byte[] yuvData, int width, int height, String saveDir, int mode) {
        byte[] mYuvData = yuvData;
        int i = width;
        int i2 = height;
        String str = saveDir;
        IDCardScan.Result result = new IDCardScan.Result();
        long startTime = System.currentTimeMillis();
        int retval = IDCardScan.RecognizeCardPreview(mYuvData, i, i2, result, mode);
        long endTime = System.currentTimeMillis();
        // -7 is accepted alongside positive return codes
        if ((retval <= 0 && retval != -7) || result.isEmpty()) {
            // Reached for codes such as 0 or -3, or when the native result is empty even with an
            // accepted code; e.g. a code of -7 with a non-empty result falls through to building.
            return null;
        }
        CardScanResult build = buildInfoFromPreview(result, mYuvData, i, i2, str);
        StringBuilder sb = new StringBuilder();
        sb.append(endTime - startTime);
        build.setCostTime(sb.toString());
        return build;
    }

    /**
     * Fills a CardScanResult from a preview recognition, where yuvData, width and height describe
     * the frame the native result refers to. Image files are written only when saveDir is
     * non-empty. Any exception while building is caught and the partly filled result is returned,
     * so callers can get text fields without image paths.
     */
    public CardScanResult buildInfoFromPreview(IDCardScan.Result result, byte[] yuvData, int width, int height, String saveDir) {
        String str = saveDir;
        CardScanResult cardResult = new CardScanResult();
        try {
            int i = 0;
            if (result.getCardType() == 0) {
                cardResult.setIsCardComplete(result.getCardComplete());
                // On the front side the colour flag comes from the idGrayOrColorCard field, while
                // the back side uses isColorImage(); only the front sets the blur flag.
                cardResult.setIsColorImage(result.idGrayOrColorCard);
                cardResult.setBlurCard(result.idBlurCard);
                cardResult.setIsFontSide(true);
                int lineNum = result.linesNum;
                // Reads only the first linesNum entries; lineType 0 to 5 map to name, sex, nation,
                // birth, address and ID number, other types are skipped, and a repeated type
                // overwrites the earlier text.
                for (i = 0; i < lineNum; i++) {
                    String lineText = result.lineText[i];
                    switch (result.lineType[i]) {
                        case 0:
                            cardResult.setCardName(lineText);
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
                // The face image is named from currentTimestamp(), and its path is recorded only
                // if the file exists after the save, so a failed write leaves the face path unset.
                Bitmap sourceImage = decodeYuvToBitmap(yuvData, width, height, result);
                if (sourceImage != null && !TextUtils.isEmpty(str)) {
                    cardResult.setRotateAngle(result.rotateAngle);
                    String faceImageFileName = new StringBuilder(String.valueOf(currentTimestamp())).append(".jpg").toString();
                    String faceImagePath = new File(str, faceImageFileName).getAbsolutePath();
                    saveBitmapAsJpeg(str, faceImageFileName, sourceImage);
                    if (new File(faceImagePath).exists()) {
                        cardResult.setFaceImagePath(faceImagePath);
                    }
                    // Recycled right after saving, so the bitmap cannot be used again below.
                    sourceImage.recycle();
                }
                // fullImage is recycled last, after both crops and its own save, because the crops
                // below are taken from it.
                Bitmap fullImage = processPreviewImage(yuvData, width, height, result);
                if (fullImage != null && !TextUtils.isEmpty(str)) {
                    Bitmap otherItemBitmap = cropItemRegion(fullImage, result);
                    if (otherItemBitmap != null) {
                        String otherItemFileName = new StringBuilder(String.valueOf(getFirstNamePrefix())).append(".jpg").toString();
                        String otherItemPath = new File(str, otherItemFileName).getAbsolutePath();
                        saveBitmapAsJpeg(str, otherItemFileName, otherItemBitmap);
                        if (new File(otherItemPath).exists()) {
                            cardResult.setOtherImagePath(otherItemPath);
                        }
                        otherItemBitmap.recycle();
                    }
                    Bitmap hotMapBitmap = cropDefaultItemRegion(fullImage, result);
                    if (hotMapBitmap != null) {
                        String hotMapFileName = new StringBuilder(String.valueOf(getSecondNamePrefix())).append(".jpg").toString();
                        String smallImagePath = new File(str, hotMapFileName).getAbsolutePath();
                        saveBitmapAsJpeg(str, hotMapFileName, hotMapBitmap);
                        if (new File(smallImagePath).exists()) {
                            cardResult.setSmallImagePath(smallImagePath);
                        }
                        if (hotMapBitmap != null) {
                            hotMapBitmap.recycle();
                        }
                    }
                    // On the front side the full frame is saved under the getBackFileName()
                    // prefix.
                    String fullImageFileName = new StringBuilder(String.valueOf(getBackFileName())).append(".jpg").toString();
                    String fullImagePath = new File(str, fullImageFileName).getAbsolutePath();
                    saveBitmapAsJpeg(str, fullImageFileName, fullImage);
                    if (new File(fullImagePath).exists()) {
                        cardResult.setFullImagePath(fullImagePath);
                    }
                    fullImage.recycle();
                }
                return cardResult;
            } else if (result.getCardType() != 2) {
                return cardResult;
            } else {
                cardResult.setIsCardComplete(result.getCardComplete());
                cardResult.setIsColorImage(result.isColorImage());
                cardResult.setIsFontSide(false);
                // The back-side loop walks every slot of lineType rather than stopping at
                // linesNum; type 7 sets the validity period and 14 the issuing organisation, and i
                // is still 0 here.
                int type[] = result.lineType;
                int length = type.length;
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
                // The back side saves its face image under the getThirdNamePrefix() name and makes
                // no item crops, only this image and the full frame.
                Bitmap sourceImage2 = decodeYuvToBitmap(yuvData, width, height, result);
                if (sourceImage2 != null && !TextUtils.isEmpty(str)) {
                    cardResult.setRotateAngle(result.rotateAngle);
                    String faceImageFileName2 = new StringBuilder(String.valueOf(getThirdNamePrefix())).append(".jpg").toString();
                    String faceImagePath2 = new File(str, faceImageFileName2).getAbsolutePath();
                    saveBitmapAsJpeg(str, faceImageFileName2, sourceImage2);
                    if (new File(faceImagePath2).exists()) {
                        cardResult.setFaceImagePath(faceImagePath2);
                    }
                    sourceImage2.recycle();
                }
                Bitmap fullImage2 = processPreviewImage(yuvData, width, height, result);
                if (fullImage2 != null && !TextUtils.isEmpty(str)) {
                    String mFullImageFileName = new StringBuilder(String.valueOf(getFourthNamePrefix())).append(".jpg").toString();
                    String mFullImagePath = new File(str, mFullImageFileName).getAbsolutePath();
                    saveBitmapAsJpeg(str, mFullImageFileName, fullImage2);
                    if (new File(mFullImagePath).exists()) {
                        cardResult.setFullImagePath(mFullImagePath);
                    }
                    fullImage2.recycle();
                }
                return cardResult;
            }
        } catch (Exception e) {
            // Fields set before the exception are kept; later image paths are left unset.
            return cardResult;
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and returns the bytes unchanged; an
     * empty file gives a zero-length array, and an open or read failure is printed and gives null,
     * because the array is assigned only after the loop completes.
     */
    public byte[] isShortKey(String filePath) {
        byte[] byteArray = null;
        try {
            FileInputStream fis = new FileInputStream(new File(filePath));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            while (true) {
                int read = fis.read(bytes);
                int len = read;
                if (read == -1) {
                    break;
                }
                baos.write(bytes, 0, len);
            }
            byteArray = baos.toByteArray();
            baos.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Decodes the image file into a bitmap and re-encodes it as JPEG at quality 100, so the
     * returned bytes are a fresh encoding, not the file's stored bytes.
     */
    public byte[] hasTooManyZeros(String filePath) {
        byte[] byteArray;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byteArray = baos.toByteArray();
        return byteArray;
    }

    /**
     * Fills a CardScanResult from a still-image recognition. The source size read here is passed
     * to processImageFile, and images are saved only when imageSaveDir is non-empty. The front
     * side also saves two item crops and the full image, while the back side saves only the full
     * image.
     */
    public CardScanResult buildInfoFromImage(IDCardScan.Result result, String imagePath, String imageSaveDir) {
        CardScanResult cardResult = new CardScanResult();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels and returns no bitmap; the sizes are -1 if the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int mSrcWidth = options.outWidth;
        int mSrcHeight = options.outHeight;
        int i = 0;
        if (result.getCardType() == 0) {
            cardResult.setIsCardComplete(result.getCardComplete());
            cardResult.setIsColorImage(result.isColorImage());
            cardResult.setIsFontSide(true);
            int lineNum = result.linesNum;
            for (int i2 = 0; i2 < lineNum; i2++) {
                String lineText = result.lineText[i2];
                int[] linePos = result.linePos;
                int[] lineOriginalPos = result.lineOriginalPos;
                // Both arrays are logged on every loop pass, independent of the line type; this
                // has no effect on the result.
                Log.d("fox", Arrays.toString(linePos));
                Log.d("fox", Arrays.toString(lineOriginalPos));
                switch (result.lineType[i2]) {
                    case 0:
                        // Logs the position of item 0 in the form left,r:right,t:top,b:bottom.
                        Rect rect = result.getItemPos(0);
                        StringBuilder sb = new StringBuilder();
                        sb.append(rect.left);
                        sb.append(",r:");
                        sb.append(rect.right);
                        sb.append(",t:");
                        sb.append(rect.top);
                        sb.append(",b:");
                        sb.append(rect.bottom);
                        Log.d("foxArray", sb.toString());
                        cardResult.setCardName(lineText);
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
                }
            }
            cardResult.setRotateAngle(result.rotateAngle);
            // Unlike the preview path, the face path points at the input file itself instead of a
            // newly saved image.
            cardResult.setFaceImagePath(imagePath);
            Bitmap fullImage = processImageFile(imagePath, mSrcWidth, mSrcHeight, result);
            if (fullImage != null && !TextUtils.isEmpty(imageSaveDir)) {
                Bitmap otherItemBitmap = cropItemRegion(fullImage, result);
                if (otherItemBitmap != null) {
                    String otherItemFileName = new StringBuilder(String.valueOf(getFirstNamePrefix())).append(".jpg").toString();
                    String otherItemPath = new File(imageSaveDir, otherItemFileName).getAbsolutePath();
                    saveBitmapAsJpeg(imageSaveDir, otherItemFileName, otherItemBitmap);
                    if (new File(otherItemPath).exists()) {
                        cardResult.setOtherImagePath(otherItemPath);
                    }
                    otherItemBitmap.recycle();
                }
                // Both crops are taken before fullImage is saved and recycled below.
                Bitmap hotMapBitmap = cropDefaultItemRegion(fullImage, result);
                if (hotMapBitmap != null) {
                    String hotMapFileName = new StringBuilder(String.valueOf(getSecondNamePrefix())).append(".jpg").toString();
                    String smallImagePath = new File(imageSaveDir, hotMapFileName).getAbsolutePath();
                    saveBitmapAsJpeg(imageSaveDir, hotMapFileName, hotMapBitmap);
                    if (new File(smallImagePath).exists()) {
                        cardResult.setSmallImagePath(smallImagePath);
                    }
                    if (hotMapBitmap != null) {
                        hotMapBitmap.recycle();
                    }
                }
                String fullImageFileName = new StringBuilder(String.valueOf(getBackFileName())).append(".jpg").toString();
                String fullImagePath = new File(imageSaveDir, fullImageFileName).getAbsolutePath();
                saveBitmapAsJpeg(imageSaveDir, fullImageFileName, fullImage);
                if (new File(fullImagePath).exists()) {
                    cardResult.setFullImagePath(fullImagePath);
                }
                fullImage.recycle();
            }
            return cardResult;
        } else if (result.getCardType() != 2) {
            return cardResult;
        } else {
            cardResult.setIsCardComplete(result.getCardComplete());
            cardResult.setIsColorImage(result.isColorImage());
            cardResult.setIsFontSide(false);
            int type[] = result.lineType;
            // As in the preview builder, the back side walks every slot of lineType, mapping type
            // 7 to the validity period and 14 to the issuing organisation.
            int length = type.length;
            while (true) {
                int i3 = i;
                if (i3 >= length) {
                    break;
                }
                String lineText2 = result.lineText[i3];
                switch (result.lineType[i3]) {
                    case 7:
                        cardResult.setCardValidPeriod(lineText2);
                        break;
                    case 14:
                        cardResult.setCardIssueOrg(lineText2);
                        break;
                }
                i = i3 + 1;
            }
            cardResult.setRotateAngle(result.rotateAngle);
            // The back side also reuses the input path as the face image path.
            cardResult.setFaceImagePath(imagePath);
            Bitmap fullImage2 = processImageFile(imagePath, mSrcWidth, mSrcHeight, result);
            // The full back-side image is saved under the getFourthNamePrefix() name, and its path
            // is set only if the file then exists.
            if (fullImage2 != null && !TextUtils.isEmpty(imageSaveDir)) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(getFourthNamePrefix());
                sb2.append(".jpg");
                String mFullImageFileName = sb2.toString();
                String mFullImagePath = new File(imageSaveDir, mFullImageFileName).getAbsolutePath();
                saveBitmapAsJpeg(imageSaveDir, mFullImageFileName, fullImage2);
                if (new File(mFullImagePath).exists()) {
                    cardResult.setFullImagePath(mFullImagePath);
                }
                fullImage2.recycle();
            }
            return cardResult;
        }
    }
}
