package com.torderix.newsdk.qrcode.logging.tuple;

/**
 * A finished code authorisation: who, where, which scope, its trace tag and its queue key.
 */
public class AuthSuccessResult<A, B, C, D, E> {
    public final A userId;
    public final B cityId;
    public final C serviceScope;
    public final D tag;
    public final E key;

    public AuthSuccessResult(A userId, B cityId, C serviceScope, D tag, E key) {
        this.userId = userId;
        this.cityId = cityId;
        this.serviceScope = serviceScope;
        this.tag = tag;
        this.key = key;
    }
}
