/*
 * Wraps one shared Gson instance to turn objects into JSON text and back.
 */
package com.norvarel.framework.core.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversions; text that does not parse gives null.
 */
public class JSONUtils {

    /**
     * A Gson instance is thread-safe, so all callers share this one.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    /**
     * For generic targets such as a List of beans, pass the Type from a Gson TypeToken.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
