/*
 * Static helpers that start pages with extras, show toasts and an offline bar, and read device and
 * version details. Two pieces of static state are shared by every caller: the one offline bar, and
 * the time of the last click.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 页面跳转、提示和设备信息等通用操作
 */
public class CommonUtil {

    /**
     * Bound to the main looper so toasts requested from worker threads can be posted there.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** 断网提示条，页面销毁或返回前由 disMissDisconnectPop 关闭 */
    private static PopupWindow disconnectPop;

    /**
     * Shared by every caller, so a tap on one button followed by another button within 500 ms also
     * counts as fast.
     */
    private static long lastClickTime;

    public static void showProgressDialog(Context context) {
        ProgressDialogUtils.showProgress("加载中...", context);
    }

    public static void dismissProgressDialog() {
        ProgressDialogUtils.hideProgress();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * 可在任意线程调用，提示在主线程显示；异常显示其消息
     */
    public static void showToast(final Context context, Object message) {
        // The message is turned into text before any thread hop, so the posted call below already
        // carries a String.
        final String text = message instanceof Throwable ? ((Throwable) message).getMessage()
                : message == null ? null : message.toString();
        // Off the main thread, the same method is posted to run again on the main thread, where
        // Toast can be shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 有网络时按普通提示显示；断网时在页面顶部显示带图标的提示条，点击进入网络设置
     */
    public static void showNetIconToast(final Activity activity, final String message) {
        // When online, the offline bar is not used and this is a plain toast.
        if (networkIsAvaiable(activity)) {
            showToast(activity, message);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View parent = activity.getWindow().getDecorView();
                // showAtLocation needs a window that is attached and alive. Otherwise the message
                // falls back to a toast.
                if (activity.isFinishing() || parent.getWindowToken() == null) {
                    showToast(activity, message);
                    return;
                }
                // Closes any earlier bar first, since only one is tracked in disconnectPop.
                disMissDisconnectPop();
                TextView view = new TextView(activity);
                view.setText(message);
                view.setTextColor(Color.WHITE);
                view.setBackgroundColor(0xCC000000);
                view.setGravity(Gravity.CENTER_VERTICAL);
                int padding = dip2px(activity, 10);
                view.setPadding(padding, padding, padding, padding);
                view.setCompoundDrawablePadding(padding);
                view.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disMissDisconnectPop();
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
                disconnectPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Offset downward by the status bar height so that the bar sits just below it.
                disconnectPop.showAtLocation(parent, Gravity.TOP, 0, GlobalVar.getStatusHeight(activity));
            }
        });
    }

    public static void disMissDisconnectPop() {
        if (disconnectPop != null && disconnectPop.isShowing()) {
            disconnectPop.dismiss();
        }
        // Cleared even when the bar was not showing, so a stale reference does not keep the
        // activity alive.
        disconnectPop = null;
    }

    public static void changeActivity(Context context, Class<?> cls) {
        changeActivity(context, cls, null);
    }

    /**
     * tag 作为 "tag" 附加信息传给目标页面
     */
    public static void changeActivity(Context context, Class<?> cls, String tag) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("tag", tag);
        // Starting a page from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or Android
        // throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开编辑页：标题、提示、原值和输入类型，type 既作请求码也作 "type" 附加信息，编辑结果在 "name" 中返回
     */
    public static void changeActivity(Activity activity, Class<?> cls, String title, String title2, String title3, int type, String inputType) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("title", title);
        intent.putExtra("title2", title2);
        intent.putExtra("title3", title3);
        intent.putExtra("inputType", inputType);
        intent.putExtra("type", type);
        // Using type as the request code lets onActivityResult tell which field was being edited.
        activity.startActivityForResult(intent, type);
    }

    /**
     * 请求码 1：调用方在 onActivityResult 中按 1 重新加载
     */
    public static void changeActivityResult(Activity activity, Class<?> cls, String tag) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("tag", tag);
        activity.startActivityForResult(intent, 1);
    }

    public static void changeActivityResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开网页页面，标题和地址放在 "title"、"url" 中
     */
    public static void changeActivityAd(Context context, Class<?> cls, String title, String url) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 拨打电话：direct 为 true 时直接呼出，否则打开拨号盘
     */
    public static void skipToCall(Activity activity, String mobile, boolean direct) {
        // ACTION_CALL needs the CALL_PHONE permission granted at runtime. ACTION_DIAL needs no
        // permission.
        Intent intent = new Intent(direct ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        activity.startActivity(intent);
    }

    /**
     * 500 毫秒内的第二次点击算作重复点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: taps at 1000 ms and 1300 ms give 300, which is under 500, so the result is
        // true. Because the time is stored even for fast taps, taps every 400 ms all count as
        // fast.
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dpValue) {
        return Utils.dip2px(context, dpValue);
    }

    public static boolean validInput(String input, String pattern) {
        return StringUtils.validInput(input, pattern);
    }

    public static boolean networkIsAvaiable(Context context) {
        // Online means NetWorkUtil reports a connected network type. An empty name means offline.
        return !TextUtils.isEmpty(NetWorkUtil.getCurrentNetworkType(context));
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest gives none, so callers get "" instead.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 设备型号和系统版本，如 "MI 6_8.0.0"
     */
    public static String getPhoneInfo(Context context) {
        return Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    /**
     * 按点分的各段数字比较版本号：大于 0 表示 version1 较新
     */
    public static int VersionComparison(String version1, String version2) {
        // A null argument throws NullPointerException here. The dot is escaped because split takes
        // a regular expression.
        String[] a = version1.split("\\.");
        String[] b = version2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Each part goes through Numbers.of. A part that is missing, or that it gives as null,
            // counts as 0, so "1.2" and "1.2.0" compare equal.
            Integer x = i < a.length ? Numbers.of(a[i]) : null;
            Integer y = i < b.length ? Numbers.of(b[i]) : null;
            // The actual difference of the first unequal part is returned, not just -1 or 1, so
            // callers should test only its sign.
            int diff = (x == null ? 0 : x) - (y == null ? 0 : y);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
