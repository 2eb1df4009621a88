/*
 * Binds JobEntity items to RecyclerView rows built from list_job through the BaseRecyclerAdapter
 * hooks onCreate and onBind. onCreate inflates a row and wraps it in a JobViewHolder that looks up
 * every child view once. onBind copies the entity's preformatted text fields into those views,
 * loads the picture with Picasso and wires the row's click to the registered OnItemClickListener.
 * The job list is held by reference and replaced through changeData, which notifies the adapter so
 * rows rebind.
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
import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class JobListAdapter extends BaseRecyclerAdapter<JobEntity> {

	private List<JobEntity> data;
	private Activity context;
	/**
	 * Must be set through setOnItemClickListener before any row is tapped, because the row click
	 * handler calls it without checking for null.
	 */
	private OnItemClickListener mOnItemClickListener;

	public JobListAdapter(Activity context, List<JobEntity> data) {
		this.context = context;
		this.data = data;
	}

	public JobListAdapter(Activity context) {
		this.context = context;
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreate(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_job, null);
		return new JobViewHolder(view);
	}

	@Override
	public void onBind(RecyclerView.ViewHolder holder_, final int realPosition, final JobEntity data) {
		JobViewHolder holder = (JobViewHolder) holder_;
		// Records which data position this holder now shows, since a holder is reused for
		// different positions as the list scrolls.
		holder.position = realPosition;
		TextUtil.setText(holder.mTvTitle, data.title);
		TextUtil.setText(holder.mTvRefreshTime, data.refreshTimeFormat);
		TextUtil.setText(holder.mTvPosition, data.positionFormat);
		TextUtil.setText(holder.mTvSalary, data.salaryFormat);
		TextUtil.setText(holder.mTvAddress, data.address);
		TextUtil.setText(holder.mTvDistance, data.distance);
		TextUtil.setText(holder.mTvEducation, data.educationFormat);
		TextUtil.setText(holder.mTvPersons, data.personsFormat);
		TextUtil.setText(holder.mTvExperience, data.experienceFormat);

		// A null image falls back to the default drawable, which also replaces any picture left on
		// a reused holder.
		if (data.image != null) {
			loadImage(data.image, holder.mTvImage);
		} else {
			holder.mTvImage.setImageResource(R.drawable.item_defaut_img);
		}
		// A new listener is attached on every bind so the captured realPosition and entity always
		// match the row's current content.
		holder.ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onClick(realPosition, data);
			}
		});
	}

	@Override
	public int getCount() {
		return (data == null || data.isEmpty()) ? 0 : data.size();
	}

	@Override
	public JobEntity getItem(int position) {
		return (data == null || data.isEmpty()) ? null : data.get(position);
	}

	public void changeData(List<JobEntity> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void changeData(List<JobEntity> data, int x) {
		this.data = data;
		notifyDataSetChanged();
	}


	class JobViewHolder extends BaseRecyclerAdapter.Holder {

		TextView mTvTitle;
		TextView mTvRefreshTime;
		TextView mTvPosition;
		TextView mTvSalary;
		TextView mTvAddress;
		TextView mTvDistance;
		ImageView mTvImage;
		TextView mTvEducation;
		TextView mTvExperience;
		TextView mTvPersons;

		LinearLayout ll;
		/**
		 * Data position last bound to this holder, written in onBind.
		 */
		int position;

		public JobViewHolder(View view) {
			super(view);
			ll = (LinearLayout) view.findViewById(R.id.ll_item);
			mTvTitle = (TextView) view.findViewById(R.id.tv_title);
			mTvRefreshTime = (TextView) view.findViewById(R.id.tv_refreshTime);
			mTvPosition = (TextView) view.findViewById(R.id.tv_position);
			mTvSalary = (TextView) view.findViewById(R.id.tv_salary);
			mTvImage = (ImageView) view.findViewById(R.id.icon);
			mTvEducation = (TextView) view.findViewById(R.id.tv_education);
			mTvExperience = (TextView) view.findViewById(R.id.tv_experience);
			mTvPersons = (TextView) view.findViewById(R.id.tv_persons);
			mTvAddress = (TextView) view.findViewById(R.id.tv_address);
			mTvDistance = (TextView) view.findViewById(R.id.tv_distance);
		}
	}

	public interface OnItemClickListener{
		void onClick(int position, JobEntity data);
	}

	/**
	 * Posts the Picasso load to the activity's UI thread; runOnUiThread runs it at once when
	 * already on that thread and queues it otherwise. The URL is the stored image string passed
	 * through Images.zoomToW200, with item_defaut_img shown until it loads.
	 */
	private void loadImage(final String images, final ImageView imageView){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Picasso.with(context).load(Images.zoomToW200(images)).placeholder(R.drawable.item_defaut_img).into(imageView);
			}
		});
	}
}
