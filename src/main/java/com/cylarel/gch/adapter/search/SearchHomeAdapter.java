/*
 * Supplies a fixed six-row list of search choices for one query. Each row shows a fixed label
 * followed by the entered text, together with a matching icon. The constructor builds the labels,
 * and getView pairs each label with the icon at the same index, reusing row views through a
 * ViewHolder.
 */
package com.cylarel.gch.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHomeAdapter extends BaseAdapter {
    Context context;
    List<String> contents;
    /**
     * Indexed by row position, so the order must stay in step with the labels added in the
     * constructor, and there must be at least as many icons as labels.
     */
    int [] images= {R.drawable.search_dynamic,R.drawable.search_headlines,R.drawable.search_contacts,R.drawable.information_search_details,R.drawable.search_project,R.drawable.search_record};
    public SearchHomeAdapter(Context context,String content) {
        this.context = context;
        contents=new ArrayList<>();
        // Each label is fixed text followed by the query, for example a query of "abc" gives six
        // rows that each end in "abc".
        contents.add("搜动态: "+content);
        contents.add("搜头条: "+content);
        contents.add("找人: "+content);
        contents.add("搜资料："+content);
        contents.add("搜实录项目: "+content);
        contents.add("搜实录动态: "+content);
    }


    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and its children are looked up only when no recycled view is
        // offered; otherwise the holder stored in the view's tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_home, null);
            holder.seatch_content_tv = (TextView) convertView.findViewById(R.id.seatch_content_tv);
            holder.search_icon_iv= (ImageView) convertView.findViewById(R.id.search_icon_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.seatch_content_tv.setText(contents.get(position));
        holder.search_icon_iv.setImageResource(images[position]);
        return convertView;
    }

    class ViewHolder {
        TextView seatch_content_tv;
        ImageView search_icon_iv;
    }

}
