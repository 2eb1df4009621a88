/*
 * Converts JSON text into objects using a new Gson instance per call, either for a plain class or
 * for a generic type carried by TypeReference. On malformed JSON it prints the stack trace and
 * returns null, so callers must check for null and cast the result.
 */
package com.cylarel.gch.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Jason 解析工具
 */
public class JSONUtils {

    /**
     * Json到对象
     * @param json
     * @param type
     * @return
     */
    public static Object toObject(String json, Class<?> type) {
        Object o = null;
        Gson gson = new Gson();
        try{
            o = gson.fromJson(json, type);
        }catch (JsonParseException e){
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Json 到指定对象
     * @param json
     * @param type
     * @return
     */
    public static Object toObject(String json, TypeReference<?> type) {
        Object o = null;
        Gson gson = new Gson();
        try{
            o = gson.fromJson(json, type.getType());
        }catch (JsonParseException e){
            e.printStackTrace();
        }
        return o;
    }

}
