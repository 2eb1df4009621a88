/*
 * Fills a grid with one image cell per ImageBean, loading each url through the given Glide
 * RequestManager with a GlideImageLoader, a loading placeholder and the source image cached on
 * disk. Cells whose url Utils.stringIsNull flags are cleared to blank instead of loaded. After
 * each cell is bound, a posted task copies that image view's laid-out width and height into the
 * public fields, so they hold the size of whichever cell was measured last.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.Utils;

import java.util.List;

/**
 * Grid of all the images of a dynamic. An image with an empty url is a blank cell (the detail
 * screen pads four images that way). width and height are the size of a cell once laid out, which
 * callers hand on to the image viewer.
 */
public class DynamicGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Loads go through this manager so they follow its lifecycle; the two-argument constructor
     * uses the one Glide.with gives for the context.
     */
    private RequestManager glide;
    private List<ImageBean> images;
    /**
     * Written on the main thread once a cell has been laid out; both stay 0 until the first posted
     * task has run.
     */
    public int width;
    public int height;

    public DynamicGridViewAdapter(Context context, RequestManager glide, List<ImageBean> images) {
        this.context = context;
        this.glide = glide;
        this.images = images;
    }

    public DynamicGridViewAdapter(Context context, List<ImageBean> images) {
        this(context, Glide.with(context), images);
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_grid_image, parent, false);
        }
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.dynamic_grid_iv);
        String url = images.get(position).url;
        if (Utils.stringIsNull(url)) {
            // Clearing cancels any load still running for this recycled cell, which could
            // otherwise put an older image into the blank cell.
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
        } else {
            // A new loader is made on each bind; SOURCE disk caching keeps the downloaded original
            // rather than the resized result.
            glide.using(new GlideImageLoader(context))
                    .load(url)
                    .placeholder(R.drawable.image_loading)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
        // Posted because a view has no size until layout; reading getWidth here directly would
        // give 0 for a freshly inflated cell.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                width = imageView.getWidth();
                height = imageView.getHeight();
            }
        });
        return convertView;
    }
}
