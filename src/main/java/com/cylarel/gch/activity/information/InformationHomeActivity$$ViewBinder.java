/*
 * Binds the activity's views and click handlers. Each required view is looked up by id, cast and
 * stored in the target's fields, and lineLeft and lineRight get debouncing listeners that forward
 * to target.OnClick. The returned unbinder keeps those two views so unbind can detach their
 * listeners and null the fields. A second unbind throws.
 */
package com.cylarel.gch.activity.information;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.cylarel.gch.R;

public class InformationHomeActivity$$ViewBinder<T extends InformationHomeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    // The description names both the field and the method because this one view serves both. It is
    // the text reported if the view is missing.
    view = finder.findRequiredView(source, R.id.lineLeft, "field 'lineLeft' and method 'OnClick'");
    target.lineLeft = finder.castView(view, R.id.lineLeft, "field 'lineLeft'");
    // Kept on the unbinder because unbind must clear this view's listener after the field on the
    // target is nulled.
    unbinder.lineLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivRight, "field 'ivRight'");
    target.ivRight = finder.castView(view, R.id.ivRight, "field 'ivRight'");
    view = finder.findRequiredView(source, R.id.pull_refresh_recyclerview, "field 'pull_refresh_recyclerview'");
    target.pull_refresh_recyclerview = finder.castView(view, R.id.pull_refresh_recyclerview, "field 'pull_refresh_recyclerview'");
    // lineRight has no field on the target, so this unbinder reference is the only handle used
    // later to remove its listener.
    view = finder.findRequiredView(source, R.id.lineRight, "method 'OnClick'");
    unbinder.lineRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass of this binder can return its own InnerUnbinder with extra
   * cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends InformationHomeActivity> implements Unbinder {
    private T target;

    View lineLeftView;

    View lineRightView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after clearing, so a second unbind hits this check and throws instead
      // of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tvTitle = null;
      lineLeftView.setOnClickListener(null);
      target.lineLeft = null;
      target.ivRight = null;
      target.pull_refresh_recyclerview = null;
      lineRightView.setOnClickListener(null);
    }
  }
}
