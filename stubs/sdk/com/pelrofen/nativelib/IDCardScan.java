package com.pelrofen.nativelib;

import android.content.Context;
import android.graphics.Rect;

/**
 * Stand-in for the ID-card OCR engine: the vendor's native library behind
 * com.pelrofen.nativelib.IDCardScan, which is not served. Same nine static calls as the native
 * ones. InitEngine is the engine's licence check and always refuses (-1 for no key, -3 "no
 * authorisation" for any key): no key is accepted, so the engine never becomes ready and every
 * recognition call answers -3 without touching its Result.
 */
public class IDCardScan {

    private static final int NULL_KEY = -1;
    private static final int NO_AUTH = -3;

    public static int InitEngine(Context context, String key) {
        if (key == null || key.length() == 0) {
            return NULL_KEY;
        }
        return NO_AUTH;
    }

    public static String GetVersion() {
        return "unavailable";
    }

    public static int DetectCard(byte[] nv21, int width, int height, int a, int b, int c,
                                 int imageType, int[] corners) {
        return NO_AUTH;
    }

    public static int RecognizeCardPreview(byte[] nv21, int width, int height, Result result, int mode) {
        return NO_AUTH;
    }

    public static int RecognizeCardSelectImg(String path, Result result, int[] corners) {
        return NO_AUTH;
    }

    public static int RecognizeCardPICImg(String path, Result result) {
        return NO_AUTH;
    }

    public static int ProcessImagePreview(byte[] nv21, int width, int height, Result result) {
        return NO_AUTH;
    }

    public static int ProcessImage(String path, int width, int height, Result result) {
        return NO_AUTH;
    }

    public static void ReleaseMemory() {
    }

    /** What one recognition call fills in. */
    public static class Result {
        public int rotateAngle;
        public byte[] processedImage;
        public int newWidth;
        public int newHeight;
        public int linesNum;
        public String[] lineText;
        public int[] lineType;
        public int[] linePos;
        public int[] lineOriginalPos;
        public boolean idGrayOrColorCard;
        public boolean idBlurCard;
        /** 0 front, 2 back, -1 none. */
        public int cardType = -1;
        public boolean cardComplete;
        /** Item regions on the 600x378 reference card, four ints (l, t, r, b) per item. */
        public int[][] itemPos;

        public boolean isEmpty() {
            return linesNum <= 0 && (lineType == null || lineType.length == 0);
        }

        public int getCardType() {
            return cardType;
        }

        public boolean getCardComplete() {
            return cardComplete;
        }

        public boolean isColorImage() {
            return idGrayOrColorCard;
        }

        public Rect getItemPos(int item) {
            if (itemPos == null || item < 0 || item >= itemPos.length || itemPos[item] == null) {
                return new Rect();
            }
            int[] p = itemPos[item];
            return new Rect(p[0], p[1], p[2], p[3]);
        }
    }
}
