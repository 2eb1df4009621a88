/*
 * Binds followed Circle entries to list rows that show a round icon, the circle name, and its post
 * and follower counts. getView reuses rows through a ViewHolder kept as the view's tag and reads
 * the entry at the given position on each bind. changeData swaps the backing list by reference and
 * redraws.
 */
package com.cylarel.gch.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CircleFollowedAdapter extends BaseAdapter {
    List<Circle> circlesFollowed;
    RequestManager glide;
    Context context;

    public CircleFollowedAdapter(List<Circle> circlesFollowed, Context context, RequestManager glide) {
        this.circlesFollowed = circlesFollowed;
        this.glide = glide;
        this.context = context;
    }

    @Override
    public int getCount() {
        return circlesFollowed.size();
    }

    @Override
    public Object getItem(int position) {
        return circlesFollowed.get(position);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the list rebinds against the
     * new data.
     */
    public void changeData(List<Circle> circlesFollowed) {
        this.circlesFollowed = circlesFollowed;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a newly inflated row looks up its children; a recycled row takes them back from its
        // tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_circle_followed, null);
            viewHolder.circle_dynamic_num_tv = (TextView) view.findViewById(R.id.circle_dynamic_num_tv);
            viewHolder.circle_follow_num_tv = (TextView) view.findViewById(R.id.circle_follow_num_tv);
            viewHolder.circle_name_tv = (TextView) view.findViewById(R.id.circle_name_tv);
            viewHolder.circle_icon_iv = (ImageView) view.findViewById(R.id.circle_icon_iv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // When an image is present, the original download is cached on disk (SOURCE), cropped to a
        // circle and shown after the image_loading placeholder. Without an image, Glide.clear
        // cancels any load still aimed at this recycled view, and the icon is blanked so the
        // previous circle's icon does not remain.
        if (!Utils.stringIsNull(circlesFollowed.get(position).image)) {
            glide.using(new GlideImageLoader(context))
                    .load(circlesFollowed.get(position).image)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                    .placeholder(R.drawable.image_loading)
                    .into(viewHolder.circle_icon_iv);
        } else {
            Glide.clear(viewHolder.circle_icon_iv);
            viewHolder.circle_icon_iv.setImageDrawable(null);
        }
        TextUtil.setText(viewHolder.circle_name_tv, circlesFollowed.get(position).name);
        // Each count is appended after a fixed label and a space; for example, tweets 12 shows the
        // label followed by " 12".
        TextUtil.setText(viewHolder.circle_dynamic_num_tv, "动态 " + circlesFollowed.get(position).tweets);
        TextUtil.setText(viewHolder.circle_follow_num_tv, "关注 " + circlesFollowed.get(position).persons);
        return view;
    }

    class ViewHolder {
        ImageView circle_icon_iv;
        TextView circle_name_tv;
        TextView circle_dynamic_num_tv;
        TextView circle_follow_num_tv;
    }
}
