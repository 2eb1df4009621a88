/*
 * Shows a list of CodeItem names in a ListView and highlights the entry whose code matches the
 * code most recently passed to changedata. changedata also records a type value, which is passed
 * to the callback with the tapped item and its position. Row views are reused through a tag-stored
 * ViewHolder.
 */
package com.cylarel.gch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.storage.entity.code.CodeItem;

import java.util.List;

public class SelectChildrenNewAdapter extends BaseAdapter {
private Activity context;
private List<CodeItem> datas;
private int type;
/**
 * viewholder is shared by all getView calls and reassigned on each one, so it only refers to the
 * row currently being built. code selects the highlighted row.
 */
private ViewHolder viewholder;private String code;      

public  SelectChildrenNewAdapter(Activity context, List<CodeItem> data,AdapterCallback callback){
    this.context=context;
    this.datas=data;
    this.callback = callback;
}

/**
 * Replaces the list, the type passed on to the callback, and the code used for highlighting in a
 * single call.
 */
public void changedata(List<CodeItem> data, int type, String code){
    this.datas=data;
    this.type = type;
    this.notifyDataSetChanged();
    this.code=code;
}

@Override
public int getCount() {
    return datas == null || datas.isEmpty() ? 0 : datas.size();
}

@Override
public Object getItem(int position) {
    // Gives null for an empty or missing list instead of throwing.
    return datas == null || datas.isEmpty() ? null : datas.get(position);
}

@Override
public long getItemId(int position) {
    return position;
}

@SuppressLint("InflateParams") @Override
public View getView(final int position, View convertView, ViewGroup parent) {
    try {
        // A new row is inflated and its views looked up once, and then the holder is kept as the
        // view's tag for reuse.
        if(convertView==null){
            viewholder=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_select_category, null);
            viewholder.itemTitle	   = (TextView) convertView.findViewById(R.id.tv_subject);
            viewholder.img	   = (ImageView) convertView.findViewById(R.id.img_arrow);
            viewholder.ll	   = (LinearLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(viewholder);
        }
        else{
            viewholder = (ViewHolder) convertView.getTag();
        }

        final CodeItem item = datas.get(position);
        viewholder.itemTitle.setText(item.realmGet$name());
        // Only an exact, case-sensitive code match gets the #12b7f5 colour. Every other row, or
        // all rows when code is null, gets the gray resource.
        if(code!=null&& code.equals(item.realmGet$code())){
            viewholder.itemTitle.setTextColor(Color.parseColor("#12b7f5"));
        }else{
            viewholder.itemTitle.setTextColor(context.getResources().getColor(R.color.gray));
        }
       // The arrow image is hidden on every row.
       viewholder.img.setVisibility(View.GONE);
       viewholder.ll.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Reads the list again at tap time, so it reports whatever item is at that position
               // in the list current at that moment.
               callback.request(datas.get(position),position,type);
           }
       });

    } catch (Exception e) {
        // Any binding error is printed, and the row is returned in whatever state it reached.
        e.printStackTrace();
    }
    return convertView;
}

static class ViewHolder {
    public TextView itemTitle;
    public ImageView img;
    public LinearLayout ll;
}



/**
 * Set only by the constructor. It is used on every row tap.
 */
private AdapterCallback callback;

}
