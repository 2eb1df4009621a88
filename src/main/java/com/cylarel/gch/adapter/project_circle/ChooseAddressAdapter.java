/*
 * Feeds a list of checkable rows from a list of RenderReverse.Address entries, reusing or
 * inflating one item_choose_text row per position. Each row shows the entry's name, with its addr
 * on a second line when addr is non-empty, and is checked from the entry's ischecked flag. The
 * adapter keeps the caller's list itself, so later changes to that list show when the rows are
 * next bound.
 */
package com.cylarel.gch.adapter.project_circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.RenderReverse;

import java.util.List;

/**
 * The places near the user to publish a dynamic at, each checked when its ischecked is set.
 */
public class ChooseAddressAdapter extends BaseAdapter {
    private Activity context;
    private List<RenderReverse.Address> address;

    public ChooseAddressAdapter(Activity context, List<RenderReverse.Address> address) {
        this.context = context;
        this.address = address;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows; getItem and getView index the
        // list directly and rely on this.
        return address == null ? 0 : address.size();
    }

    @Override
    public Object getItem(int position) {
        return address.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered; inflating against parent without attaching
        // lets the row take the parent's layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_text, parent, false);
        }
        CheckedTextView name = (CheckedTextView) convertView.findViewById(R.id.choose_name_tv);
        RenderReverse.Address item = address.get(position);
        // Shows the name alone when addr is null or empty: name "A" with addr "" gives "A", while
        // addr "B" gives "A\nB" across two lines.
        name.setText(item.addr == null || item.addr.length() == 0 ? item.name : item.name + "\n" + item.addr);
        // Set on every bind, not only when checked, because a recycled row may still carry the
        // previous position's check mark.
        name.setChecked(item.ischecked);
        return convertView;
    }
}
