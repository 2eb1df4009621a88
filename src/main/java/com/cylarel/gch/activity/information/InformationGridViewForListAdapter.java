/*
 * Supplies cells for a small image grid inside a list row. Each constructor trims the given images
 * to the first numColumns entries, so the grid never has more cells than columns. getView reuses a
 * cell's ViewHolder, loads the image through Glide, and shows number, the caller-supplied total,
 * only when that total exceeds the cells shown.
 */
package com.cylarel.gch.activity.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.glide.module.GlideImageLoader;

import java.util.List;

/**
 * Grid of at most numColumns thumbnails for one list item. The total image count is overlaid on
 * the cell at index numColumns - 1.
 */
public class InformationGridViewForListAdapter extends BaseAdapter {

    Context context;
    private RequestManager glide;

    List<ImageBean> images;
    int number;
    /**
     * Default column count, used as is by the three-argument constructor.
     */
    int numColumns = 3;

    public InformationGridViewForListAdapter(Context context, RequestManager glide, List<ImageBean> images, int numColumns,
                                             int number) {
        this.glide = glide;
        this.numColumns = numColumns;
        // subList is a view of the caller's list, not a copy; five images with numColumns 3 leave
        // three cells.
        if (images.size() > numColumns)
            this.images = images.subList(0, numColumns);
        else
            this.images = images;
        this.context = context;
        this.number = number;
    }

    public InformationGridViewForListAdapter(Context context, List<ImageBean> images, int number) {
        // This constructor obtains its own RequestManager from the context and keeps the default
        // of 3 columns.
        this.glide = Glide.with(context);
        if (images.size() > numColumns)
            this.images = images.subList(0, numColumns);
        else
            this.images = images;
        this.context = context;
        this.number = number;
    }

    @Override
    public int getCount() {

        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated once and its views are cached in the tag; recycled cells reuse
        // that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_information_list_image_grid, null);
            holder.information_grid_iv = (ImageView) convertView.findViewById(R.id.information_grid_iv);
            holder.image_num_tv = (TextView) convertView.findViewById(R.id.image_num_tv);
            holder.image_ll = (LinearLayout) convertView.findViewById(R.id.image_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Called on every bind, so a recycled cell is given its new image;
        // DiskCacheStrategy.SOURCE caches the downloaded original, and centerCrop fills the cell.
        glide.using(new GlideImageLoader(context)).load(images.get(position).url).placeholder(R.drawable.image_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop().into(holder.information_grid_iv);
        //如果 图片数大于列数，并且位置为最后一列的时候才会显示后面的图片数

        if (number > numColumns) {
            if (position == numColumns - 1) {
                holder.image_ll.setVisibility(View.VISIBLE);
                holder.image_num_tv.setText("" + number);
            } else {
                holder.image_ll.setVisibility(View.GONE);
            }
        } else {
            holder.image_ll.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView information_grid_iv;
        TextView image_num_tv;
        LinearLayout image_ll;

    }
}
