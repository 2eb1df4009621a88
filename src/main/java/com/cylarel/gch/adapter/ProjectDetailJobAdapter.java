/*
 * Shows JobEntity recruitment rows for a project in a ListView. getView inflates list_job once per
 * view, caches its child views in a ViewHolder stored in the view tag, and then writes the
 * entity's fields through TextUtil. The image is loaded by Picasso in a width-200 variant, or a
 * default is shown. changeData swaps the list by reference, and addData appends to it or copies
 * the input when there is none.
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
import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 【功能效果】项目--招聘信息 <br>
 */
public class ProjectDetailJobAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * A field rather than a local, rewritten at each getView; it only refers to the row being
	 * bound during that call.
	 */
	private ViewHolder mViewHolder = null;
	private List<JobEntity> mData;

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView mTvTitle;
		TextView mTvRefreshTime;
		TextView mTvPosition;
		TextView mTvSalary;
		ImageView mTvImage;
		TextView mTvEducation;
		TextView mTvExperience;
		TextView mTvPersons;
		TextView mTvAddress;
		TextView mTvDistance;
		LinearLayout ll;
	}

	public ProjectDetailJobAdapter(Activity context) {
		mContext = context;
	}

	public ProjectDetailJobAdapter(Activity context, List<JobEntity> jobs) {
		mContext = context;
		mData = jobs;
	}

	public void changeData(final List<JobEntity> jobs) {
		this.mData = jobs;
		this.notifyDataSetChanged();

	}

	/**
	 * Appends in place to the current list, which may be the caller's list from the constructor or
	 * changeData; jobs must be non-null, since both addAll and the copy constructor throw on null.
	 */
	public void addData(final List<JobEntity> jobs) {
		if (mData != null) {
			mData.addAll(jobs);
		} else {
			mData = new ArrayList<JobEntity>(jobs);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// Unlike getCount in the other adapters, an empty list simply yields size 0 here.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		// convertView is final, so a local copy takes the inflated view on the first call.
		View view = convertView;
		// An exception while binding is printed and view is still returned, possibly partly bound.
		try {
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.list_job, null);

				mViewHolder = new ViewHolder();

				mViewHolder.ll = (LinearLayout) view
						.findViewById(R.id.ll_item);

				mViewHolder.mTvTitle = (TextView) view
						.findViewById(R.id.tv_title);

				mViewHolder.mTvRefreshTime = (TextView) view
						.findViewById(R.id.tv_refreshTime);

				mViewHolder.mTvPosition = (TextView) view
						.findViewById(R.id.tv_position);

				mViewHolder.mTvSalary = (TextView) view
						.findViewById(R.id.tv_salary);

				mViewHolder.mTvImage = (ImageView) view.findViewById(R.id.icon);

				mViewHolder.mTvEducation = (TextView) view
						.findViewById(R.id.tv_education);

				mViewHolder.mTvExperience = (TextView) view
						.findViewById(R.id.tv_experience);

				mViewHolder.mTvPersons = (TextView) view
						.findViewById(R.id.tv_persons);

				mViewHolder.mTvAddress = (TextView) view
						.findViewById(R.id.tv_address);

				mViewHolder.mTvDistance = (TextView) view
						.findViewById(R.id.tv_distance);

				view.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}

			// The ListView only asks for positions below getCount, so mData is non-null here.
			final JobEntity entity = mData.get(position);

			TextUtil.setText(mViewHolder.mTvTitle, entity.title); // 标题
			TextUtil.setText(mViewHolder.mTvRefreshTime, entity.refreshTimeFormat); // 刷新时间
			TextUtil.setText(mViewHolder.mTvPosition, entity.positionFormat); // 职位
			TextUtil.setText(mViewHolder.mTvSalary, entity.salaryFormat); //薪酬
			TextUtil.setText(mViewHolder.mTvAddress, entity.address);//地址
			TextUtil.setText(mViewHolder.mTvDistance, entity.distance);
			TextUtil.setText(mViewHolder.mTvEducation, entity.educationFormat);
			TextUtil.setText(mViewHolder.mTvPersons, entity.personsFormat);
			TextUtil.setText(mViewHolder.mTvExperience, entity.experienceFormat);
			// A null image cancels any pending load for this view and shows the placeholder.
			if (entity.image != null) {
				loadImage(entity.image, mViewHolder.mTvImage);
			} else {
				Picasso.with(mContext).cancelRequest(mViewHolder.mTvImage);
				mViewHolder.mTvImage.setImageResource(R.drawable.item_defaut_img);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Same Picasso path as the other adapters: a width-200 variant with the default as
	 * placeholder, posted through runOnUiThread.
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
