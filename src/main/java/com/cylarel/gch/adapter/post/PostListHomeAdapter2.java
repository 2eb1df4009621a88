/*
 * Binds PostBean posts to the rows of a RecyclerView post list, using the onCreate and onBind
 * hooks of BaseRecyclerAdapter, and reports taps to an OnItemClickListener. onBind loads the cover
 * image with Glide and toggles the pinned, hot, recommended and first-tag labels. It also fills in
 * the title, abstract, owner and comment count. The type field picks the layout mode: 1 shows the
 * bottom divider, while 2 shows the top divider, hides abstracts and shrinks the image to 80x51
 * dp. changeData swaps in a new list and refreshes.
 */
package com.cylarel.gch.adapter.post;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.BaseRecyclerAdapter;
import com.cylarel.gch.entity.post.PostBean;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.List;

public class PostListHomeAdapter2 extends BaseRecyclerAdapter<PostBean> {
    private Activity context;
    private RequestManager glide;
    private List<PostBean> mDatas;
    private OnItemClickListener mOnItemClickListener;
    Fragment fragment;
    /**
     * Layout mode. Only the values 1 and 2 change the dividers, and 2 also hides abstracts and
     * resizes the image.
     */
    int type;
    UserDto user;

    public interface OnItemClickListener {
        void onClick(int position, PostBean entity);
    }

    public PostListHomeAdapter2(Activity context, RequestManager glide, List<PostBean> mDatas, Fragment fragment, int type) {
        this.context = context;
        this.glide = glide;
        this.fragment = fragment;
        this.mDatas = mDatas;
        this.type = type;

        user = Sessions.getCurrentUser(context);
    }

    /**
     * Leaves glide, mDatas and type unset, so getCount reports 0 until changeData supplies a list.
     */
    public PostListHomeAdapter2(Activity c) {
        context = c;
    }

    /**
     * The list is stored as given, not copied. Passing null makes getCount return 0.
     */
    public void changeData(List<PostBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_post_list, parent, false);
        return new DynamicViewHOlder(view);
    }

    @Override
    public void onBind(final RecyclerView.ViewHolder viewHolder, final int realPosition, final PostBean entity) {
        final DynamicViewHOlder holder = (DynamicViewHOlder) viewHolder;

        if (!Utils.stringIsNull(entity.image)) {
            // Video posts use a GlideImageLoader built with the extra argument 2; other posts use
            // the default loader.
            if (entity.video) {
                glide.using(new GlideImageLoader(context, 2))
                        .load(entity.image)
                        .dontAnimate().placeholder(R.drawable.image_loading)
                        .into(holder.image_iv);
            } else {
                glide.using(new GlideImageLoader(context))
                        .load(entity.image).dontAnimate().placeholder(R.drawable.image_loading)
                        .into(holder.image_iv);
            }
        } else {
            // Cancels any load still pending on this recycled holder and blanks the image, so a
            // post without an image never shows an earlier row's picture.
            Glide.clear(holder.image_iv);
            holder.image_iv.setImageDrawable(null);
        }

        // Posts already read are drawn with gray title and abstract text.
        holder.title_tv.setTextColor(entity.isRead ? context.getResources().getColor(R.color.post_item_abstracts_gray) : context.getResources().getColor(R.color.black3));
        holder.abstracts_tv.setTextColor(entity.isRead ? context.getResources().getColor(R.color.post_item_abstracts_gray) : context.getResources().getColor(R.color.post_item_abstracts));
        TextUtil.setText(holder.dynamic_address_tv, entity.owner);
        // pin, hot and recommend must be non-null. Each label shows only for "Y" or "y".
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
        // Only the first tag is shown, and a null or empty array hides this label.
        if (entity.tagz == null || entity.tagz.length <= 0) {
            holder.dynamic_publish_type_other_tv.setVisibility(View.GONE);
        } else {
            holder.dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
            holder.dynamic_publish_type_other_tv.setText(entity.tagz[0]);
        }

        // The tag row is hidden only when tagz is null and all three flags are exactly "N". An
        // empty tagz array or a lowercase "n" keeps the row visible even when every label inside
        // it is hidden.
        if (entity.tagz == null && entity.pin.equals("N") && entity.hot.equals("N") && entity.recommend.equals("N")) {
            holder.tag_ll.setVisibility(View.GONE);
        } else {
            holder.tag_ll.setVisibility(View.VISIBLE);
        }
        TextUtil.setText(holder.title_tv, entity.title);
        if (type == 2) {
            holder.abstracts_tv.setVisibility(View.GONE);
        } else {
            // The title's line count is known only after layout, so this check is posted to run
            // later. A title that wraps to two or more lines hides the abstract; otherwise the
            // abstract is shown and filled in.
            holder.title_tv.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.title_tv.getLineCount() >= 2) {
                        holder.abstracts_tv.setVisibility(View.GONE);
                    } else {
                        holder.abstracts_tv.setVisibility(View.VISIBLE);
                        TextUtil.setText(holder.abstracts_tv, entity.abstracts);
                    }
                }
            });
        }
        // Zero comments shows a single space instead of text; 5 comments shows "5评论".
        if (entity.comments == 0) {
            TextUtil.setText(holder.dynamic_comment_num_tv, " ");
        } else {
            TextUtil.setText(holder.dynamic_comment_num_tv, entity.comments + "评论");
        }


        // The listener is called without a null check, so setOnItemClickListener must be called
        // before any row is tapped. realPosition is the index passed in by the base class.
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

            // Type 2 rows get an 80x51 dp image, converted to pixels by Utils.dip2px. Other types
            // keep the image size set by the layout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(context, 80), Utils.dip2px(context, 51));

            holder.image_iv.setLayoutParams(params);
        }
    }


    /**
     * Looks up every row view once, when the holder is created, so onBind does no view searches.
     */
    class DynamicViewHOlder extends BaseRecyclerAdapter<PostBean>.Holder {
        ImageView image_iv;
        View divider_bottom, divider_top;
        TextView dynamic_publish_type_recomm_tv, dynamic_publish_type_hot_tv, dynamic_publish_type_top_tv, title_tv, abstracts_tv,
                dynamic_publish_type_other_tv, dynamic_comment_num_tv, dynamic_address_tv;
        LinearLayout dynamic_item_ll, tag_ll;
        public DynamicViewHOlder(View itemView) {
            super(itemView);
            image_iv = (ImageView) itemView.findViewById(R.id.image_iv);
            divider_bottom = itemView.findViewById(R.id.divider_bottom);
            divider_top = itemView.findViewById(R.id.divider_top);
            dynamic_publish_type_recomm_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_recomm_tv);
            dynamic_publish_type_hot_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_hot_tv);
            dynamic_publish_type_top_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_top_tv);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            abstracts_tv = (TextView) itemView.findViewById(R.id.abstracts_tv);
            dynamic_publish_type_other_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_other_tv);
            dynamic_comment_num_tv = (TextView) itemView.findViewById(R.id.dynamic_comment_num_tv);
            dynamic_address_tv = (TextView) itemView.findViewById(R.id.dynamic_address_tv);
            dynamic_item_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_item_ll);
            tag_ll = (LinearLayout) itemView.findViewById(R.id.tag_ll);
        }
    }

    /**
     * The adapter position of the item at position in the list: one further down when a header
     * is set.
     */
    public int getPositionAdapter(int position) {
        return getHeaderView() == null ? position : position + 1;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public PostBean getItem(int position) {
        return mDatas.get(position);
    }
}
