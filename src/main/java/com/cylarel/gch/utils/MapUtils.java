/*
 * Turns a request object into a name-to-value map by reflecting over the fields it declares
 * itself, formatting dates as text and leaving out nulls.
 */
package com.cylarel.gch.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 把请求对象转成表单或查询参数
 */
public class MapUtils {
    /**
     * Patterns meant to be passed as datePattern, for month-only or full dates.
     */
    public static final String DATE_YM = "yyyy-MM";
    public static final String DATE_YMD = "yyyy-MM-dd";

    /**
     * 对象自身声明的每个非空实例字段按字段名放入，日期按 datePattern 格式化(Retrofit 不接受空值)
     */
    public static <T> Map<String, Object> objectToMap(T obj, String datePattern) {
        Map<String, Object> map = new HashMap<>();
        // getDeclaredFields excludes inherited fields, so the fields of a parent request class are
        // not sent.
        for (Field field : obj.getClass().getDeclaredFields()) {
            // Synthetic fields, such as an inner class's reference to its outer instance, are not
            // request data.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                // Lets private fields be read.
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value instanceof Date) {
                    // Example: with DATE_YM, a Date in May 2020 becomes "2020-05".
                    value = new SimpleDateFormat(datePattern).format((Date) value);
                }
                if (value != null) {
                    map.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                LogUtils.e(e.toString());
            }
        }
        return map;
    }
}
