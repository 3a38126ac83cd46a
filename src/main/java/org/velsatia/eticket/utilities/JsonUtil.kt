package org.velsatia.eticket.utilities

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class JsonUtil private constructor() {
    private var mGson: Gson = GsonBuilder().create()

    /**
     * 从 json 中解析 bean
     *
     * @param data Json 串
     * @param <T>  bean 类型
     * @return 指定类型实例
     */
    fun <T> fromJson(data: String, clz: Class<T>): T {
        return mGson.fromJson(data, clz)
    }

    /**
     * Gson getter
     */
    fun gson(): Gson {
        return mGson
    }

    fun getMapFromJson(json: String): Map<String, String>? {
        // Parsed through the full Map<String, String> type, so Gson reads each value as a String.
        return mGson.fromJson<Map<String, String>?>(json, object : TypeToken<Map<String, String>>() {}.type)
    }

    companion object {

        @JvmField
        val instance: JsonUtil = JsonUtil()

        @JvmStatic
        fun getInstance(): JsonUtil {
            return instance
        }
    }
}
