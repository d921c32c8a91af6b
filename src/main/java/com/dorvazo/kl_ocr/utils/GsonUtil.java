package com.dorvazo.kl_ocr.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON conversion of the models that records keep as text.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> List<T> stringToList(String json, Class<T> cls) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static String beanToString(Object object) {
        return gson.toJson(object);
    }
}
