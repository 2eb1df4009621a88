/*
 * Binds post search results into recycled rows of the item_post_home_list layout: cover image,
 * play icon for videos, read-state colours, owner text, pin/hot/recommend badges, the first tag, a
 * keyword-coloured title and a comment count. The host supplies posts and keyword through the
 * constructor or changeData, and a row tap goes to the item listener. The type chosen at
 * construction picks which divider shows. After layout, the title's line count decides whether the
 * abstract is shown, and that result is stored on the PostBean so the next bind of the same post
 * starts with the right visibility.
 */
package com.cylarel.gch.adapter.search;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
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
import com.cylarel.gch.entity.post.PostBean;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.List;

public class SearchPostListAdapter extends BaseRecyclerAdapter<PostBean> {
    private Activity context;
    private List<PostBean> mDatas;
    RequestManager glide;
    Fragment fragment;
    UserDto user;
    /**
     * 1 shows only the bottom divider, 2 only the top one; other values leave both dividers as the
     * layout or recycled row had them.
     */
    int type;
    public String keyword;

    private SearchPostListAdapter.OnItemClickListener mOnItemClickListener;

    public SearchPostListAdapter(Activity context, RequestManager glide, List<PostBean> mDatas, Fragment fragment, int type, String keyword) {
        this.context = context;
        this.glide = glide;
        this.fragment = fragment;
        this.mDatas = mDatas;
        this.type = type;
        this.keyword = keyword;
        this.user = Sessions.getCurrentUser(context);
    }

    /**
     * Swaps list and keyword together and rebinds all rows so titles are re-coloured for the new
     * keyword.
     */
    public void changeData(List<PostBean> mDatas, String keyword) {
        this.mDatas = mDatas;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(SearchPostListAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_post_home_list, parent, false);
        return new DynamicViewHOlder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int realPosition, final PostBean entity) {
        final DynamicViewHOlder holder = (DynamicViewHOlder) viewHolder;
        // Play overlay appears only for video posts.
        holder.ivPlay.setVisibility(entity.video ? View.VISIBLE : View.GONE);
        // DiskCacheStrategy.SOURCE keeps the downloaded original on disk; an empty image string
        // resets the recycled view to the loading drawable.
        if (!Utils.stringIsNull(entity.image)) {
            glide.using(new GlideImageLoader(context)).load(entity.image).dontAnimate()
                    .placeholder(R.drawable.image_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image_iv);
        } else {
            holder.image_iv.setImageResource(R.drawable.image_loading);
        }

        // Read posts have both title and abstract drawn in the gray colour; unread ones use black3
        // and the abstract colour.
        holder.title_tv.setTextColor(entity.isRead ? context.getResources().getColor(R.color.post_item_abstracts_gray) : context.getResources().getColor(R.color.black3));
        holder.abstracts_tv.setTextColor(entity.isRead ? context.getResources().getColor(R.color.post_item_abstracts_gray) : context.getResources().getColor(R.color.post_item_abstracts));

        TextUtil.setText(holder.dynamic_address_tv, entity.owner);

        // Each badge shows only for "Y" or "y"; any other value hides it.
        if (entity.pin.equals("Y")||entity.pin.equals("y")) {
            holder.dynamic_publish_type_top_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dynamic_publish_type_top_tv.setVisibility(View.GONE);
        }
        if (entity.hot.equals("Y")||entity.hot.equals("y")) {
            holder.dynamic_publish_type_hot_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dynamic_publish_type_hot_tv.setVisibility(View.GONE);
        }
        if (entity.recommend.equals("Y")||entity.recommend.equals("y")) {
            holder.dynamic_publish_type_recomm_tv.setVisibility(View.VISIBLE);
        } else {
            holder.dynamic_publish_type_recomm_tv.setVisibility(View.GONE);
        }
        // Only the first tag is shown; a null or empty tag array hides the tag view.
        if (entity.tagz!=null&&entity.tagz.length>0) {
            holder.dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
            holder.dynamic_publish_type_other_tv.setText(entity.tagz[0]);
        }else{
            holder.dynamic_publish_type_other_tv.setVisibility(View.GONE);
        }
        // The title's text and keyword colouring are produced by Utils.setSpecifiedTextsColor,
        // with the keyword coloured #d9534f.
        Utils.setSpecifiedTextsColor(holder.title_tv, entity.title, keyword, Color.parseColor("#d9534f"));
        // Count comes first, e.g. 5 comments give "5评论".
        TextUtil.setText(holder.dynamic_comment_num_tv, entity.comments + "评论");

        holder.dynamic_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(realPosition, entity);
            }
        });
        if (type == 1) {
            holder.divider_bottom.setVisibility(View.VISIBLE);
            holder.divider_top.setVisibility(View.GONE);
        } else if (type == 2) {
            holder.divider_bottom.setVisibility(View.GONE);
            holder.divider_top.setVisibility(View.VISIBLE);
        }


        // The abstract's visibility is set first from the line count stored on a previous bind,
        // since the real line count is only known after layout.
        holder.abstracts_tv.setVisibility(entity.titleLines<2?View.VISIBLE:View.GONE);
        // Posted to run after the title has been laid out; two or more lines store 2 and hide the
        // abstract, fewer store 0, show it and fill its text. A title wrapping to three lines, for
        // example, keeps the abstract hidden on later binds before measuring.
        holder.title_tv.post(new Runnable() {
            @Override
            public void run() {
                if(holder.title_tv.getLineCount()>=2){
                    entity.titleLines = 2;
                    holder.abstracts_tv.setVisibility(View.GONE);
                }else{
                    entity.titleLines = 0;
                    holder.abstracts_tv.setVisibility(View.VISIBLE);
                    TextUtil.setText(holder.abstracts_tv, entity.abstracts);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before results arrive.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public PostBean getItem(int position) {
        return mDatas.get(position);
    }



    /**
     * Looks up all row views once so onBind only assigns values.
     */
    class DynamicViewHOlder extends BaseRecyclerAdapter<PostBean>.Holder {
        ImageView image_iv;
        ImageView ivPlay;
        TextView title_tv;
        TextView abstracts_tv;
        TextView dynamic_comment_num_tv;
        TextView dynamic_address_tv;
        TextView dynamic_publish_type_top_tv;
        TextView dynamic_publish_type_hot_tv;
        TextView dynamic_publish_type_recomm_tv;
        TextView dynamic_publish_type_other_tv;
        LinearLayout dynamic_item_ll;
        View divider_top, divider_bottom;

        public DynamicViewHOlder(View itemView) {
            super(itemView);
            image_iv = (ImageView) itemView.findViewById(R.id.image_iv);
            ivPlay = (ImageView) itemView.findViewById(R.id.ivPlay);
            divider_bottom = itemView.findViewById(R.id.divider_bottom);
            divider_top = itemView.findViewById(R.id.divider_top);
            dynamic_publish_type_recomm_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_recomm_tv);
            dynamic_publish_type_hot_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_hot_tv);
            dynamic_publish_type_top_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_top_tv);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            dynamic_publish_type_other_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_other_tv);
            dynamic_comment_num_tv = (TextView) itemView.findViewById(R.id.dynamic_comment_num_tv);
            dynamic_address_tv = (TextView) itemView.findViewById(R.id.dynamic_address_tv);
            abstracts_tv = (TextView) itemView.findViewById(R.id.abstracts_tv);

            dynamic_item_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_item_ll);
        }
    }

    /**
     * Receives taps on the whole row with the bound position and post.
     */
    public interface OnItemClickListener {
        void onClick(int position, PostBean entity);
    }
}
