/*
 * Supplies a ListView with one row per DynamicUser, showing the member's nickname, certification
 * marks, an identified badge and an avatar. Rows are inflated once and reused through a ViewHolder
 * kept in the view's tag. Each bind sets every field again, so a recycled row shows nothing of the
 * member it held before. changeData swaps in a new list and triggers a redraw.
 */
package com.cylarel.gch.adapter.project_circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircleIntroMemberlistAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so getCount, getItem and getView all read whichever list was
     * last passed in.
     */
    public List<DynamicUser> members;
    Context context;

    String dynamicId;

    public CircleIntroMemberlistAdapter(Context context, List<DynamicUser> members) {
        this.members = members;
        this.context = context;
    }

    public int getCount() {
        return members.size();
    }

    public Object getItem(int position) {
        return members.get(position);
    }

    /**
     * Ids are the row positions, so they shift whenever the list is replaced or reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public void changeData(List<DynamicUser> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        // A null convertView means no row is free for reuse, so the layout is inflated and its
        // child views are looked up once and cached in the tag; otherwise the cached holder is
        // taken back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_circle_intro_member_, null);
            viewHolder.dynamic_detail_icon_iv = (RoundImageView) convertView.findViewById(R.id.dynamic_detail_icon_iv);
            viewHolder.dynamic_detail_publish_type_tv = (ImageView) convertView.findViewById(R.id.dynamic_detail_publish_type_tv);
            viewHolder.dynamic_detail_publish_job_tv = (TextView) convertView.findViewById(R.id.dynamic_detail_publish_job_tv);
            viewHolder.dynamic_detail_publish_name_tv = (TextView) convertView.findViewById(R.id.dynamic_detail_publish_name_tv);
            viewHolder.tvBlackV =  (ImageView) convertView.findViewById(R.id.tvBlackV);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.dynamic_detail_publish_name_tv.setText(members.get(position).nickname);

        // 2、认证标记显示的东西
        Utils.userCertifacateJudge(members.get(position), viewHolder.dynamic_detail_publish_type_tv, viewHolder.dynamic_detail_publish_job_tv);

        // Both branches set visibility because a recycled row may still show the badge of an
        // identified member it held before.
        if (members.get(position) != null && members.get(position).identified){
            viewHolder.tvBlackV.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tvBlackV.setVisibility(View.GONE);
        }

        // With a photo, Picasso loads the zoomToW200 form of it and shows the default avatar
        // meanwhile. Without one, any load still pending for this recycled ImageView is cancelled
        // first, so it cannot later replace the default avatar.
        if (!Utils.stringIsNull(members.get(position).photo)) {
            Picasso.with(context).load(Images.zoomToW200(members.get(position).photo))
                    .placeholder(R.drawable.default_avatar).into(viewHolder.dynamic_detail_icon_iv);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.dynamic_detail_icon_iv);
            viewHolder.dynamic_detail_icon_iv.setImageResource(R.drawable.default_avatar);
        }

        return convertView;
    }

    class ViewHolder {

        RoundImageView dynamic_detail_icon_iv;
        ImageView dynamic_detail_publish_type_tv;
        TextView dynamic_detail_publish_job_tv;
        TextView dynamic_detail_publish_name_tv;
        ImageView tvBlackV;
    }

}
