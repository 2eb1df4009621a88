/*
 * Butter Knife binder for InformationTagFragment: bind finds the view with id main_list in the
 * source, casts it to the field's type and assigns it to the fragment's mainList. The returned
 * unbinder later nulls that field again.
 */
package com.cylarel.gch.activity.information;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;
import com.cylarel.gch.view.EmptyRecyclerView;

public class InformationTagFragment$$ViewBinder<T extends InformationTagFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InformationTagFragment$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails instead of returning null when the layout lacks main_list; the quoted
    // field name is used in that error message.
    view = finder.findRequiredView(source, R.id.main_list, "field 'mainList'");
    target.mainList = finder.castView(view, R.id.main_list, "field 'mainList'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends InformationTagFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so only one unbind call per bind succeeds.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mainList = null;
    }
  }
}
