/*
 * Backs an ExpandableListView with provinces as groups and their cities as children, read through
 * realm accessors on each Province. Group rows reuse an inflated view holding the province name
 * and an arrow that follows the expanded state. Child rows are plain TextViews built on every
 * call. changeData records one selected group and child pair. The child matching that pair is
 * drawn in a highlight color, and every other child is drawn in gray. IDs are raw positions and
 * are declared unstable.
 */
package com.cylarel.gch.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.storage.entity.area.Province;

import java.util.List;

public class ProvenceCityExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Indices of the highlighted child and group; -1 matches no position, so nothing is
     * highlighted until changeData runs.
     */
    int child_index = -1;
    int group_index = -1;
    private List<Province> provinces;

    public ProvenceCityExpandAdapter(List<Province> provinces, Context context) {
        this.provinces = provinces;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come straight from the province's city list, so that list must be non-null.
        return provinces.get(groupPosition).realmGet$cities().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinces.get(groupPosition).realmGet$cities().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as IDs, so child IDs repeat across groups, which fits hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Group views are inflated once, and their subviews are cached in a ViewHolder tag so
        // recycled views skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ViewGroup.inflate(context, R.layout.provence_item, null);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.is_show_iv = (ImageView) convertView.findViewById(R.id.is_show_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name_tv.setText(provinces.get(groupPosition).realmGet$name());

        // The arrow is set on every call, so a recycled view never keeps the previous group's
        // expanded state.
        if (isExpanded) {
            holder.is_show_iv.setImageResource(R.drawable.triangle_top);
        } else {
            holder.is_show_iv.setImageResource(R.drawable.triangle_below);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored; a new TextView is built for every child row.
        return getGenericView2(provinces.get(groupPosition).realmGet$cities().get(childPosition).realmGet$name(), childPosition, groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Both indices must match for a highlight. changeData(2, 0) colors the first city of the third
     * province only, not the first city of every province.
     */
    public void changeData(int group_index, int child_index) {
        this.group_index = group_index;
        this.child_index = child_index;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView name_tv;
        ImageView is_show_iv;
    }

    // Child View
    private TextView getGenericView2(String name, int childPosition, int groupPosition) {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Padding is in raw pixels, so the indent and row height change with screen density.
        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        // Center the text vertically
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Set the text starting position
        textView.setPadding(90, 30, 0, 30);
        textView.setText(name);

        if (child_index == childPosition && groupPosition == group_index) {
            textView.setTextColor(context.getResources().getColor(R.color.load_more_color));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.gray));
        }

        return textView;
    }
}
