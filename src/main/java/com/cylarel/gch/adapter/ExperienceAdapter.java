/*
 * Adapts a list of ResumeExperienceEntity records to rows of resume_experience_list, each showing
 * company, position, salary, from and to dates and a trailing icon. getView reuses a recycled row
 * through the ViewHolder kept in its tag and otherwise inflates a new one. changeData replaces the
 * list and triggers a redraw. The showImg flag, fixed at construction, picks which icon every row
 * shows.
 */
package com.cylarel.gch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.ResumeExperienceEntity;
import com.cylarel.gch.utils.TextUtil;

import java.util.List;

public class ExperienceAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<ResumeExperienceEntity> data;
	/**
	 * Stays true when the two-argument constructor is used; true shows amend_02 and false shows
	 * arrow_right2 on every row.
	 */
	private boolean showImg = true;

	public ExperienceAdapter(Context context, List<ResumeExperienceEntity> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	public ExperienceAdapter(Context context, List<ResumeExperienceEntity> data, boolean showImg) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.showImg = showImg;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public ResumeExperienceEntity getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is at or past its
		// end, for example position 3 on a three-element list.
		return (data != null && position < data.size()) ? data.get(position) : null;
	}

	public void changeData(List<ResumeExperienceEntity> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ResumeExperienceEntity info = data.get(position);
		try {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.resume_experience_list, null);
				holder.itemCompany = (TextView) convertView.findViewById(R.id.item_company);
				holder.itemCategory = (TextView) convertView.findViewById(R.id.item_category);
				holder.itemSalary = (TextView) convertView.findViewById(R.id.item_salary);
				holder.itemFrom = (TextView) convertView.findViewById(R.id.item_from);
				holder.itemTo = (TextView) convertView.findViewById(R.id.item_to);
				holder.itemIv = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TextUtil.setText(holder.itemCompany, info.getCompany());
			TextUtil.setText(holder.itemCategory, info.getPosition());
			// The salary is concatenated with a per-month unit suffix, so a salary of 5000 renders
			// as 5000 followed directly by that suffix.
			TextUtil.setText(holder.itemSalary, info.getSalary() + "元/月");
			TextUtil.setText(holder.itemFrom, info.getFromFormat());
			TextUtil.setText(holder.itemTo, info.getToFormat());
			if (!showImg) {
				holder.itemIv.setImageResource(R.drawable.arrow_right2);
			} else {
				holder.itemIv.setImageResource(R.drawable.amend_02);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	static final class ViewHolder {
		TextView itemCompany;
		TextView itemCategory;
		TextView itemSalary;
		TextView itemFrom;
		TextView itemTo;
		ImageView itemIv;
	}
}
