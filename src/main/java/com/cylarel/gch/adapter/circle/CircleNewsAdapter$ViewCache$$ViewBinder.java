/*
 * Binds the five views of a news list row onto a CircleNewsAdapter.ViewCache and returns an
 * unbinder that can clear them again. bind looks up each view by resource id through the Finder,
 * casts it to the field's declared type and assigns it. The returned InnerUnbinder keeps the same
 * target so that unbind can later null exactly those fields.
 */
package com.cylarel.gch.adapter.circle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;

public final class CircleNewsAdapter$ViewCache$$ViewBinder<T extends CircleNewsAdapter.ViewCache> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = new InnerUnbinder<>(target);
    View view;
    // Each lookup is required: the description string names the field in the error raised when the
    // row layout lacks that id.
    view = finder.findRequiredView(source, R.id.news_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.news_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.news_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.news_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.news_abstract, "field 'abstractView'");
    target.abstractView = finder.castView(view, R.id.news_abstract, "field 'abstractView'");
    view = finder.findRequiredView(source, R.id.news_comments, "field 'commentsView'");
    target.commentsView = finder.castView(view, R.id.news_comments, "field 'commentsView'");
    view = finder.findRequiredView(source, R.id.news_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.news_time, "field 'timeView'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends CircleNewsAdapter.ViewCache> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind fails here, because the first one set target to null on its way out.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.imageView = null;
      target.titleView = null;
      target.abstractView = null;
      target.commentsView = null;
      target.timeView = null;

      // Dropping the reference marks the bindings as cleared and stops the unbinder from keeping
      // the holder alive.
      this.target = null;
    }
  }
}
