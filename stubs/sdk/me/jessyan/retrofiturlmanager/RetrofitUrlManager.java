// Stand-in for RetrofitUrlManager (me.jessyan:retrofit-url-manager), which is not served: switches the
// host of the OkHttp calls that carry a "Domain-Name: <name>" header to the URL registered for <name>.
package me.jessyan.retrofiturlmanager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitUrlManager {
    public static final String DOMAIN_NAME = "Domain-Name";

    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private final Map<String, HttpUrl> mDomains = new ConcurrentHashMap<>();
    private final List<onUrlChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private final Interceptor mInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(processRequest(chain.request()));
        }
    };

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /** Adds the interceptor that switches the domains to the client being built. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(mInterceptor);
    }

    public void putDomain(String domainName, String domainUrl) {
        HttpUrl url = HttpUrl.parse(domainUrl);
        if (url == null) throw new IllegalArgumentException("not a URL: " + domainUrl);
        mDomains.put(domainName, url);
    }

    public HttpUrl fetchDomain(String domainName) {
        return mDomains.get(domainName);
    }

    public void registerUrlChangeListener(onUrlChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * A request with a Domain-Name header loses the header; when that domain is registered, its
     * scheme, host and port (and any path of the domain URL, put before the request's path) replace
     * the request's own.
     */
    public Request processRequest(Request request) {
        String domainName = request.header(DOMAIN_NAME);
        if (domainName == null) return request;
        Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_NAME);
        HttpUrl domain = mDomains.get(domainName);
        if (domain == null) return builder.build();
        HttpUrl oldUrl = request.url();
        for (onUrlChangeListener listener : mListeners) listener.onUrlChangeBefore(oldUrl, domainName);
        HttpUrl.Builder urlBuilder = oldUrl.newBuilder()
                .scheme(domain.scheme()).host(domain.host()).port(domain.port())
                .encodedPath("/");
        for (String segment : domain.encodedPathSegments()) {
            if (!segment.isEmpty()) urlBuilder.addEncodedPathSegment(segment);
        }
        for (String segment : oldUrl.encodedPathSegments()) urlBuilder.addEncodedPathSegment(segment);
        HttpUrl newUrl = urlBuilder.build();
        for (onUrlChangeListener listener : mListeners) listener.onUrlChanged(oldUrl, newUrl);
        return builder.url(newUrl).build();
    }
}
