/*
 * Supplies a ListView with comment rows, each showing the author's avatar, name and time, the
 * comment text, a like count and a like state. A comment aimed at another user is shown as a
 * reply. Rows reuse a ViewHolder stored in the view's tag, and every bind resets each field so
 * recycled rows carry nothing over. Taps on the avatar open the author's profile through
 * DynamicUtils. Taps on the like area and on the whole row pass the position and comment to
 * listeners that the caller registers with the two setters. changeData swaps in a new list and
 * triggers a redraw.
 */
package com.cylarel.gch.adapter.project_circle;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DynamicDetailCommentlistAdapter extends BaseAdapter {
    public List<DynamicCommentz> commentz;
    Context context;

    public DynamicDetailCommentlistAdapter(Context context, List<DynamicCommentz> commentz) {
        this.commentz = commentz;
        this.context = context;
    }

    /**
     * Both listeners are called without a null check, so the caller must set them before a like
     * area or row can be tapped.
     */
    private OnStarClickListener onStarClickListener;
    private OnItemClickListener onItemClickListener;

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

    /**
     * Ids equal positions, so they do not stay stable across changeData.
     */
    public long getItemId(int position) {
        return position;
    }

    public void changeData(List<DynamicCommentz> commentz) {
        this.commentz = commentz;
        notifyDataSetChanged();
    }

    public View getView(int position,View convertView, ViewGroup parent) {
        // Read once at the start of the bind. The click handlers below look the comment up again
        // by position when tapped, so they see the list as it is at that time.
        final DynamicCommentz dynamicCommentz = commentz.get(position);
        ViewHolder viewHolder;
        if (convertView== null) {
            viewHolder = new ViewHolder();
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
            viewHolder.dynamic_detail_publish_zan_ll = (LinearLayout) convertView.findViewById(R.id.dynamic_detail_publish_zan_ll);
            viewHolder.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 评论内容有几种 1 包含回复 2 不包含
        viewHolder.comment_detail_at_tv.setVisibility(View.GONE);
        viewHolder.comment_detail_reply_tv.setVisibility(View.GONE);

        // Content is always escaped, then parsed as HTML. With an at target, it is prefixed with "回复 nickname:
        // ", and the nickname is drawn in a different colour.
        if (dynamicCommentz.at == null) {
            String content = commentz.get(position).content;
            viewHolder.comment_detail_content_tv.setText(Html.fromHtml(TextUtils.htmlEncode(content)));
        } else {
            // String.valueOf turns a null nickname or content into the text "null" before
            // escaping. Example: at.nickname "Li" with content "a<b" shows "回复 Li: a<b". The
            // escaped "&lt;" is shown as "<" after parsing, the name is drawn in #5f7b9e and the
            // rest in #303233.
            String html = "<font color=\"#303233\"> 回复 </font><font color=\"#5f7b9e\">"
                    + TextUtils.htmlEncode(String.valueOf(commentz.get(position).at.nickname)) + "</font><font color=\"#303233\">: "
                    + TextUtils.htmlEncode(String.valueOf(commentz.get(position).content)) + "</font>";
            viewHolder.comment_detail_content_tv.setText(Html.fromHtml(html));
        }


        // 现有评论的点赞数
        if (dynamicCommentz.stars == 0) {
            // INVISIBLE hides a zero count but, unlike GONE, keeps its space in the layout.
            viewHolder.dynamic_detail_publish_zan_nummber_tv.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dynamic_detail_publish_zan_nummber_tv.setVisibility(View.VISIBLE);
            TextUtil.setText(viewHolder.dynamic_detail_publish_zan_nummber_tv, dynamicCommentz.stars);
        }

        // 现有评论的点赞状态
        if (dynamicCommentz.stared) {
            viewHolder.dynamic_detail_publish_zan_iv.setImageResource(R.drawable.likes_dynamic_details);
        } else {
            viewHolder.dynamic_detail_publish_zan_iv.setImageResource(R.drawable.zam_dynamic_details);
        }

        // The divider is dropped only under the last row. With 5 comments, position 4 hides it and
        // positions 0 to 3 show it. Both cases are set because a recycled view may come from
        // either kind of row.
        if (position == commentz.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // 用户
        if (commentz.get(position).user != null) {

            viewHolder.dynamic_detail_publish_name_tv.setText(commentz.get(position).user.nickname);

            // 时间
            TextUtil.setText(viewHolder.dynamic_detail_publish_time_tv, commentz.get(position).createdTimeFormat);

            // Falls back to the default avatar when the photo is empty. Any Picasso load still
            // pending from the row this view last showed is cancelled first, so it cannot
            // overwrite the default later.
            if (dynamicCommentz.user != null && !Utils.stringIsNull(dynamicCommentz.user.photo)) {
                Picasso.with(context).load(Images.zoomToW200(dynamicCommentz.user.photo))
                        .placeholder(R.drawable.default_avatar).into(viewHolder.dynamic_detail_icon_iv);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.dynamic_detail_icon_iv);
                viewHolder.dynamic_detail_icon_iv.setImageResource(R.drawable.default_avatar);
            }

            viewHolder.dynamic_detail_icon_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the user again at tap time, so the position must still hold a comment
                    // with a user in the current list.
                    DynamicUtils.jumpToPersonData(context,commentz.get(position).user.id);
                }
            });
        } else {
            // Without a user, every author field is blanked and the avatar's click listener is
            // removed, so a recycled row neither shows nor opens the previous author.
            viewHolder.dynamic_detail_publish_name_tv.setText("");
            viewHolder.dynamic_detail_publish_time_tv.setText("");
            Picasso.with(context).cancelRequest(viewHolder.dynamic_detail_icon_iv);
            viewHolder.dynamic_detail_icon_iv.setImageResource(R.drawable.default_avatar);
            viewHolder.dynamic_detail_icon_iv.setOnClickListener(null);
        }

        // New listeners are attached on every bind, replacing those of the row this view showed
        // before.
        viewHolder.dynamic_detail_publish_zan_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStarClickListener.onClick(position, commentz.get(position));
            }
        });
        viewHolder.item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(position, commentz.get(position));
            }
        });
        return convertView;
    }

    class ViewHolder {
        RoundImageView dynamic_detail_icon_iv;
        ImageView dynamic_detail_publish_type_tv;
        ImageView dynamic_detail_publish_zan_iv;
        TextView dynamic_detail_publish_time_tv;
        TextView comment_detail_content_tv;
        TextView dynamic_detail_publish_name_tv;
        TextView comment_detail_at_tv;
        TextView comment_detail_reply_tv;
        TextView dynamic_detail_publish_zan_nummber_tv;
        LinearLayout dynamic_detail_publish_zan_ll;
        LinearLayout item_ll;
        View divider;
    }

    /**
     * Receives the tapped row's position and comment when its like area is clicked; the adapter
     * itself never changes stars or stared.
     */
    public interface OnStarClickListener {
        public void onClick(int position, DynamicCommentz item);
    }

    /**
     * Receives the position and comment when anywhere on the row's item_ll container is tapped.
     */
    public interface OnItemClickListener {
        public void onClick(int position, DynamicCommentz item);
    }
}
