/*
 * Shows a list of images one per page in a ViewPager, each loaded by Glide into a zoomable view,
 * with a page counter label. The list and the starting page come from extras and are checked
 * before the adapter is set. A tap on any image closes the screen.
 */
package com.cylarel.gch.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.view.TouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：extra "images"（ImageBean 列表，url 可以是网址或本地路径）逐页显示，从 extra "position"
 * 开始，可缩放。点图片关闭。
 */
public class SHowViewPagerImageActivity extends BaseFragmentActivity {
    private List<ImageBean> images;
    private RequestManager glide;
    private TextView tvIndex;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_view_pager_image);
        glide = Glide.with(this);
        images = (List<ImageBean>) getIntent().getSerializableExtra("images");
        // A missing list becomes empty, so the pager shows no pages and the counter stays blank.
        if (images == null) {
            images = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);
        // A start outside the list falls back to the first image; for example, position 5 with 3
        // images opens image 1.
        if (position < 0 || position >= images.size()) {
            position = 0;
        }
        mTitle = "图片浏览";

        tvIndex = (TextView) findViewById(R.id.tvIndex);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(position);
        // Called directly because no page change is reported when the pager starts on page 0.
        showIndex(position);
    }

    /**
     * 例如第 2 张共 5 张显示 "2/5"；只有一张时不显示。
     */
    private void showIndex(int position) {
        tvIndex.setText(images.size() > 1 ? (position + 1) + "/" + images.size() : "");
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching it, then added to the container below, as
            // PagerAdapter expects.
            TouchImageView imageView = (TouchImageView) getLayoutInflater()
                    .inflate(R.layout.item_show_view_pager_image, container, false);
            // SOURCE keeps the original download in the disk cache; the placeholder shows until
            // the image arrives.
            glide.load(images.get(position).url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.image_loading).fitCenter().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view the pager no longer keeps.
            container.removeView((View) object);
        }
    }
}
