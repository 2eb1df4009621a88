/*
 * Binds a list of DynamicUser entries to rows of an alphabetically grouped member list, with a
 * letter header above the first row of each group. getView reuses rows through a ViewHolder stored
 * as the view's tag. It decides whether to show the header by comparing the row's position with
 * getPositionForSection for the row's own section, whose key is the upper-cased first character of
 * sortLetters. It then fills the avatar, name, fan count, sex icon and location. updateListVIew
 * swaps the backing list by reference and redraws. Taps on the row or the avatar open that user's
 * profile by id.
 */
package com.cylarel.gch.adapter.circle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CircleMemberListAdapter extends BaseAdapter implements SectionIndexer {
    RequestManager glide;
    /**
     * Held by reference, not copied; each bind and each click handler reads it at that moment, so
     * it must stay index-aligned with what the list view last drew.
     */
    private List<DynamicUser> list = null;
    private Context mContext;

    public CircleMemberListAdapter(Context mContext, RequestManager glide, List<DynamicUser> list) {
        this.list = list;
        this.glide = glide;
        this.mContext = mContext;
    }

    /**
     * Replaces the data and calls notifyDataSetChanged so the list view asks getCount and getView
     * again for the new entries.
     */
    public void updateListVIew(List<DynamicUser> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is just the row index, so the same user gets a different id once the list is
     * reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout and looks up every child once, then stores the holder as
        // the tag. A recycled row takes the holder back from its tag, so findViewById only runs on
        // creation.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_member_list, null);
            viewHolder.circle_member_icon_iv = (ImageView) view.findViewById(R.id.circle_member_icon_iv);
            viewHolder.circle_member_catalog_tv = (TextView) view.findViewById(R.id.circle_member_catalog_tv);
            viewHolder.circle_member_name_tv = (TextView) view.findViewById(R.id.circle_member_name_tv);
            viewHolder.circle_member_sex_iv = (ImageView) view.findViewById(R.id.circle_member_sex_iv);
            viewHolder.circle_member_follow_iv = (ImageView) view.findViewById(R.id.circle_member_follow_iv);
            viewHolder.circle_member_city_tv = (TextView) view.findViewById(R.id.circle_member_city_tv);
            viewHolder.circle_member_follow_tv = (TextView) view.findViewById(R.id.circle_member_follow_tv);
            viewHolder.circle_member_number_tv = (TextView) view.findViewById(R.id.circle_member_number_tv);
            viewHolder.circle_member_follow_ll = (LinearLayout) view.findViewById(R.id.circle_member_follow_ll);
            viewHolder.parent_view = (LinearLayout) view.findViewById(R.id.parent_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Example: sortLetters "A", "A", "B" at positions 0 to 2 give sections 65, 65, 66.
        // getPositionForSection returns 0 and 2, so only rows 0 and 2 show their header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.circle_member_catalog_tv.setVisibility(View.VISIBLE);
            viewHolder.circle_member_catalog_tv.setText(list.get(position).sortLetters);
        } else {
            viewHolder.circle_member_catalog_tv.setVisibility(View.GONE);
        }
        // Glide.clear cancels any load still bound to this recycled ImageView, so an earlier row's
        // avatar cannot arrive after the default image is set.
        if (Utils.stringIsNull(list.get(position).photo)) {
            Glide.clear(viewHolder.circle_member_icon_iv);
            viewHolder.circle_member_icon_iv.setImageResource(R.drawable.default_avatar);
        } else {
            final ViewHolder holder = viewHolder;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The avatar is cropped to a circle using Glide's shared bitmap pool, and
                    // default_avatar stays visible until the load completes.
                    glide.using(new GlideImageLoader(mContext)).load(list.get(position).photo)
                            .dontAnimate().bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool())).placeholder(R.drawable.default_avatar)
                            .into(holder.circle_member_icon_iv);
                }

            });

        }
        TextUtil.setText(viewHolder.circle_member_name_tv, list.get(position).nickname);
        TextUtil.setText(viewHolder.circle_member_number_tv, "粉丝:" + list.get(position).fans);
        // "M" or "m" shows the man icon, any other non-empty value shows the woman icon, and a
        // missing value hides the icon.
        if (!Utils.stringIsNull(list.get(position).sex)) {
            viewHolder.circle_member_sex_iv.setVisibility(View.VISIBLE);
            if (list.get(position).sex.equals("M") ||
                    list.get(position).sex.equals("m")) {
                viewHolder.circle_member_sex_iv.setImageResource(R.drawable.man);
            } else {
                viewHolder.circle_member_sex_iv.setImageResource(R.drawable.woman);
            }
        } else {
            viewHolder.circle_member_sex_iv.setVisibility(View.GONE);
        }
        // City text is written when both province and city are present, and cleared otherwise. The two are joined
        // with no separator.
        if (!Utils.stringIsNull(list.get(position).provinceFormat) && !Utils.stringIsNull(list.get(position).cityFormat)) {
            TextUtil.setText(viewHolder.circle_member_city_tv, list.get(position).provinceFormat + list.get(position).cityFormat);
        } else {
            viewHolder.circle_member_city_tv.setText("");
        }
        // With a listener set, the follow area becomes clickable, so taps on it are consumed there
        // and do not reach an enclosing clickable view.
        viewHolder.circle_member_follow_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Listeners are set again on every bind, so a recycled row opens the user now at this
        // position, not the one it first showed.
        viewHolder.parent_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicUtils.jumpToPersonData(mContext, list.get(position).id);
            }
        });
        viewHolder.circle_member_icon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicUtils.jumpToPersonData(mContext, list.get(position).id);
            }
        });
        return view;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Scans from the top and returns the first index whose upper-cased first sortLetters character
     * equals sectionIndex, or -1 if there is none. Because getView calls it for every row, the
     * cost grows with list length. Every entry needs a non-empty sortLetters, or charAt(0) throws.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // The section is the character's code, so "zhang" gives 'Z', which is 90.
        return list.get(position).sortLetters.toUpperCase().charAt(0);
    }

    /**
     * Caches the child views looked up once per inflated row; getView fills it and reads it back
     * from the row's tag.
     */
    class ViewHolder {
        View view;
        ImageView circle_member_icon_iv;
        TextView circle_member_catalog_tv;
        TextView circle_member_name_tv;
        ImageView circle_member_sex_iv;
        ImageView circle_member_follow_iv;
        LinearLayout circle_member_follow_ll;
        TextView circle_member_follow_tv;
        TextView circle_member_city_tv;
        TextView circle_member_number_tv;
        LinearLayout parent_view;
    }
}
