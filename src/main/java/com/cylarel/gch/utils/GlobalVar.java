/*
 * Reads the platform's status bar height, in pixels.
 */
package com.cylarel.gch.utils;

import android.content.Context;

public class GlobalVar {
    /**
     * 状态栏高度(px)，取不到时为 0
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
