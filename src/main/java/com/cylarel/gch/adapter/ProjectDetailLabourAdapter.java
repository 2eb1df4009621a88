/*
 * Shows LabourEntity rows for a project in a ListView, using the same list_person layout and view
 * ids as PersonListAdapter. getView inflates a row once, caches its views in a ViewHolder stored
 * in the tag, and then binds title, time, position, standard, address, distance, group type and
 * paid-salary text. It loads the building image through Picasso or falls back to a default.
 * changeData swaps mData by reference and addData appends to it.
 */
package com.cylarel.gch.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.work.LabourEntity;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProjectDetailLabourAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * Rewritten on each getView and meaningful only for the row being bound at that moment.
	 */
	private ViewHolder mViewHolder = null;
	private List<LabourEntity> mData;
	
	/**
	 * Static nested class, so holders hold no reference to the adapter instance.
	 */
	static class ViewHolder {
		TextView mTvTitle;
		TextView mTvRefreshTime;
		TextView mTvPosition;
		TextView mTvStandard;
        ImageView mTvImage;
        TextView mTvGroupType;
        TextView mTvAlaryPaid;
        TextView mTvAddress;
        TextView mTvDistance;
        LinearLayout ll;
	}

	public ProjectDetailLabourAdapter(Activity context) {
		mContext = context;
	}

	public ProjectDetailLabourAdapter(Activity context, List<LabourEntity> labours) {
		mContext = context;
		mData = labours;
	}

	/**
	 * Keeps the caller's list itself, so a later addData appends into that list.
	 */
	public void changeData(final List<LabourEntity> labours) {
		this.mData = labours;
		this.notifyDataSetChanged();

	}

	/**
	 * Appends in place to the current list, or copies labours when there is none. labours must not be
	 * null.
	 */
	public void addData(final List<LabourEntity> labours) {
		if (mData != null) {
			mData.addAll(labours);
		} else {
			mData = new ArrayList<LabourEntity>(labours);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null and an empty list both give zero rows.
		return mData == null || mData.isEmpty() ? 0 : mData.size();
	}

	@Override
	public Object getItem(final int position) {
		// Only emptiness is checked; a position outside the list still throws.
		return mData == null || mData.isEmpty() ? null : mData.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		// The parameter is final, so this copy receives the view inflated on a first call.
		View view = convertView;
		// Exceptions are printed rather than thrown, and the possibly unbound view is returned.
		try {
			if(view == null){
				view = LayoutInflater.from(mContext).inflate(R.layout.list_person, null);
				
				mViewHolder = new ViewHolder();
				mViewHolder.ll = (LinearLayout) view.findViewById(R.id.ll_item); 
				mViewHolder.mTvTitle = (TextView) view.findViewById(R.id.tv_title);
				mViewHolder.mTvRefreshTime = (TextView) view.findViewById(R.id.tv_refreshTime);
				mViewHolder.mTvPosition = (TextView) view.findViewById(R.id.tv_position);
				mViewHolder.mTvStandard = (TextView) view.findViewById(R.id.tv_standard);
				mViewHolder.mTvImage = (ImageView) view.findViewById(R.id.icon);
				mViewHolder.mTvGroupType = (TextView) view.findViewById(R.id.tv_groupType);
				mViewHolder.mTvAlaryPaid = (TextView) view.findViewById(R.id.tv_alaryPaid);
				mViewHolder.mTvAddress = (TextView) view.findViewById(R.id.tv_address);
				mViewHolder.mTvDistance = (TextView) view.findViewById(R.id.tv_distance);
				
				view.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) view.getTag();
			}
			
			// Reached only for positions below getCount, so mData is non-null and position is in
			// range.
			final LabourEntity entity = mData.get(position);

			TextUtil.setText(mViewHolder.mTvTitle, entity.title); // 标题
			TextUtil.setText(mViewHolder.mTvRefreshTime, entity.refreshTimeFormat); // 刷新时间
			TextUtil.setText(mViewHolder.mTvPosition, entity.positionFormat); // 职位
			TextUtil.setText(mViewHolder.mTvStandard, entity.standardFormat); //薪酬
			TextUtil.setText(mViewHolder.mTvAddress, entity.address);//地址
			TextUtil.setText(mViewHolder.mTvDistance, entity.distance);
			TextUtil.setText(mViewHolder.mTvGroupType, entity.groupTypeFormat);
			TextUtil.setText(mViewHolder.mTvAlaryPaid, entity.salaryPaidFormat);
			// A null buildingImage skips loading and shows the placeholder instead.
			if (entity.buildingImage != null) {
				loadImage(entity.buildingImage, mViewHolder.mTvImage);
			} else {
				// The cancel stops a load still pending from an earlier bind of this recycled view
				// from overwriting the placeholder.
				Picasso.with(mContext).cancelRequest(mViewHolder.mTvImage);
				mViewHolder.mTvImage.setImageResource(R.drawable.item_defaut_img);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	/**
	 * Loads the width-200 variant from Images.zoomToW200 with the default image as placeholder,
	 * run on the UI thread.
	 */
	private void loadImage(final String images, final ImageView imageView) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Picasso.with(mContext).load(Images.zoomToW200(images))
						.placeholder(R.drawable.item_defaut_img)
						.into(imageView);
			}
		});
	}
}
