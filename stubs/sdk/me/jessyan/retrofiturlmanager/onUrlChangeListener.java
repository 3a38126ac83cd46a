// Stand-in for RetrofitUrlManager's listener interface (me.jessyan:retrofit-url-manager, not served).
package me.jessyan.retrofiturlmanager;

import okhttp3.HttpUrl;

public interface onUrlChangeListener {
    void onUrlChangeBefore(HttpUrl oldUrl, String domainName);

    void onUrlChanged(HttpUrl oldUrl, HttpUrl newUrl);
}
