/*
 * Connects each view field of an InformationListAdapter.ViewHolder to its view in the row layout,
 * and later releases those references. bind looks up every id through the Finder, casts the view
 * to the field's type where needed, stores it on the target and returns the InnerUnbinder made by
 * createUnbinder. Calling unbind on that unbinder nulls the same fields. It works once per bind; a
 * second call throws IllegalStateException.
 */
package com.cylarel.gch.activity.information;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;
import com.cylarel.gch.view.XGridView;

public class InformationListAdapter$ViewHolder$$ViewBinder<T extends InformationListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made first and returned at the end, so it holds the same target whose fields
    // are filled below.
    InformationListAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is not in the inflated row, so a missing view fails here
    // and is never left as a null field. The quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvAbstracts, "field 'tvAbstracts'");
    target.tvAbstracts = finder.castView(view, R.id.tvAbstracts, "field 'tvAbstracts'");
    view = finder.findRequiredView(source, R.id.lineTag, "field 'lineTag'");
    target.lineTag = finder.castView(view, R.id.lineTag, "field 'lineTag'");
    view = finder.findRequiredView(source, R.id.information_image_gv, "field 'informationImageGv'");
    target.informationImageGv = finder.castView(view, R.id.information_image_gv, "field 'informationImageGv'");
    view = finder.findRequiredView(source, R.id.tvDownloads, "field 'tvDownloads'");
    target.tvDownloads = finder.castView(view, R.id.tvDownloads, "field 'tvDownloads'");
    view = finder.findRequiredView(source, R.id.lineDownload, "field 'lineDownload'");
    target.lineDownload = finder.castView(view, R.id.lineDownload, "field 'lineDownload'");
    view = finder.findRequiredView(source, R.id.tvComments, "field 'tvComments'");
    target.tvComments = finder.castView(view, R.id.tvComments, "field 'tvComments'");
    view = finder.findRequiredView(source, R.id.lineComment, "field 'lineComment'");
    target.lineComment = finder.castView(view, R.id.lineComment, "field 'lineComment'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.ratingbar, "field 'ratingbar'");
    target.ratingbar = finder.castView(view, R.id.ratingbar, "field 'ratingbar'");
    view = finder.findRequiredView(source, R.id.viewDivider, "field 'viewDivider'");
    // viewDivider is declared as a plain View, so it is stored without a cast.
    target.viewDivider = view;
    return unbinder;
  }

  /**
   * This factory is protected, so a subclass can override it to return its own InnerUnbinder.
   */
  protected InformationListAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new InformationListAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends InformationListAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first call, which is what makes a repeated call
      // detectable. The repeat throws instead of touching the holder again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind assigned, so the holder keeps no view references after
     * unbinding.
     */
    protected void unbind(T target) {
      target.tvTitle = null;
      target.tvAbstracts = null;
      target.lineTag = null;
      target.informationImageGv = null;
      target.tvDownloads = null;
      target.lineDownload = null;
      target.tvComments = null;
      target.lineComment = null;
      target.tvTime = null;
      target.ratingbar = null;
      target.viewDivider = null;
    }
  }
}
