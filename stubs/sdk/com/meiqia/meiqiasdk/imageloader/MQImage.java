// Stand-in for the Meiqia SDK's MQImage (com.meiqia:meiqiasdk, not served): holds the image loader the
// chat UI uses.
package com.meiqia.meiqiasdk.imageloader;

public class MQImage {
    private static MQImageLoader sImageLoader;

    public static void setImageLoader(MQImageLoader loader) {
        sImageLoader = loader;
    }

    public static MQImageLoader getImageLoader() {
        return sImageLoader;
    }
}
