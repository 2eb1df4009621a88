/*
 * Shows a sliding banner header above a pull-to-refresh list, filled from banners stored per
 * channel or, once fetched, from the remote service. A subclass calls init first, which inflates
 * the header, hides the slider and runs display. reload later fetches remote banners on a worker
 * thread, keeps them in entities and saves them for the channel. display rebuilds the slider on
 * the UI thread and prefers entities over stored banners. Tapping a slide with a non-empty url
 * opens WebActivity with that url and title.
 */
package com.cylarel.gch.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.WebActivity;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.service.BannerService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.banner.Banner;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Strings;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerRefreshFragment extends RefreshFragment implements BaseSliderView.OnSliderClickListener {

    public static final String LOG_TAG = "===" + BannerRefreshFragment.class + "===";
    protected SliderLayout sliderLayoutView;
    Context context;
    View headerView;
    /**
     * Banners fetched by reload; while this is empty, display falls back to the stored banners for
     * channel.
     */
    List<BannersEntity> entities = new ArrayList<>();
    /**
     * Channel used to read, fetch and save banners; it stays NEWS until init replaces it.
     */
    BannersEntity.BannerType channel = BannersEntity.BannerType.NEWS;

    /**
     * The view must contain the refresh layout that initRefreshEnv looks up. The header is
     * inflated without a parent, so a subclass must attach it, which getBannerView allows.
     */
    protected void init(BGARefreshLayout.BGARefreshLayoutDelegate delegate, View view, BannersEntity.BannerType channel) {
        this.channel = channel;
        context = view.getContext();
        initRefreshEnv(delegate, view);

        headerView = View.inflate(view.getContext(), R.layout.base_banner_header, null);
        sliderLayoutView = (SliderLayout) headerView.findViewById(R.id.slider);
        // Hidden until display finds at least one banner, so a channel with no banners takes no
        // space.
        sliderLayoutView.setVisibility(View.GONE);
        // Shows stored banners at once, before any remote fetch.
        display();
    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
        String url = slider.getBundle().getString("url");
        // Concatenation gives a String for whatever is stored under title, since the bundle value
        // is read untyped here.
        String title = "" + slider.getBundle().get("title");
        // Slides without a url do nothing when tapped.
        if (Strings.isNotEmpty(url)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Always posts to the UI thread, because reload() calls this from a background thread.
     * Does nothing when the fragment is no longer attached.
     */
    void display() {
        final BannerRefreshFragment fragment = this;
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read on every run, so banners saved by reload are seen the next time.
                List<BannersEntity> banners = Banner.values(channel);

                if (entities.isEmpty() && banners.isEmpty()) {
                    sliderLayoutView.setVisibility(View.GONE);
                } else {

                    // Remote banners win: with 2 fetched and 5 stored, only 2 slides are built.
                    if (!entities.isEmpty()) {
                        banners = entities;
                    }
                    sliderLayoutView.setVisibility(View.VISIBLE);

                    // Clears earlier slides, so repeated display calls do not stack duplicates.
                    sliderLayoutView.removeAllSliders();

                    for (BannersEntity banner : banners) {
                        DefaultSliderView slider = new DefaultSliderView(context);
                        // configure the slide
                        slider.setScaleType(BaseSliderView.ScaleType.Fit)
                                .setOnSliderClickListener(fragment)
                                .image(Images.zoomToW600(banner.getImage()))
                                .error(R.drawable.gch_load_error)
                                .empty(R.drawable.home_banner);
                        //add your extra information
                        slider.bundle(new Bundle());
                        // The url and title stored here are what onSliderClick reads back.
                        slider.getBundle().putString("url", banner.getUrl());
                        slider.getBundle().putString("title", banner.getTitle());
                        sliderLayoutView.addSlider(slider);
                    }
                    sliderLayoutView.setPresetTransformer(SliderLayout.Transformer.Default);
                    sliderLayoutView.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    sliderLayoutView.setCustomAnimation(new DescriptionAnimation());
                    // Slides switch every 4000 ms.
                    sliderLayoutView.setDuration(4000);
                }
            }
        });
    }

    protected void reload() {
        // Fetches only while no remote banners are held; once entities is filled, later calls just
        // redisplay.
        if (null == entities || entities.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this worker thread a Looper. The looper is quit in finally, so the
                    // thread ends.
                    Looper.prepare();
                    try {
                        List<BannersEntity> banners = new BannerService().getInfo(null, channel);
                        // A null or empty response leaves entities unchanged, so display keeps
                        // showing the stored banners.
                        if (banners != null && !banners.isEmpty()) {
                            /** 显示远程信息 */
                            entities = banners;
                        }
                        // Shown before saving, so the slider updates without waiting for storage.
                        display();
                        Banner.save(banners, channel);
                    } catch (BusinessException e) {
                        Log.d(LOG_TAG, e.message);
                        // On a service error the stored banners are shown as before.
                        display();
                    } finally {
                        Looper.myLooper().quit();
                    }
                }
            }).start();
        } else {
            display();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            LogUtils.e(" activity fragment -> " + getClass().getSimpleName() + " onResume ; hidden = " + isHidden());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.e(" activity fragment -> " + getClass().getSimpleName() + " onHiddenChanged ; hidden = " + hidden);

    }

    /**
     * Null until init has run.
     */
    public View getBannerView() {
        return headerView;
    }
}
