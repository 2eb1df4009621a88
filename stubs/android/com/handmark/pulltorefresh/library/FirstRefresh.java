// Part of the stand-in for the pull-to-refresh library the app was built with, whose views had
// firstReFreshing: it starts a refresh from code, as a finished pull does. The served library (2.1.1)
// keeps its refresh listeners private and gives no getter, so they are read by reflection.
package com.handmark.pulltorefresh.library;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

public final class FirstRefresh {

    private FirstRefresh() {
    }

    /**
     * Shows the refreshing header and calls the refresh listener (onPullUpToRefresh in
     * PULL_FROM_END mode, else onPullDownToRefresh). May be called from any thread; the work runs on
     * the main thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void start(final PullToRefreshBase view, final boolean doScroll) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    start(view, doScroll);
                }
            });
            return;
        }
        view.setRefreshing(doScroll);
        Object listener = listener(view, "mOnRefreshListener");
        Object listener2 = listener(view, "mOnRefreshListener2");
        if (listener != null) {
            ((PullToRefreshBase.OnRefreshListener) listener).onRefresh(view);
        } else if (listener2 != null) {
            if (view.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                ((PullToRefreshBase.OnRefreshListener2) listener2).onPullUpToRefresh(view);
            } else {
                ((PullToRefreshBase.OnRefreshListener2) listener2).onPullDownToRefresh(view);
            }
        }
    }

    private static Object listener(PullToRefreshBase<?> view, String name) {
        try {
            Field field = PullToRefreshBase.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
