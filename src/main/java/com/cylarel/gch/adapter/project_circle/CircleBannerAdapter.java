package com.cylarel.gch.adapter.project_circle;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.cylarel.gch.adapter.home.DynamicRecordBannerAdapter;
import com.cylarel.gch.entity.BannersEntity;

import java.util.List;

/**
 * The endless banner pager of the circle screens: the home banner pager, loading with the
 * activity's own Glide requests.
 */
public class CircleBannerAdapter extends DynamicRecordBannerAdapter {

    public CircleBannerAdapter(Activity context, List<BannersEntity> bannersEntities) {
        super(context, Glide.with(context), bannersEntities);
    }
}
