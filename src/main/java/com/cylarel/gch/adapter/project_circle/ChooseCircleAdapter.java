/*
 * Backs a list of checkable circle names: each position reuses or inflates an item_choose_text
 * row, writes the Circle's name into its CheckedTextView and checks it from the circle's ischecked
 * flag. The caller keeps the list, and the adapter reads it again on each getView.
 */
package com.cylarel.gch.adapter.project_circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.Circle;

import java.util.List;

/**
 * The circles to publish to, each checked when its ischecked is set.
 */
public class ChooseCircleAdapter extends BaseAdapter {
    private Activity context;
    private List<Circle> circles;

    public ChooseCircleAdapter(Activity context, List<Circle> circles) {
        this.context = context;
        this.circles = circles;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return circles == null ? 0 : circles.size();
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation; their text and check state are both overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_text, parent, false);
        }
        CheckedTextView name = (CheckedTextView) convertView.findViewById(R.id.choose_name_tv);
        name.setText(circles.get(position).name);
        // Always assigned, so a reused row does not keep the check mark of the circle it showed
        // before.
        name.setChecked(circles.get(position).ischecked);
        return convertView;
    }
}
