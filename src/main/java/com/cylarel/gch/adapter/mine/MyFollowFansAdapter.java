/*
 * Shows follow and fan entries, each with the other user's avatar, gender icon, nickname, fan
 * count and location, plus a follow button whose look depends on a relationship code. The
 * constructor passes no data, and rows arrive through changeData, which refills the adapter's own
 * list. Each bind takes the item's position by indexOf. Tapping the follow area sends that
 * position and the item to the star listener. The message area opens a RongIM private chat only
 * for relationship F. Tapping the avatar opens the person detail screen with the user's id.
 */
package com.cylarel.gch.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.mine.PersonDataDetailActivity;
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

public class MyFollowFansAdapter extends BaseMultiItemQuickAdapter<FollowsBean, BaseViewHolder> {

    private Activity context;

    private OnItemClickListener mOnItemClickListener;

    private OnStarClickListener onStarClickListener;

    UserDto user;

    /**
     * Glide request manager used to load the circular avatars.
     */
    RequestManager glide;

    Fragment fragment;



    public interface OnItemClickListener {
        void onClick(int position, FollowsBean item);
    }

    public interface  OnStarClickListener{
        void onClick(int position, FollowsBean item);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener =onStarClickListener;
    }

    /**
     * Copies the elements into the adapter's existing list rather than holding the caller's list.
     * Passing null makes addAll throw, after the old rows are already cleared.
     */
    public void changeData(List<FollowsBean> mDatas) {
        mData.clear();
        mData.addAll(mDatas);
        notifyDataSetChanged();
    }

    /**
     * Registers only view type 2 with the row layout, so only items of that type reach
     * convertData.
     */
    public MyFollowFansAdapter(Activity context, RequestManager glide,Fragment fragment) {
        super(null);
        this.glide=glide;
        addItemType(2, R.layout.item_my_followfans);
        this.context = context;
        this.fragment=fragment;
        user=Sessions.getCurrentUser(context);
    }

    @Override
    protected void convert(BaseViewHolder holder, FollowsBean item) {
        switch (holder.getItemViewType()) {
            case 2:
                convertData(holder, item);
                break;
            default:
                break;
        }
    }

