/*
 * Shows Channel entries as RecyclerView rows, each with a circular Glide-loaded image and its
 * cnlabel text. The row click listener is attached in onCreate through
 * ViewHolder.setOnClickListener, not in the ViewHolder constructor. When an item click listener is
 * set on the base adapter, a tap goes to it.
 */
package com.cylarel.gch.activity.information;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.BaseRecyclerViewAdapter;
import com.cylarel.gch.entity.information.Channel;
import com.cylarel.gch.glide.module.GlideImageLoader;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 资讯标签适配器
 */

public class InformationTagAdapter extends BaseRecyclerViewAdapter<Channel, InformationTagAdapter.ViewHolder> {
    /**
     * Request manager used for every tag image.
     */
    private RequestManager glide;

    public InformationTagAdapter(Activity activity, RequestManager glide) {
        super(activity);
        this.glide = glide;
    }

    @Override
    public InformationTagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes straight through to the base class with no change.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout manager supplies default layout params for
        // the row.
        View view = View.inflate(activity, R.layout.item_information_tag, null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.setOnClickListener();
        return viewHolder;
    }

    @Override
    public void onBind(ViewHolder holder, int realPosition, Channel channel) {
            // CropCircleTransformation crops the image into a circle using Glide's shared bitmap
            // pool. image_loading shows while the image loads.
            glide.using(new GlideImageLoader(activity)).load(channel.image).dontAnimate().bitmapTransform(new CropCircleTransformation(Glide.get(activity).getBitmapPool()))
                    .placeholder(R.drawable.image_loading).into(holder.ivInformationTag);
            holder.tvInformationTag.setText(channel.cnlabel);
    }

    public class ViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        @BindView(R.id.ivInformationTag)
        ImageView ivInformationTag;
        @BindView(R.id.tvInformationTag)
        TextView tvInformationTag;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * 监听
         */
        public void setOnClickListener() {
            // This must be called once after construction, as onCreate does. Without it, taps on
            // the row reach no listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap is ignored.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, t);
                    }
                }
            });
        }
    }
}
