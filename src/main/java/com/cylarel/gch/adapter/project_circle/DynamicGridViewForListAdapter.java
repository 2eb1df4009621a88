package com.cylarel.gch.adapter.project_circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.adapter.record.RecordDynamicGridViewForListAdapter;
import com.cylarel.gch.entity.project_circle.ImageBean;

import java.util.List;

/**
 * The thumbnail grid of a dynamic in a list: the record list's grid (at most three cells, the
 * third showing the total count), which also keeps the laid-out cell size in width and height for
 * the image viewer.
 */
public class DynamicGridViewForListAdapter extends RecordDynamicGridViewForListAdapter {
    public int width;
    public int height;

    public DynamicGridViewForListAdapter(Context context, RequestManager glide, List<ImageBean> images, int number) {
        super(context, glide, images, number);
    }

    public DynamicGridViewForListAdapter(Context context, List<ImageBean> images, int number) {
        this(context, Glide.with(context), images, number);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        view.post(new Runnable() {
            @Override
            public void run() {
                width = view.getWidth();
                height = view.getHeight();
            }
        });
        return view;
    }
}
