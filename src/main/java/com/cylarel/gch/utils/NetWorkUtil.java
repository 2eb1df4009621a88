/*
 * Asks ConnectivityManager for the active network and returns its type name only when it is
 * connected.
 */
package com.cylarel.gch.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    /**
     * 当前连接的网络类型名(如 WIFI、MOBILE)，没有连接时为空串
     */
    public static String getCurrentNetworkType(Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network can still be connecting. Only a connected one counts.
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName();
    }
}
