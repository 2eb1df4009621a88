/*
 * Binds a list of RecordComment objects to list rows, one comment per row, and caches a ViewHolder
 * in each row's tag so a recycled row skips the findViewById lookups. getView fills in the content
 * text, with a reply prefix when the comment has an at user, then the star count and state, the
 * author's name, time and avatar, and it wires three click targets. Star and row taps go to the
 * listeners set by the caller when Utils.isLogin is true; otherwise LoginActivity is started for
 * result with request code 200, which needs the context to be an Activity. changeData swaps the
 * backing list and triggers a redraw.
 */
package com.cylarel.gch.adapter.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.record.RecordComment;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 项目圈动态详情底部评论列表适配器
 */
public class RecordDynamicDetailCommentlistAdapter extends BaseAdapter {
    Context context;
    /**
     * Read on every bind and again inside click handlers at tap time, so replacing it through
     * changeData also changes what a later tap reports.
     */
    public List<RecordComment> commentz;
    // 点赞点击接口
    private OnStarClickListener onStarClickListener;
    private OnItemClickListener onItemClickListener;

    /**
     * Keeps the given list reference as it is, so changes made to that list show up after the next
     * notifyDataSetChanged.
     */
    public RecordDynamicDetailCommentlistAdapter(Context context, List<RecordComment> commentz) {
        this.commentz = commentz;
        this.context = context;
    }

    /**
     * Must be set before a logged-in user taps a star area, because the click handler calls it
     * without a null check.
     */
    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    /**
     * Must be set before a logged-in user taps a row, because the row handler calls it without a
     * null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return commentz.size();
    }

    @Override
    public Object getItem(int position) {
        return commentz.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable across changeData calls.
        return position;
    }

    /**
     * Replaces the whole list and redraws; a null list would make getCount throw.
     */
    public void changeData(List<RecordComment> commentz) {
        this.commentz = commentz;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecordComment comment = commentz.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent, so root layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_detail_comment_, null);
            viewHolder.dynamic_detail_icon_iv = (RoundImageView) convertView.findViewById(R.id.dynamic_detail_icon_iv);
            viewHolder.dynamic_detail_publish_type_tv = (ImageView) convertView.findViewById(R.id.dynamic_detail_publish_type_tv);
            viewHolder.dynamic_detail_publish_zan_iv = (ImageView) convertView.findViewById(R.id.dynamic_detail_publish_zan_iv);
            viewHolder.dynamic_detail_publish_time_tv = (TextView) convertView.findViewById(R.id.dynamic_detail_publish_time_tv);

            viewHolder.comment_detail_content_tv = (TextView) convertView.findViewById(R.id.comment_detail_content_tv);
            viewHolder.dynamic_detail_publish_name_tv = (TextView) convertView.findViewById(R.id.dynamic_detail_publish_name_tv);
            viewHolder.comment_detail_reply_tv = (TextView) convertView.findViewById(R.id.comment_detail_reply_tv);
            viewHolder.comment_detail_at_tv = (TextView) convertView.findViewById(R.id.comment_detail_at_tv);
            viewHolder.dynamic_detail_publish_zan_nummber_tv = (TextView) convertView.findViewById(R.id.dynamic_detail_publish_zan_nummber_tv);
            viewHolder.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
            viewHolder.dynamic_detail_publish_zan_ll = (LinearLayout) convertView.findViewById(R.id.dynamic_detail_publish_zan_ll);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both views are hidden on every bind, and nothing below shows them again.
        viewHolder.comment_detail_at_tv.setVisibility(View.GONE);
        viewHolder.comment_detail_reply_tv.setVisibility(View.GONE);
        // Content is escaped, then parsed as HTML in both branches. A reply to another user gets a "回复 nickname:
        // " prefix, with the nickname in its own colour.
        if (comment.at == null) {
            String content = commentz.get(position).content;
            viewHolder.comment_detail_content_tv.setText(Html.fromHtml(TextUtils.htmlEncode(content)));
        } else {
            String html = "<font color=\"#303233\"> 回复 </font>" + "<font color=\"#5f7b9e\">" +
                    TextUtils.htmlEncode(String.valueOf(commentz.get(position).at.nickname)) + "</font>" + "<font color=\"#303233\">" + ": " + TextUtils.htmlEncode(String.valueOf(commentz.get(position).content)) + "</font>";
            viewHolder.comment_detail_content_tv.setText(Html.fromHtml(html));
        }

