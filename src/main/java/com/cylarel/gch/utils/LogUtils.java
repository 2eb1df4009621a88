/*
 * Writes error-level logs under the tag "gch" only while the switch allowE is true.
 */
package com.cylarel.gch.utils;

import android.util.Log;

import com.cylarel.gch.BuildConfig;

/**
 * 日志工具：只在调试版输出
 */
public class LogUtils {
    private static final String TAG = "gch";

    /**
     * RetrofitAPI 也据此决定是否记录 http 请求和响应
     */
    public static boolean allowE = BuildConfig.DEBUG;

    public static void e(String msg) {
        if (allowE) {
            // String.valueOf turns a null message into "null", because Log.e throws on a null
            // message.
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
