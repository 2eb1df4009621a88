/*
 * Binds the news detail view holder to its layout: bind looks up each required view in the source,
 * casts it into the matching field of the target, and wires clicks on the comment list, comment
 * box, star button and more button to the target's methods. The returned InnerUnbinder keeps its
 * own references to the four views that got listeners, so unbind can detach them after the
 * target's fields are cleared. Each bind allows one successful unbind.
 */
package com.cylarel.gch.activity.circle;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;

public class CircleNewsDetailActivity$NewsView$$ViewBinder<T extends CircleNewsDetailActivity.NewsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string is what ButterKnife puts in its error when a required view is missing
    // from the layout, so binding fails at once instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.news_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.news_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.news_author, "field 'authorView'");
    target.authorView = finder.castView(view, R.id.news_author, "field 'authorView'");
    view = finder.findRequiredView(source, R.id.news_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.news_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.news_reads, "field 'readsView'");
    target.readsView = finder.castView(view, R.id.news_reads, "field 'readsView'");
    view = finder.findRequiredView(source, R.id.news_stars_text, "field 'starsTextView'");
    target.starsTextView = finder.castView(view, R.id.news_stars_text, "field 'starsTextView'");
    view = finder.findRequiredView(source, R.id.news_stars_icon, "field 'starsIconView'");
    target.starsIconView = finder.castView(view, R.id.news_stars_icon, "field 'starsIconView'");
    view = finder.findRequiredView(source, R.id.news_comments, "field 'commentsView'");
    target.commentsView = finder.castView(view, R.id.news_comments, "field 'commentsView'");
    // This view backs both a field and an item-click method, so it is fetched once and the same
    // reference goes to the field, the unbinder and the listener.
    view = finder.findRequiredView(source, R.id.news_comments_list, "field 'commentListView' and method 'reply'");
    target.commentListView = finder.castView(view, R.id.news_comments_list, "field 'commentListView'");
    unbinder.replyListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position and parent are passed on; reply uses the position as an index into the
        // item's comment list.
        target.reply(p2, p0);
      }
    });
    view = finder.findRequiredView(source, R.id.news_content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.news_content, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.news_block_content, "field 'contentBlockView'");
    target.contentBlockView = finder.castView(view, R.id.news_block_content, "field 'contentBlockView'");
    view = finder.findRequiredView(source, R.id.news_block_comment, "field 'commentBlockView'");
    // No cast is needed because the field is declared as a plain View.
    target.commentBlockView = view;
    view = finder.findRequiredView(source, R.id.actions, "field 'actionBlockView'");
    target.actionBlockView = view;
    view = finder.findRequiredView(source, R.id.action_comment, "field 'commentEditView' and method 'comment'");
    target.commentEditView = finder.castView(view, R.id.action_comment, "field 'commentEditView'");
    unbinder.commentEditView = view;
    // The debouncing listener ignores repeat clicks that arrive before it re-enables itself on the
    // main thread, so a quick double tap calls comment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comment();
      }
    });
    // The star button has no field on the target, so the unbinder's reference is the only way to
    // remove its listener later.
    view = finder.findRequiredView(source, R.id.news_stars, "method 'star'");
    unbinder.starView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.star();
      }
    });
    view = finder.findRequiredView(source, R.id.news_comment_more, "method 'more'");
    unbinder.moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends CircleNewsDetailActivity.NewsView> implements Unbinder {
    private T target;

    View replyListView;

    View commentEditView;

    View starView;

    View moreView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws, since target is set to null once the first unbind finishes.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed through the unbinder's stored views rather than the target's fields,
     * which are nulled in the same pass; for the star and more buttons there is only a listener to
     * clear.
     */
    protected void unbind(T target) {
      target.titleView = null;
      target.authorView = null;
      target.timeView = null;
      target.readsView = null;
      target.starsTextView = null;
      target.starsIconView = null;
      target.commentsView = null;
      ((AdapterView<?>) replyListView).setOnItemClickListener(null);
      target.commentListView = null;
      target.contentView = null;
      target.contentBlockView = null;
      target.commentBlockView = null;
      target.actionBlockView = null;
      commentEditView.setOnClickListener(null);
      target.commentEditView = null;
      starView.setOnClickListener(null);
      moreView.setOnClickListener(null);
    }
  }
}
