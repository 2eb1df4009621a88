/*
 * Shows a new-version dialog on the UI thread. On confirmation it queues the installer in the
 * system DownloadManager as update.apk in the app's external downloads folder, with a notification
 * that stays after completion. In forced mode the dialog cannot be dismissed. After queueing,
 * every page tracked by ComponentsManager is finished, while the system service carries on with
 * the download.
 */
package com.cylarel.gch.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;

/**
 * 提示新版本，用系统下载管理器下载安装包，下载完成后点通知安装
 */
public class UpdateManager {
    private final Activity context;

    public UpdateManager(Activity context) {
        this.context = context;
    }

    /**
     * @param force "Y" 为强制更新：对话框不能取消、没有"以后再说"，开始下载后退出应用
     */
    public void showNoticeUpdateDialog(final Activity activity, final String force, final String url, final String content) {
        // Posting to the UI thread lets callers pass in results straight from a network thread,
        // since a dialog must be built on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only "Y" in any case, such as "y", forces the update. Null or any other value
                // gives an optional update.
                final boolean forced = "Y".equalsIgnoreCase(force);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle("发现新版本")
                        .setMessage(content)
                        .setCancelable(!forced)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                download(url);
                                // The download is queued before the pages close, so it belongs to
                                // the system service and does not depend on this page.
                                if (forced) {
                                    ComponentsManager.getComponentManager().popAllComponent();
                                }
                            }
                        });
                if (!forced) {
                    builder.setNegativeButton("以后再说", null);
                }
                builder.show();
            }
        });
    }

    private void download(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification title is the app's own label from its ApplicationInfo.
        request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        CommonUtil.showToast(context, "正在下载新版本");
    }
}
