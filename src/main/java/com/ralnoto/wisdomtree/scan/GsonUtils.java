/*
 * Converts between objects and JSON text with one shared Gson instance in default settings.
 */
package com.ralnoto.wisdomtree.scan;

import com.google.gson.Gson;

/**
 * JSON与对象互转
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T toObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
