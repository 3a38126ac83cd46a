/*
 * Holds the JSON key names used in bridge messages and copies the standard reply fields from a
 * JSONObject into a string map. Each key is a public static String that is not final, so
 * reassigning one changes it for every user.
 */
package com.torderix.newsdk.qrcode.jsbridge;

import com.torderix.newsdk.qrcode.logging.CheckUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsResponseKeys {
    public static String tagKey = "tag";
    public static String methodNameKey = "methodName";
    public static String userIdKey = "userId";
    public static String cardIdKey = "cardId";
    public static String serviceScopeKey = "serviceScope";
    public static String lngKey = "lng";
    public static String latKey = "lat";
    public static String isSuccessKey = "isSuccess";
    public static String resultKey = "result";
    public static String errorCodeKey = "errorCode";
    public static String errorMsgKey = "errorMsg";

    /**
     * Returns null both when the key is absent and when getString throws, so callers cannot tell
     * these cases apart.
     */
    private static String getStringOrNull(JSONObject jsonObject, String key) {
        String str = null;
        try {
            if (jsonObject.has(key)) {
                str = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Does nothing unless map and jsonObject pass CheckUtil.allNotNull. Otherwise it writes all
     * five reply keys, putting null for each missing one and replacing any earlier values.
     */
    public static void fillResponseMap(Map<String, String> map, JSONObject jsonObject) {
        if (CheckUtil.allNotNull(map, jsonObject)) {
            map.put(tagKey, getStringOrNull(jsonObject, tagKey));
            map.put(errorCodeKey, getStringOrNull(jsonObject, errorCodeKey));
            map.put(errorMsgKey, getStringOrNull(jsonObject, errorMsgKey));
            map.put(isSuccessKey, getStringOrNull(jsonObject, isSuccessKey));
            map.put(resultKey, getStringOrNull(jsonObject, resultKey));
        }
    }
}
