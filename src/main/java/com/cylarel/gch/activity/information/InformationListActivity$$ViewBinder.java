/*
 * Connects InformationListActivity's view fields and click handling to its layout through
 * ButterKnife's Finder. bind looks up each required view by id and casts it into the matching
 * field. For the five clickable views it also attaches a debouncing listener that forwards to the
 * activity's onClick. Those five views are kept in the InnerUnbinder that bind returns. Calling
 * its unbind once nulls every bound field and removes those listeners, and a second call throws.
 */
package com.cylarel.gch.activity.information;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.R;
import com.cylarel.gch.view.EmptyRecyclerView;

/**
 * Binding class for {@link InformationListActivity}.
 *
 */
public class InformationListActivity$$ViewBinder<T extends InformationListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored in it as soon
    // as it is found. createUnbinder is protected, so a subclass can supply its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails, quoting the given description, when the id is absent from source. A
    // layout missing any of these ids stops binding at that view.
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.ivRight, "field 'ivRight'");
    target.ivRight = finder.castView(view, R.id.ivRight, "field 'ivRight'");
    view = finder.findRequiredView(source, R.id.channelType, "field 'channelType'");
    target.channelType = finder.castView(view, R.id.channelType, "field 'channelType'");
    view = finder.findRequiredView(source, R.id.type_iv, "field 'typeIv'");
    target.typeIv = finder.castView(view, R.id.type_iv, "field 'typeIv'");
    // type_layout backs both a field and the click handler, hence the combined description. The
    // raw view is also saved so unbind can clear its listener.
    view = finder.findRequiredView(source, R.id.type_layout, "field 'typeLayout' and method 'onClick'");
    target.typeLayout = finder.castView(view, R.id.type_layout, "field 'typeLayout'");
    unbinder.typeLayoutView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled. Every handler here calls the same target.onClick, which tells the views apart by
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tabType, "field 'tabType'");
    target.tabType = finder.castView(view, R.id.tabType, "field 'tabType'");
    view = finder.findRequiredView(source, R.id.address_iv, "field 'addressIv'");
    target.addressIv = finder.castView(view, R.id.address_iv, "field 'addressIv'");
    view = finder.findRequiredView(source, R.id.address_layout, "field 'addressLayout' and method 'onClick'");
    target.addressLayout = finder.castView(view, R.id.address_layout, "field 'addressLayout'");
    unbinder.addressLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.orderType, "field 'orderType'");
    target.orderType = finder.castView(view, R.id.orderType, "field 'orderType'");
    view = finder.findRequiredView(source, R.id.sort_iv, "field 'sortIv'");
    target.sortIv = finder.castView(view, R.id.sort_iv, "field 'sortIv'");
    view = finder.findRequiredView(source, R.id.sort_layout, "field 'sortLayout' and method 'onClick'");
    target.sortLayout = finder.castView(view, R.id.sort_layout, "field 'sortLayout'");
    unbinder.sortLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.product_type_layout, "field 'productTypeLayout'");
    target.productTypeLayout = finder.castView(view, R.id.product_type_layout, "field 'productTypeLayout'");
    view = finder.findRequiredView(source, R.id.main_list, "field 'mainList'");
    target.mainList = finder.castView(view, R.id.main_list, "field 'mainList'");
    view = finder.findRequiredView(source, R.id.pull_refresh_layout, "field 'pullRefreshLayout'");
    target.pullRefreshLayout = finder.castView(view, R.id.pull_refresh_layout, "field 'pullRefreshLayout'");
    // lineLeft and lineRight have no field; they are looked up only to attach a click listener and
    // are kept in the unbinder for later removal.
    view = finder.findRequiredView(source, R.id.lineLeft, "method 'onClick'");
    unbinder.lineLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.lineRight, "method 'onClick'");
    unbinder.lineRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and the five listener-carrying views from bind until unbind.
   */
  protected static class InnerUnbinder<T extends InformationListActivity> implements Unbinder {
    private T target;

    View typeLayoutView;

    View addressLayoutView;

    View sortLayoutView;

    View lineLeftView;

    View lineRightView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is non-null only until the first unbind, so a
      // repeated call throws instead of touching the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field bind set and detaches the listeners from the saved views, since each
     * anonymous listener captures the target activity.
     */
    protected void unbind(T target) {
      target.tvTitle = null;
      target.ivRight = null;
      target.channelType = null;
      target.typeIv = null;
      typeLayoutView.setOnClickListener(null);
      target.typeLayout = null;
      target.tabType = null;
      target.addressIv = null;
      addressLayoutView.setOnClickListener(null);
      target.addressLayout = null;
      target.orderType = null;
      target.sortIv = null;
      sortLayoutView.setOnClickListener(null);
      target.sortLayout = null;
      target.productTypeLayout = null;
      target.mainList = null;
      target.pullRefreshLayout = null;
      lineLeftView.setOnClickListener(null);
      lineRightView.setOnClickListener(null);
    }
  }
}
