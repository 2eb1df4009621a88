/*
 * Shows search results for record posts in a RecyclerView, with the search keyword highlighted in
 * each post's text. The adapter holds a list of RecordDynamic entries and the current keyword;
 * changeData swaps both and rebinds every row. onCreate inflates a row and caches its views in
 * DynamicViewHOlder, and onBind fills them in: flag badges, the first tag, highlighted content
 * with clickable links, the record name, an image grid and a comment count. Tapping the row or any
 * image in the grid reports the same position and entity to the single OnItemClickListener.
 */
package com.cylarel.gch.adapter.search;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.BaseRecyclerAdapter;
import com.cylarel.gch.adapter.project_circle.DynamicGridViewForListAdapter;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XGridView;

import java.util.List;

public class SearchRecordDynamicListAdapter extends BaseRecyclerAdapter<RecordDynamic> {
    private Activity context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds the caller's list by reference. It stays null after the Activity-only constructor, so
     * getCount reports 0 until changeData supplies a list.
     */
    private List<RecordDynamic> mDatas;
    Fragment fragment;
    RequestManager glide;
    UserDto user;
    /**
     * Matched against the content text during binding to pick the highlighted spans. It is
     * replaced only through changeData.
     */
    String keyword;

    public SearchRecordDynamicListAdapter(Activity context, RequestManager glide, List<RecordDynamic> data, Fragment fragment, String keyword) {
        this.context = context;
        this.fragment = fragment;
        this.mDatas = data;
        this.glide = glide;
        this.keyword = keyword;
        // Reads the signed-in user from the session once, when the adapter is built.
        user = Sessions.getCurrentUser(context);
    }

    /**
     * Builds its own Glide RequestManager from the activity. The list and keyword stay null until
     * changeData is called.
     */
    public SearchRecordDynamicListAdapter(Activity context) {
        this.context = context;
        this.glide = Glide.with(context);
    }

