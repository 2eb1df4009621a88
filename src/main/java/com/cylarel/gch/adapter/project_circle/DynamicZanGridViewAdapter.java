/*
 * Grid of round user avatars, one cell per DynamicUser in list order, so a tapped grid position
 * indexes the same user in the list. Each photo is loaded through the given RequestManager with a
 * GlideImageLoader and cropped to a circle, and users without a photo get the default avatar.
 */
package com.cylarel.gch.adapter.project_circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.Utils;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Grid of round avatars of users, in the order of the list (callers map a tapped position back
 * to the list): the likers of a dynamic or a record.
 */
public class DynamicZanGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Supplied by the caller, so every avatar load follows the caller's Glide lifecycle.
     */
    private RequestManager glide;
    private List<DynamicUser> users;

    public DynamicZanGridViewAdapter(Context context, RequestManager glide, List<DynamicUser> users) {
        this.context = context;
        this.glide = glide;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id; callers map tapped positions back to users.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_zan_grid, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.zan_icon_iv);
        String photo = users.get(position).photo;
        // Users whose photo Utils.stringIsNull flags skip loading entirely.
        if (Utils.stringIsNull(photo)) {
            // Clearing first stops a pending load for this recycled cell's previous user from
            // replacing the default avatar.
            Glide.clear(icon);
            icon.setImageResource(R.drawable.default_avatar);
        } else {
            // The circle crop takes its bitmaps from Glide's shared pool, the default avatar
            // stands in until the photo arrives, and dontAnimate shows the result without a fade.
            glide.using(new GlideImageLoader(context)).load(photo)
                    .dontAnimate().bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                    .placeholder(R.drawable.default_avatar)
                    .into(icon);
        }
        return convertView;
    }
}
