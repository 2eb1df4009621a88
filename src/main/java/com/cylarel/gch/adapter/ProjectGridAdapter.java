/*
 * Shows a list of image entries as a RecyclerView grid of thumbnails loaded through Picasso from
 * the URL passed through Images.zoomToW200. The list comes from the constructor or from
 * changeData. Two listeners can be registered. The per-image listener receives the bound position
 * and entry when a picture is tapped. The bare listener fires when the holder's item view itself
 * is clicked. Image requests are posted to the hosting Activity's UI thread.
 */
package com.cylarel.gch.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.utils.Images;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProjectGridAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    /**
     * Backing list; it may be null, in which case getItemCount reports zero rows.
     */
    private List<BuildingEntity.ImgUrl> mData;

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    private OnClickItemListener mOnClickItemListener;

    public ProjectGridAdapter(Activity c) {
        mContext = c;
    }

    private OnClickListener mOnClickListener;

    public ProjectGridAdapter(Activity c, List<BuildingEntity.ImgUrl> list) {
        mContext = c;
        mData = list;
    }

    /**
     * Keeps the caller's list reference rather than copying it, then has the RecyclerView rebind
     * every row.
     */
    public void changeData(List<BuildingEntity.ImgUrl> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item3, null);
        return new ImgViewHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImgViewHold viewHold = (ImgViewHold) holder;
        final BuildingEntity.ImgUrl imgUrl = mData.get(position);
        viewHold.position = position;
        loadImage(imgUrl.url, viewHold.imgView);
        viewHold.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a listener from setOnClickItemListener before any image is tapped.
                mOnClickItemListener.onClick(position, imgUrl);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ImgViewHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        private ImageView imgView;

        public ImgViewHold(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.img_0);
            // The holder handles clicks on the whole item view and forwards them to the listener
            // set through setOnClickListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mOnClickListener.onClick();
        }
    }

    public interface OnClickListener {
        void onClick();
    }

    public interface OnClickItemListener {
        void onClick(int postion, BuildingEntity.ImgUrl imgUrl);
    }

    /**
     * Picasso shows the default placeholder until the downscaled image arrives in the given
     * ImageView.
     */
    private void loadImage(final String images, final ImageView imageView) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(mContext).load(Images.zoomToW200(images)).placeholder(R.drawable.item_defaut_img).into(imageView);
            }
        });
    }
}
