/*
 * Binds the eight view fields of InformationRecommendAdapter.ViewHolder to their ids in the
 * recommendation row and clears them again. bind fetches each view with findRequiredView, casts it
 * where the field is typed, stores it on the holder and returns an InnerUnbinder. Calling unbind
 * on that object nulls the fields. It can run only once; a second call throws
 * IllegalStateException.
 */
package com.cylarel.gch.activity.information;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;

public class InformationRecommendAdapter$ViewHolder$$ViewBinder<T extends InformationRecommendAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made before any lookup and returned at the end, so the caller gets one
    // handle for this target.
    InformationRecommendAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is missing from the inflated row. The quoted text names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.ivCommend, "field 'ivCommend'");
    target.ivCommend = finder.castView(view, R.id.ivCommend, "field 'ivCommend'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvDescribe, "field 'tvDescribe'");
    target.tvDescribe = finder.castView(view, R.id.tvDescribe, "field 'tvDescribe'");
    view = finder.findRequiredView(source, R.id.tvDownloads, "field 'tvDownloads'");
    target.tvDownloads = finder.castView(view, R.id.tvDownloads, "field 'tvDownloads'");
    view = finder.findRequiredView(source, R.id.lineDownload, "field 'lineDownload'");
    target.lineDownload = finder.castView(view, R.id.lineDownload, "field 'lineDownload'");
    view = finder.findRequiredView(source, R.id.tvComments, "field 'tvComments'");
    target.tvComments = finder.castView(view, R.id.tvComments, "field 'tvComments'");
    view = finder.findRequiredView(source, R.id.lineComment, "field 'lineComment'");
    target.lineComment = finder.castView(view, R.id.lineComment, "field 'lineComment'");
    view = finder.findRequiredView(source, R.id.viewDivider, "field 'viewDivider'");
    // viewDivider is a plain View, so it is stored without a cast.
    target.viewDivider = view;
    return unbinder;
  }

  /**
   * Overridable factory for the unbinder that bind returns.
   */
  protected InformationRecommendAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new InformationRecommendAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends InformationRecommendAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Setting target to null after the first call turns any second call into an exception.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the fields that bind set, so the holder drops its view references.
     */
    protected void unbind(T target) {
      target.ivCommend = null;
      target.tvTitle = null;
      target.tvDescribe = null;
      target.tvDownloads = null;
      target.lineDownload = null;
      target.tvComments = null;
      target.lineComment = null;
      target.viewDivider = null;
    }
  }
}
