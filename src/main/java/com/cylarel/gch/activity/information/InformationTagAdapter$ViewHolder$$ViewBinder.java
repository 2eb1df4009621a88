/*
 * Binds the icon and label fields of InformationTagAdapter.ViewHolder to their views and clears
 * them through the returned InnerUnbinder. The unbinder can be used once; a second unbind throws
 * IllegalStateException.
 */
package com.cylarel.gch.activity.information;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;

public class InformationTagAdapter$ViewHolder$$ViewBinder<T extends InformationTagAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InformationTagAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is missing from the row, so neither field is ever left
    // null after bind.
    view = finder.findRequiredView(source, R.id.ivInformationTag, "field 'ivInformationTag'");
    target.ivInformationTag = finder.castView(view, R.id.ivInformationTag, "field 'ivInformationTag'");
    view = finder.findRequiredView(source, R.id.tvInformationTag, "field 'tvInformationTag'");
    target.tvInformationTag = finder.castView(view, R.id.tvInformationTag, "field 'tvInformationTag'");
    return unbinder;
  }

  protected InformationTagAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new InformationTagAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends InformationTagAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first call clears target, so a second call throws instead of unbinding again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls both fields that bind set.
     */
    protected void unbind(T target) {
      target.ivInformationTag = null;
      target.tvInformationTag = null;
    }
  }
}
