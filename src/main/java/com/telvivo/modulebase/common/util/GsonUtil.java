package com.telvivo.modulebase.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

// Gson parsing that returns null instead of throwing on bad JSON.
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