    /**
     * Both the list and the keyword change together, so the full notifyDataSetChanged rebinds
     * every row with the new highlight.
     */
    public void changeData(List<RecordDynamic> data, String keyword){
        this.mDatas = data;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * Both click handlers set in onBind call this listener directly, so it has to be set before
     * rows can be tapped.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_record_dynamic_list, parent, false);
        return new DynamicViewHOlder(view);
    }

    @Override
    public void onBind(final RecyclerView.ViewHolder viewHolder, final int realPosition, final RecordDynamic entity) {
        DynamicViewHOlder holder = (DynamicViewHOlder) viewHolder;
        // A flag counts as set only for "Y" or "y"; any other value hides its badge. Each branch
        // sets visibility both ways because a recycled holder still shows the previous row's
        // state.
        if (entity.pin.equals("Y") || entity.pin.equals("y")) {
            holder.dynamic_publish_type_top_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dynamic_publish_type_top_tv.setVisibility(View.GONE);
        }

        if (entity.hot.equals("Y") || entity.hot.equals("y")) {
            holder.dynamic_publish_type_hot_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dynamic_publish_type_hot_tv.setVisibility(View.GONE);
        }

        if (entity.recommend.equals("Y") || entity.recommend.equals("y")) {
            holder.dynamic_publish_type_recomm_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dynamic_publish_type_recomm_tv.setVisibility(View.GONE);
        }
        // Only the first tag is shown. A null or empty array hides the badge.
        if (entity.tagz != null && entity.tagz.length > 0) {
            holder.dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
            holder.dynamic_publish_type_other_tv.setText(entity.tagz[0]);
        } else {
            holder.dynamic_publish_type_other_tv.setVisibility(View.GONE);
        }

        // The tag strip is hidden only when tagz is null and all three flags equal "N" exactly.
        // For example, pin "n" or an empty tagz array leaves the strip visible with every badge
        // gone.
        if (entity.tagz == null && entity.pin.equals("N") && entity.hot.equals("N") && entity.recommend.equals("N")) {
            holder.tag_ll.setVisibility(View.GONE);
        } else {
            holder.tag_ll.setVisibility(View.VISIBLE);
        }

        if (!Utils.stringIsNull(entity.content)) {
            // Any occurrence of "http" routes the text through the link helper, which highlights
            // the keyword and makes links clickable. Tapped links open through Utils.openUrl with
            // this activity.
            if (entity.content.contains("http")) {
                TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
                mTextViewLinkUtils.setLinkWithKeyWord(holder.dynamic_content_tv, entity.content,keyword, Color.parseColor("#d9534f"),Color.YELLOW, Color.parseColor("#507daf"), new TextViewLinkUtils.OnUrlLinkClickListener() {

                    @Override
                    public void onLinkClick(View view, String link) {
                        Utils.openUrl(context, link);
                    }
                });
            } else {
                // Without links, only the keyword spans are coloured.
                Utils.setSpecifiedTextsColor(holder.dynamic_content_tv, entity.content, keyword, Color.parseColor("#d9534f"));
            }
        } else {
            // Cleared so that a recycled row does not keep the previous post's text.
            holder.dynamic_content_tv.setText("");
        }

        TextUtil.setText(holder.dynamic_address_tv, entity.recordName);

        // For a deleted or hidden record, the record name set just above is blanked out again.
        if (entity.deleted || entity.hiddened){
            holder.dynamic_address_tv.setText("");
        }

        if (entity.imagez != null && entity.imagez.size() > 0) {
            holder.dynamic_image_gv.setVisibility(View.VISIBLE);
            // A fresh grid adapter is built on every bind, sized to the number of images in the
            // entry.
            DynamicGridViewForListAdapter adapter = new DynamicGridViewForListAdapter(context, glide, entity.imagez, entity.imagez.size());
            holder.dynamic_image_gv.setAdapter(adapter);
            holder.dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on any image is reported like a tap on the row, with the same position
                    // and entity, not the image index.
                    mOnItemClickListener.onClick(realPosition, entity);
                }
            });
        } else {
            holder.dynamic_image_gv.setVisibility(View.GONE);
        }

        // A count of 0 hides the label. Otherwise it shows the number followed by a fixed suffix,
        // so 3 becomes "3" plus that suffix.
        if (entity.comments == 0) {
            holder.dynamic_comment_num_tv.setVisibility(View.GONE);
        } else {
            holder.dynamic_comment_num_tv.setVisibility(View.VISIBLE);
            TextUtil.setText(holder.dynamic_comment_num_tv, entity.comments + "评论");
        }

        holder.dynamic_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(realPosition, entity);
            }
        });

        // Set again on every bind. The callback returns false for every action.
        holder.dynamic_image_gv.setOnTouchInvalidPositionListener(new XGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public RecordDynamic getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * Looks up each child view once, when the row is created, so binding reuses the cached
     * references.
     */
    class DynamicViewHOlder extends Holder {
        TextView dynamic_publish_name_tv;
        TextView dynamic_publish_type_recomm_tv;
        TextView dynamic_publish_type_hot_tv;
        TextView dynamic_publish_type_top_tv;
        TextView dynamic_content_tv;
        TextView dynamic_publish_type_other_tv;
        TextView dynamic_comment_num_tv;
        TextView dynamic_address_tv;
        XGridView dynamic_image_gv;
        LinearLayout tag_ll;
        LinearLayout dynamic_item_ll;

        public DynamicViewHOlder(View itemView) {
            super(itemView);

            dynamic_publish_name_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_name_tv);
            dynamic_publish_type_recomm_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_recomm_tv);
            dynamic_publish_type_hot_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_hot_tv);
            dynamic_publish_type_top_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_top_tv);
            dynamic_content_tv = (TextView) itemView.findViewById(R.id.dynamic_content_tv);
            dynamic_publish_type_other_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_other_tv);
            dynamic_comment_num_tv = (TextView) itemView.findViewById(R.id.dynamic_comment_num_tv);
            dynamic_address_tv = (TextView) itemView.findViewById(R.id.dynamic_address_tv);
            dynamic_image_gv = (XGridView) itemView.findViewById(R.id.dynamic_image_gv);
            tag_ll = (LinearLayout) itemView.findViewById(R.id.tag_ll);
            dynamic_item_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_item_ll);

        }
    }

    /**
     * Receives the position passed to onBind together with its entity, for both row taps and image
     * taps.
     */
    public interface OnItemClickListener {
        void onClick(int position, RecordDynamic entity);
    }
}
