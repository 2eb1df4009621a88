/*
 * Backs a ListView-style widget with a list of Circle objects, one row per circle showing its
 * name, a bracketed member count, an image loaded through Picasso and a section visible only for
 * followed circles. getView inflates item_my_circle only for a new row and caches its child views
 * in a ViewHolder stored as the row's tag. Recycled rows reuse that holder. getCount and getItem
 * read the shared list directly.
 */
package com.cylarel.gch.adapter.project_circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyCircleListAdapter extends BaseAdapter {

    Context context;
    List<Circle> circles;

    public MyCircleListAdapter(Context context, List<Circle> circles) {
        this.context = context;
        this.circles = circles;
    }

    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so ids do not stay attached to a circle if the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the root layout params declared in the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_circle, null);
            viewHolder.item_my_circle_iv = (RoundImageView) convertView.findViewById(R.id.item_my_circle_iv);
            viewHolder.item_my_circle_name_tv = (TextView) convertView.findViewById(R.id.item_my_circle_name_tv);
            viewHolder.item_my_circle_num_tv = (TextView) convertView.findViewById(R.id.item_my_circle_num_tv);
            viewHolder.item_my_circle_ll= (LinearLayout) convertView.findViewById(R.id.item_my_circle_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.item_my_circle_name_tv.setText(circles.get(position).name);
        // Example: persons equal to 12 displays as "(12)".
        viewHolder.item_my_circle_num_tv.setText("(" + circles.get(position).persons + ")");
        Picasso.with(context).load(Images.zoomToW200(circles.get(position).image)).placeholder(R.drawable.item_defaut_img).into(viewHolder.item_my_circle_iv);
        // Both branches set visibility because a recycled row would otherwise keep the previous
        // circle's state.
        if (circles.get(position).followed){
            viewHolder.item_my_circle_ll.setVisibility(View.VISIBLE);
        }else{
            viewHolder.item_my_circle_ll.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the four child views found once per inflated row.
     */
    class ViewHolder {
        RoundImageView item_my_circle_iv;
        TextView item_my_circle_name_tv;
        TextView item_my_circle_num_tv;
        LinearLayout item_my_circle_ll;
    }
}
