/*
 * Feeds a ListView with Friend rows grouped by the first letter of sortLetters. getView shows a
 * letter header only on the first row of each letter, by comparing getSectionForPosition with
 * getPositionForSection. It also sets the avatar through Picasso or a default, toggles the
 * identified badge, and opens PersonalDataDeatailActivity with the friend's id when the row is
 * tapped. The list is held by reference and swapped by updateListVIew, which then refreshes the
 * view.
 */
package com.cylarel.gch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.activity.connection.PersonalDataDeatailActivity;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyPersonalDataListAdapter extends BaseAdapter implements
		SectionIndexer {
	/**
	 * Held by reference, not copied; getCount dereferences it unchecked, so the list passed in
	 * must be non-null.
	 */
	private List<Friend> list = null;
	private Context mContext;

	public MyPersonalDataListAdapter(Context mContext, List<Friend> list) {
		this.list = list;
		this.mContext = mContext;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListVIew(List<Friend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows reuse the ViewHolder stored in the view tag, so every per-item state (header,
	 * badge, image, listener) is set on each call, not only on inflation.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_personal_data_list, null);
			viewHolder.person_data_icon_iv = (RoundImageView) view
					.findViewById(R.id.person_data_icon_iv);
			viewHolder.tvBlackV = (ImageView) view.findViewById(R.id.tvBlackV);
			viewHolder.person_data_catalog_tv = (TextView) view
					.findViewById(R.id.person_data_catalog_tv);
			viewHolder.person_data_name_tv = (TextView) view
					.findViewById(R.id.person_data_name_tv);

			viewHolder.person_data_type_tv = (ImageView) view
					.findViewById(R.id.person_data_type_tv);
			viewHolder.person_data_job_tv = (TextView) view
					.findViewById(R.id.person_data_job_tv);
			viewHolder.my_person_data_rl = (RelativeLayout) view
					.findViewById(R.id.my_person_data_rl);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The section is the char code of the upper-cased first letter, e.g. sortLetters "b" gives
		// 'B', which is 66.
		int section = getSectionForPosition(position);

		// With rows A, A, B, position 2 has section 66 and getPositionForSection(66) returns 2, so
		// its header shows; position 1 gets 0 back, so its header is hidden.
		if (position == getPositionForSection(section)) {
			viewHolder.person_data_catalog_tv.setVisibility(View.VISIBLE);
			viewHolder.person_data_catalog_tv.setText(list.get(position).sortLetters);
		} else {
			viewHolder.person_data_catalog_tv.setVisibility(View.GONE);
		}
		// When Utils.stringIsNull reports the photo as empty, the default avatar is set directly
		// and Picasso is not called.
		if (Utils.stringIsNull(list.get(position).photo)) {
			viewHolder.person_data_icon_iv
					.setImageResource(R.drawable.default_avatar);
		} else {
			Picasso.with(mContext).load(list.get(position).photo)
					.placeholder(R.drawable.default_avatar)
					.into(viewHolder.person_data_icon_iv);
		}

		if (list.get(position) != null && list.get(position).identified) {
			viewHolder.tvBlackV.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvBlackV.setVisibility(View.GONE);
		}
		//添加认证身份图标
		Utils.friendCertifacateJudge(list.get(position), viewHolder.person_data_type_tv,viewHolder.person_data_job_tv);
		
		TextUtil.setText(viewHolder.person_data_name_tv,
				list.get(position).nickname);
		// The listener is set again on each bind so a recycled row opens the friend now at this
		// final position, not the one it showed before.
		viewHolder.my_person_data_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,
						PersonalDataDeatailActivity.class);
				intent.putExtra("id", list.get(position).id);
				mContext.startActivity(intent);
			}
		});
		return view;

	}

	final class ViewHolder {
		private View view;
		private TextView person_data_catalog_tv;
		private TextView person_data_name_tv;
		private ImageView person_data_type_tv;
		private RoundImageView person_data_icon_iv;
		private ImageView tvBlackV;
		private TextView person_data_job_tv;
		private RelativeLayout my_person_data_rl;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans from the start and returns the first index whose upper-cased first letter has code
	 * sectionIndex, or -1 if none matches. Each sortLetters must be non-null and non-empty, or
	 * charAt(0) throws.
	 */
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}

		return -1;
	}

	public int getSectionForPosition(int position) {
		return list.get(position).sortLetters.toUpperCase().charAt(0);
	}

}
