/*
 * Binds MyDownloadListActivity's header, list and bottom-bar views to its fields by resource id,
 * and sends clicks on four of them to its OnClick method. bind looks up each view with
 * findRequiredView and casts it where the field type needs it. It also stores the four clickable
 * views on an InnerUnbinder. That unbinder later detaches those listeners and nulls every bound
 * field. bind must run before the activity reads its view fields, and unbind may run only once per
 * bind.
 */
package com.cylarel.gch.activity.downloadmanage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.cylarel.gch.R;

public class MyDownloadListActivity$$ViewBinder<T extends com.cylarel.gch.activity.downloadmanage.MyDownloadListActivity>
        implements ViewBinder<T> {
    @Override public Unbinder bind( final Finder finder,
                                   final T target, Object source) {
        // Created first so that each clickable view can be stored on it as soon as the view is
        // found. createUnbinder is protected so a subclass can supply its own unbinder.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.viewTop, "field 'viewTop'");
        target.viewTop = view;
        view = finder.findRequiredView(source, R.id.pull_refresh_recyclerview, "field 'pullRefreshRecyclerview'");
        target.pullRefreshRecyclerview = (PullToRefreshRecyclerView) finder.castView(view, R.id.pull_refresh_recyclerview, "field 'pullRefreshRecyclerview'");
        // The description string names both the field and the click method, so the error raised
        // when the id is missing from the layout points at both.
        view = finder.findRequiredView(source, R.id.lineLeft, "field 'lineLeft' and method 'OnClick'");
        target.lineLeft = (LinearLayout) finder.castView(view, R.id.lineLeft, "field 'lineLeft'");
        // The view is kept on the unbinder rather than read back from the target, so unbind can
        // clear the listener on this exact view even after the target field is nulled.
        unbinder.lineLeftView = view;
        // The debouncing listener ignores repeat clicks that arrive in quick succession, so a fast
        // double tap leads to a single OnClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick( View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
        target.tvTitle = (TextView) finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tvRightTitle, "field 'tvRightTitle' and method 'OnClick'");
        target.tvRightTitle = (TextView) finder.castView(view, R.id.tvRightTitle, "field 'tvRightTitle'");
        unbinder.tvRightTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick( View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.viewMiddle, "field 'viewMiddle'");
        target.viewMiddle = view;
        view = finder.findRequiredView(source, R.id.relaBottom, "field 'relaBottom'");
        target.relaBottom = (RelativeLayout) finder.castView(view, R.id.relaBottom, "field 'relaBottom'");
        view = finder.findRequiredView(source, R.id.tvAll, "field 'tvAll' and method 'OnClick'");
        target.tvAll = (TextView) finder.castView(view, R.id.tvAll, "field 'tvAll'");
        unbinder.tvAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick( View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tvDelete, "field 'tvDelete' and method 'OnClick'");
        target.tvDelete = (TextView) finder.castView(view, R.id.tvDelete, "field 'tvDelete'");
        unbinder.tvDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick( View p0) {
                target.OnClick(p0);
            }
        });
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder( T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the bound target plus the four views that received click listeners.
     */
    protected static class InnerUnbinder<T extends com.cylarel.gch.activity.downloadmanage.MyDownloadListActivity> implements Unbinder {
        private T target;

        View lineLeftView;
        View tvRightTitleView;
        View tvAllView;
        View tvDeleteView;

        protected InnerUnbinder( T target) {
            this.target = target;
        }

        /**
         * target is cleared after the first call, so a second unbind throws IllegalStateException
         * instead of touching released views.
         */
        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Clearing each listener removes the anonymous click object that holds a reference to the
         * activity, and that object would otherwise stay attached to the view.
         */
        protected void unbind(T target) {
            target.viewTop = null;
            target.pullRefreshRecyclerview = null;
            lineLeftView.setOnClickListener(null);
            target.lineLeft = null;
            target.tvTitle = null;
            tvRightTitleView.setOnClickListener(null);
            target.tvRightTitle = null;
            target.viewMiddle = null;
            target.relaBottom = null;
            tvAllView.setOnClickListener(null);
            target.tvAll = null;
            tvDeleteView.setOnClickListener(null);
            target.tvDelete = null;
        }
    }
}
