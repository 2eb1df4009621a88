/*
 * Shows ResumeJobsEntity job rows in a ListView. Each row gets its text fields through TextUtil, a
 * status text whose colour depends on the status code, and an image loaded by Picasso or a
 * default. data is either an adapter-owned list that changeData(List) clears and refills and
 * addData appends to, or a caller's list set by the two-argument constructor or changeData(List,
 * int).
 */
package com.cylarel.gch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.ResumeJobsEntity;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PersonJobListAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater = null;
	/**
	 * Starts as an adapter-owned empty list. After the two-argument constructor or
	 * changeData(List, int) it is the caller's list, so later clear and addAll change that list;
	 * if it is null, changeData(List) and addData throw.
	 */
	private List<ResumeJobsEntity> data = new ArrayList<ResumeJobsEntity>();

	public PersonJobListAdapter(Activity c) {
		context = c;
		mInflater = LayoutInflater.from(c);
	}

	public PersonJobListAdapter(Activity c, List<ResumeJobsEntity> infos) {
		context = c;
		mInflater = LayoutInflater.from(c);
		this.data = infos;
	}

	@Override
	public int getCount() {
		// A null and an empty list both count as zero rows.
		return data == null || data.isEmpty() ? 0 : data.size();
	}

	@Override
	public ResumeJobsEntity getItem(int position) {
		return (data == null || data.isEmpty()) ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clearing first means a null or empty infos leaves the adapter empty rather than unchanged.
	 */
	public void changeData(List<ResumeJobsEntity> infos) {
		this.data.clear();
		if (null != infos && infos.size() > 0) {
			this.data.addAll(infos);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * A null or empty infos leaves the items as they are but still notifies the view.
	 */
	public void addData(List<ResumeJobsEntity> infos) {
		if (null != infos && infos.size() > 0) {
			this.data.addAll(infos);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * The int argument is not read; this variant swaps in pros by reference instead of copying it.
	 */
	public void changeData(List<ResumeJobsEntity> pros, int x) {
		this.data = pros;
		this.notifyDataSetChanged();
	}

	private void changeData(int x) {
		this.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and convertView is returned as is, so a row can
		// show stale or unbound content.
		try {
			ViewHolder viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_person_job,
						null);
				viewholder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewholder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);

				viewholder.tv_subject = (TextView) convertView
						.findViewById(R.id.tv_subject);
				viewholder.tv_pay = (TextView) convertView
						.findViewById(R.id.tv_pay);
				viewholder.tv_company = (TextView) convertView
						.findViewById(R.id.tv_company);
				viewholder.tv_edu = (TextView) convertView
						.findViewById(R.id.tv_edu);

				viewholder.tv_exp = (TextView) convertView
						.findViewById(R.id.tv_exp);
				viewholder.tv_result = (TextView) convertView
						.findViewById(R.id.tv_result);

				List<String> mlist = new ArrayList<String>();
				viewholder.img_0 = (ImageView) convertView
						.findViewById(R.id.icon);

				viewholder.ll_item = (LinearLayout) convertView
						.findViewById(R.id.ll_item);

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			final ResumeJobsEntity mResumeJobs = data.get(position);

			TextUtil.setText(viewholder.tv_title, mResumeJobs.title );
			// The suffix is added even when refreshTimeFormat is null, which string concatenation
			// turns into "null".
			TextUtil.setText(viewholder.tv_date, mResumeJobs.refreshTimeFormat+"发布");
			TextUtil.setText(viewholder.tv_subject, mResumeJobs.positionFormat);
			TextUtil.setText(viewholder.tv_pay,mResumeJobs.salaryFormat);
			TextUtil.setText(viewholder.tv_company, mResumeJobs.company);
			TextUtil.setText(viewholder.tv_edu, mResumeJobs.educationFormat);
			TextUtil.setText(viewholder.tv_exp, mResumeJobs.experienceFormat);
			TextUtil.setText(viewholder.tv_result, mResumeJobs.statusFormat);
			// N, P and X each get a fixed colour and any other code a fourth one; a null status
			// sets no colour, so a recycled row keeps the colour of the item it showed before.
			if (mResumeJobs.status!=null) 
			{
				if (mResumeJobs.status.equals("N")) {
					viewholder.tv_result.setTextColor(Color.parseColor("#F74C32"));
				}else if (mResumeJobs.status.equals("P")) {
					viewholder.tv_result.setTextColor(Color.parseColor("#3ACC26"));
				}else if (mResumeJobs.status.equals("X")) {
					viewholder.tv_result.setTextColor(Color.parseColor("#BDBDBD"));
				}else {
					viewholder.tv_result.setTextColor(Color.parseColor("#05C3D4"));
				}
			}
			// A null image skips loading and shows the placeholder.
			if (mResumeJobs.image != null) {
				loadImage(mResumeJobs.image, viewholder.img_0);
			} else {
				// Cancelling any pending Picasso load for this view keeps a late image from an
				// earlier bind from replacing the default.
				Picasso.with(context).cancelRequest(viewholder.img_0);
				viewholder.img_0.setImageResource(R.drawable.item_defaut_img);
			}
			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
			return convertView;
		}
	}

	class ViewHolder {

		TextView tv_title;
		TextView tv_date;
		TextView tv_subject;
		TextView tv_pay;
		TextView tv_company;
		TextView tv_edu;
		TextView tv_exp;
		TextView tv_result;
		ImageView img_0;

		LinearLayout ll_item;

	}

	/**
	 * Requests a width-200 variant of the image URL through Images.zoomToW200. runOnUiThread runs
	 * the Picasso call at once when already on the UI thread and posts it otherwise.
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
}
