/*
 * Shows a list of tag strings in item_choose_text rows, one per position. changeData replaces the
 * whole list reference and asks attached views to redraw. Rows only get their text here; their
 * check state is never set.
 */
package com.cylarel.gch.adapter.project_circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.cylarel.gch.R;

import java.util.List;

/**
 * The tags to choose from; changeData shows another list (the search results).
 */
public class ChooseTagAdapter extends BaseAdapter {
    private Activity context;
    private List<String> tags;

    public ChooseTagAdapter(Activity context, List<String> tags) {
        this.context = context;
        this.tags = tags;
    }

    /**
     * Swaps in the new list and notifies observers so the list view rebinds; passing null empties
     * the view, since getCount then returns zero.
     */
    public void changeData(List<String> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null-safe count; getItem and getView index the list directly.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_text, parent, false);
        }
        ((CheckedTextView) convertView.findViewById(R.id.choose_name_tv)).setText(tags.get(position));
        return convertView;
    }
}
