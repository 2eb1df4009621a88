/*
 * Supplies pages for a banner ViewPager that appears to loop without end. getCount reports
 * Integer.MAX_VALUE, and each page position is reduced modulo the banner count to pick a banner.
 * instantiateItem reuses a cached view for that banner when no page is showing it, or else
 * inflates and sizes a new one. It then binds the image and title and wires a click that opens an
 * ad URL, a post or a dynamic. destroyItem only detaches the view, which stays in cacheViews, so a
 * later instantiateItem for the same banner can add it back.
 */
package com.cylarel.gch.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.AdDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.post.PostDetailActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;

import java.util.List;

public class DynamicRecordBannerAdapter extends PagerAdapter {
    Activity context;
    List<BannersEntity> bannersEntities;
    private RequestManager glide;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Keyed by banner index, not page position; inflating a new view for an index overwrites the
     * earlier entry.
     */
    private SparseArray<View> cacheViews = null;

    public DynamicRecordBannerAdapter(Activity context, RequestManager glide, List<BannersEntity> bannersEntity) {
        this.context = context;
        this.glide = glide;
        this.bannersEntities = bannersEntity;
        cacheViews = new SparseArray<View>();
        mDisplayMetrics = CommonUtil.getDisplayMetrics(context);
    }


    @Override
    public int getCount() {
        // Page positions run far beyond the banner count; instantiateItem maps each one back onto
        // the list by modulo.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View convertView = null;
        try {
            int index = 0;
            ImageView imageView = null;
            TextView title = null;
            if (bannersEntities != null && !bannersEntities.isEmpty()) {
                // E.g. 3 banners and position 7 give index 1. With a null or empty list, index stays
                // 0.
                index = position % bannersEntities.size();
            }
            // One view is kept per banner index and added again when no page shows it. A page
            // whose banner's view is still shown by another page gets a view of its own.
            convertView = cacheViews.get(index);
            if (convertView == null || convertView.getParent() != null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_index_gallery, null);
                imageView = (ImageView) convertView.findViewById(R.id.img_0);
                title = (TextView) convertView.findViewById(R.id.title);
                // banner keeps a 642:282 aspect ratio at full screen width
                imageView.getLayoutParams().height = mDisplayMetrics.widthPixels * 282 / 642;
                cacheViews.put(index, convertView);
                // The pager requires instantiateItem to attach the page to the container before
                // returning it.
                container.addView(convertView);
            } else {
                imageView = (ImageView) convertView.findViewById(R.id.img_0);
                title = (TextView) convertView.findViewById(R.id.title);
                container.addView(convertView);
            }
            // With no banners, the page is attached but left unbound and has no click handler.
            if (bannersEntities != null && bannersEntities.size() > 0) {
                BannersEntity entity = bannersEntities.get(index);
                glide.using(new GlideImageLoader(context))
                        .load(entity.getImage())
                        .placeholder(R.drawable.image_loading)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .into(imageView);
                // A missing title hides the title view, so a reused view does not keep an old
                // caption.
                if (Utils.stringIsNull(entity.getTitle())) {
                    title.setVisibility(View.GONE);
                } else {
                    title.setVisibility(View.VISIBLE);
                    title.setText(entity.getTitle());
                }
                // The banner index is captured for the listener, and the entity is fetched again
                // from the list at tap time.
                final int i = index;
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // A non-empty URL wins and opens AdDetailActivity with the title and URL.
                        // Otherwise, both entityId and channel must be present: channel "P" opens
                        // a post, "T" opens a dynamic for result with request code 100, and any
                        // other channel does nothing.
                        if (!Utils.stringIsNull(bannersEntities.get(i).getUrl()) || !Utils.stringIsNull(bannersEntities.get(i).entityId)) {
                            if (!Utils.stringIsNull(bannersEntities.get(i).getUrl())) {

                                CommonUtil.changeActivityAd(context, AdDetailActivity.class, bannersEntities.get(i).getTitle(), bannersEntities.get(i).getUrl());

                            } else if (!Utils.stringIsNull(bannersEntities.get(i).entityId) && !Utils.stringIsNull(bannersEntities.get(i).getChannel())) {
                                if (bannersEntities.get(i).getChannel().equals("P")) {

                                    Intent intent = new Intent(context, PostDetailActivity.class);
                                    intent.putExtra("id", bannersEntities.get(i).entityId);
                                    context.startActivity(intent);

                                } else if (bannersEntities.get(i).getChannel().equals("T")) {
                                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                                    intent.putExtra("id", bannersEntities.get(i).entityId);
                                    context.startActivityForResult(intent, 100);
                                }

                            }

                        }
                    }

                });
            }
            return convertView;
        } catch (Exception ex) {
            // Any failure while binding is printed, and the partly built view is returned. That
            // view is null if inflation itself failed.
            ex.printStackTrace();
            return convertView;
        }


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only removed from the container, not from cacheViews; once removed it has no
        // parent, so instantiateItem can add it again.
        View convertview = (View) object;
        container.removeView(convertview);
    }

}
