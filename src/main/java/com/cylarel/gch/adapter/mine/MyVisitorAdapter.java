/*
 * Shows a list of visitor records, each with the visiting user's avatar, nickname, visit time and
 * a verified badge. The certificate icon and job text are filled by Utils.userCertifacateJudge
 * from the visiting user. Rows reuse a ViewHolder kept in the view's tag.
 */
package com.cylarel.gch.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.user.Visitor;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyVisitorAdapter extends BaseAdapter {
    List<Visitor> data;
    Context     context;

    /**
     * Keeps the caller's list object; getCount and getView read its current contents on each call.
     */
    public MyVisitorAdapter(Context context,List<Visitor> data) {
        this.data    = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Only new rows inflate the layout and look up the six views; recycled rows take the
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_visitor, null);
            viewHolder = new ViewHolder();
            viewHolder.person_data_icon_iv = (RoundImageView) convertView.findViewById(R.id.person_data_icon_iv);
            viewHolder.tvBlackV = (ImageView)convertView.findViewById(R.id.tvBlackV);
            viewHolder.person_data_name_tv = (TextView) convertView.findViewById(R.id.person_data_name_tv);
            viewHolder.person_data_type_tv = (ImageView) convertView.findViewById(R.id.person_data_type_tv);
            viewHolder.person_data_time_tv = (TextView) convertView.findViewById(R.id.person_data_time_tv);
            viewHolder.person_data_job_tv  = (TextView)convertView.findViewById(R.id.person_data_job_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //个人黑V标示
        if(data.get(position).visitorUser != null && data.get(position).visitorUser.identified){
            // Badge shows only when visitorUser is present and identified.
            viewHolder.tvBlackV.setVisibility(View.VISIBLE);
        }else{
            // Hiding the badge here matters because a recycled row may still show it for an
            // earlier visitor.
            viewHolder.tvBlackV.setVisibility(View.GONE);
        }

        //获取职务和认证符号
        Utils.userCertifacateJudge(data.get(position).visitorUser,viewHolder.person_data_type_tv,viewHolder.person_data_job_tv);

        // Unlike the badge check, photo, nickname and the fields below are read from visitorUser
        // directly, so each Visitor reaching this line needs a non-null visitorUser.
        if (!Utils.stringIsNull(data.get(position).visitorUser.photo)) {
            Picasso.with(context).load(data.get(position).visitorUser.photo).placeholder(R.drawable.default_avatar).into(viewHolder.person_data_icon_iv);
        } else {
            // Setting the default directly also clears an avatar left on a recycled row.
            viewHolder.person_data_icon_iv.setImageResource(R.drawable.default_avatar);
        }

        TextUtil.setText(viewHolder.person_data_name_tv, data.get(position).visitorUser.nickname);
        // The time shown is the visit record's createdTimeFormat, not a field of the visiting
        // user.
        TextUtil.setText(viewHolder.person_data_time_tv, data.get(position).createdTimeFormat);

        return convertView;
    }

    /**
     * Caches one row's six views so rebinding skips findViewById.
     */
    class ViewHolder {
        RoundImageView person_data_icon_iv;
        ImageView tvBlackV;
        TextView person_data_name_tv;
        ImageView person_data_type_tv;
        TextView person_data_time_tv;
        TextView person_data_job_tv;
    }
}
