/*
 * Returns the path of a named subfolder of the app's files directory, creating it when needed. The
 * external files directory is used when it is available, otherwise the internal one.
 */
package com.cylarel.gch.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用自己的下载目录(外部存储不可用时放在内部存储)
 */
public class AbFileUtil {

    public static String getImageDownloadDir(Context context) {
        return dir(context, "image");
    }

    public static String getFileDownloadDir(Context context) {
        return dir(context, "download");
    }

    private static String dir(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not mounted, which is when the
        // internal files directory is used.
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        // The result of mkdirs is not checked, so an existing folder is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
