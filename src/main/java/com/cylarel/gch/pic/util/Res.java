/*
 * Keeps an application context in a static field, set by init.
 */
package com.cylarel.gch.pic.util;

import android.content.Context;

/**
 * 选图页面使用的资源上下文，进入发布页时初始化
 */
public class Res {
    private static Context context;

    public static void init(Context c) {
        // Stores the application context, so the static field does not keep an activity alive.
        context = c.getApplicationContext();
    }
}
