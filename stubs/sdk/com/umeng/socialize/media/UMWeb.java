// Stand-in for Umeng share's UMWeb (share-core, not served): a web page card to share.
package com.umeng.socialize.media;

public class UMWeb {
    private final String mUrl;
    private String mTitle;
    private String mDescription;
    private UMImage mThumb;

    public UMWeb(String url) {
        mUrl = url;
    }

    public String getUrl() { return mUrl; }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }

    public String getDescription() { return mDescription; }

    public void setDescription(String description) { mDescription = description; }

    public UMImage getThumb() { return mThumb; }

    public void setThumb(UMImage thumb) { mThumb = thumb; }
}
