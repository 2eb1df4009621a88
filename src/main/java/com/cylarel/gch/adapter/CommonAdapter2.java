/*
 * A variant of the generic map adapter. It pairs from keys with to view ids by index and inflates
 * a fresh row each time. Image views load through the shared ImageLoader using the options field
 * from SuperBaseAdapter. Every bound text view also gets a blue frame and blue text. Two refresh
 * methods exist: changedata also stores a position, and changeData only swaps the list.
 */
package com.cylarel.gch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CommonAdapter2 extends SuperBaseAdapter {
	private String[] mFrom;
	private String[] mFormat;
	private int mResource;
	private int[] mTo;
	/**
	 * Starts at -1, and changedata may overwrite it.
	 */
	private int mPostion = -1;
	private List<HashMap<String, Object>> data;
	private LayoutInflater mInflater;

	public CommonAdapter2(Context context, List<HashMap<String, Object>> data,
			int resouce, String[] from, int[] to, String[] format) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mResource = resouce;
		mFrom = from;
		mTo = to;
		mFormat = format;
		this.data = data;
		mPostion = -1;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	public void changedata(List<HashMap<String, Object>> data, int postion) {
		this.data = data;
		this.mPostion = postion;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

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
		// Rows are inflated fresh and never recycled, so each row's styling is set from scratch on
		// every call.
		convertView = mInflater.inflate(mResource, null);
		for (int i = 0; i < mTo.length; ++i) {
			View v = convertView.findViewById(mTo[i]);
			// The format entries are used only when there is exactly one per view id; otherwise
			// empty formats show raw values.
			if (mFormat != null && mFormat.length == mTo.length) {
				bindView(v, data.get(position), position, mFrom[i], mFormat[i]);
			} else
				bindView(v, data.get(position), position, mFrom[i], "");
		}

		convertView.setTag(position);
		return convertView;
	}

	private void bindView(View v, HashMap<String, Object> item, int position,
			String from, String format) {
		try {
			Object data = item.get(from);
			if (v instanceof TextView) {
				Log.d(getClass().getSimpleName(), "data:" + data);
				// A pattern is applied only when it contains %s, which is filled with the value's
				// string.
				if (format != null && format.length() > 0
						&& format.contains("%s"))
					((TextView) v).setText(String.format(format,
							data.toString()));
				else
					((TextView) v).setText(data.toString());
				// The search for item_textView starts at v itself, so the frame and color apply
				// when the bound TextView has that id. Every row gets the same styling whatever
				// its position.
				v.findViewById(R.id.item_textView).setBackgroundResource(
						R.drawable.blue_frame);
				((TextView) v.findViewById(R.id.item_textView))
						.setTextColor(Color.parseColor("#51cbf5"));
			}

			if (v instanceof ImageView) {
				ImageView mimageview = (ImageView) v;
				try {
					// The display options come from the superclass field options.
					ImageLoader.getInstance().displayImage(data.toString(),
							mimageview, options);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError the loader's memory cache is cleared and the image is
					// skipped.
					ImageLoader.getInstance().clearMemoryCache();
				}
			}
		} catch (Exception e) {
			// Any other failure in binding is logged, and the row keeps whatever was set before
			// the failure.
			Log.d(getClass().getSimpleName(), ":" + e.getMessage());
		}

	}

}
