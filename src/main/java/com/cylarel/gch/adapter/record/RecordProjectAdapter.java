/*
 * Binds RecordProject entries to RecyclerView rows that show an image, a name, badge tags, tweet
 * and comment counts, structure, stage, region and a collapsible description. The list lives in
 * mDatas, which changeData swaps out, and getCount and getItem read it. BaseRecyclerAdapter calls
 * onCreate to inflate a row and onBind with a position and its entry. A non-empty keyword switches
 * the name from emoticon rendering to coloured highlighting of matches. Entries flagged hiddened
 * get a blank name, no description and ignored clicks.
 */
package com.cylarel.gch.adapter.record;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.BaseRecyclerAdapter;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.List;

public class RecordProjectAdapter extends BaseRecyclerAdapter<RecordProject> {

    private Activity              context;
    /**
     * May be null, which getCount reports as zero rows.
     */
    List<RecordProject> mDatas;
    RequestManager                  glide;
    private OnItemClickListener   mOnItemClickListener;
    /**
     * When Utils.stringIsNull reports it empty, names get emoticon rendering; otherwise matches of
     * it in the name are coloured red.
     */
    String keyword;

    /**
     * Leaves keyword null, so names are rendered without highlighting.
     */
    public RecordProjectAdapter(Activity context, RequestManager glide, List<RecordProject> data) {
        this.context = context;
        mDatas = data;
        this.glide = glide;
    }

    public RecordProjectAdapter(Activity context, RequestManager glide, List<RecordProject> data, String keyword) {
        this.context = context;
        this.glide = glide;
        mDatas = data;
        this.keyword = keyword;
    }

