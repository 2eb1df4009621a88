/*
 * Requests the permissions passed in by the caller and reports the outcome as an activity result.
 * onResume checks them with PermissionsChecker and either requests the missing ones or finishes at
 * once with GRANTED. onRequestPermissionsResult either finishes with GRANTED or shows a dialog:
 * its exit button finishes with DENIED, and its settings button opens this app's settings. The
 * isRequireCheck flag skips exactly one onResume after a refusal, so a new request does not start
 * over the dialog; after that, the next resume checks again.
 */
package com.cylarel.gch.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * 权限申请页：申请启动它的页面传来的权限。全部授予时返回 PERMISSIONS_GRANTED (0)；
 * 用户在提示框选择"退出"时返回 PERMISSIONS_DENIED (1)，调用方收到 1 就关闭自己。
 * 不继承项目的基类，因为基类在 onResume 里会再次启动本页。
 */
public class PermissionsActivity extends Activity {

    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    /**
     * Only this code counts in onRequestPermissionsResult; any other code takes the refusal path.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限请求码
    /**
     * Intent key under which startActivityForResult stores the String[] of permissions, and from
     * which getPermissions reads it back.
     */
    private static final String EXTRA_PERMISSIONS = "com.cylarel.gch.permission.extra_permission";

    /**
     * Created in onCreate, before the first onResume uses it.
     */
    private PermissionsChecker mChecker;
    // 拒绝后紧接着的那次 onResume 不再申请，好让提示框留住；之后（如从"设置"返回）重新检查
    private boolean isRequireCheck;

    /**
     * 以 requestCode 启动本页，申请 permissions。
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        // The varargs array is stored in the intent as a whole.
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChecker = new PermissionsChecker(this);
        // The first onResume after creation always runs the check.
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            // When nothing is missing, no system request is made, and the page finishes right away
            // with GRANTED.
            if (mChecker.lacksPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            } else {
                allPermissionsGranted();
            }
        } else {
            // Re-arms the check, so the next resume (for example, returning from settings) checks
            // again.
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A different request code takes the else branch even when every entry was granted.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            // Makes the following onResume skip the request, so the dialog stays on screen.
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry; an empty array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * "退出" 以 PERMISSIONS_DENIED 结束；"设置" 打开本应用的设置页，返回后重新检查。
     */
    private void showMissingPermissionDialog() {
        // Not cancelable, so the back key cannot close the dialog; one of its two buttons must be
        // chosen.
        new AlertDialog.Builder(this)
                .setTitle("帮助")
                .setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。")
                .setCancelable(false)
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(PERMISSIONS_DENIED);
                        finish();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity stays open; when the user comes back from settings,
                        // onResume finds isRequireCheck true and checks again.
                        startAppSettings();
                    }
                })
                .show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI selects this app's own details page in the system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
