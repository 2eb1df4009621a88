/*
 * Base for app activities: it records each one in a saved list of visited screen names and in the
 * component manager, keeps page analytics in step with resume and pause, and checks the required
 * permissions on every resume. When any are missing it opens PermissionsActivity, and a denial
 * returned for that request finishes the activity.
 */
package com.cylarel.gch.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cylarel.gch.permission.PermissionsActivity;
import com.cylarel.gch.permission.PermissionsChecker;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    protected PermissionsChecker mPermissionsChecker; // 权限检测器
    protected Activity activity;

    /**
     * When false, onResume and onPause skip all page analytics.
     */
    protected boolean isPageStar = true;

    /**
     * Page name for analytics; when empty it defaults to the class simple name.
     */
    protected String mTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mPermissionsChecker = new PermissionsChecker(this);

        List<String> list = Utils.getActivityAndFragments();
        if (list == null) {
            list = new ArrayList<String>();
        }
        String activityName = getClass().getSimpleName();
        // Each name is saved once; a second instance of the same class leaves the list as it is.
        if (!list.contains(activityName)) {
            list.add(activityName);
            /** 保存当前访问Activity和所有Fragment **/
            Utils.saveActivityAndFragments(list);
        }
        // Paired with popComponent in onDestroy.
        pushComponent();
    }

    public void pushComponent() {
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    public void popComponent() {
        ComponentsManager.getComponentManager().popComponent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, so permissions revoked while paused are caught on return.
        checkPermissions();

        if (isPageStar) {
            if (Utils.stringIsNull(mTitle)) mTitle = getClass().getSimpleName();
            MobclickAgent.onPageStart(mTitle);
            MobclickAgent.onResume(this);

            LogUtils.e("MobclickAgent" + " activity fragment ->" + getClass().getSimpleName() + " onResume");

        }
    }

    /**
     * 权限检测
     */
    protected void checkPermissions() {
        if (mPermissionsChecker.lacksPermissions(PermissionsChecker.PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    protected void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, 999, PermissionsChecker.PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 999 is the request code used in startPermissionsActivity().
        if (requestCode == 999 && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Uses the same name as onResume so page start and end match.
        if (isPageStar) {
            if (Utils.stringIsNull(mTitle)) mTitle = getClass().getSimpleName();
            MobclickAgent.onPageEnd(mTitle);
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        popComponent();
    }

}