        // INVISIBLE keeps the count's space in the layout, so rows with zero stars line up with
        // the rest; for example, stars 3 shows "3" and stars 0 shows an empty gap.
        if (comment.stars == 0) {
            viewHolder.dynamic_detail_publish_zan_nummber_tv.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dynamic_detail_publish_zan_nummber_tv.setVisibility(View.VISIBLE);
            TextUtil.setText(viewHolder.dynamic_detail_publish_zan_nummber_tv, comment.stars);
        }
        // Both branches set a drawable, so a recycled row never keeps the previous comment's star
        // image.
        if (comment.stared) {
            viewHolder.dynamic_detail_publish_zan_iv.setImageResource(R.drawable.likes_dynamic_details);
        } else {
            viewHolder.dynamic_detail_publish_zan_iv.setImageResource(R.drawable.zam_dynamic_details);
        }
        // With no user, the else branch blanks the name, time and avatar and removes the avatar
        // click, so a recycled row shows nothing from its previous author.
        if (commentz.get(position).user != null) {
            viewHolder.dynamic_detail_publish_name_tv.setText(commentz.get(position).user.nickname);
            TextUtil.setText(viewHolder.dynamic_detail_publish_time_tv, commentz.get(position).createdTimeFormat);
            // When a photo exists, Picasso loads the URL from Images.zoomToW200 with the default
            // avatar as placeholder; otherwise a pending request is cancelled first so an older
            // load cannot land on this view later.
            if (comment.user != null && !Utils.stringIsNull(comment.user.photo)) {
                Picasso.with(context).load(Images.zoomToW200(comment.user.photo)).placeholder(R.drawable.default_avatar).into(viewHolder.dynamic_detail_icon_iv);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.dynamic_detail_icon_iv);
                viewHolder.dynamic_detail_icon_iv.setImageResource(R.drawable.default_avatar);
            }
            viewHolder.dynamic_detail_icon_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is looked up again at tap time through the bound position, not
                    // taken from the comment captured during binding.
                    DynamicUtils.jumpToPersonData(context, commentz.get(position).user.id);
                }
            });

        } else {
            viewHolder.dynamic_detail_publish_name_tv.setText("");
            viewHolder.dynamic_detail_publish_time_tv.setText("");
            Picasso.with(context).cancelRequest(viewHolder.dynamic_detail_icon_iv);
            viewHolder.dynamic_detail_icon_iv.setImageResource(R.drawable.default_avatar);
            viewHolder.dynamic_detail_icon_iv.setOnClickListener(null);
        }

        // Every bind sets a new handler, replacing the one from the row's previous position.
        viewHolder.dynamic_detail_publish_zan_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isLogin(context)) {
                    // Passes the position and the comment currently at that position in the list.
                    onStarClickListener.onClick(position, commentz.get(position));
                } else {
                    // Request code 200 comes back to the hosting Activity's onActivityResult.
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity) context).startActivityForResult(intent, 200);
                }
            }
        });
        viewHolder.item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isLogin(context)) {
                    onItemClickListener.onClick(position, commentz.get(position));
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity) context).startActivityForResult(intent, 200);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up only once, when the row is first inflated.
     */
    class ViewHolder {
        RoundImageView dynamic_detail_icon_iv;
        ImageView dynamic_detail_publish_type_tv, dynamic_detail_publish_zan_iv;
        TextView dynamic_detail_publish_time_tv, comment_detail_content_tv,
                dynamic_detail_publish_name_tv, comment_detail_reply_tv, comment_detail_at_tv, dynamic_detail_publish_zan_nummber_tv;
        LinearLayout item_ll, dynamic_detail_publish_zan_ll;
    }

    /**
     * 点赞回掉接口
     */
    public interface OnStarClickListener {
        /**
         * Called with the tapped row's position and the comment at that position.
         */
        void onClick(int postion, RecordComment comment);
    }

    /**
     * item点击回掉接口
     */
    public interface OnItemClickListener {
        /**
         * Called with the tapped row's position and its comment, only after the login check
         * passes.
         */
        void onClick(int postion, RecordComment comment);
    }

}
