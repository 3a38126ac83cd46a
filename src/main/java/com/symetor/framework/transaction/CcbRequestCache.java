/*
 * Keeps one process-wide LRU cache of transaction responses, bounded by the JSON size of the
 * responses rather than by their count. Lookups and removals derive the key from a request: its
 * class name plus the values of its public fields annotated RequestCache. putCacheResponse takes a
 * ready-made key, so a stored entry is found later only if that key equals what getCacheKey builds
 * for the matching request.
 */
package com.symetor.framework.transaction;

import androidx.collection.LruCache;

import com.google.gson.Gson;

import Utils.LogHelper;

import java.lang.reflect.Field;

public class CcbRequestCache<T extends TransactionResponse> {
    /**
     * Raw type: the one instance serves every response type, so T is unchecked for callers.
     */
    private static CcbRequestCache mInstance;

    private LruCache<String, T> mRequestLruCache;

    /**
     * Capacity is in bytes, because sizeOf below returns a byte count.
     */
    private static final int REQUEST_CACHE_SIZE = 4 * 1024 * 1024; // 4MiB

    private static final Gson GSON = new Gson();

    private CcbRequestCache() {
        mRequestLruCache = new LruCache<String, T>(REQUEST_CACHE_SIZE) {
            // An entry weighs the bytes of its response as JSON.
            @Override
            protected int sizeOf(String key, T value) {
                return GSON.toJson(value).getBytes().length;
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CcbRequestCache getInstance() {
        if (mInstance == null) {
            mInstance = new CcbRequestCache();
        }
        return mInstance;
    }

    public void putCacheResponse(String cacheKey, T response) {
        // Null responses are dropped here, because androidx LruCache.put throws on a null value; a
        // null key would still throw.
        if (response == null) {
            //不对空的内容做缓存
            return;
        }
        mRequestLruCache.put(cacheKey, response);
    }

    public T getCacheResponse(TransactionRequest request) {
        // Returns null on a miss or after the entry was evicted.
        return mRequestLruCache.get(getCacheKey(request));
    }

    public void clearCache(TransactionRequest request) {
        mRequestLruCache.remove(getCacheKey(request));
    }

    public void clearAllCache() {
        mRequestLruCache.evictAll();
    }

    //以 request 类名加上注有 RequestCache 注解的字段值作为缓存的 key
    protected String getCacheKey(TransactionRequest request) {
        // Example: a request class com.x.FooRequest with annotated fields holding "7" and 2 gives
        // "com.x.FooRequest#7#2". Java does not fix the order in which getFields returns fields. A
        // null field value throws inside the try, so it is logged and left out of the key.
        String cacheKey = request.getClass().getName();
        for (Field field : request.getClass().getFields()) {
            if (field.isAnnotationPresent(TransactionRequest.RequestCache.class)) {
                try {
                    cacheKey = String.format("%s#%s", cacheKey, field.get(request).toString());
                } catch (Exception e) {
                    LogHelper.AppLog.error(e.toString());
                }
            }
        }
        return cacheKey;
    }
}
