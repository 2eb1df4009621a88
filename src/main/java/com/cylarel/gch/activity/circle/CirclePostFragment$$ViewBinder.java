/*
 * Connects a CirclePostFragment to its inflated layout. bind looks up four required views by id,
 * casts each to its field's type and assigns it to the fragment. It returns an unbinder that holds
 * the fragment and later nulls the same four fields; that unbinder works for one unbind call only.
 */
package com.cylarel.gch.activity.circle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;
import com.cylarel.gch.view.XListView;

public class CirclePostFragment$$ViewBinder<T extends com.cylarel.gch.activity.circle.CirclePostFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is missing from the source, and the quoted text names
    // the field in that error. A layout without any of these views therefore fails at bind time
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.banner_container, "field 'bContainer'");
    target.bContainer = finder.castView(view, R.id.banner_container, "field 'bContainer'");
    view = finder.findRequiredView(source, R.id.circle_fragment_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.circle_fragment_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.circle_list_empty_data_tip, "field 'tipView'");
    target.tipView = finder.castView(view, R.id.circle_list_empty_data_tip, "field 'tipView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.cylarel.gch.activity.circle.CirclePostFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is cleared after the first unbind, so a repeated call fails here instead of nulling
      // the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.scrollView = null;
      target.bContainer = null;
      target.listView = null;
      target.tipView = null;
    }
  }
}
