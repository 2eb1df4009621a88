/*
 * Holds the chosen bitmaps in one static list shared across the app.
 */
package com.cylarel.gch.pic.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图过程中暂存已选的图片
 */
public class Bimp {
    public static List<Bitmap> tempSelectBitmap = new ArrayList<>();
}
