/*
 * Shrinks an image file in place: a bounds-only decode gives its size, a power-of-two sample is
 * chosen from the limits, and the sampled bitmap is written as JPEG at quality 80 to a side file
 * that is then renamed over the original.
 */
package com.cylarel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * 把图片文件缩小到不超过 maxWidth x maxHeight 附近(按 2 的倍数采样)，以 JPEG 写回原文件；不是图片时不改动
     */
    public static void compress(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        int sample = 1;
        // Doubles while both halved sides still reach the limits: 4000x3000 within 1000x1000 takes
        // sample 2, since at 4 the height of 750 falls short.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        // The original stays untouched until the side file is complete; if writing, closing or
        // renaming fails, the side file is deleted.
        File tmp = new File(path + ".tmp");
        boolean ok = false;
        try {
            out = new FileOutputStream(tmp);
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ok = false;
                    e.printStackTrace();
                }
            }
        }
        if (!ok || !tmp.renameTo(new File(path))) {
            tmp.delete();
        }
    }
}
