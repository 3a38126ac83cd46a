/*
 * One shared Gson instance serializes and parses all JSON here. Field names come from JsonField,
 * and the parse methods catch runtime failures and return null.
 */
package com.torderix.newsdk.qrcode.logging;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * JSON through Gson; fields take the names of their {@link JsonField}. Throwables are written as
 * {"message": ...}.
 */
public class JsonUtil {
    private static final FieldNamingStrategy NAMES = (Field f) -> {
        JsonField field = f.getAnnotation(JsonField.class);
        if (field == null) return f.getName();
        // A non-empty value wins over name, and a field without the annotation keeps its Java
        // name.
        return field.value().isEmpty() ? field.name() : field.value();
    };
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(NAMES)
            .registerTypeHierarchyAdapter(Throwable.class, (JsonSerializer<Throwable>) (t, type, c) -> {
                JsonObject o = new JsonObject();
                // Only the message is written, so the stack trace and cause are dropped; the
                // hierarchy adapter covers every Throwable subclass.
                o.addProperty("message", t.getMessage());
                return o;
            })
            .create();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** The object, or null for empty or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Gson gives null for empty input, and its syntax errors are RuntimeExceptions, so
            // malformed text also gives null. For example, "\"abc\"" with String.class gives abc.
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Takes a Type for generic targets such as a list of some class, and returns null on failure
     * in the same way.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
