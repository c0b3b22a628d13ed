/*
 * Thin Gson wrappers: deserialising to a class or a generic Type, deserialising a list with a Date
 * adapter, and serialising. Each call builds its own Gson, so no configuration carries over
 * between calls.
 */
package com.hyphenate.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JsonUtil {
    public final static String TAG = "JsonUtil";

    /**
     * 获取实体对象
     */
    public static <T> T getEntity(String jsonString, Class<T> cls) {
        return new Gson().fromJson(jsonString, cls);
    }

    /**
     * 针对集合的反序列化
     */
    public static <T> T getEntity(String res, Type cls) {
        return new Gson().fromJson(res, cls);
    }

    public static <T> List<T> getEntityList(String json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        // The input must be a JSON array; malformed text or a non-array root throws here. Each
        // element is decoded into cls on its own.
        for (JsonElement elem : JsonParser.parseString(json).getAsJsonArray()) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    // Dates inside list elements must be JSON numbers read as epoch milliseconds,
                    // e.g. 0 gives the Unix epoch. Only getEntityList registers this adapter.
                    return new Date(element.getAsJsonPrimitive().getAsLong());
                }
            });

            list.add(gsonBuilder.create().fromJson(elem, cls));
        }
        return list;
    }

    /**
     * 将对象转为json字符串
     */
    public static String toJson(Object obj) {
        // Null is rejected up front instead of yielding Gson's "null" text.
        if(obj==null) {
            throw new IllegalArgumentException("illegal argument");
        }
        return new Gson().toJson(obj);
    }

}
