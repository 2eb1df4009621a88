package com.cylarel.gch.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 记录打开着的页面，退出应用时一起关闭
 */
public class ComponentsManager {
    private static final ComponentsManager INSTANCE = new ComponentsManager();

    private final List<Activity> components = new ArrayList<>();

    public static ComponentsManager getComponentManager() {
        return INSTANCE;
    }

    public synchronized void pushComponent(Activity activity) {
        components.add(activity);
    }

    /** Removes every entry of the page, as some pages add themselves again on top of their base. */
    public synchronized void popComponent(Activity activity) {
        components.removeAll(Collections.singleton(activity));
    }

    public synchronized void popAllComponent() {
        for (Activity activity : new ArrayList<>(components)) {
            activity.finish();
        }
        components.clear();
    }
}
