/*
 * Binds search results for people into recycled rows of the item_my_followfans layout, one
 * FollowsBean per row, and routes taps on the avatar, the follow button and the message button
 * back to the host. The host supplies the list and search keyword through the constructor and
 * later through changeData, which rebinds every row. onBind is where the logic sits: it fills a
 * FollowViewHolder and uses the row's relationship code plus the login state to decide which of
 * the two action buttons show. Follow taps from a logged-out user open LoginActivity for a result
 * instead of reaching the listener.
 */
package com.cylarel.gch.adapter.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.BaseRecyclerAdapter;
import com.cylarel.gch.entity.FollowsBean;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import io.rong.imkit.RongIM;

import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SearchPeopleAdapter extends BaseRecyclerAdapter<FollowsBean> {

    private Activity context;
    private List<FollowsBean> mDatas;
    private RequestManager glide;
    UserDto user;
    private SearchPeopleAdapter.OnItemClickListener mOnItemClickListener;
    private OnStarClickListener onStarClickListener;
    /**
     * Optional; when set, the login screen is started through this fragment so the result comes
     * back to the fragment rather than only to the activity.
     */
    Fragment fragment;
    /**
     * Search term handed to the name highlighter on every bind; changing it alone does not refresh
     * rows, which is why changeData sets it together with the list.
     */
    String keyword;

    public void setOnItemClickListener(SearchPeopleAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    /**
     * Replaces the list reference and the keyword together, then rebinds all rows so both the new
     * results and the new highlight take effect at once.
     */
    public void changeData(List<FollowsBean> data, String keyword){
        this.mDatas = data;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * The current user is read from Sessions once here, so a login or logout after construction is
     * not reflected in this field.
     */
    public SearchPeopleAdapter(Activity context, RequestManager glide, List<FollowsBean> mDatas, Fragment fragment, String keyword) {
        this.context = context;
        this.glide = glide;
        this.
        keyword = keyword;
        this.fragment = fragment;
        this.mDatas = mDatas;
        this.user = Sessions.getCurrentUser(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_followfans, parent, false);
        return new FollowViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int realPosition, final FollowsBean entity) {
        // Each branch below sets or resets every view it touches, because the holder may still
        // show the previous row's data after recycling.
        final FollowViewHolder holder = (FollowViewHolder) viewHolder;
        // A non-null photo is loaded through GlideImageLoader, cropped to a circle from Glide's
        // shared bitmap pool and shown without a fade; the default avatar serves as placeholder
        // and as the image when photo is null.
        if (entity.user.photo != null) {
            glide.using(new GlideImageLoader(context)).load(entity.user.photo).dontAnimate().bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                    .placeholder(R.drawable.default_avatar).into(holder.my_followfans_icon_iv);
        } else {
            holder.my_followfans_icon_iv.setImageResource(R.drawable.default_avatar);
        }
        // The name view is filled by Utils.setSpecifiedTextsColor with the nickname, the current
        // keyword and the colour #d9534f; an empty nickname clears the text.
        if (!Utils.stringIsNull(entity.user.nickname)) {
            Utils.setSpecifiedTextsColor(holder.my_followfans_name_tv, entity.user.nickname, keyword, Color.parseColor("#d9534f"));
        } else {
            holder.my_followfans_name_tv.setText("");
        }
        // "M" or "m" shows the man icon, any other non-empty value shows the woman icon, and an
        // empty value hides the icon.
        if (!Utils.stringIsNull(entity.user.sex)) {
            holder.my_followfans_sex_iv.setVisibility(View.VISIBLE);
            if (entity.user.sex.equals("M") || entity.user.sex.equals("m")) {
                holder.my_followfans_sex_iv.setImageResource(R.drawable.man);
            } else {
                holder.my_followfans_sex_iv.setImageResource(R.drawable.woman);
            }
        } else {
            holder.my_followfans_sex_iv.setVisibility(View.GONE);
        }
        // Fan count is appended to the label, e.g. fans 12 gives "粉丝12".
        TextUtil.setText(holder.my_followfans_number_tv, "粉丝" + entity.user.fans);
        // Province and city are joined with no separator and shown only when both are present,
        // e.g. "Guangdong" and "Shenzhen" give "GuangdongShenzhen"; otherwise the text is cleared.
        if (!Utils.stringIsNull(entity.user.provinceFormat) && !Utils.stringIsNull(entity.user.cityFormat)) {
            TextUtil.setText(holder.my_followfans_city_tv, entity.user.provinceFormat + entity.user.cityFormat);
        } else {
            holder.my_followfans_city_tv.setText("");
        }
        // Buttons show only for a logged-in viewer and a code other than "M". "S" and "RM" give
        // the green "关注" follow button, "RF" the yellow "已关注" button, and "F" the yellow "互相关注"
        // button plus the message button; any other code leaves both buttons as the recycled row
        // last set them.
        if (!entity.relationship.equals("M") && Utils.isLogin(context)) {
            if (entity.relationship.equals("S")) {
                holder.my_followfans_sendmsg_ll.setVisibility(View.GONE);
                holder.my_followfans_follow_ll.setVisibility(View.VISIBLE);
                holder.my_followfans_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg8_green_bg);
                holder.my_followfans_follow_iv.setImageResource(R.drawable.follow_circle_home);
                holder.my_followfans_follow_tv.setText("关注");
            } else if (entity.relationship.equals("F")) {
                holder.my_followfans_sendmsg_ll.setVisibility(View.VISIBLE);
                holder.my_followfans_follow_ll.setVisibility(View.VISIBLE);
                holder.my_followfans_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg8_yellow_bg);
                holder.my_followfans_follow_iv.setImageResource(R.drawable.closely_circle_members);
                holder.my_followfans_follow_tv.setText("互相关注");
            } else if (entity.relationship.equals("RF")) {
                holder.my_followfans_sendmsg_ll.setVisibility(View.GONE);
                holder.my_followfans_follow_ll.setVisibility(View.VISIBLE);
                holder.my_followfans_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg8_yellow_bg);
                holder.my_followfans_follow_iv.setImageResource(R.drawable.followed_circle_home);
                holder.my_followfans_follow_tv.setText("已关注");
            } else if (entity.relationship.equals("RM")) {
                holder.my_followfans_sendmsg_ll.setVisibility(View.GONE);
                holder.my_followfans_follow_ll.setVisibility(View.VISIBLE);
                holder.my_followfans_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg8_green_bg);
                holder.my_followfans_follow_iv.setImageResource(R.drawable.follow_circle_home);
                holder.my_followfans_follow_tv.setText("关注");
            }
        } else {
            // Code "M" or a logged-out viewer hides both action buttons.
            holder.my_followfans_follow_ll.setVisibility(View.GONE);
            holder.my_followfans_sendmsg_ll.setVisibility(View.GONE);
        }
        holder.my_followfans_follow_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not at bind time, so a row bound while logged out
                // still reaches the listener once the user has logged in.
                if (Utils.isLogin(context)) {
                    onStarClickListener.onClick(realPosition, entity);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    // Request code 200 is what the caller's onActivityResult sees when the login
                    // screen closes.
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 200);
                    } else {
                        context.startActivityForResult(intent, 200);
                    }
                }
            }
        });

        holder.my_followfans_sendmsg_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The relationship is re-checked at tap time; only code "F" starts a RongIM
                // private chat, using the user's id and nickname.
                if (entity.relationship.equals("F")) {
                    RongIM.getInstance().startPrivateChat(context, entity.user.id, entity.user.nickname);
                }
            }
        });

        holder.my_followfans_icon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps go to the item listener with the same position and entity this row
                // was bound with.
                mOnItemClickListener.onClick(realPosition, entity);
            }
        });
    }

    @Override
    public int getCount() {
        // Unlike the post adapter, this reads the list directly, so the list passed in must not be
        // null.
        return mDatas.size();
    }

    @Override
    public FollowsBean getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * Looks up all row views once at creation so onBind only sets values; dynamic_comment_view is
     * found but never set in onBind.
     */
    class FollowViewHolder extends BaseRecyclerAdapter<FollowsBean>.Holder {
        ImageView my_followfans_icon_iv;
        ImageView my_followfans_sex_iv;
        ImageView my_followfans_follow_iv;
        TextView my_followfans_name_tv;
        TextView my_followfans_city_tv;
        TextView my_followfans_number_tv;
        TextView my_followfans_follow_tv;
        LinearLayout my_followfans_sendmsg_ll;
        LinearLayout my_followfans_follow_ll;
        View dynamic_comment_view;

        public FollowViewHolder(View itemView) {
            super(itemView);
            dynamic_comment_view = itemView.findViewById(R.id.dynamic_comment_view);
            my_followfans_icon_iv = (ImageView) itemView.findViewById(R.id.my_followfans_icon_iv);
            my_followfans_sex_iv = (ImageView) itemView.findViewById(R.id.my_followfans_sex_iv);
            my_followfans_follow_iv = (ImageView) itemView.findViewById(R.id.my_followfans_follow_iv);
            my_followfans_name_tv = (TextView) itemView.findViewById(R.id.my_followfans_name_tv);
            my_followfans_city_tv = (TextView) itemView.findViewById(R.id.my_followfans_city_tv);
            my_followfans_number_tv = (TextView) itemView.findViewById(R.id.my_followfans_number_tv);
            my_followfans_follow_tv = (TextView) itemView.findViewById(R.id.my_followfans_follow_tv);
            my_followfans_sendmsg_ll = (LinearLayout) itemView.findViewById(R.id.my_followfans_sendmsg_ll);
            my_followfans_follow_ll = (LinearLayout) itemView.findViewById(R.id.my_followfans_follow_ll);
        }
    }

    /**
     * Receives avatar taps.
     */
    public interface OnItemClickListener {
        public void onClick(int position, FollowsBean entity);
    }

    /**
     * Receives follow-button taps, only while logged in.
     */
    public interface OnStarClickListener {
        public void onClick(int position, FollowsBean entity);
    }
}
