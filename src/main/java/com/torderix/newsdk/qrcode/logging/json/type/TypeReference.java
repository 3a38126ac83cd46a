package com.torderix.newsdk.qrcode.logging.json.type;

import com.google.gson.reflect.TypeToken;

/**
 * The generic type of an anonymous subclass, as in {@code new TypeReference<List<X>>(){}.getType()}.
 */
public abstract class TypeReference<T> extends TypeToken<T> {
}
