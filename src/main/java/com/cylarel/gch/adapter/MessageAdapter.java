package com.cylarel.gch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends SuperBaseAdapter {

	/**
	 * Each row is a map read by the keys "title", "createdTime" and "read".
	 */
	private List<HashMap<String, Object>> data;
	private Activity context;

	public MessageAdapter(Activity context, List<HashMap<String, Object>> data) {
		super(context);
		this.context = context;
		this.data = data;
	}
	
	public int getCount() {  
		return (data == null || data.isEmpty()) ? 0 : data.size();
	}
	
	public Object getItem(int position) {  
		return (data == null || data.isEmpty()) ? null : data.get(position);
	}
	
	public long getItemId(int position) {  
		return position;
	}
	
	public void changeData(List<HashMap<String, Object>> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Inflated without a parent, so the root's XML layout params are not applied; the annotation
	 * silences that lint warning.
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_mesage, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_subject);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.img_time = (ImageView) convertView.findViewById(R.id.img_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = data.get(position);
			TextUtil.setText(holder.tvName, item.get("title"));// 标题
			TextUtil.setText(holder.tv_time,item.get("createdTime"));// 时间
			// "read" is compared by its string form, so both Boolean true and the string "true"
			// hide the unread marker, and any other non-null value shows it.
			if (item.get("read")!=null) {
				if (item.get("read").toString().equals("true")) {
					holder.img_time.setVisibility(View.GONE);
				}else{
					holder.img_time.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tv_time;
		ImageView img_time;
	}
}
