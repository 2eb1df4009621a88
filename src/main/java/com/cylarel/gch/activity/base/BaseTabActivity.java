/*
 * Tab host base that records its name in the saved list of visited screens and in the component
 * manager like other activities, and carries a list of serializable values across state saves.
 * onSaveInstanceState writes each entry under its index as key, and getInstanceState reads them
 * back by the same keys.
 */
package com.cylarel.gch.activity.base;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;

import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseTabActivity extends TabActivity {

    private Activity activity;
    /**
     * Subclasses must fill this with the same number of entries before calling getInstanceState,
     * since only existing indexes are restored.
     */
    public List<Serializable> stateList = new ArrayList<Serializable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        List<String> list = Utils.getActivityAndFragments();
        if (list == null) {
            list = new ArrayList<String>();
        }
        String activityName = getClass().getSimpleName();
        if (!list.contains(activityName)) {
            list.add(activityName);
            /** 保存当前访问Activity和所有Fragment **/
            Utils.saveActivityAndFragments(list);
        }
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
        LogUtils.e(" activity fragment ->" + getClass().getSimpleName() + " onCreate");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < stateList.size(); i++) {
            // Keys are indexes as text: three entries go under "0", "1" and "2".
            outState.putSerializable("" + i, stateList.get(i));
            LogUtils.e(stateList.get(i).toString() + "onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
    }

    public void getInstanceState(Bundle savedInstanceState) {
        for (int i = 0; i < stateList.size(); i++) {
            Serializable serializable = stateList.get(i);
            Serializable restored = savedInstanceState.getSerializable("" + i);
            // A missing key keeps the current entry.
            if (restored != null) {
                stateList.set(i, restored);
            }
            LogUtils.e(stateList.get(i).toString() + "getInstanceState");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added by pushComponent in onCreate.
        popComponent();
    }
}
