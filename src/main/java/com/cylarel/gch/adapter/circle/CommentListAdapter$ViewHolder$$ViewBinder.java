/*
 * Binds the six display views and the clickable star area of a comment row onto a
 * CommentListAdapter.ViewHolder. It also wires a click on the star area to the holder's star
 * method. The returned InnerUnbinder holds both the target and the star view, so unbind can null
 * the fields and detach the click listener.
 */
package com.cylarel.gch.adapter.circle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;
import com.cylarel.gch.view.RoundImageView;

public final class CommentListAdapter$ViewHolder$$ViewBinder<T extends CommentListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = new InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.comment_avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.comment_avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.comment_nickname, "field 'nicknameView'");
    target.nicknameView = finder.castView(view, R.id.comment_nickname, "field 'nicknameView'");
    view = finder.findRequiredView(source, R.id.comment_news_stars_icon, "field 'starIconView'");
    target.starIconView = finder.castView(view, R.id.comment_news_stars_icon, "field 'starIconView'");
    view = finder.findRequiredView(source, R.id.comment_news_stars_text, "field 'starTextView'");
    target.starTextView = finder.castView(view, R.id.comment_news_stars_text, "field 'starTextView'");
    view = finder.findRequiredView(source, R.id.comment_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.comment_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.comment_words, "field 'wordsView'");
    target.wordsView = finder.castView(view, R.id.comment_words, "field 'wordsView'");
    // The star area is both a field and a click source, so its description names the field and the
    // star method.
    view = finder.findRequiredView(source, R.id.comment_news_stars, "field 'starView' and method 'star'");
    target.starView = view;
    ((InnerUnbinder) unbinder).starView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not toggle
    // the like twice before the first toggle is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // target is captured by this listener, so the view holds the holder alive until unbind
        // clears the listener.
        target.star(view);
      }
    });
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends CommentListAdapter.ViewHolder> implements Unbinder {
    private T target;

    View starView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target was nulled by the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatarView = null;
      target.nicknameView = null;
      target.starIconView = null;
      target.starTextView = null;
      target.timeView = null;
      target.wordsView = null;

      // Clearing the listener breaks the link from the view back to the holder that the anonymous
      // listener created.
      starView.setOnClickListener(null);
      target.starView = null;

      this.target = null;
    }
  }
}
