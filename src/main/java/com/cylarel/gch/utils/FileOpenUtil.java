/*
 * Opens a file in another app. The MIME type comes from the file's extension, the file is wrapped
 * in a content URI from the app's FileProvider, and the viewer is granted read access through the
 * intent.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用系统中能处理该类型的应用打开文件；没有这样的应用时抛出 ActivityNotFoundException
 */
public class FileOpenUtil {

    public void openFile(Activity activity, File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // getUriForFile below throws IllegalArgumentException when the file lies outside the paths
        // that the provider shares.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The viewer reads the file through the app's FileProvider, with the read grant below.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".galleryfinal.fileprovider", file),
                type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
