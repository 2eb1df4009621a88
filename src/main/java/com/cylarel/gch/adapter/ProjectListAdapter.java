/*
 * Supplies building entries to BaseRecyclerAdapter through onCreate, onBind, getCount and getItem.
 * Each row shows name, date range, area, developer, structure, address, distance and a thumbnail.
 * Every row also holds a nested four-column tag grid, and each bind gives it a fresh
 * TagGridAdapter. A tap on the row container or on any tag reports the row's position and entity
 * to the one OnItemClickListener. changeData swaps in a whole new list and redraws.
 */
package com.cylarel.gch.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProjectListAdapter extends BaseRecyclerAdapter<BuildingEntity> {

    private Activity context;
    /**
     * Backing list; null makes getCount return zero.
     */
    private List<BuildingEntity> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public ProjectListAdapter(Activity c) {
        context = c;
    }

    public ProjectListAdapter(Activity c, List<BuildingEntity> list) {
        context = c;
        mDatas = list;
    }

    public void changeData(List<BuildingEntity> data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_order, null);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBind(final RecyclerView.ViewHolder holder, final int realPosition, final BuildingEntity entity) {
        final ProjectViewHolder viewHolder = (ProjectViewHolder) holder;
        viewHolder.position = realPosition;
        TextUtil.setText(viewHolder.mTvName, entity.name);
        // The start date with a trailing dash and the end date are handed to TextUtil.setText as
        // two separate pieces.
        TextUtil.setText(viewHolder.mTvDate, entity.startDateFormat + "-", entity.endDateFormat);
        TextUtil.setText(viewHolder.mTvArea, entity.areaFormat);
        TextUtil.setText(viewHolder.mTvDeveloper, entity.developer);
        TextUtil.setText(viewHolder.mTvStructure, entity.structureFormat);
        TextUtil.setText(viewHolder.mTvAddress, entity.address);
        TextUtil.setText(viewHolder.mTvDistance, entity.distance);
        // Null tags hide the grid rather than leaving it alone, so a recycled row does not keep
        // showing the previous building's tags.
        if (entity.tags != null) {
            TagGridAdapter mAdapter = new TagGridAdapter(context, entity.tags, true);
            mAdapter.setOnClickItemListener(new TagGridAdapter.OnClickItemListener() {
                @Override
                public void onClick(int position, CodeItem codeItem) {
                    // A tag tap counts as a row tap: the tag's own position and item are not
                    // passed on.
                    mOnItemClickListener.onClick(realPosition, entity);
                }
            });
            viewHolder.gridTagsView.setAdapter(mAdapter);
            viewHolder.gridTagsView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.gridTagsView.setVisibility(View.GONE);
        }
        // Without an image, any pending Picasso request on this view is cancelled before the
        // placeholder is set. This stops a load started for an earlier building on a recycled
        // holder from overwriting it.
        if (entity.image != null) {
            loadImage(entity.image, viewHolder.mTvImage);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.mTvImage);
            viewHolder.mTvImage.setImageResource(R.drawable.item_defaut_img);
        }
        // Row clicks are taken on the ll_item container, not on the whole item view.
        viewHolder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(realPosition, entity);
            }
        });

    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public BuildingEntity getItem(int position) {
        // Expects a non-null list and an index below getCount.
        return mDatas.get(position);
    }

    class ProjectViewHolder extends Holder {
        int position;
        LinearLayout ll;
        TextView mTvDate;
        TextView mTvName;
        TextView mTvArea;
        ImageView mTvImage;
        TextView mTvDeveloper;
        TextView mTvAddress;
        TextView mTvDistance;
        TextView mTvStructure;
        RecyclerView gridTagsView;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            ll = (LinearLayout) itemView.findViewById(R.id.ll_item);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvArea = (TextView) itemView.findViewById(R.id.tv_area);
            mTvImage = (ImageView) itemView.findViewById(R.id.icon);
            mTvDeveloper = (TextView) itemView.findViewById(R.id.tv_developer);
            mTvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            mTvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            mTvStructure = (TextView) itemView.findViewById(R.id.tv_structure);
            gridTagsView = (RecyclerView) itemView.findViewById(R.id.grid_view_tag);
            gridTagsView.setHasFixedSize(true);// 使RecyclerView保持固定的大小,这样会提高RecyclerView的性能
            // Tags are laid out four per row. The layout manager is set once per holder and reused
            // when the holder is recycled.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 4);
            gridTagsView.setLayoutManager(layoutManager);
        }
    }

    public interface OnItemClickListener {
        void onClick(int postion, BuildingEntity building);
    }

    /**
     * The request is posted to the Activity's UI thread, and the placeholder shows until the
     * downscaled image loads.
     */
    private void loadImage(final String images, final ImageView imageView) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(context).load(Images.zoomToW200(images)).placeholder(R.drawable.item_defaut_img).into(imageView);
            }
        });
    }
}
