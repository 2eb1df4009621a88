/*
 * Shows search results for record projects in a RecyclerView, with the search keyword highlighted
 * in each project's name and description. The adapter keeps the result list and the keyword;
 * changeData replaces both and rebinds all rows. onBind loads the project image through Glide or
 * falls back to a default picture, colours the matched text, fills in the region and shows badges
 * for the pin, hot and recommend flags and for the first tag. Tapping a row passes its position
 * and project to the OnItemClickListener.
 */
package com.cylarel.gch.adapter.search;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.BaseRecyclerAdapter;
import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.List;

public class SearchRecordProjectAdapter extends BaseRecyclerAdapter<RecordProject>{
    private Activity context;
    private OnItemClickListener mOnItemClickListener;
    private RequestManager glide;
    /**
     * The caller's list, held by reference. getCount treats null as an empty result.
     */
    List<RecordProject> mDatas;
    String keyword;

    public SearchRecordProjectAdapter(Activity context, RequestManager glide, List<RecordProject> data, String keyword) {
        this.context = context;
        this.glide = glide;
        this.mDatas = data;
        this.keyword = keyword;
    }

    /**
     * Replacing the keyword together with the list, then calling notifyDataSetChanged, means no
     * row keeps a highlight from the old search.
     */
    public void changeData(List<RecordProject> data, String keyword){
        this.mDatas = data;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * The row click handler calls this listener without checking it, so it has to be set before
     * rows are tapped.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_record_project, parent, false);
        return new RecordProjectViewHOlder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int realPosition, final RecordProject data) {
        RecordProjectViewHOlder holder = (RecordProjectViewHOlder) viewHolder;
        if (!Utils.stringIsNull(data.image)) {
            // Loads through the custom loader with the launcher icon as placeholder, and skips the
            // fade so recycled rows do not flicker. DiskCacheStrategy.SOURCE caches the downloaded
            // original rather than resized copies.
            glide.using(new GlideImageLoader(context)).load(data.image).placeholder(R.drawable.ic_launcher).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.record_iv);
        } else {
            // Cancels any load still aimed at this recycled view, so an earlier project's image
            // cannot replace the default picture once it arrives.
            Glide.clear(holder.record_iv);
            holder.record_iv.setImageResource(R.drawable.default_avatar);
        }

        // Name and description are coloured when non-empty and cleared otherwise.
        if (!Utils.stringIsNull(data.name)){
            Utils.setSpecifiedTextsColor(holder.record_name_tv, data.name, keyword, Color.parseColor("#d9534f"));
        } else {
            holder.record_name_tv.setText("");
        }

        if (!Utils.stringIsNull(data.descriptions)){
            Utils.setSpecifiedTextsColor(holder.dynamic_intro_tv, data.descriptions, keyword, Color.parseColor("#d9534f"));
        } else {
            holder.dynamic_intro_tv.setText("");
        }

        // The region text is set on every bind, whatever the other fields hold.
        TextUtil.setText(holder.address_tv, data.regionFormat);

        // Flags match only "Y" or "y". Both visibility states are set each time because holders
        // are reused across projects.
        if (data.pin.equals("Y") || data.pin.equals("y")) {
            holder.dynamic_publish_type_top_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dynamic_publish_type_top_tv.setVisibility(View.GONE);
        }

        if (data.hot.equals("Y") || data.hot.equals("y")) {
            holder.dynamic_publish_type_hot_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dynamic_publish_type_hot_tv.setVisibility(View.GONE);
        }

        if (data.recommend.equals("Y") || data.recommend.equals("y")) {
            holder.dynamic_publish_type_recomm_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dynamic_publish_type_recomm_tv.setVisibility(View.GONE);
        }

        // Only tagz[0] is shown. A null or empty array hides the badge, and this layout has no
        // container strip to collapse.
        if (data.tagz != null && data.tagz.length > 0) {
            holder.dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
            holder.dynamic_publish_type_other_tv.setText(data.tagz[0]);
        } else {
            holder.dynamic_publish_type_other_tv.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so that it captures this row's position and
        // project.
        holder.record_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(realPosition, data);
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public RecordProject getItem(int position) {
        return mDatas.get(position);
    }
    /**
     * Caches the row's views once at creation, so onBind only reads these fields.
     */
    class RecordProjectViewHOlder extends Holder {
        LinearLayout record_item_ll;
        ImageView record_iv;
        TextView dynamic_publish_type_recomm_tv;
        TextView dynamic_publish_type_hot_tv;
        TextView dynamic_publish_type_top_tv;
        TextView dynamic_publish_type_other_tv;
        TextView record_name_tv;
        TextView dynamic_intro_tv;
        TextView address_tv;

        public RecordProjectViewHOlder(View itemView) {
            super(itemView);

            record_item_ll = (LinearLayout) itemView.findViewById(R.id.record_item_ll);
            record_iv = (ImageView) itemView.findViewById(R.id.record_iv);
            dynamic_publish_type_recomm_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_recomm_tv);
            dynamic_publish_type_hot_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_hot_tv);
            dynamic_publish_type_top_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_top_tv);
            dynamic_publish_type_other_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_other_tv);
            record_name_tv = (TextView) itemView.findViewById(R.id.record_name_tv);
            dynamic_intro_tv = (TextView) itemView.findViewById(R.id.dynamic_intro_tv);
            address_tv = (TextView) itemView.findViewById(R.id.address_tv);
        }
    }

    /**
     * Called with the position passed to onBind and the project bound to that row.
     */
    public interface OnItemClickListener {
        void onClick(int position, RecordProject data);
    }
}
