/*
 * Feeds at most three image thumbnails of a post to a grid. The constructor trims the list to its
 * first three entries but keeps the caller's total count separately. When that total exceeds
 * three, the third cell shows an overlay with the count. Each cell loads its URL through Glide
 * with a loading placeholder.
 */
package com.cylarel.gch.adapter.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.glide.module.GlideImageLoader;

import java.util.List;

public class RecordDynamicGridViewForListAdapter extends BaseAdapter {

	List<ImageBean> images;
	Context context;
	/**
	 * Total number of images in the post as given by the caller, independent of how many cells are
	 * shown.
	 */
	int number;

	RequestManager glide;

	public RecordDynamicGridViewForListAdapter(Context context, RequestManager glide, List<ImageBean> images, int number) {
		this.glide = glide;
		// `subList` returns a view backed by the caller's list, not a copy. With five images, only
		// indices 0 to 2 become cells.
		if (images.size() > 3) {
			this.images = images.subList(0, 3);
		} else {
			this.images = images;
		}
		this.context = context;
		this.number = number;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_record_dynamic_list_image__grid, null);
			viewHolder.dynamiv_grid_iv = (ImageView) convertView
					.findViewById(R.id.dynamiv_grid_iv);
			viewHolder.image_num_tv = (TextView) convertView.findViewById(R.id.image_num_tv);
			viewHolder.image_ll = (LinearLayout) convertView.findViewById(R.id.image_ll);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// `DiskCacheStrategy.SOURCE` keeps the originally downloaded data on disk, and
		// `image_loading` shows until the load finishes.
		glide.using(new GlideImageLoader(context))
				.load(images.get(position).url)
				.placeholder(R.drawable.image_loading)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(viewHolder.dynamiv_grid_iv);

		// With `number` 5, cells 0 and 1 hide the overlay and cell 2 shows "5", the total rather
		// than the hidden remainder. With `number` 3, every cell hides it. The explicit `GONE`
		// branches clear overlays left on recycled cells.
		if (number > 3) {
			if (position == 2) {
				viewHolder.image_ll.setVisibility(View.VISIBLE);
				viewHolder.image_num_tv.setText("" + number);
			} else {
				viewHolder.image_ll.setVisibility(View.GONE);
			}
		} else {
			viewHolder.image_ll.setVisibility(View.GONE);
		}

		return convertView;

	}

	/**
	 * Holds one cell's image, overlay container and count label.
	 */
	class ViewHolder {
		ImageView dynamiv_grid_iv;
		LinearLayout image_ll;
		TextView image_num_tv;

	}

}
