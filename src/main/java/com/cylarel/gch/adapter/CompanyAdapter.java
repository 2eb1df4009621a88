/*
 * Supplies list rows that show a person's username, company, position and round photo for each
 * ClaimEntity in a list held by reference. The list view asks getCount for the row total and calls
 * getView for each visible row. getView inflates list_item_community only when no recycled view is
 * offered, caches the child views in a ViewHolder stored as the view's tag, and then fills them.
 * changeData swaps in a new list and notifies observers so the list redraws.
 */
package com.cylarel.gch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.ClaimEntity;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressLint("InflateParams")
public class CompanyAdapter extends SuperBaseAdapter {
	/**
	 * Holds the holder of whichever row getView handled last and is reassigned on every call, so
	 * it only means something inside a single getView call.
	 */
	private ViewHolder mViewHolder = null;
	private Activity mContext;
	private List<ClaimEntity> mData;

	public CompanyAdapter(Activity context) {
		super(context);
		this.mContext = context;
	}

	public CompanyAdapter(Activity context, List<ClaimEntity> data) {
		super(context);
		this.mContext = context;
		this.mData = data;
	}
	
	public int getCount() {
		// A null list and an empty list both report zero rows.
		if (mData != null && !mData.isEmpty()) {
			return mData.size();
		} else {
			return 0;
		}
	} 
	
	public void changeData(List<ClaimEntity> data) {
		this.mData = data;
		this.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		if (mData != null && !mData.isEmpty()) {
			return mData.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		try {
			if (contentView == null) {
				contentView = LayoutInflater.from(mContext).inflate(R.layout.list_item_community, null);
				mViewHolder = new ViewHolder();
				mViewHolder.tv_0 = (TextView) contentView.findViewById(R.id.tv_0);
				mViewHolder.tv_1 = (TextView) contentView.findViewById(R.id.tv_1);
				mViewHolder.tv_2 = (TextView) contentView.findViewById(R.id.tv_2);
				mViewHolder.img = (RoundImageView) contentView.findViewById(R.id.icon);
				contentView.setTag(mViewHolder); 
			} else {
				mViewHolder = (ViewHolder) contentView.getTag();
			}

			ClaimEntity item = mData.get(position);
			// Each text field is reset to empty when its value is null, because a recycled row
			// would otherwise keep the previous item's text.
			if (item.username != null) {
				mViewHolder.tv_0.setText(item.username);
			} else {
				mViewHolder.tv_0.setText("");
			}
			if (item.company != null) {
				mViewHolder.tv_1.setText(item.company);
			} else {
				mViewHolder.tv_1.setText("");
			}
			if (item.position != null) {
				mViewHolder.tv_2.setText(item.position);
			} else {
				mViewHolder.tv_2.setText("");
			}
			if (Strings.isNotEmpty(item.photo)) {
				Picasso.with(mContext).load(Images.zoomToW90(item.photo)).error(R.drawable.gch_load_error).placeholder(R.drawable.item_defaut_img).into(mViewHolder.img);
			} else {
				Picasso.with(mContext).cancelRequest(mViewHolder.img);
				mViewHolder.img.setImageResource(R.drawable.item_defaut_img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentView;
	}

	static class ViewHolder {
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
		public RoundImageView img;
	}
}
