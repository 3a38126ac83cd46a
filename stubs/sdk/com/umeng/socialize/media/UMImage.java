// Stand-in for Umeng share's UMImage (share-core, not served): a share thumbnail from a URL or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public enum CompressStyle { SCALE, QUALITY }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    private final String mUrl;
    private final Bitmap mBitmap;

    public UMImage(Context context, String url) {
        mUrl = url;
        mBitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        mUrl = null;
        mBitmap = bitmap;
    }

    public String getUrl() { return mUrl; }

    public Bitmap getBitmap() { return mBitmap; }
}
