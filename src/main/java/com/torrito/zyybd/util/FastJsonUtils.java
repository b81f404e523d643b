/*
 * Serializes any object to a JSON string through fastjson.
 */
package com.torrito.zyybd.util;

import com.alibaba.fastjson.JSON;

/**
 * fastjson序列化
 */
public class FastJsonUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
