/*
 * Keeps key-value pairs in a HashMap for the StoreAdapter interface. String and int keys share one
 * map but never collide, because an int key is boxed to an Integer, which never equals a String. A
 * stored null and a missing key both yield the default value.
 */
package com.cylarel.gch.utils;

import java.util.HashMap;

public class MapStorageAdatper implements StoreAdapter {
    private HashMap<Object, Object> store = new HashMap<Object, Object>();

    @Override
    public Object get(String key, Object defaultValue) {
        Object value = store.get(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public void set(String key, Object value) {
        store.put(key, value);
    }
    
    @Override
    public Object get(String key) {
        return get(key, null);
    }

    @Override
    public Object get(int key) {
        return get(key, null);
    }

    @Override
    public Object get(int key, Object defaultValue) {
        Object value = store.get(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public void set(int key, Object value) {
        store.put(key, value);
    }
}