    private void convertData(BaseViewHolder holder, FollowsBean entity) {

        ImageView my_followfans_icon_iv=(ImageView)holder.getView(R.id.my_followfans_icon_iv);
        ImageView my_followfans_sex_iv=(ImageView)holder.getView(R.id.my_followfans_sex_iv);
        ImageView my_followfans_follow_iv=(ImageView)holder.getView(R.id.my_followfans_follow_iv);
        TextView my_followfans_name_tv=(TextView)holder.getView(R.id.my_followfans_name_tv);
        TextView my_followfans_city_tv=(TextView)holder.getView(R.id.my_followfans_city_tv);
        TextView my_followfans_number_tv=(TextView)holder.getView(R.id.my_followfans_number_tv);
        TextView my_followfans_follow_tv=(TextView)holder.getView(R.id.my_followfans_follow_tv);

        LinearLayout my_followfans_sendmsg_ll=(LinearLayout)holder.getView(R.id.my_followfans_sendmsg_ll);
        LinearLayout my_followfans_follow_ll=(LinearLayout)holder.getView(R.id.my_followfans_follow_ll);

        // First-match position by equals, captured by the follow button's click handler.
        final int realPosition=mData.indexOf(entity);

        // Falls back to the default avatar when the user or the photo is null. A null entity.user
        // leaves the row blank, with no buttons.
        if(entity.user!=null&&entity.user.photo!=null)
            glide.using(new GlideImageLoader(context)).load(entity.user.photo).dontAnimate().bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool())).placeholder(R.drawable.default_avatar).into(my_followfans_icon_iv);
        else
            my_followfans_icon_iv.setImageResource(R.drawable.default_avatar);

        // The buttons are hidden and the avatar listener is cleared because rows are recycled, and
        // an earlier bind may have shown them or set the listener.
        if(entity.user==null){
            TextUtil.setText(my_followfans_name_tv,"");
            TextUtil.setText(my_followfans_number_tv,"");
            TextUtil.setText(my_followfans_city_tv,"");
            my_followfans_sex_iv.setVisibility(View.GONE);
            my_followfans_follow_ll.setVisibility(View.GONE);
            my_followfans_sendmsg_ll.setVisibility(View.GONE);
            my_followfans_icon_iv.setOnClickListener(null);
            return;
        }

        TextUtil.setText(my_followfans_name_tv,entity.user.nickname);

        // "M" or "m" shows the man icon and any other non-empty value shows the woman icon; a
        // missing value hides the icon.
        if (!Utils.stringIsNull(entity.user.sex)){
            my_followfans_sex_iv.setVisibility(View.VISIBLE);
            if (entity.user.sex.equals("M")||entity.user.sex.equals("m")){
                my_followfans_sex_iv.setImageResource(R.drawable.man);
            }else {
                my_followfans_sex_iv.setImageResource(R.drawable.woman);
            }
        }else {
            my_followfans_sex_iv.setVisibility(View.GONE);
        }

        // The fan count is appended to a fixed label, so 12 fans gives "粉丝12".
        TextUtil.setText(my_followfans_number_tv,"粉丝"+entity.user.fans);

        // A province equal to the city is shown once, so "X" and "X" give "X", while "P" and "C"
        // give "P C". If either part is missing, the text is cleared.
        if (!Utils.stringIsNull(entity.user.provinceFormat)&&!Utils.stringIsNull(entity.user.cityFormat)) {
            if (entity.user.provinceFormat.equals(entity.user.cityFormat)){
                TextUtil.setText(my_followfans_city_tv, entity.user.provinceFormat);
            }else {
                TextUtil.setText(my_followfans_city_tv, entity.user.provinceFormat + " " + entity.user.cityFormat);
            }
        }else {
            TextUtil.setText(my_followfans_city_tv,"");
        }

        // M hides both buttons. S and RM show the green follow button with the same label, F shows
        // the yellow mutual style plus the message button, and RF shows the yellow followed style
        // without messaging. Any other code changes neither button, so they keep whatever state
        // the row was last bound with.
        if (entity.relationship.equals("M")){
            my_followfans_follow_ll.setVisibility(View.GONE);
            my_followfans_sendmsg_ll.setVisibility(View.GONE);
        }else if (entity.relationship.equals("S")){
            my_followfans_sendmsg_ll.setVisibility(View.GONE);
            my_followfans_follow_ll.setVisibility(View.VISIBLE);
            my_followfans_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg8_green_bg);
            my_followfans_follow_iv.setImageResource(R.drawable.follow_circle_home);
            my_followfans_follow_tv.setText("关注");
        }else if (entity.relationship.equals("F")){
            my_followfans_sendmsg_ll.setVisibility(View.VISIBLE);
            my_followfans_follow_ll.setVisibility(View.VISIBLE);
            my_followfans_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg8_yellow_bg);
            my_followfans_follow_iv.setImageResource(R.drawable.closely_circle_members);
            my_followfans_follow_tv.setText("互相关注");
        }else if (entity.relationship.equals("RF")){
            my_followfans_sendmsg_ll.setVisibility(View.GONE);
            my_followfans_follow_ll.setVisibility(View.VISIBLE);
            my_followfans_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg8_yellow_bg);
            my_followfans_follow_iv.setImageResource(R.drawable.followed_circle_home);
            my_followfans_follow_tv.setText("已关注");
        }else if (entity.relationship.equals("RM")){
            my_followfans_sendmsg_ll.setVisibility(View.GONE);
            my_followfans_follow_ll.setVisibility(View.VISIBLE);
            my_followfans_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg8_green_bg);
            my_followfans_follow_iv.setImageResource(R.drawable.follow_circle_home);
            my_followfans_follow_tv.setText("关注");
        }

        // Every relationship code sends taps to the same star listener, which gets the item to
        // tell the follow states apart.
        my_followfans_follow_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStarClickListener.onClick(realPosition,entity);
            }
        });

        my_followfans_sendmsg_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat starts only for F, which is also the only code that makes this button
                // visible.
                if (entity.relationship.equals("F")) {
                    RongIM.getInstance().startPrivateChat(context, entity.user.id, entity.user.nickname);
                }
            }
        });

        // Opens the person detail screen with the user's id under the "id" extra. This is reached
        // only when entity.user is non-null, since the null-user branch returns earlier with the
        // listener cleared.
        my_followfans_icon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PersonDataDetailActivity.class);
                intent.putExtra("id",entity.user.id);
                context.startActivity(intent);
            }
        });

    }

}
