/*
 * Binds CommentMoreActivity's comment list and refresh layout fields and wires two listeners: an
 * item click in the list calls reply with the clicked position, and a click on the action_comment
 * view calls comment. The unbinder keeps both listener views so that unbind can detach the
 * listeners after nulling the fields.
 */
package com.cylarel.gch.activity.circle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.R;

public class CommentMoreActivity$$ViewBinder<T extends com.cylarel.gch.activity.circle.CommentMoreActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.comment_list, "field 'listView' and method 'reply'");
    target.listView = finder.castView(view, R.id.comment_list, "field 'listView'");
    // Kept on the unbinder so unbind can still clear the item listener, since it also nulls
    // target.listView.
    unbinder.commentListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The raw adapter position is passed on unchanged; reply uses it directly as an index into
        // its comments list.
        target.reply(p2);
      }
    });
    view = finder.findRequiredView(source, R.id.bingoo_refresh, "field 'refreshView'");
    target.refreshView = finder.castView(view, R.id.bingoo_refresh, "field 'refreshView'");
    view = finder.findRequiredView(source, R.id.action_comment, "method 'comment'");
    unbinder.actionCommentView = view;
    // The debouncing listener drops clicks that arrive before the main thread has handled the
    // first one, so a quick double tap calls comment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comment();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.cylarel.gch.activity.circle.CommentMoreActivity> implements Unbinder {
    private T target;

    View commentListView;

    View actionCommentView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind fails here because target is cleared after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      ((AdapterView<?>) commentListView).setOnItemClickListener(null);
      target.listView = null;
      target.refreshView = null;

      actionCommentView.setOnClickListener(null);
    }
  }
}
