/*
 * Shows a list of ImageBean pictures, one ImageView per row, loaded with Glide. Each image view is
 * sized to the screen width minus 40 pixels by the full screen height, and the request URL is the
 * bean's url with "!/fw/" and that width appended.
 */
package com.cylarel.gch.adapter.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.ImageBean;

import java.util.List;

/**
 * 项目圈动态适配器
 */
public class RecordDynamicDetailImageAdapter extends BaseAdapter {
    List<ImageBean> data;
    Context context;

    public RecordDynamicDetailImageAdapter(Context context, List<ImageBean> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list is used as given, so a null list throws here.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent, and getView overrides its size below anyway.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_image, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read on every bind; on a 1080 by 1920 display, for example, the view
        // becomes 1040 by 1920 and the request ends in "!/fw/1040".
        int dWidth = windowManager.getDefaultDisplay().getWidth() - 40;
        int heigt = windowManager.getDefaultDisplay().getHeight();
        viewHolder.image.setLayoutParams(new LinearLayout.LayoutParams(dWidth, heigt));
        // DiskCacheStrategy.SOURCE caches the downloaded source data, and centerCrop fills the
        // fixed-size view by cropping whatever overflows.
        Glide.with(context).load(data.get(position).url + "!/fw/" + dWidth).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(viewHolder.image);

        return convertView;
    }

    class ViewHolder {
        ImageView image;
    }

}
