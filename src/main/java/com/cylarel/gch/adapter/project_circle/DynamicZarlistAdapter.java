/*
 * Binds a list of `DynamicUser` entries to rows of an adapter-backed list. Each row shows the
 * nickname, a circular avatar loaded through Glide, a sex icon, the fan count and the
 * province/city. Rows are reused: a `ViewHolder` stored as the row's tag keeps its child views, so
 * a recycled row skips the lookups. `changeData` swaps the backing list and asks the widget to
 * redraw. Tapping the avatar opens that user's data page through `DynamicUtils`.
 */
package com.cylarel.gch.adapter.project_circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class DynamicZarlistAdapter extends BaseAdapter {

	/**
	 * Backing list read directly by `getCount`, `getItem` and `getView`, so it must not be null;
	 * `changeData` replaces the whole reference rather than copying entries into it.
	 */
	public List<DynamicUser> starzs;
	Context context;

	/**
	 * Glide request manager supplied by the caller and reused for every row's avatar load.
	 */
	RequestManager glide;

	public DynamicZarlistAdapter(Context context, RequestManager glide, List<DynamicUser> list) {
		this.starzs = list;
		this.context = context;
		this.glide=glide;
	}

	@Override
	public int getCount() {
		return starzs.size();
	}

	@Override
	public Object getItem(int position) {
		return starzs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after `changeData` the same id can refer to a different
		// user.
		return position;
	}

	/**
	 * Replaces the list reference, then `notifyDataSetChanged` makes the widget call `getCount`
	 * and `getView` again against the new list.
	 */
	public void changeData(List<DynamicUser> list) {
		this.starzs = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DynamicUser user = starzs.get(position);
		ViewHolder viewHolder = null;
		// A null `convertView` means no row can be recycled. The layout is inflated and its
		// children are looked up once, and the holder is attached as the tag. Recycled rows take
		// the else branch and reuse those lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_star_,
					null);
			viewHolder.dynamic_star_icon_iv = (ImageView) convertView
					.findViewById(R.id.dynamic_star_icon_iv);
			viewHolder.dynamic_star_follow_iv = (ImageView) convertView
					.findViewById(R.id.dynamic_star_follow_iv);
			viewHolder.dynamic_star_city_tv = (TextView) convertView
					.findViewById(R.id.dynamic_star_city_tv);
			viewHolder.dynamic_star_number_tv = (TextView) convertView
					.findViewById(R.id.dynamic_star_number_tv);
			viewHolder.dynamic_star_follow_tv = (TextView) convertView
					.findViewById(R.id.dynamic_star_follow_tv);
			viewHolder.dynamic_star_publish_name_tv = (TextView) convertView
					.findViewById(R.id.dynamic_star_publish_name_tv);
			viewHolder.dynamic_star_sex_iv = (ImageView) convertView
					.findViewById(R.id.dynamic_star_sex_iv);
			viewHolder.dynamic_star_follow_ll = (LinearLayout) convertView
					.findViewById(R.id.dynamic_star_follow_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 昵称
		viewHolder.dynamic_star_publish_name_tv
				.setText(starzs.get(position).nickname);

		// 头像
		if (Utils.stringIsNull(user.photo)) {
			// The default avatar is set explicitly even on recycled rows, so a user without a
			// photo never keeps the previous user's image.
			viewHolder.dynamic_star_icon_iv.setImageResource(R.drawable.default_avatar);
		} else {
			// Loads through the custom `GlideImageLoader`. The circle crop draws on Glide's shared
			// bitmap pool, and the default avatar shows while the download runs.
			glide.using(new GlideImageLoader(context))
					.load(user.photo)
					.dontAnimate()
					.bitmapTransform(
							new CropCircleTransformation(Glide.get(context).getBitmapPool()))
					.placeholder(R.drawable.default_avatar)
					.into(viewHolder.dynamic_star_icon_iv);
		}

		// 性别
		if (!Utils.stringIsNull(starzs.get(position).sex)) {
			viewHolder.dynamic_star_sex_iv.setVisibility(View.VISIBLE);
			// Only "M" or "m" selects the man icon. Any other non-empty value, for example "F",
			// shows the woman icon.
			if (starzs.get(position).sex.equals("M")
					|| starzs.get(position).sex.equals("m")) {
				viewHolder.dynamic_star_sex_iv.setImageResource(R.drawable.man);
			} else {
				viewHolder.dynamic_star_sex_iv.setImageResource(R.drawable.woman);
			}

		} else {
			// An empty sex hides the icon; setting `GONE` here matters because a recycled row may
			// have been made visible for an earlier user.
			viewHolder.dynamic_star_sex_iv.setVisibility(View.GONE);
		}

		// 粉丝
		TextUtil.setText(viewHolder.dynamic_star_number_tv,
				"粉丝" + starzs.get(position).fans);

		// 省份和城市
		Utils.showProvenceCity(viewHolder.dynamic_star_city_tv,
				starzs.get(position).provinceFormat,
				starzs.get(position).cityFormat);

		viewHolder.dynamic_star_follow_ll
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
					}
				});

		viewHolder.dynamic_star_icon_iv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The id is read from `starzs` when tapped, using the position captured at
						// bind time, so after `changeData` it comes from whatever list is current
						// at that index.
						DynamicUtils.jumpToPersonData(context, starzs.get(position).id);
					}
				});

		return convertView;
	}



	/**
	 * Caches the children of one inflated row; one instance lives per row view as its tag.
	 */
	class ViewHolder {
		ImageView dynamic_star_icon_iv;
		ImageView dynamic_star_follow_iv;
		TextView dynamic_star_city_tv;
		TextView dynamic_star_number_tv;
		TextView dynamic_star_follow_tv;
		TextView dynamic_star_publish_name_tv;
		ImageView dynamic_star_sex_iv;
		LinearLayout dynamic_star_follow_ll;
	}
}
