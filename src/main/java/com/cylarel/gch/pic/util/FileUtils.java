/*
 * Builds a new file path for a photo taken by the camera or a crop result.
 */
package com.cylarel.gch.pic.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * 拍照或裁剪结果的新文件路径，放在应用自己的图片目录
     */
    public static String getTakePictureFilePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable; in that case, the
        // internal files directory is used.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The millisecond timestamp makes each name new. Only the path is built here; the file is
        // not created.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
