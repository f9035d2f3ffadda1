package com.ralnoto.wisdomtree.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Bean and map to and from JSON.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static HashMap<String, Object> parseJsonToMap(String json) {
        return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public static String parseMapToJson(Map<String, ?> map) {
        return gson.toJson(map);
    }
}
