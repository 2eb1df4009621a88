/*
 * A RecyclerView adapter for LabourEntity rows that fills the onCreate, onBind, getCount and
 * getItem hooks of BaseRecyclerAdapter. onBind writes each text field through TextUtil and loads
 * the building image with Picasso or sets a default. A tap on the row goes to the registered
 * OnClickItemListener with the bound position and item. changeData swaps the list by reference and
 * notifies the view.
 */
package com.cylarel.gch.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.work.LabourEntity;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PersonListAdapter extends BaseRecyclerAdapter<LabourEntity> {
	private Activity context;
	private List<LabourEntity> data;
	/**
	 * Must be set before any row is tapped, since the click handler calls it without a null check.
	 */
	private OnClickItemListener mOnClickItemListener;

	public PersonListAdapter(Activity c) {
		context = c;
	}

	public PersonListAdapter(Activity c, List<LabourEntity> infos) {
		context = c;
		this.data = infos;
	}
	
	public void setOnClickItemListener(OnClickItemListener onClickItemListener){
		mOnClickItemListener = onClickItemListener;
	}

	public void changeData(List<LabourEntity> infos) {
		this.data = infos;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_person, null);
		return new LabourViewHolder(view);
	}

	/**
	 * realPosition and data are final so the click handler created here reports the item bound on
	 * this call.
	 */
	@Override
	public void onBind(RecyclerView.ViewHolder viewHolder, final int realPosition, final LabourEntity data) {
		final LabourViewHolder holder = (LabourViewHolder) viewHolder;
		// Rewritten on every bind, so it always holds the position of the item the holder
		// currently shows.
		holder.position = realPosition;

		TextUtil.setText(holder.mTvTitle, data.title);//项目名称
		TextUtil.setText(holder.mTvRefreshTime, data.refreshTimeFormat);
		TextUtil.setText(holder.mTvPosition, data.positionFormat);
		TextUtil.setText(holder.mTvStandard, data.standardFormat);
		TextUtil.setText(holder.mTvAddress, data.address);
		TextUtil.setText(holder.mTvDistance, data.distance);
		TextUtil.setText(holder.mTvGroupType, data.groupTypeFormat);
		TextUtil.setText(holder.mTvAlaryPaid, data.salaryPaidFormat);

		// The null branch sets the placeholder but issues no Picasso cancelRequest for this view.
		if (data.buildingImage != null) {
			loadImage(data.buildingImage, holder.mTvImage);
		} else {
			holder.mTvImage.setImageResource(R.drawable.item_defaut_img);
		}
		
		holder.ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnClickItemListener.onClick(realPosition, data);
			}
		});
	}

	@Override
	public int getCount() {
		// A null and an empty list both count as zero items, and getItem then returns null.
		return data != null && !data.isEmpty() ? data.size() : 0;
	}

	@Override
	public LabourEntity getItem(int position) {
		return data != null && !data.isEmpty() ? data.get(position) : null;
	}

	/**
	 * Each view is looked up once when the holder is created, and onBind reuses these references.
	 */
	class LabourViewHolder extends Holder {

		int position;

		LinearLayout ll;
		TextView mTvTitle;
		TextView mTvRefreshTime;
		TextView mTvPosition;
		TextView mTvStandard;
		ImageView mTvImage;
		TextView mTvGroupType;
		TextView mTvAlaryPaid;
		TextView mTvAddress;
		TextView mTvDistance;

		public LabourViewHolder(View itemView) {
			super(itemView);

			ll = (LinearLayout) itemView.findViewById(R.id.ll_item);
			mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
			mTvRefreshTime = (TextView) itemView.findViewById(R.id.tv_refreshTime);
			mTvPosition = (TextView) itemView.findViewById(R.id.tv_position);
			mTvStandard = (TextView) itemView.findViewById(R.id.tv_standard);
			mTvImage = (ImageView) itemView.findViewById(R.id.icon);
			mTvGroupType = (TextView) itemView.findViewById(R.id.tv_groupType);
			mTvAlaryPaid = (TextView) itemView.findViewById(R.id.tv_alaryPaid);
			mTvAddress = (TextView) itemView.findViewById(R.id.tv_address);
			mTvDistance = (TextView) itemView.findViewById(R.id.tv_distance);

		}

	}

	/**
	 * Loads a width-200 variant from Images.zoomToW200 with the default image as placeholder,
	 * running on the UI thread as Picasso's into needs.
	 */
	private void loadImage(final String images, final ImageView imageView) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Picasso.with(context).load(Images.zoomToW200(images))
						.placeholder(R.drawable.item_defaut_img)
						.into(imageView);
			}
		});
	}
	
	/**
	 * Receives the adapter position and the LabourEntity of the tapped row.
	 */
	public interface OnClickItemListener{
		public void onClick(int position, LabourEntity item);
	}
}
