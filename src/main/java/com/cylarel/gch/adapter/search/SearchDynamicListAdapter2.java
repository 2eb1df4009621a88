/*
 * Turns a list of post entities into RecyclerView rows for search results, with the search keyword
 * highlighted in each post's text. onCreate inflates the row layout and DynamicViewHOlder looks up
 * its views once; onBind fills them from the DynamicNew and attaches tap handlers. Those handlers
 * either call the caller's item, star and delete listeners or start activities, through the
 * fragment when one was given and otherwise through the activity. The list and keyword come from
 * the constructor or changeData, and updateDatas drops a deleted hot comment and redraws its row.
 * The item and star listeners must be set before rows can be tapped, because those taps call them
 * directly.
 */
package com.cylarel.gch.adapter.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.CircleDetailWithDynamicActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.adapter.BaseRecyclerAdapter;
import com.cylarel.gch.adapter.project_circle.DynamicGridViewForListAdapter;
import com.cylarel.gch.adapter.project_circle.DynamicHomeCommentlistAdapter;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapterForhome;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XGridView;
import com.cylarel.gch.view.XListView;

import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SearchDynamicListAdapter2 extends BaseRecyclerAdapter<DynamicNew> {

    /**
     * Loads avatars here and is also handed to each row's image grid adapter, so it must be set
     * before binding any row that has an avatar photo or images.
     */
    RequestManager glide;
    String keyword;
    /**
     * When non-null, the login and comment screens are started from this fragment, so their
     * results reach the fragment rather than the activity.
     */
    Fragment fragment;
    private OnStarClickListener onStarClickListener;
    private Activity context;
    /**
     * The list is held by reference, not copied; updateDatas changes the entities inside it.
     */
    private List<DynamicNew> mDatas;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Gets both post deletions and hot comment deletions. The first argument tells them apart: 1
     * comes with the post, 2 with the comment and its index.
     */
    private DynamicListAdapterForhome.OnDeleteListener onDeleteListener;

    /**
     * The hot comment tap compares the session user id read at tap time with the comment's author
     * to choose between delete and reply.
     */
    public SearchDynamicListAdapter2(Activity context, RequestManager glide, List<DynamicNew> mDatas, Fragment fragment, String keyword) {
        this.context = context;
        this.fragment = fragment;
        this.mDatas = mDatas;
        this.keyword = keyword;
        this.glide = glide;
    }

    /**
     * Only the context is set. The data, keyword and glide stay null, so getCount reports 0
     * until changeData supplies a list.
     */
    public SearchDynamicListAdapter2(Activity c) {
        context = c;
    }

    /**
     * Swaps in a new result set and keyword together, so the highlighting matches the new results,
     * then redraws every row.
     */
    public void changeData(List<DynamicNew> mDatas, String keyword) {
        this.mDatas = mDatas;
        this.keyword = keyword;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(SearchDynamicListAdapter2.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    /**
     * Each row uses the same layout. The viewType argument is not read.
     */
    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list2, parent, false);
        return new DynamicViewHOlder(view);

    }

    @Override
    public void onBind(final RecyclerView.ViewHolder viewHolder, final int realPosition, final DynamicNew entity) {
        // Casting is safe because onCreate only ever returns DynamicViewHOlder.
        DynamicViewHOlder holder = (DynamicViewHOlder) viewHolder;
        if (entity != null) {
            // The delete link appears only when the post's author id equals the logged-in user's
            // id. The author id must be non-null for this comparison.
            holder.tvDelete.setVisibility(entity.user != null && entity.user.id.equals(Sessions.getUserId())? View.VISIBLE:View.GONE);
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        // A post deletion passes the post, no comment and -1 as the comment index.
                        // The listener is expected to remove the row itself.
                        onDeleteListener.delete(1,entity,null,realPosition,-1);
                    }
                }
            });
            if (entity.user != null && entity.user.photo != null) {
                // The avatar is cropped to a circle, and the default avatar shows while it loads.
                // The else branch sets the default image directly, which also replaces an avatar
                // left over from a reused row.
                glide.using(new GlideImageLoader(context))
                        .load(entity.user.photo)
                        .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                        .dontAnimate()
                        .placeholder(R.drawable.default_avatar)
                        .into(holder.dynamic_icon_iv);
            } else {
                holder.dynamic_icon_iv.setImageResource(R.drawable.default_avatar);
            }

            if (entity.user != null) {
                TextUtil.setText(holder.dynamic_publish_name_tv, entity.user.nickname);
            }
            TextUtil.setText(holder.dynamic_publish_time_tv, entity.createdTimeFormat);
            // Each badge shows only for "Y" or "y". A null, empty or any other value hides it, so
            // reused rows never keep a stale badge.
            if (!Utils.stringIsNull(entity.pin) && (entity.pin.equals("Y") || entity.pin.equals("y"))) {
                holder.dynamic_publish_type_top_tv.setVisibility(View.VISIBLE);
            } else {
                holder.dynamic_publish_type_top_tv.setVisibility(View.GONE);

            }
            if (!Utils.stringIsNull(entity.hot) && (entity.hot.equals("Y") || entity.hot.equals("y"))) {
                holder.dynamic_publish_type_hot_tv.setVisibility(View.VISIBLE);
            } else {
                holder.dynamic_publish_type_hot_tv.setVisibility(View.GONE);
            }
            if (!Utils.stringIsNull(entity.recommend) && (entity.recommend.equals("Y") || entity.recommend.equals("y"))) {
                holder.dynamic_publish_type_recomm_tv.setVisibility(View.VISIBLE);
            } else {
                holder.dynamic_publish_type_recomm_tv.setVisibility(View.GONE);
            }
            // Only the first tag is shown, even when the post carries several.
            if (entity.tagz != null && entity.tagz.length > 0) {
                holder.dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
                holder.dynamic_publish_type_other_tv.setText(entity.tagz[0]);
            } else {
                holder.dynamic_publish_type_other_tv.setVisibility(View.GONE);
            }
            // Clearing the text first means a hidden-free post with empty content does not show
            // text left over from a reused row.
            holder.dynamic_content_tv.setText("");
            if (entity.hiddened) {
                holder.dynamic_content_tv.setText(context.getString(R.string.hidden));
            } else {
                if (!Utils.stringIsNull(entity.content)) {
                    // Content containing "http" goes through the link helper, which makes URLs
                    // tappable (they open through Utils.openUrl) and still colours the keyword.
                    // Other content only gets the keyword coloured.
                    if (entity.content.contains("http")) {
                        TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
                        mTextViewLinkUtils.setLinkWithKeyWord(holder.dynamic_content_tv, entity.content,keyword, Color.parseColor("#d9534f"), Color.YELLOW, Color.parseColor("#507daf"), new TextViewLinkUtils.OnUrlLinkClickListener() {
                            @Override
                            public void onLinkClick(View view, String url) {
                                Utils.openUrl(context, url);
                            }
                        });
                    } else {
                        Utils.setSpecifiedTextsColor(holder.dynamic_content_tv, entity.content,keyword, Color.parseColor("#d9534f"));
                    }
                }
            }
            if (entity.hiddened) {
                holder.dynamic_image_gv.setVisibility(View.GONE);
            } else {
                if (entity.imagez != null && entity.imagez.size() > 0) {
                    holder.dynamic_image_gv.setVisibility(View.VISIBLE);
                    // A new grid adapter is built on every bind, sized to the image count. For
                    // example, three images give an adapter sized 3.
                    DynamicGridViewForListAdapter adapter = new DynamicGridViewForListAdapter(context, glide, entity.imagez, entity.imagez.size());
                    holder.dynamic_image_gv.setAdapter(adapter);
                    // Tapping any image does the same as tapping the whole row: the item listener
                    // gets this row's position and post.
                    holder.dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mOnItemClickListener.onClick(realPosition,entity);
                        }
                    });
                } else {
                    holder.dynamic_image_gv.setVisibility(View.GONE);
                }
            }

            if (Utils.stringIsNull(entity.circleName)) {
                holder.dynamic_to_circle_rl.setVisibility(View.GONE);
            } else {
                holder.dynamic_to_circle_rl.setVisibility(View.VISIBLE);
                TextUtil.setText(holder.dynamic_circle_name_tv,entity.circleName);
            }
            // A count of zero shows a fixed text label instead of the number. Any other count
            // shows the number itself.
            if (entity.stars == 0) {
                TextUtil.setText(holder.dynamic_star_tv,"赞");
            } else {
                TextUtil.setText(holder.dynamic_star_tv,entity.stars);
            }
            if (entity.comments == 0) {
                TextUtil.setText(holder.dynamic_comment_tv,"评论");
            } else {
                TextUtil.setText(holder.dynamic_comment_tv,entity.comments);
            }
            // The star icon's selected state shows whether the current user has already starred
            // the post.
            holder.dynamic_star_iv.setSelected(entity.stared);
            holder.dynamic_icon_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity.user == null) {
                        return;
                    }
                    DynamicUtils.jumpToPersonData(context, entity.user.id);
                }
            });
            // Taps on hidden posts do nothing. A logged-in user gets the comment editor with only
            // the post id filled in, using request code 4; otherwise the login screen opens with
            // request code 200. The hot comment and star taps below follow the same pattern.
            holder.dynamic_comment_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!entity.hiddened) {
                        if (Utils.isLogin(context)) {
                            AddCommentOut addCommentOut = new AddCommentOut();
                            addCommentOut.id = entity.id;
                            Intent intent = new Intent(context, EditCommentActivity.class);
                            intent.putExtra("addCommentOut", addCommentOut);
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, 4);
                            } else {
                                context.startActivityForResult(intent, 4);
                            }
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, 200);
                            } else {
                                context.startActivityForResult(intent, 200);
                            }
                        }
                    }
                }
            });
            if (entity.hiddened) {
                holder.dynamic_comments_lv.setVisibility(View.GONE);
                holder.dynamic_comment_view.setVisibility(View.GONE);
            }
            else {
                // Only hot comments bundled with the post are listed, through their own adapter.
                // An empty or null list hides both the list and its divider view.
                if (entity.hotCommentz != null && entity.hotCommentz.size() > 0) {
                    holder.dynamic_comments_lv.setVisibility(View.VISIBLE);
                    holder.dynamic_comment_view.setVisibility(View.VISIBLE);
                    DynamicHomeCommentlistAdapter adapter = new DynamicHomeCommentlistAdapter(context, entity.hotCommentz);
                    holder.dynamic_comments_lv.setAdapter(adapter);
                    holder.dynamic_comments_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // This login check runs at tap time, so logging in after the row was
                            // bound takes effect without rebinding.
                            if (!Utils.isLogin(context)) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                if (fragment != null) {
                                    fragment.startActivityForResult(intent, 200);
                                } else {
                                    context.startActivityForResult(intent, 200);
                                }
                            } else {
                                // Own or hidden comments offer deletion instead of a reply
                                if (entity.hotCommentz.get(position).user.id.equals(Sessions.getUserId()) || entity.hotCommentz.get(position).hiddened) {
                                    if (onDeleteListener != null) {
                                        onDeleteListener.delete(2,null,entity.hotCommentz.get(position),realPosition,position);
                                    }
                                } else {
                                    // A reply carries the post id plus the target comment's id,
                                    // its author's id and nickname, so the editor can address that
                                    // comment.
                                    AddCommentOut addCommentOut = new AddCommentOut();
                                    addCommentOut.id = entity.id;
                                    addCommentOut.at = entity.hotCommentz.get(position).user.id;
                                    addCommentOut.atName = entity.hotCommentz.get(position).user.nickname;
                                    addCommentOut.atId = entity.hotCommentz.get(position).id;
                                    Intent intent = new Intent(context, EditCommentActivity.class);
                                    intent.putExtra("addCommentOut", addCommentOut);
                                    if (fragment != null) {
                                        fragment.startActivityForResult(intent, 4);
                                    } else {
                                        context.startActivityForResult(intent, 4);
                                    }
                                }

                            }
                        }
                    });
                } else {
                    holder.dynamic_comments_lv.setVisibility(View.GONE);
                    holder.dynamic_comment_view.setVisibility(View.GONE);
                }
            }

            holder.dynamic_star_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!entity.hiddened) {
                        if (!Utils.isLogin(context)) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, 200);
                            } else {
                                context.startActivityForResult(intent, 200);
                            }
                        } else {
                            // Starring goes to the caller's listener, which is expected to update
                            // the entity and row. The adapter itself does not change the stars or
                            // stared fields.
                            onStarClickListener.onClick(realPosition,entity);
                        }
                    }
                }
            });
            holder.dynamic_to_circle_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts without a circle id ignore the tap. The circle screen is started
                    // without expecting a result.
                    if (!Utils.stringIsNull(entity.circleId)) {
                        Intent intent = new Intent(context, CircleDetailWithDynamicActivity.class);
                        intent.putExtra("id", entity.circleId);
                        context.startActivity(intent);
                    }
                }
            });
            holder.dynamic_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(realPosition,entity);
                }
            });
            // The grid's handler for touches outside any image returns false for every such touch.
            holder.dynamic_image_gv.setOnTouchInvalidPositionListener(new XGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int action) {
                    return false;
                }
            });
        }
    }

    @Override
    public int getCount() {
        // Returns 0 while no list is set, for example after the single-argument constructor and
        // before changeData.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public DynamicNew getItem(int position) {
        return mDatas.get(position);
    }

    public void setOnDeleteListener(DynamicListAdapterForhome.OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
    /**
     * Expects position and commentsPosition as they were passed to the delete listener for a hot
     * comment. It removes that comment from the post's hot comment list and redraws only that row,
     * so the list is rebuilt without it. The id and entityType arguments do not affect the result.
     */
    public void updateDatas(String id, String entityType, int position, int commentsPosition) {
        DynamicNew dynamicNew = mDatas.get(position);
        dynamicNew.hotCommentz.remove(commentsPosition);
        notifyItemChanged(position);
    }
    public interface OnItemClickListener {
        public void onClick(int position,DynamicNew entity);
    }

    public interface OnStarClickListener {
        public void onClick(int position,DynamicNew entity);
    }

    /**
     * Holds every row view, looked up once per created row so onBind does no lookups.
     */
    class DynamicViewHOlder extends Holder {
        View dynamic_comment_view;
        ImageView dynamic_icon_iv;
        TextView dynamic_publish_name_tv;
        TextView tvDelete;
        TextView dynamic_publish_type_recomm_tv;
        TextView dynamic_publish_type_hot_tv;
        TextView dynamic_publish_type_top_tv;
        TextView dynamic_publish_time_tv;
        TextView dynamic_publish_job_tv;
        TextView dynamic_content_tv;
        TextView dynamic_publish_type_other_tv;
        TextView dynamic_circle_name_tv;
        TextView dynamic_star_tv;
        TextView dynamic_comment_tv;
        XListView dynamic_comments_lv;
        XGridView dynamic_image_gv;
        LinearLayout dynamic_comment_ll;
        LinearLayout dynamic_item_ll;
        LinearLayout dynamic_star_ll;
        ImageView dynamic_other_iv;
        ImageView dynamic_star_iv;
        RelativeLayout dynamic_personal_rl;
        RelativeLayout dynamic_to_circle_rl;

        public DynamicViewHOlder(View itemView) {
            super(itemView);
            dynamic_comment_view = itemView.findViewById(R.id.dynamic_comment_view);
            dynamic_icon_iv = (ImageView) itemView.findViewById(R.id.dynamic_icon_iv);
            dynamic_publish_name_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_name_tv);
            tvDelete = (TextView) itemView.findViewById(R.id.tvDelete);
            dynamic_publish_type_recomm_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_recomm_tv);
            dynamic_publish_type_hot_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_hot_tv);
            dynamic_publish_type_top_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_top_tv);
            dynamic_publish_time_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_time_tv);
            dynamic_publish_job_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_job_tv);
            dynamic_content_tv = (TextView) itemView.findViewById(R.id.dynamic_content_tv);
            dynamic_publish_type_other_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_other_tv);
            dynamic_circle_name_tv = (TextView) itemView.findViewById(R.id.dynamic_circle_name_tv);
            dynamic_star_tv = (TextView) itemView.findViewById(R.id.dynamic_star_tv);
            dynamic_comment_tv = (TextView) itemView.findViewById(R.id.dynamic_comment_tv);
            dynamic_comments_lv = (XListView) itemView.findViewById(R.id.dynamic_comments_lv);
            dynamic_image_gv = (XGridView) itemView.findViewById(R.id.dynamic_image_gv);
            dynamic_comment_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_comment_ll);
            dynamic_item_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_item_ll);
            dynamic_star_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_star_ll);
            dynamic_other_iv = (ImageView) itemView.findViewById(R.id.dynamic_other_iv);
            dynamic_star_iv = (ImageView) itemView.findViewById(R.id.dynamic_star_iv);
            dynamic_personal_rl = (RelativeLayout) itemView.findViewById(R.id.dynamic_personal_rl);
            dynamic_to_circle_rl = (RelativeLayout) itemView.findViewById(R.id.dynamic_to_circle_rl);
        }
    }

}
