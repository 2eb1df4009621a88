/*
 * Works like the other banner pager for a different banner type. The count is endless, positions
 * map onto the list by modulo, and each page is a fresh view sized from the screen width. Images
 * load from the URL passed through Images.zoomToW360H225 at a 470/750 height ratio. These pages
 * set no click handler.
 */
package com.cylarel.gch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.BannerEntity.Banner;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendSwitchGalleryAdapter2 extends PagerAdapter {

	private List<Banner> mList;
	private Activity mContext;
	private LayoutInflater mInflater;
	private DisplayMetrics mDisplayMetrics;

	public RecommendSwitchGalleryAdapter2(Activity context,
			List<Banner> hotList) {
		mList = hotList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDisplayMetrics = CommonUtil.getDisplayMetrics(context);
	}

	@Override
	public int getCount() {
		// The huge count lets swiping continue; instantiateItem maps each position back onto the
		// banner list by modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the inflated view returned from instantiateItem.
		return view == object;
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View convertView = null;
		try {
			ImageView imageView = null;
			int index = 0;
			if (mList != null && !mList.isEmpty()) {
				// Pager positions wrap onto the list, so position 7 of 3 banners shows banner 1.
				// An empty list keeps index at 0.
				index = position % mList.size();
			}

			convertView = mInflater.inflate(
					R.layout.list_item_index_gallery, null);
			imageView = (ImageView) convertView.findViewById(R.id.img_0);
			// Integer math: on a 1080-pixel-wide screen, 1080 × 470 = 507600, and 507600 / 750
			// gives 676.
			imageView.getLayoutParams().height = mDisplayMetrics.widthPixels
					* 470 / 750;

			// The page is added before the image loads, so it stays in the container even if
			// loading fails.
			container.addView(convertView);

			if (mList != null && !mList.isEmpty()) {
				Banner banner = mList.get(index);
				try {
					Picasso.with(mContext)
							.load(Images.zoomToW360H225(banner.url))
							.placeholder(R.drawable.home_banner)
							.into(imageView);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added and returned.
		View convertView = (View) object;
		container.removeView(convertView);
	}
}
