/*
 * Binds MyHistoryInformationActivity's list and refresh layout fields to their views by id, and
 * returns an unbinder that clears those fields again.
 */
package com.cylarel.gch;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.view.EmptyRecyclerView;

public class MyHistoryInformationActivity$$ViewBinder<T extends MyHistoryInformationActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.main_list, "field 'mainList'");
    target.mainList = finder.castView(view, R.id.main_list, "field 'mainList'");
    view = finder.findRequiredView(source, R.id.pull_refresh_layout, "field 'pullRefreshLayout'");
    target.pullRefreshLayout = finder.castView(view, R.id.pull_refresh_layout, "field 'pullRefreshLayout'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MyHistoryInformationActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding a second time throws, since target is set to null after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears both fields set in bind, so the activity keeps no views after unbinding.
     */
    protected void unbind(T target) {
      target.mainList = null;
      target.pullRefreshLayout = null;
    }
  }
}
