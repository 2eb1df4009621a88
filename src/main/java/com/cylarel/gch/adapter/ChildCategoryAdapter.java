/*
 * Fills a grid of district rows from a list given at construction and replaced by refeshData,
 * which also sets the highlighted code and the type that taps report, then redraws. getView
 * inflates a row only when none is recycled. It rewrites the colour and the click listener on
 * every call, so a reused row never keeps another district's state. Until refeshData runs, no
 * district is highlighted and taps report type 0.
 */
package com.cylarel.gch.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.callback.AdapterCallback2;
import com.cylarel.gch.storage.entity.area.District;

import java.util.List;

/**
 * Grid of the districts of the chosen city in the region filter pop-up. The district whose code
 * is the current filter is highlighted; a tap hands the type, the district's code and its name to
 * the callback.
 */
public class ChildCategoryAdapter extends BaseAdapter {
    private Activity context;
    private List<District> datas;
    private AdapterCallback2 callback;
    /**
     * Null until refeshData sets it, so no district is highlighted before then.
     */
    private String code;
    /**
     * Sent to the callback as text, so the default of 0 arrives as "0".
     */
    private int type;

    public ChildCategoryAdapter(Activity context, List<District> datas, AdapterCallback2 callback) {
        this.context = context;
        this.datas = datas;
        this.callback = callback;
    }

    public void refeshData(List<District> datas, String code, int type) {
        this.datas = datas;
        this.code = code;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are not asked for rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_category, parent, false);
            // The arrow is hidden only when a row is inflated; recycled rows keep it hidden
            // because nothing shows it again.
            convertView.findViewById(R.id.img_arrow).setVisibility(View.GONE);
        }
        final District entity = datas.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.tv_subject);
        title.setText(entity.realmGet$name());
        // Testing code first avoids calling equals on null; a district whose own code is null
        // never matches.
        if (code != null && code.equals(entity.realmGet$code())) {
            title.setTextColor(Color.parseColor("#12b7f5"));
        } else {
            // The else branch is needed because a recycled row may still carry the highlight
            // colour from its last district.
            title.setTextColor(context.getResources().getColor(R.color.gray));
        }
        // A new listener is set on each bind, so a reused row reports the district it shows now.
        convertView.findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.request(String.valueOf(type), entity.realmGet$code(), entity.realmGet$name());
            }
        });
        return convertView;
    }
}
