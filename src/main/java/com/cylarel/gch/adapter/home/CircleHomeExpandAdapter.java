/*
 * Drives an expandable list from a list of circle types. getGroupView labels each type with its
 * name and total. getChildView hands the whole group's circle list to a single shared
 * CircleFollowedAdapter and takes that adapter's row at the child position. It then attaches a
 * click handler that opens the circle's detail screen. Because that delegate is shared, it only
 * ever holds the list of the group drawn last.
 */
package com.cylarel.gch.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.CircleDetailWithDynamicActivity;
import com.cylarel.gch.activity.home.CircleHomeFragment;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.project_circle.CircleType;

import java.util.ArrayList;
import java.util.List;

/**
 * All circles grouped by type: a group row per type, a child row per circle (the same row as the
 * followed circles). A tapped circle opens its detail screen from the fragment with request code
 * 2, so the fragment gets the circle back in onActivityResult.
 */
public class CircleHomeExpandAdapter extends BaseExpandableListAdapter {
    private Activity context;
    private List<CircleType> types;
    private Fragment fragment;
    /**
     * One delegate serves every group; its data is replaced on each getChildView call rather than
     * kept per group.
     */
    private CircleFollowedAdapter circleRows;

    public CircleHomeExpandAdapter(Activity context, List<CircleType> types, Fragment fragment, RequestManager glide) {
        this.context = context;
        this.types = types;
        this.fragment = fragment;
        // It starts with an empty list, so it never holds null before the first child is drawn.
        circleRows = new CircleFollowedAdapter(new ArrayList<Circle>(), context, glide);
    }

    @Override
    public int getGroupCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A type whose circles list is null reports no children, so the list never asks for its
        // child rows.
        List<Circle> circles = types.get(groupPosition).circles;
        return circles == null ? 0 : circles.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return types.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check here; it relies on getChildrenCount returning 0 for a group with a null
        // list.
        return types.get(groupPosition).circles.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups, for example child 0 of every group is 0. hasStableIds
        // returning false tells the list not to treat them as stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_home_group, parent, false);
        }
        CircleType type = types.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.circle_type_name_tv)).setText(type.name + "(" + type.total + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        List<Circle> circles = types.get(groupPosition).circles;
        // This call must come before getView, so that childPosition is read from this group's list
        // and not from the group drawn before it.
        circleRows.changeData(circles);
        View view = circleRows.getView(childPosition, convertView, parent);
        final Circle circle = circles.get(childPosition);
        // The listener is replaced on every call. A recycled row therefore opens the circle it now
        // shows, captured here as final.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CircleDetailWithDynamicActivity.class);
                intent.putExtra("id", circle.id);
                fragment.startActivityForResult(intent, CircleHomeFragment.DATA_CHANGE);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, otherwise taps on circle rows may not reach their click
        // handlers.
        return true;
    }
}
