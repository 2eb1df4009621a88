/*
 * Base for AppCompat screens that keeps shared bookkeeping across the lifecycle: onCreate records
 * the class's simple name in a persisted list and pushes the activity onto ComponentsManager, and
 * onDestroy pops it. Each onResume re-checks the required permissions, launching
 * PermissionsActivity with request code 999 when any are missing, and a denied result closes the
 * screen. onResume and onPause report analytics page and session events under mTitle, which falls
 * back to the class's simple name.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cylarel.gch.permission.PermissionsActivity;
import com.cylarel.gch.permission.PermissionsChecker;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseAppCompatActivity extends AppCompatActivity implements View.OnClickListener{

    protected BaseAppCompatActivity activity;
    protected String mTitle;
    private PermissionsChecker mPermissionsChecker; //权限
    protected boolean isPageStart = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        LogUtils.e(" activity fragment ->" + getClass().getSimpleName() + " onCreate");
        mPermissionsChecker = new PermissionsChecker(this);
        List<String> data = Utils.getActivityAndFragments();
        if (data == null) data = new ArrayList<>();
        String className = getClass().getSimpleName();
        // Adds the name only when absent, so the saved list holds each screen once no matter how
        // often it is created.
        if (!data.contains(className)){
            data.add(className);
            Utils.saveActivityAndFragments(data);
        }
        pushComponent();
    }

    /**
     * 入栈
     */
    public void pushComponent() {
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    /**
     * 出栈
     */
    public void popComponent() {
        ComponentsManager.getComponentManager().popComponent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPermissionsChecker.lacksPermissions(PermissionsChecker.PERMISSIONS)) {
            startPermissionsActivity();
        }
        if (Utils.stringIsNull(mTitle)) mTitle = getClass().getSimpleName();
        // Subclasses that set isPageStart to false skip page-level reporting but still report
        // session resume and pause; onPause uses the same flag and title so start and end stay
        // paired.
        if (isPageStart) MobclickAgent.onPageStart(mTitle);
        MobclickAgent.onResume(this);
        LogUtils.e(" activity fragment ->" + getClass().getSimpleName() + " onResume");
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, 999, PermissionsChecker.PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限被拒绝时关闭页面
        if (requestCode == 999 && resultCode == PermissionsActivity.PERMISSIONS_DENIED) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Utils.stringIsNull(mTitle)) mTitle = getClass().getSimpleName();
        if (isPageStart) MobclickAgent.onPageEnd(mTitle);
        MobclickAgent.onPause(this);
    }

    /**
     * Unchecked cast to the caller's expected type; a mismatched view type fails with
     * ClassCastException where the result is assigned.
     */
    protected <T> T findView(int ResourceId) {
        return (T) super.findViewById(ResourceId);
    }

    protected <T> T getView(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }

    @Override
    public void onClick(View v) {}


    @Override
    protected void onDestroy() {
        super.onDestroy();
        popComponent();
    }

}
