package com.hyphenate.common.utils;

import f.n.b.f_2;
import f.n.b.g_2;
import f.n.b.j_2;
import f.n.b.k_2;
import f.n.b.l_2;
import f.n.b.p_2;
import f.n.b.q_2;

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
        return new f_2().a(jsonString, cls);
    }

    /**
     * 针对集合的反序列化
     */
    public static <T> T getEntity(String res, Type cls) {
        return new f_2().a(res, cls);
    }

    /**
     * A new builder with the Date adapter is created per element; dates are read as numeric epoch
     * milliseconds. Input must be a JSON array.
     */
    public static <T> List<T> getEntityList(String json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        for (l_2 elem : new q_2().a(json).a()) {
            g_2 gsonBuilder = new g_2();
            gsonBuilder.a(Date.class, new k_2<Date>() {
                @Override
                public Date deserialize(l_2 element, Type typeOfT, j_2 context) throws p_2 {
                    return new Date(element.c().k());
                }
            });

            list.add(gsonBuilder.a().a(elem, cls));
        }
        return list;
    }

    /**
     * 将对象转为json字符串
     */
    public static String toJson(Object obj) {
        // Null is rejected up front instead of being serialized.
        if(obj==null) {
            throw new IllegalArgumentException("illegal argument");
        }
        return new f_2().a(obj);
    }

}
