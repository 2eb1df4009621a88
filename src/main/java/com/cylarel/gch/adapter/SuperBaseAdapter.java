package com.cylarel.gch.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.cylarel.gch.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Base of the app's list adapters: keeps the context they are built with and the display options
 * of the rows that load their pictures with Universal Image Loader (the default picture while
 * loading or on failure, cached in memory and on disk).
 */
public abstract class SuperBaseAdapter extends BaseAdapter {
    protected Context context;
    protected DisplayImageOptions options;

    public SuperBaseAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.item_defaut_img)
                .showImageOnFail(R.drawable.item_defaut_img)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
    }
}
