/*
 * Shows Circle entries as rows, each with its picture and a follow button whose icon reflects the
 * circle's followed flag. getView reuses recycled rows through a Viewholder kept in the view's
 * tag, and a tap on the button is forwarded to the registered OnStarClickListener with the
 * position and circle. The list given to the constructor must be non-null, since getCount, getItem
 * and getView use it directly.
 */
package com.cylarel.gch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.Circle;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 选择圈子的adapter
 *
 */

public class LoginChooseCircleAdapter extends BaseAdapter {

    private OnStarClickListener onStarClickListener;

    List<Circle> data;
    Context context;
    public LoginChooseCircleAdapter(Context context,List<Circle> circleList) {
        this.data = circleList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public void setOnStarClickListener(OnStarClickListener onStarClickListener){
        this.onStarClickListener = onStarClickListener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_login_choose_circle,null);
            viewholder = new Viewholder();
            viewholder.image = (ImageView) convertView.findViewById(R.id.image);
            viewholder.submit_bt = (ImageView) convertView.findViewById(R.id.submit_bt);
            convertView.setTag(viewholder);
        }else {
            viewholder = (Viewholder) convertView.getTag();
        }

        // Both branches set an icon so a recycled row never keeps the previous circle's state:
        // followed shows have_concerns, otherwise pay_attention.
        if(data.get(position).followed){
            viewholder.submit_bt.setImageResource(R.drawable.have_concerns);
        }else{
            viewholder.submit_bt.setImageResource(R.drawable.pay_attention);
        }

        // The listener is replaced on each call so the captured position matches this row;
        // setOnStarClickListener must have been called first, as onClick is invoked without a null
        // check.
        viewholder.submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStarClickListener.onClick(position,data.get(position));
            }
        });
        Picasso.with(context).load(data.get(position).image).placeholder(R.drawable.item_defaut_img).into(viewholder.image);
        return convertView;
    }



    class Viewholder{
        ImageView image;
        ImageView submit_bt;
    }


    public interface OnStarClickListener{
        void onClick(int position,Circle circle);
    }
}
