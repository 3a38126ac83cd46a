package com.torderix.newsdk.qrcode.logging.json;

import com.torderix.newsdk.qrcode.logging.JsonUtil2;

public class JsonParser2 {
    public <T> T parse(String json, Class<T> type) {
        return JsonUtil2.fromJson(json, type);
    }
}
