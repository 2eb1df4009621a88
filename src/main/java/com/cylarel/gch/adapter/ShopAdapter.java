/*
 * Builds ListView rows for Shop entries, showing name, address, goods count, sales, opening hours
 * and a formatted distance. Rows are reused through a ViewHolder kept as each view's tag.
 * changeData swaps the list and redraws it.
 */
package com.cylarel.gch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.Shop;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.List;

public class ShopAdapter extends SuperBaseAdapter {
	private Activity mContext=null;
	private List<Shop> mData;

	/**
	 * Shared across getView calls and reassigned on each one, so it holds the holder of the row
	 * being bound.
	 */
	private ViewHolder mViewHolder = null;

	public ShopAdapter(Activity context, List<Shop> list) {
        super(context);
        this.mContext=context;
		this.mData = list;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so getView is not asked for any.
		return mData == null || mData.isEmpty() ? 0 : mData.size();
	}
	/**
	 * Keeps the given list itself, not a copy, and redraws every row.
	 */
	public void changeData(List<Shop> list){
		mData = list;
		notifyDataSetChanged();
	}
	@Override
	public Object getItem(int position) {
		return mData == null || mData.isEmpty() ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// Inflation and view lookup run only when there is no reusable view. A recycled view
			// brings back its holder through getTag.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_shop, null);
				mViewHolder = new ViewHolder();
				mViewHolder.title     = (TextView)convertView.findViewById(R.id.title);
				mViewHolder.address  = (TextView)convertView.findViewById(R.id.address);
				mViewHolder.total    = (TextView)convertView.findViewById(R.id.total);
				mViewHolder.sell    = (TextView)convertView.findViewById(R.id.sell);
				mViewHolder.time    = (TextView)convertView.findViewById(R.id.time);
				mViewHolder.distance  = (TextView)convertView.findViewById(R.id.distance);
				mViewHolder.icon     = (ImageView)convertView.findViewById(R.id.icon);
				mViewHolder.icon_tag = (ImageView) convertView.findViewById(R.id.icon_tag);
				convertView.setTag(mViewHolder);
			}
			else{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
            final Shop item = mData.get(position);
			mViewHolder.title.setText(item.name);

			// Only "Y", in either case, shows icon_tag. The colour calls that follow are the same
			// in both branches, so rebinding a recycled row always resets them.
			if (item.closed != null && item.closed.equalsIgnoreCase("Y")) {
				mViewHolder.icon_tag.setVisibility(View.VISIBLE);
                mViewHolder.time.setBackgroundColor(mContext.getResources().getColor(R.color.green_dan));
                mViewHolder.address.setTextColor(mContext.getResources().getColor(R.color.black));
                mViewHolder.distance.setTextColor(mContext.getResources().getColor(R.color.black));
                mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.black));
                mViewHolder.total.setTextColor(mContext.getResources().getColor(R.color.gray_dan));
                mViewHolder.sell.setTextColor(mContext.getResources().getColor(R.color.gray_dan));
			} else {
				mViewHolder.icon_tag.setVisibility(View.GONE);
                mViewHolder.time.setBackgroundColor(mContext.getResources().getColor(R.color.green_dan));
                mViewHolder.address.setTextColor(mContext.getResources().getColor(R.color.black));
                mViewHolder.distance.setTextColor(mContext.getResources().getColor(R.color.black));
                mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.black));
                mViewHolder.total.setTextColor(mContext.getResources().getColor(R.color.gray_dan));
                mViewHolder.sell.setTextColor(mContext.getResources().getColor(R.color.gray_dan));
			}
			TextUtil.setText(mViewHolder.address, item.address);
			// Prefixes the goods count with a label, for example goods 12 gives "商品:12". The sales
			// line on the next line is built the same way.
			mViewHolder.total.setText("商品:"+item.goods);
			mViewHolder.sell.setText("销量:"+item.sales);
			// Joins the opening bounds with a hyphen, for example "08:00" and "22:00" give
			// "08:00-22:00". A null bound is written as "null" by String.format.
			String time = String.format("%s-%s", item.openFrom,item.openTo);
			mViewHolder.time.setText(time);

			// The distance text comes entirely from Utils.formatDistance.
			mViewHolder.distance.setText(Utils.formatDistance(item.distance));

		} catch (Exception e) {
			// Errors are printed, and the partly bound row is still returned so the list keeps
			// drawing.
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView title;
		public TextView address;
		public TextView total;
        public TextView sell;
		public TextView time;
		public TextView distance;

		public ImageView icon;
		public ImageView icon_tag;
	}

}
