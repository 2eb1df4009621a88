/*
 * Binds the activity's list field and pull-to-refresh field to views looked up by id, failing with
 * the given field description if either view is missing. It returns an unbinder that sets both
 * fields back to null. unbind may run once per bind, because a second call finds the target
 * already cleared and throws.
 */
package com.cylarel.gch;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.view.EmptyRecyclerView;

public class MyFavoritesInformationActivity$$ViewBinder<T extends MyFavoritesInformationActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.main_list, "field 'mainList'");
    target.mainList = finder.castView(view, R.id.main_list, "field 'mainList'");
    view = finder.findRequiredView(source, R.id.pull_refresh_layout, "field 'pullRefreshLayout'");
    target.pullRefreshLayout = finder.castView(view, R.id.pull_refresh_layout, "field 'pullRefreshLayout'");
    return unbinder;
  }

  /**
   * Subclasses can override this hook to supply an unbinder that also clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MyFavoritesInformationActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mainList = null;
      target.pullRefreshLayout = null;
    }
  }
}