    /**
     * Keeps the current keyword and redraws every row, since no per-item change is reported.
     */
    public void changeData(List<RecordProject> mDatas) {
        this.mDatas = mDatas;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list and the highlight keyword together, then redraws every row.
     */
    public void changeData(List<RecordProject> mDatas, String keyword) {
        this.mDatas = mDatas;
        this.keyword = keyword;
        this.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onClick(int position, RecordProject data);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets RecyclerView attach the row itself while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_record_project2, parent,
                false);
        return new RecordProjectViewHOlder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int realPosition, final RecordProject data) {
        final RecordProjectViewHOlder holder = (RecordProjectViewHOlder) viewHolder;
        // Holders are reused, so visibility is reset on every bind.
        holder.record_iv.setVisibility(View.VISIBLE);
        // With an image URL, Glide loads it center-cropped with a loading placeholder and caches
        // the source data on disk. Without one, the placeholder is set directly so a recycled row
        // does not keep a previous entry's picture.
        if (!Utils.stringIsNull(data.image))
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    glide.using(new GlideImageLoader(context))
                            .load(data.image)
                            .placeholder(R.drawable.image_loading)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .centerCrop()
                            .into(holder.record_iv);
                }
            });
        else holder.record_iv.setImageResource(R.drawable.image_loading);

        // Each flag shows its badge only for "Y" or "y"; any other value hides it.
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
        // Only the first tag is displayed, even when tagz holds several.
        if (data.tagz != null && data.tagz.length > 0) {
            holder.dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
            holder.dynamic_publish_type_other_tv.setText(data.tagz[0]);
        } else {
            holder.dynamic_publish_type_other_tv.setVisibility(View.GONE);
        }

        // The tag container is hidden only when tagz is null and all three flags are exactly "N".
        // A lowercase "n" flag or an empty tagz array leaves the container visible even though no
        // badge is shown.
        if (data.tagz == null && data.pin.equals("N") && data.hot.equals("N") && data.recommend.equals("N")) {
            holder.tag_ll.setVisibility(View.GONE);
        } else {
            holder.tag_ll.setVisibility(View.VISIBLE);
        }

        if (Utils.stringIsNull(keyword)) {
            EmojiCommonUtils.spannableEmoticonFilter(holder.record_name_tv, data.name);
        } else {
            Utils.setSpecifiedTextsColor(holder.record_name_tv, data.name, keyword, Color.parseColor("#d9534f"));
        }
        // Runs after either naming branch, so hidden entries always end with an empty name.
        if (data.hiddened) {
            holder.record_name_tv.setText("");
        }

        // Counts are concatenated as they are, e.g. tweets 3 and comments 12 give "动态: 3个" and
        // "评论: 12条".
        TextUtil.setText(holder.dynamic_number_tv, "动态: " + data.tweets + "个");
        TextUtil.setText(holder.comments_number_tv, "评论: " + data.comments + "条");

        TextUtil.setText(holder.project_structure_tv, data.structureFormat);
        TextUtil.setText(holder.project_stageName_tv, data.stageName);
        TextUtil.setText(holder.address_tv, data.regionFormat);

        holder.record_item_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hidden entries swallow the click. The position passed on is the one captured
                // when this row was bound.
                if (!data.hiddened) mOnItemClickListener.onClick(realPosition, data);

            }
        });
        if (!Utils.stringIsNull(data.descriptions)) {
            EmojiCommonUtils.spannableEmoticonFilter(holder.introduce_tv, data.descriptions);
        } else {
            // Cleared explicitly so a recycled row does not show the previous entry's description.
            holder.introduce_tv.setText("");
        }
        // The description is shown only when the entry is expanded and not hidden.
        if (!data.is_show || data.hiddened) {
            holder.introduce_tv.setVisibility(View.GONE);
        } else {
            holder.introduce_tv.setVisibility(View.VISIBLE);
        }

        holder.image_intro_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!data.hiddened) {
                    // Toggles is_show on the entry object that is held in the list, so the state
                    // persists across rebinding. For example, false becomes true, and the full
                    // refresh then makes the description visible on the next bind.
                    data.is_show = data.is_show ? false : true;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById.
     */
    class RecordProjectViewHOlder extends Holder {

        LinearLayout record_item_ll;
        LinearLayout tag_ll;
        ImageView record_iv;
        ImageView image_intro_iv;

        TextView    introduce_tv;
        TextView    record_name_tv;

        TextView dynamic_number_tv;
        TextView comments_number_tv;
        TextView dynamic_publish_type_recomm_tv;
        TextView dynamic_publish_type_hot_tv;
        TextView dynamic_publish_type_top_tv;
        TextView dynamic_publish_type_other_tv;

        TextView project_structure_tv;
        TextView project_stageName_tv;
        TextView address_tv;

        public RecordProjectViewHOlder(View itemView) {
            super(itemView);
            record_item_ll = (LinearLayout) itemView.findViewById(R.id.record_item_ll);
            tag_ll = (LinearLayout) itemView.findViewById(R.id.tag_ll);
            record_iv = (ImageView) itemView.findViewById(R.id.record_iv);
            image_intro_iv = (ImageView) itemView.findViewById(R.id.image_intro_iv);
            introduce_tv = (TextView) itemView.findViewById(R.id.introduce_tv);
            record_name_tv = (TextView) itemView.findViewById(R.id.record_name_tv);

            dynamic_number_tv = (TextView) itemView.findViewById(R.id.dynamic_number_tv);
            comments_number_tv = (TextView) itemView.findViewById(R.id.comments_number_tv);
            dynamic_publish_type_recomm_tv = (TextView) itemView
                    .findViewById(R.id.dynamic_publish_type_recomm_tv);
            dynamic_publish_type_hot_tv = (TextView) itemView
                    .findViewById(R.id.dynamic_publish_type_hot_tv);
            dynamic_publish_type_top_tv = (TextView) itemView
                    .findViewById(R.id.dynamic_publish_type_top_tv);
            dynamic_publish_type_other_tv = (TextView) itemView
                    .findViewById(R.id.dynamic_publish_type_other_tv);

            project_structure_tv = (TextView) itemView.findViewById(R.id.project_structure_tv);
            project_stageName_tv = (TextView) itemView.findViewById(R.id.project_stageName_tv);
            address_tv = (TextView) itemView.findViewById(R.id.address_tv);
        }
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public RecordProject getItem(int position) {
        // Indexes mDatas directly with the adapter position.
        return mDatas.get(position);
    }

}
