/*
 * Reports whether any of the given permissions is still denied. PERMISSIONS lists the
 * fine-location permission used for location-based queries.
 */
package com.cylarel.gch.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测器：页面每次显示时检查应用运行需要的权限
 */
public class PermissionsChecker {
    /**
     * 附近的工程、招聘等按位置查询
     */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    private final Context context;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so a stored checker does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns true at the first denied permission; for example, a denied location permission gives
     * true. An empty argument list gives false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
