/*
 * Converts dp to pixels by the system density, adding 0.5 before truncating to round.
 */
package com.cylarel.util;

import android.content.res.Resources;

public class DensityUtil {
    /**
     * 按屏幕密度把 dp 换算成像素
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
