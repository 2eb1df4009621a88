/*
 * Feeds a ViewPager banner pages that seem endless. The page count is Integer.MAX_VALUE, and each
 * page position maps onto the banner list by modulo. Each page inflates a fresh image view, sets
 * its height to a fixed share of the screen width, adds it to the container and returns it as the
 * page key. destroyItem later removes that key. Images load through Picasso, and a tap opens
 * AdDetailActivity with the banner's title and URL.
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

import com.cylarel.gch.AdDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendSwitchGalleryAdapter extends PagerAdapter {

    private List<BannersEntity> mList;
    private Activity mContext;
    private LayoutInflater mInflater;
    private DisplayMetrics mDisplayMetrics;

    public RecommendSwitchGalleryAdapter(Activity context, List<BannersEntity> hotList) {
        mList = hotList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDisplayMetrics = CommonUtil.getDisplayMetrics(context);
    }

    @Override
    public int getCount() {
        // The huge count lets the user keep swiping; instantiateItem folds each position back onto
        // the banner list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view itself, as returned from instantiateItem.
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
                // Wraps the pager position onto the list, so with 3 banners position 7 shows
                // banner 1. A null or empty list leaves index at 0 and loads no image.
                index = position % mList.size();
            }

            convertView = mInflater.inflate(R.layout.list_item_index_gallery, null);
            imageView = (ImageView) convertView.findViewById(R.id.img_0);
            // Height is width × 282 / 642 in integer math. On a 1080-pixel-wide screen, 1080 × 282
            // = 304560, and 304560 / 642 gives 474.
            imageView.getLayoutParams().height = mDisplayMetrics.widthPixels * 282 / 642;

            // The page is added before loading starts, so it stays in the container even if the
            // image request throws.
            container.addView(convertView);

            if (mList != null && !mList.isEmpty()) {
                final BannersEntity Banner = mList.get(index);
                try {
                    Picasso.with(mContext).load(Images.zoomToW600(Banner.getImage())).placeholder(R.drawable.home_banner).into(imageView);
                    // The index is copied into a final local so the click listener can capture it.
                    final int i = index;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Title and URL are read from mList when the banner is tapped, not
                            // when the page is built.
                            CommonUtil.changeActivityAd(mContext, AdDetailActivity.class, mList.get(i).getTitle(), mList.get(i).getUrl());
                        }
                    });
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
        // Removes the same view that instantiateItem added and returned as the key.
        View convertView = (View) object;
        container.removeView(convertView);
    }
}
