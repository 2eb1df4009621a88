/*
 * Returns the API level of the running device, such as 26 on Android 8.0.
 */
package com.cylarel.gch.utils;

import android.os.Build;

public class SystemUtils {
    /**
     * 系统 API 版本号
     */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
