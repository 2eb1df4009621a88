/*
 * A single-choice list adapter. changedata installs the list, a chosen position and a chosen code.
 * Each text view gets a tick and blue text when its row position matches the chosen position or
 * its "code" value equals the chosen code; otherwise it gets a gray tick and gray text. Rows are
 * inflated fresh on every call, and image views load through ImageLoader.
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

public class CommonChooseAdapter extends SuperBaseAdapter {
	private String[] mFrom;
	private String[] mFormat;
	private int mResource;
	private int[] mTo;
	/**
	 * -1 matches no row, because positions start at 0, so nothing is ticked by position until
	 * changedata sets one.
	 */
	private int mPostion = -1;
	private List<HashMap<String, Object>> data;
	private LayoutInflater mInflater;
	/**
	 * While code is null, the code comparison is skipped and only the position can tick a row.
	 */
	private String code;

	public CommonChooseAdapter(Context context,
			List<HashMap<String, Object>> data, int resouce, String[] from,
			int[] to, String[] format) {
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

	public void changedata(List<HashMap<String, Object>> data, int postion,
			String code) {
		this.data = data;
		this.mPostion = postion;
		this.code = code;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because convertView is ignored, every redraw rebuilds each row from the current mPostion
		// and code.
		convertView = mInflater.inflate(mResource, null);
		for (int i = 0; i < mTo.length; ++i) {
			View v = convertView.findViewById(mTo[i]);
			// The format array is used only when its length equals the number of view ids.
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
				if (format != null && format.length() > 0
						&& format.contains("%s"))
					((TextView) v).setText(String.format(format,
							data.toString()));
				else
					((TextView) v).setText(data.toString());
				// The position check runs first, then the code check. For example,
				// changedata(list, 2, "A") ticks row 2 and also any row whose code is "A", so two
				// rows can show as chosen.
				if (mPostion == position) {
					v.findViewById(R.id.item_textView).setBackgroundResource(
							R.drawable.tick_02);
					((TextView) v.findViewById(R.id.item_textView))
							.setTextColor(Color.parseColor("#51cbf5"));
				} else {
					// When code is set, a row without a "code" entry throws on toString. The outer
					// catch logs it, and that row's tick style is left unset.
					if (code != null
							&& code.equals(item.get("code").toString())) {
						v.findViewById(R.id.item_textView).setBackgroundResource(
								R.drawable.tick_02);
						((TextView) v.findViewById(R.id.item_textView))
								.setTextColor(Color.parseColor("#51cbf5"));
					} else {
						// Rows that match neither check get the gray tick and gray text.
						v.findViewById(R.id.item_textView).setBackgroundResource(
								R.drawable.tick_gray);
						((TextView) v.findViewById(R.id.item_textView))
								.setTextColor(Color.parseColor("#b3b3b3"));
					}
				}

			}

			if (v instanceof ImageView) {
				ImageView mimageview = (ImageView) v;
				try {
					// Image views load the value as a URI through the shared loader with the
					// superclass options.
					ImageLoader.getInstance().displayImage(data.toString(),
							mimageview, options);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					ImageLoader.getInstance().clearMemoryCache();
				}
			}
		} catch (Exception e) {
			// Failures while binding a view are logged only, and the rest of the row is still
			// bound by getView's loop.
			Log.d(getClass().getSimpleName(), ":" + e.getMessage());
		}

	}

}
