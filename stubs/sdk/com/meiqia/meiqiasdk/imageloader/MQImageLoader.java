// Stand-in for the Meiqia customer-service SDK's image loader base class (com.meiqia:meiqiasdk, not
// served): the chat UI hands image loads to the loader the app registers through MQImage.
package com.meiqia.meiqiasdk.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public abstract class MQImageLoader {

    public interface MQDisplayImageListener {
        void onSuccess(View view, String path);
    }

    public interface MQDownloadImageListener {
        void onSuccess(String path, Bitmap bitmap);

        void onFailed(String path);
    }

    /** A plain file path becomes a file:// URI; URLs and URIs pass unchanged. */
    protected String getPath(String path) {
        if (path == null) return "";
        if (!path.startsWith("http") && !path.startsWith("file") && !path.startsWith("content")) {
            return "file://" + path;
        }
        return path;
    }

    public abstract void displayImage(Activity activity, ImageView imageView, String path, int loadingResId,
                                      int failResId, int width, int height, MQDisplayImageListener listener);

    public abstract void downloadImage(Context context, String path, MQDownloadImageListener listener);
}
