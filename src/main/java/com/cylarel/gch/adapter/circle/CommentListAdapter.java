/*
 * Shows the comments on a circle news item, each with an avatar, nickname, like count, time and
 * text, and lets a signed-in user toggle a like on a comment. getView fills rows through a
 * ViewHolder kept in the row tag and stores the row position on the star view. The holder's star
 * handler reads that position and flips the like state at once in memory and on screen. It then
 * sends the request on a worker thread, and if the service throws a BusinessException it reverts
 * the change on the UI thread and shows the error message.
 */
package com.cylarel.gch.adapter.circle;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.circle.CircleNewsDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.CircleNewsService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Kept by reference and changed in place by star, so like state and counts live on these
     * Comment objects.
     */
    private List<CircleNewsDto.Comment> comments;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Read once in the constructor and never refreshed here, so a user who signs in later is still
     * treated as signed out by this adapter.
     */
    UserDto user;

    public CommentListAdapter(Activity activity, List<CircleNewsDto.Comment> comments) {
        this.comments = comments;
        // The inflater comes from the activity, so inflated rows use the activity's theme.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        user = Sessions.getCurrentUser(activity);
    }

    public void changeData(List<CircleNewsDto.Comment> comments) {
        this.comments = comments;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.comments.size();
    }

    @Override
    public Object getItem(int position) {
        return this.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A non-null view is a recycled row whose holder was stored as its tag when the row was
        // first inflated.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.activity_circle_comment_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        // Set on every bind because a recycled row can show a different position each time; star
        // reads it back to find the comment.
        holder.starView.setTag(position);
        CircleNewsDto.Comment c = this.comments.get(position);
        // Avatars go through Images.zoomToW60, with the header icon as the placeholder and the
        // error drawable on failure.
        if (Strings.isNotEmpty(c.photo)) {
            Picasso.with(this.inflater.getContext())
                    .load(Images.zoomToW60(c.photo))
                    .placeholder(R.drawable.icon_header)
                    .error(R.drawable.gch_load_error)
                    .into(holder.avatarView);
        }
        // Empty fields fall back to fixed text: a default nickname, and "--" for both the time and
        // the comment text.
        holder.nicknameView.setText(Strings.isEmpty(c.realName) ? "火星网友" : c.realName);
        // Concatenating with "" turns the count into a String; passing the int directly would call
        // the setText overload that treats it as a resource id.
        holder.starTextView.setText("" + c.stars);
        holder.starIconView.setImageResource(c.star ? R.drawable.praised : R.drawable.praise);
        holder.timeView.setText(Strings.isEmpty(c.createdTimeFormat) ? "--" : c.createdTimeFormat);
        holder.wordsView.setText(Strings.isEmpty(c.contentFormat) ? "--" : c.contentFormat);

        return view;
    }

    public final class ViewHolder {

        @BindView(R.id.comment_avatar) RoundImageView avatarView;

        @BindView(R.id.comment_nickname) TextView nicknameView;

        @BindView(R.id.comment_news_stars_icon) ImageView starIconView;

        @BindView(R.id.comment_news_stars_text) TextView starTextView;

        @BindView(R.id.comment_time) TextView timeView;

        @BindView(R.id.comment_words) TextView wordsView;

        @BindView(R.id.comment_news_stars) View starView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.comment_news_stars)
        public void star(View v) {
            // This is the position stored by getView for the row that owns this star view.
            int position = (Integer) v.getTag();
            // Without a signed-in user the handler only opens the login screen and changes
            // nothing.
            if (user == null) {
                CommonUtil.changeActivity(activity, LoginActivity.class);
            } else {
                final CircleNewsDto.Comment c = comments.get(position);

                // Optimistic update: with stars 4 and star false, the flip gives star true and
                // stars 5, and both the icon and the count change before any request is sent.
                c.star = !c.star;
                if (c.star) {
                    c.stars += 1;
                } else {
                    c.stars -= 1;
                }
                starIconView.setImageResource(c.star ? R.drawable.praised : R.drawable.praise);
                starTextView.setText("" + c.stars);
                // The request runs on a new thread so the service call never blocks the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This worker thread prepares a Looper and quits it once the request
                        // finishes; errors are reported on the UI thread.
                        Looper.prepare();
                        try {
                            // The request follows the state just set: a liked comment sends
                            // starComment, an unliked one sends unstarComment.
                            if (c.star) {
                                new CircleNewsService().starComment(c.id);
                            } else {
                                new CircleNewsService().unstarComment(c.id);
                            }
                        } catch (final BusinessException e) {
                            // UI changes and the rollback run on the UI thread because views can
                            // only be touched there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Flipping again undoes both the flag and the count, e.g.
                                    // liked 5 becomes unliked 4; notifyDataSetChanged redraws
                                    // instead of this holder's views, because the row may already
                                    // show another position.
                                    c.star = !c.star;
                                    if (c.star) {
                                        c.stars += 1;
                                    } else {
                                        c.stars -= 1;
                                    }
                                    CommentListAdapter.this.notifyDataSetChanged();
                                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // Runs on both success and failure, so any progress dialog is
                            // dismissed and this thread's Looper is stopped whatever the outcome.
                            CommonUtil.dismissProgressDialog();
                            Looper.myLooper().quit();
                        }
                    }
                }).start();
            }
        }
    }
}
