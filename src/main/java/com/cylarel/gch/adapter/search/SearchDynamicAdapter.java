/*
 * Binds a list of Dynamic posts into rows of the item_dynamic_list layout for a search-results
 * list, reusing inflated rows through a holder kept in each row's tag. getView fills in the
 * avatar, author, time, content, an optional link card, circle name and star and comment counts,
 * and hides the image grid, location, stars and all-comments sections on every row. Taps on the
 * author, circle or link card open other screens directly. A comment tap starts
 * EditCommentActivity for a result. Star and whole-row taps are forwarded to the two listeners
 * that callers install through the setters.
 */
package com.cylarel.gch.adapter.search;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.connection.PersonalDataDeatailActivity;
import com.cylarel.gch.activity.project_circle.CircleDetailHomeActivity;
import com.cylarel.gch.activity.search.SearchDynamicResultActivity;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.cylarel.gch.view.XGridView;
import com.cylarel.gch.view.XListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchDynamicAdapter extends BaseAdapter {

    Activity context;
    /**
     * Held by reference, so the row count and contents follow whatever list the caller passed in.
     */
    List<Dynamic> mDatas;
    /**
     * Read once from Sessions when the adapter is built; later session changes are not picked up
     * here.
     */
    UserDto user;
    private OnItemClickListener mOnItemClickListener;

    public SearchDynamicAdapter(Activity context, List<Dynamic> data) {
        this.context = context;
        this.mDatas = data;
        user = Sessions.getCurrentUser(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or removed ahead
        // of a row.
        return position;
    }

    /**
     * Receives taps on the whole row with the row's position and its Dynamic.
     */
    public interface OnItemClickListener {

        void onClick(int position, Dynamic entity);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * The adapter only forwards star taps. The star icon and count change only after the caller
     * updates the Dynamic and the row is bound again.
     */
    public interface OnStarClickListener {

        void onClick(int position, Dynamic entity);
    }

    private OnStarClickListener onStarClickListener;

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Dynamic entity = mDatas.get(position);

        DynamicViewHOlder holder;
        // Inflating with a null parent means the layout_* attributes of the layout's root are not
        // applied against the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, null);
            holder = new DynamicViewHOlder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DynamicViewHOlder) convertView.getTag();
        }
        // Both branches set the avatar because a recycled row would otherwise keep the previous
        // post's picture.
        if (entity.user != null && entity.user.photo != null) {
            Picasso.with(context).load(entity.user.photo)
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.dynamic_icon_iv);
        } else {
            holder.dynamic_icon_iv.setImageResource(R.drawable.default_avatar);
        }

        TextUtil.setText(holder.dynamic_publish_name_tv, entity.user != null ? entity.user.nickname : "");
        TextUtil.setText(holder.dynamic_publish_time_tv, entity.createdTimeFormat);
        Utils.userCertifacateJudge(entity.user, holder.dynamic_publish_type_tv, holder.dynamic_publish_job_tv);

        // The badge is set both ways for the same reason: recycled rows keep their old visibility.
        if (entity.user != null && entity.user.identified) {
            holder.tvBlackV.setVisibility(View.VISIBLE);
        } else {
            holder.tvBlackV.setVisibility(View.GONE);
        }


        TextUtil.setText(holder.dynamic_content_tv, entity.content);

        // This adapter never shows post images; the grid is hidden on every row.
        holder.dynamic_image_gv.setVisibility(View.GONE);
        // The link card appears only when the post has a link. Its tags are joined with two spaces
        // after each one, so ["A","B"] becomes "A  B  ".
        if (entity.link != null) {
            holder.dynamic_other_ll.setVisibility(View.VISIBLE);
            holder.loadImage(entity.link.logo, holder.dynamic_other_iv);
            TextUtil.setText(holder.dynamic_other_name_tv, entity.link.title);
            if (null != entity.link.tags && entity.link.tags.length > 0) {
                String[] tags = entity.link.tags;
                StringBuffer tagssb = new StringBuffer();
                for (int i = 0; i < tags.length; i++) {
                    tagssb.append(tags[i] + "  ");
                }
                holder.dynamic_other_type_tv.setText(tagssb.toString());
            } else {
                holder.dynamic_other_type_tv.setText("");
            }
        } else {
            holder.dynamic_other_ll.setVisibility(View.GONE);
        }
        holder.dynamic_location_ll.setVisibility(View.GONE);

        TextUtil.setText(holder.dynamic_circle_name_tv, entity.circleName);
        // A zero count shows the fixed label text instead of a number. A count of 3 shows "3".
        if (entity.stars == 0) {
            TextUtil.setText(holder.dynamic_star_tv, "赞");
        } else {
            TextUtil.setText(holder.dynamic_star_tv, entity.stars);
        }
        if (entity.comments == 0) {
            TextUtil.setText(holder.dynamic_comment_tv, "评论");
        } else {
            TextUtil.setText(holder.dynamic_comment_tv, entity.comments);
        }
        // These sections are always hidden in search results, whatever the entity holds.
        holder.dynamic_to_all_comments_tv.setVisibility(View.GONE);
        holder.dynamic_stars_ll.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        // The icon shows whether the current user has already starred the post.
        if (entity.stared) {
            holder.dynamic_star_iv.setImageResource(R.drawable.has_praised);
        } else {
            holder.dynamic_star_iv.setImageResource(R.drawable.zam);
        }

        // Listeners are created on every bind so that they capture this row's entity and position,
        // not those of the item the recycled view showed before.
        holder.dynamic_personal_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post without a user gives no profile to open, so the tap does nothing.
                if (entity.user == null) {
                    return;
                }
                Intent intent = new Intent(context, PersonalDataDeatailActivity.class);
                intent.putExtra("id", entity.user.id);
                context.startActivity(intent);
            }
        });

        holder.dynamic_comment_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the post id is filled in; EditCommentActivity gets nothing else about the
                // post.
                AddCommentOut addCommentOut = new AddCommentOut();
                addCommentOut.id = entity.id;
                Intent intent = new Intent(context, EditCommentActivity.class);
                intent.putExtra("addCommentOut", addCommentOut);
                // The result goes to the hosting Activity's onActivityResult, not to this adapter.
                context.startActivityForResult(intent, SearchDynamicResultActivity.COMMENT);
            }
        });

        holder.dynamic_star_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so setOnStarClickListener must be called before any
                // star tap.
                onStarClickListener.onClick(position, entity);
            }
        });

        holder.dynamic_circle_name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The circle name can be visible while the tap does nothing, when the circle or
                // its id is missing.
                if (entity != null && entity.circle != null && !Utils.stringIsNull(entity.circle.id)) {
                    Intent intent = new Intent(context, CircleDetailHomeActivity.class);
                    intent.putExtra("id", entity.circle.id);
                    context.startActivity(intent);
                }
            }
        });

        holder.dynamic_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also called without a check, so setOnItemClickListener must be called before
                // rows are tapped.
                mOnItemClickListener.onClick(position, entity);
            }
        });

        // Set even when the card is GONE; a GONE view receives no taps, so only rows with a link
        // react.
        holder.dynamic_other_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicUtils.jumpToFouType(context, entity.link);
            }
        });

        return convertView;
    }

    /**
     * Looks up every child view once when a row is inflated, so recycled rows skip findViewById in
     * getView.
     */
    class DynamicViewHOlder {

        RoundImageView dynamic_icon_iv;
        ImageView tvBlackV;
        TextView dynamic_publish_name_tv;
        ImageView dynamic_publish_type_tv;
        TextView dynamic_publish_time_tv;
        TextView dynamic_publish_job_tv;
        TextView dynamic_content_tv;
        TextView dynamic_other_name_tv;
        TextView dynamic_other_type_tv;
        TextView publish_dynamic_location_tv;
        TextView dynamic_circle_name_tv;
        TextView dynamic_star_tv;
        TextView dynamic_stars_num_tv;
        TextView dynamic_comment_tv;
        TextView dynamic_stars_tv;
        TextView dynamic_to_all_comments_tv;
        XListView dynamic_comments_lv;
        XGridView dynamic_image_gv;
        LinearLayout dynamic_other_ll;
        LinearLayout dynamic_location_ll;
        LinearLayout dynamic_share_ll;
        LinearLayout dynamic_star_ll;
        LinearLayout dynamic_comment_ll;
        LinearLayout dynamic_item_ll;
        LinearLayout dynamic_stars_ll;
        ImageView dynamic_other_iv;
        ImageView dynamic_star_iv;
        RelativeLayout dynamic_personal_rl;
        View divider;

        public DynamicViewHOlder(View tView) {
            dynamic_icon_iv = (RoundImageView) tView.findViewById(R.id.dynamic_icon_iv);
            tvBlackV = (ImageView) tView.findViewById(R.id.tvBlackV);
            dynamic_publish_name_tv = (TextView) tView.findViewById(R.id.dynamic_publish_name_tv);
            dynamic_publish_type_tv = (ImageView) tView.findViewById(R.id.dynamic_publish_type_tv);
            dynamic_publish_time_tv = (TextView) tView.findViewById(R.id.dynamic_publish_time_tv);
            dynamic_publish_job_tv = (TextView) tView.findViewById(R.id.dynamic_publish_job_tv);
            dynamic_content_tv = (TextView) tView.findViewById(R.id.dynamic_content_tv);
            dynamic_other_name_tv = (TextView) tView.findViewById(R.id.dynamic_other_name_tv);
            dynamic_other_type_tv = (TextView) tView.findViewById(R.id.dynamic_other_type_tv);
            publish_dynamic_location_tv = (TextView) tView.findViewById(R.id.publish_dynamic_location_tv);
            dynamic_circle_name_tv = (TextView) tView.findViewById(R.id.dynamic_circle_name_tv);
            dynamic_star_tv = (TextView) tView.findViewById(R.id.dynamic_star_tv);
            dynamic_stars_num_tv = (TextView) tView.findViewById(R.id.dynamic_stars_num_tv);
            dynamic_comment_tv = (TextView) tView.findViewById(R.id.dynamic_comment_tv);
            dynamic_stars_tv = (TextView) tView.findViewById(R.id.dynamic_stars_tv);

            dynamic_to_all_comments_tv = (TextView) tView.findViewById(R.id.dynamic_to_all_comments_tv);

            dynamic_comments_lv = (XListView) tView.findViewById(R.id.dynamic_comments_lv);

            dynamic_image_gv = (XGridView) tView.findViewById(R.id.dynamic_image_gv);

            dynamic_other_ll = (LinearLayout) tView.findViewById(R.id.dynamic_other_ll);
            dynamic_location_ll = (LinearLayout) tView.findViewById(R.id.dynamic_location_ll);
            dynamic_share_ll = (LinearLayout) tView.findViewById(R.id.dynamic_share_ll);
            dynamic_star_ll = (LinearLayout) tView.findViewById(R.id.dynamic_star_ll);
            dynamic_comment_ll = (LinearLayout) tView.findViewById(R.id.dynamic_comment_ll);
            dynamic_item_ll = (LinearLayout) tView.findViewById(R.id.dynamic_item_ll);
            dynamic_stars_ll = (LinearLayout) tView.findViewById(R.id.dynamic_stars_ll);

            dynamic_other_iv = (ImageView) tView.findViewById(R.id.dynamic_other_iv);
            dynamic_star_iv = (ImageView) tView.findViewById(R.id.dynamic_star_iv);
            dynamic_personal_rl = (RelativeLayout) tView.findViewById(R.id.dynamic_personal_rl);

            divider = tView.findViewById(R.id.divider);

        }

        /**
         * Loads a URL rewritten by Images.zoomToW200, with a default image shown until it arrives.
         * When called from getView on the main thread, runOnUiThread runs the Runnable
         * immediately.
         */
        private void loadImage(final String url, final ImageView imageView) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(context).load(Images.zoomToW200(url))
                            .placeholder(R.drawable.item_defaut_img)
                            .into(imageView);
                }
            });
        }
    }

}
