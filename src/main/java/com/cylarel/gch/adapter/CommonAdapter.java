/*
 * A generic adapter that binds each map in a list to a newly inflated layout. Keys in from are
 * paired with view ids in to by index. Text views get the value's string, optionally passed
 * through a %s pattern. Image views get the value resized by Images.zoomToW200 and loaded by
 * Picasso.
 */
package com.cylarel.gch.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.utils.Images;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CommonAdapter extends SuperBaseAdapter {
	/**
	 * mFrom, mTo and mFormat are read at the same index. mFrom must be at least as long as mTo,
	 * and mFormat is used only when its length equals mTo's.
	 */
	private String[] mFrom;
	private String[] mFormat;
	private int mResource;
	private int[] mTo;
	private List<HashMap<String, Object>> data;
	private Context context;
	private LayoutInflater mInflater;

	public CommonAdapter(Context context, List<HashMap<String, Object>> data,
			int resouce, String[] from, int[] to, String[] format) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mResource = resouce;
		mFrom = from;
		mTo = to;
		mFormat = format;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	public void changedata(List<HashMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * A key missing from the row's map gives null here, and the toString call then throws.
	 */
	public String get(int position, Object key) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
		return map.get(key).toString();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeData(List<HashMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("Index", "data3.size()" + data.size());
		// A new view is inflated on every call and convertView is ignored, so rows are never
		// recycled. The tag holds the row position.
		convertView = mInflater.inflate(mResource, null);
		for (int i = 0; i < mTo.length; ++i) {
			View v = convertView.findViewById(mTo[i]);
			// If the format array's length differs from mTo's, every field is bound with an empty
			// format and shows its raw value.
			if (mFormat != null && mFormat.length == mTo.length) {
				bindView(v, data.get(position), mFrom[i], mFormat[i]);
			} else
				bindView(v, data.get(position), mFrom[i], "");
		}

		convertView.setTag(position);
		return convertView;
	}

	private void bindView(View v, HashMap<String, Object> item, String from,
			String format) {
		try {
			Object data = item.get(from);
			if (v instanceof TextView) {
				Log.d(getClass().getSimpleName(), "data:" + data);
				// A pattern is applied only when it contains %s. For example, "%s km" with value 3
				// shows "3 km"; a pattern without %s is ignored.
				if (format != null && format.length() > 0
						&& format.contains("%s"))
					((TextView) v).setText(String.format(format,
							data.toString()));
				else
					((TextView) v).setText(data.toString());
			}

			if (v instanceof ImageView) {
				ImageView mimageview = (ImageView) v;
				try {
					Log.d("url", mimageview.getLayoutParams().height + "--"
							+ mimageview.getLayoutParams().width
							+ data.toString() + "!w120");
					Picasso.with(this.context)
							.load(Images.zoomToW200(data.toString()))
							.placeholder(R.drawable.item_defaut_img)
							.into(mimageview);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					ImageLoader.getInstance().clearMemoryCache();
				}
			}
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), ":" + e.getMessage());
		}

	}

}
