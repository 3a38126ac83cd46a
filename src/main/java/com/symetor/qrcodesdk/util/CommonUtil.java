/*
 * Small helpers used by the QR code maker: getKeyWords extracts one field from an '&'-joined
 * key=value string, makeCallBack serialises a string map to JSON text, and getSecondTimeStamp
 * turns a Date into epoch seconds as an int. Each helper reports failure or missing input as an
 * empty string or 0 rather than throwing.
 */
package com.symetor.qrcodesdk.util;

import android.text.TextUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtil {

    /**
     * 处理后台响应数据
     *
     * @param keyWords 原串
     * @param desStr   关键字
     * @return
     */
    public static String getKeyWords(String keyWords, String desStr) {
        String reqInfo = "";
        if (TextUtils.isEmpty(keyWords)) {
            return reqInfo;
        }
        // The key is matched as a plain substring at its first occurrence. With
        // "UUID=ab&Prikey=cd" and "Prikey=", the value runs to the next '&' or the end, giving
        // "cd".
        int keyMark = keyWords.indexOf(desStr);
        if (-1 == keyMark) {
            return reqInfo;
        }
        int endMark = keyWords.indexOf("&", keyMark);
        if (-1 == endMark) {
            reqInfo = keyWords.substring(keyMark + desStr.length());
        } else {
            reqInfo = keyWords.substring(keyMark + desStr.length(), endMark);
        }
        if (TextUtils.isEmpty(reqInfo)) {
            return "";
        }
        return reqInfo;
    }

    /**
     * 封装回调函数
     *
     * @param retnMap
     * @return
     */
    public static String makeCallBack(Map<String, String> retnMap) {
        String infoStr = "";
        try {
            // A null map, or an exception while building the JSON, yields "".
            if (retnMap != null) {
                infoStr = new JSONObject(retnMap).toString();
            }
        } catch (Exception e) {
            infoStr = "";
            CcbSdkLogUtil.i("---CommonUtil---", "---封装回调结果有误---" + e.getMessage());
        }
        return infoStr;
    }

    /**
     * 获取秒级时间戳
     *
     * @return
     */
    public static int getSecondTimeStamp(Date now) {
        if (null == now) {
            return 0;
        }

        // Dropping the last three digits of the millisecond string divides by 1000 for
        // non-negative times; for example, 1234567890123 gives 1234567890. Times below 1000 ms
        // give 0.
        String timeSp = String.valueOf(now.getTime());
        int loc = timeSp.length();
        if (loc > 3) {
            timeSp = timeSp.substring(0, loc - 3);
            return (Integer.valueOf(timeSp)).intValue();
        }
        return 0;
    }
}
