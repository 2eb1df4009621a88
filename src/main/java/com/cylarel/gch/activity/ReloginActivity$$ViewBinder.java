/*
 * Attaches the relogin screen's views to its fields. bind finds each required view by id, casts it
 * and stores it on the target. For the two buttons it also sets listeners that forward clicks to
 * target.OnClick. The returned unbinder keeps those two views so it can detach their listeners and
 * null every field. It can be used once.
 */
package com.cylarel.gch.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;

public class ReloginActivity$$ViewBinder<T extends ReloginActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be stored on it as it is found.
    ReloginActivity$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvLeft, "field 'tvLeft' and method 'OnClick'");
    target.tvLeft = finder.castView(view, R.id.tvLeft, "field 'tvLeft'");
    // The view is kept so unbind can clear its listener even after the field on the target is
    // nulled.
    unbinder.view1 = view;
    // The debouncing listener drops rapid repeat clicks before they reach OnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvRight, "field 'tvRight' and method 'OnClick'");
    target.tvRight = finder.castView(view, R.id.tvRight, "field 'tvRight'");
    unbinder.view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lineBottom, "field 'lineBottom'");
    target.lineBottom = finder.castView(view, R.id.lineBottom, "field 'lineBottom'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ReloginActivity> implements Unbinder {
    private T target;

    View view1;

    View view2;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws, because the target was cleared the first time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are cleared through the stored views, and the fields are nulled so the activity's
     * views are no longer held.
     */
    protected void unbind(T target) {
      target.tvTitle = null;

      view1.setOnClickListener(null);
      target.tvLeft = null;

      view2.setOnClickListener(null);
      target.tvRight = null;

      target.lineBottom = null;
    }
  }
}
