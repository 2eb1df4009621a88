/*
 * Renders posted dynamics as rows of item_history_dynamic: the author's avatar, nickname,
 * certification views and identified badge, then the post time, text and an optional picture.
 * getView inflates a row only when no recycled view is given and otherwise reads the cached
 * ViewHOlder from the view's tag. It then rewrites every field, so nothing from a previous item
 * survives reuse. The Dynamic list is held by reference from the constructor and there is no
 * changeData method here, so callers that change it in place must call notifyDataSetChanged
 * themselves.
 */
package com.cylarel.gch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 动态的adapter
 */
public class MyHistoryDynamicAdapter extends BaseAdapter {

    /**
     * Must be non-null; getCount, getItem and getView all dereference it directly.
     */
    List<Dynamic> dynamics;
    Context context;

    public MyHistoryDynamicAdapter(Context context, List<Dynamic> dynamics) {
        this.dynamics = dynamics;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHOlder viewHOlder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_dynamic, null);
            viewHOlder = new ViewHOlder();
            viewHOlder.dynamic_icon_iv = (RoundImageView) convertView.findViewById(R.id.dynamic_icon_iv);
            viewHOlder.dynamic_content_tv = (TextView) convertView.findViewById(R.id.dynamic_content_tv);
            viewHOlder.dynamic_publish_name_tv = (TextView) convertView.findViewById(R.id.dynamic_publish_name_tv);
            viewHOlder.dynamic_publish_type_tv = (ImageView) convertView.findViewById(R.id.dynamic_publish_type_tv);
            viewHOlder.dynamic_publish_time_tv = (TextView) convertView.findViewById(R.id.dynamic_publish_time_tv);
            viewHOlder.dynamic_publish_job_tv = (TextView) convertView.findViewById(R.id.dynamic_publish_job_tv);
            viewHOlder.tvBlackV = (ImageView) convertView.findViewById(R.id.tvBlackV);
            viewHOlder.dynamic_iv= (ImageView) convertView.findViewById(R.id.dynamic_iv);
            convertView.setTag(viewHOlder);
        } else {
            viewHOlder = (ViewHOlder) convertView.getTag();
        }

        // Without a user, the avatar is set to the default image and the author fields are cleared.
        if (dynamics.get(position).user != null) {
            // 头像
            Picasso.with(context).load(Images.zoomToW200(dynamics.get(position).user.photo)).placeholder(R.drawable.default_avatar).into(viewHOlder.dynamic_icon_iv);
            //动态发送者姓名
            TextUtil.setText(viewHOlder.dynamic_publish_name_tv,dynamics.get(position).user.nickname);
            //  动态发送者的认证信息
            Utils.userCertifacateJudge(dynamics.get(position).user, viewHOlder.dynamic_publish_type_tv, viewHOlder.dynamic_publish_job_tv);
            // 是否是黑v
            if (dynamics.get(position).user.identified) {
                // Badge visibility is set in both directions because the view may come from a
                // recycled row that showed it.
                viewHOlder.tvBlackV.setVisibility(View.VISIBLE);
            } else {
                viewHOlder.tvBlackV.setVisibility(View.GONE);
            }
        } else {
            // Cancelling Picasso's pending load for this avatar view stops an earlier author's
            // photo from arriving after the default avatar is set on a reused row.
            Picasso.with(context).cancelRequest(viewHOlder.dynamic_icon_iv);
            viewHOlder.dynamic_icon_iv.setImageResource(R.drawable.default_avatar);
            viewHOlder.dynamic_publish_name_tv.setText("");
            // The certification views go to the same helper with null as the user instead of being
            // left untouched here.
            Utils.userCertifacateJudge(null, viewHOlder.dynamic_publish_type_tv, viewHOlder.dynamic_publish_job_tv);
            viewHOlder.tvBlackV.setVisibility(View.GONE);
        }

        // 发送时间
        TextUtil.setText(viewHOlder.dynamic_publish_time_tv,dynamics.get(position).createdTimeFormat);
        // 动态内容
        TextUtil.setText(viewHOlder.dynamic_content_tv,dynamics.get(position).content);

        // When Utils.stringIsNull judges the image string empty the picture view is hidden;
        // otherwise it is made visible again before loading, since a reused row may have hidden
        // it.
        if (Utils.stringIsNull(dynamics.get(position).image)) {
            viewHOlder.dynamic_iv.setVisibility(View.GONE);

        } else {
            viewHOlder.dynamic_iv.setVisibility(View.VISIBLE);
            // 图片
            Picasso.with(context).load(Images.zoomToW200(dynamics.get(position).image)).placeholder(R.drawable.item_defaut_img).into(viewHOlder.dynamic_iv);
        }
        return convertView;
    }

    /**
     * Caches the eight child views looked up once per inflated row, so later binds skip
     * findViewById.
     */
    class ViewHOlder {
        RoundImageView dynamic_icon_iv;
        TextView dynamic_content_tv;
        TextView dynamic_publish_name_tv;
        ImageView dynamic_publish_type_tv;
        TextView dynamic_publish_time_tv;
        TextView dynamic_publish_job_tv;
        ImageView tvBlackV;
        ImageView dynamic_iv;
    }
}
