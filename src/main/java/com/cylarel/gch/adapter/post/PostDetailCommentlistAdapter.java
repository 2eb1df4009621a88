/*
 * Renders the comments on a post, each row showing the commenter's avatar, name and time, the like
 * count and state, and the comment text. When a comment targets another user (at set), the text is
 * prefixed with "回复", that user's nickname and a colon, built as colored HTML. Like taps and row
 * taps go to listeners the host sets; if the user is not logged in, both start LoginActivity for
 * result with request code 200 instead. changeData swaps the backing list and refreshes.
 */
package com.cylarel.gch.adapter.post;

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
import com.cylarel.gch.entity.post.PostComment;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PostDetailCommentlistAdapter extends BaseAdapter {

    /**
     * Public and replaced by changeData; every adapter method reads whatever list it holds at call
     * time.
     */
    public List<PostComment> commentz;
    Context                   cOntext;
    /**
     * Called with no null check when a logged-in user taps the like area, so it must be set before
     * then; the same holds for onItemClickListener on row taps.
     */
    private OnStarClickListener onStarClickListener;
    private OnItemClickListener onItemClickListener;

    public PostDetailCommentlistAdapter(Context context, List<PostComment> data) {
        commentz = data;
        this.cOntext = context;
    }

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getCount() {
        return commentz.size();
    }

    public Object getItem(int position) {
        return commentz.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the reference without copying, then makes the ListView re-query count and rows.
     */
    public void changeData(List<PostComment> newData){
        commentz = newData;
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        PostComment comment = commentz.get(position);
        VIewHOlder vIewHOlder;
        // Only new rows inflate and look up the eleven views; recycled rows take the holder from
        // the tag.
        if (convertView == null) {
            vIewHOlder = new VIewHOlder();
            convertView = LayoutInflater.from(cOntext).inflate(R.layout.item_dynamic_detail_comment_, null);
            vIewHOlder.dynamic_detail_icon_iv = (RoundImageView) convertView.findViewById(R.id.dynamic_detail_icon_iv);//圆头像
            vIewHOlder.dynamic_detail_publish_type_tv = (ImageView) convertView.findViewById(R.id.dynamic_detail_publish_type_tv);//认证小图标
            vIewHOlder.dynamic_detail_publish_zan_iv = (ImageView) convertView.findViewById(R.id.dynamic_detail_publish_zan_iv);//赞图标
            vIewHOlder.dynamic_detail_publish_time_tv = (TextView) convertView.findViewById(R.id.dynamic_detail_publish_time_tv);//时间显示
            vIewHOlder.comment_detail_content_tv = (TextView) convertView.findViewById(R.id.comment_detail_content_tv);//评论显示内容
            vIewHOlder.dynamic_detail_publish_name_tv = (TextView) convertView.findViewById(R.id.dynamic_detail_publish_name_tv);//评论用户名显示
            vIewHOlder.comment_detail_reply_tv = (TextView) convertView.findViewById(R.id.comment_detail_reply_tv);//评论 回复
            vIewHOlder.comment_detail_at_tv = (TextView) convertView.findViewById(R.id.comment_detail_at_tv);//评论 @
            vIewHOlder.dynamic_detail_publish_zan_nummber_tv = (TextView) convertView.findViewById(R.id.dynamic_detail_publish_zan_nummber_tv);
            vIewHOlder.dynamic_detail_publish_zan_ll = (LinearLayout) convertView.findViewById(R.id.dynamic_detail_publish_zan_ll);
            vIewHOlder.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);

            convertView.setTag(vIewHOlder);
        } else {
            vIewHOlder = (VIewHOlder) convertView.getTag();
        }
        // Both label views are hidden on every bind and never shown here; the reply prefix is
        // carried in the content text instead.
        vIewHOlder.comment_detail_at_tv.setVisibility(View.GONE);
        vIewHOlder.comment_detail_reply_tv.setVisibility(View.GONE);
        //判断是at 还是回复
        if (comment.at == null) {
            // content is escaped before it is parsed as HTML, so any tags inside it are shown as
            // text.
            String content = commentz.get(position).content;
            vIewHOlder.comment_detail_content_tv.setText(Html.fromHtml(TextUtils.htmlEncode(content)));
        } else {
            // Nickname and content are escaped, so only these font tags become markup;
            // String.valueOf turns a null into "null". E.g. nickname "x" and content "a<b" become
            // "回复 x: a&lt;b", displayed as "回复 x: a<b".
            String content = "<font color=\"#303233\"> 回复 </font>" + "<font color=\"#5f7b9e\">" + TextUtils.htmlEncode(String.valueOf(commentz.get(position).at.nickname)) + "</font>" + "<font color=\"#303233\">: " + TextUtils.htmlEncode(String.valueOf(commentz.get(position).content)) + "</font>";
            vIewHOlder.comment_detail_content_tv.setText(Html.fromHtml(content));
        }

        // The count is set on every bind so a recycled row never keeps another comment's count.
        TextUtil.setText(vIewHOlder.dynamic_detail_publish_zan_nummber_tv, comment.stars);
        // The liked or unliked icon is chosen from stared on every bind, overwriting the recycled
        // row's icon.
        if (comment.stared) {
            vIewHOlder.dynamic_detail_publish_zan_iv.setImageResource(R.drawable.likes_dynamic_details);
        } else {
            vIewHOlder.dynamic_detail_publish_zan_iv.setImageResource(R.drawable.zam_dynamic_details);
        }
        //评论者信息
        if (commentz.get(position).user != null) {

            vIewHOlder.dynamic_detail_publish_name_tv.setText(commentz.get(position).user.nickname);
            TextUtil.setText(vIewHOlder.dynamic_detail_publish_time_tv, commentz.get(position).createdTimeFormat);

            if (comment.user != null) {
                if (Utils.stringIsNull(comment.user.photo)) {
                    vIewHOlder.dynamic_detail_icon_iv.setImageResource(R.drawable.default_avatar);
                } else {
                    // Loads the URL returned by Images.zoomToW200 for the photo, with the default
                    // avatar as placeholder.
                    Picasso.with(cOntext).load(Images.zoomToW200(comment.user.photo)).placeholder(R.drawable.default_avatar).into(vIewHOlder.dynamic_detail_icon_iv);
                }
            } else {
                vIewHOlder.dynamic_detail_icon_iv.setImageResource(R.drawable.default_avatar);
            }

            vIewHOlder.dynamic_detail_icon_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The commenter's id is read when the avatar is tapped, from whatever commentz
                    // holds then.
                    DynamicUtils.jumpToPersonData(cOntext,commentz.get(position).user.id);
                }
            });
        } else {
            // With no user, the name and time are cleared, any pending Picasso load on the reused
            // avatar is cancelled so it cannot land later, and the click listener is removed so a
            // tap opens no profile.
            vIewHOlder.dynamic_detail_publish_name_tv.setText("");
            vIewHOlder.dynamic_detail_publish_time_tv.setText("");
            Picasso.with(cOntext).cancelRequest(vIewHOlder.dynamic_detail_icon_iv);
            vIewHOlder.dynamic_detail_icon_iv.setImageResource(R.drawable.default_avatar);
            vIewHOlder.dynamic_detail_icon_iv.setOnClickListener(null);
        }

        vIewHOlder.dynamic_detail_publish_zan_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not at bind time, so logging in later takes effect
                // without rebinding.
                if (Utils.isLogin(cOntext)) {
                    onStarClickListener.onClick(position, commentz.get(position));
                } else {
                    // Request code 200 lets the host Activity recognize the login result; cOntext
                    // must be an Activity for the cast below.
                    Intent intent = new Intent(cOntext, LoginActivity.class);
                    ((Activity) cOntext).startActivityForResult(intent, 200);
                }
            }
        });

        vIewHOlder.item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isLogin(cOntext)) {
                    onItemClickListener.onClick(position, commentz.get(position));
                } else {
                    Intent intent = new Intent(cOntext, LoginActivity.class);
                    ((Activity) cOntext).startActivityForResult(intent, 200);
                }
            }
        });

        return convertView;
    }

    class VIewHOlder {
        RoundImageView dynamic_detail_icon_iv;//头像
        ImageView dynamic_detail_publish_type_tv;//标识
        TextView dynamic_detail_publish_name_tv;
        TextView comment_detail_reply_tv;//回复
        TextView comment_detail_at_tv;//@
        ImageView dynamic_detail_publish_zan_iv;
        TextView dynamic_detail_publish_zan_nummber_tv;
        TextView dynamic_detail_publish_time_tv;//时间
        TextView comment_detail_content_tv;//评论内容
        LinearLayout dynamic_detail_publish_zan_ll;
        LinearLayout item_ll;
    }

    /**
     * Receives the tapped row's position and its comment when a logged-in user taps the like area.
     */
    public interface OnStarClickListener {
        public void onClick(int position, PostComment data);
    }

    /**
     * Receives the tapped row's position and its comment when a logged-in user taps the row.
     */
    public interface OnItemClickListener {
        public void onClick(int position, PostComment data);
    }
}
