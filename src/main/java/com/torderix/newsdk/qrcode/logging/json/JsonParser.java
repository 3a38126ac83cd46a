/*
 * An instance wrapper that parses JSON text into the given class through JsonUtil.fromJson.
 */
package com.torderix.newsdk.qrcode.logging.json;

import com.torderix.newsdk.qrcode.logging.JsonUtil;

public class JsonParser {
    public <T> T parse(String json, Class<T> type) {
        return JsonUtil.fromJson(json, type);
    }
}
