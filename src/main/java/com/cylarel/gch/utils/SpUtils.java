/*
 * Saves a boolean through SharedPreferencesUtils into the preference file named by
 * R.string.pref_name.
 */
package com.cylarel.gch.utils;

import android.content.Context;

import com.cylarel.gch.R;

/**
 * 写入与 Utils.getSp() 相同的偏好文件
 */
public class SpUtils {
    public static void putBoolean(Context context, String key, boolean value) {
        new SharedPreferencesUtils(context, R.string.pref_name).saveData(key, value);
    }
}
