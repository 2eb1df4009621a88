/*
 * Shows a list of DynamicNew posts in a RecyclerView, with an optional header view at adapter
 * position 0 that shifts every post down by one row. onBindViewHolder fills each row from one post
 * and wires the row's click targets: avatar, comment button, hot comments, star, circle link, row
 * body, delete button and image grid. Actions that need a login open LoginActivity with request
 * code 200, and comment editing opens EditCommentActivity with request code 4; both go through the
 * fragment when one is set and through the activity otherwise. Deletes, stars and row clicks go to
 * listeners set by the caller, and updateDatas then drops a deleted hot comment and rebinds its
 * row.
 */
package com.cylarel.gch.adapter.project_circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.cylarel.gch.ForResultNestedCompatFragment;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.activity.circle.CircleDetailWithDynamicActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XGridView;
import com.cylarel.gch.view.XListView;

import java.io.Serializable;
import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class DynamicListAdapterForhome extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns TYPE_HEADER only when a header view is set and the position is 0;
     * onCreateViewHolder and onBindViewHolder both branch on these two values.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    /**
     * When non-null, this view is row 0, so getItemCount, getRealPosition and updateDatas all
     * subtract or add one to move between adapter rows and data indices.
     */
    private View mHeaderView;
    /**
     * Held by reference rather than copied, so updateDatas changes the caller's DynamicNew objects
     * in place. changeData replaces the whole list.
     */
    private List<DynamicNew> mDatas;
    private Activity context;
    private DynamicListAdapterForhome.OnItemClickListener mOnItemClickListener;
    private DynamicListAdapterForhome.OnStarClickListener onStarClickListener;
    private DynamicListAdapterForhome.OnDeleteListener onDeleteListener;
    /**
     * When set, login and comment-editor results are delivered to this fragment instead of the
     * activity, so the fragment's result handling sees request codes 4 and 200.
     */
    ForResultNestedCompatFragment fragment;
    /**
     * Loads the avatars and is passed on to each row's image grid adapter.
     */
    RequestManager glide;

    /**
     * The comment reply check below reads the session user id at click time.
     */
    public DynamicListAdapterForhome(Activity context, RequestManager glide, List<DynamicNew> mDatas, ForResultNestedCompatFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.mDatas = mDatas;
        this.glide = glide;
    }

    /**
     * The header adds a row at index 0, so the RecyclerView is told about an insert there. For
     * example, 5 posts become 6 rows, with the posts at rows 1 to 5.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header holder reuses the given view, and the DynamicViewHOlder constructor skips all
        // view lookups for it.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new DynamicViewHOlder(mHeaderView);
        }
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list2, parent, false);
        return new DynamicViewHOlder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) return TYPE_NORMAL;
        if (position == 0) {
            //第一个item应该加载Header
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    /**
     * Sets only the activity. The list, request manager and fragment are not assigned here, and
     * only the list has a setter (changeData).
     */
    public DynamicListAdapterForhome(Activity c) {
        context = c;
    }

    public void changeData(List<DynamicNew> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(DynamicListAdapterForhome.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnStarClickListener(DynamicListAdapterForhome.OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    public void setOnDeleteListener(DynamicListAdapterForhome.OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int adapterPosition) {
        // Header holders have no bound fields, so nothing may be bound for them.
        if (getItemViewType(adapterPosition) == TYPE_HEADER) {
            return;
        }
        final DynamicViewHOlder holder = (DynamicViewHOlder) viewHolder;
        // The data index comes from the holder's layout position minus the header. With a header,
        // row 3 maps to post 2. The star and row-click listeners receive this index, while the
        // delete listener receives the adapter position instead.
        final int pos = getRealPosition(viewHolder);
        final DynamicNew entity = mDatas.get(pos);
        if (entity == null)
            return;
        // This compares against the session user id read at every bind. The comment list click
        // below compares against the session user id read at click time.
        if (entity.user != null && entity.user.id.equals(Sessions.getUserId())) {
            holder.tvDelete.setVisibility(View.VISIBLE);
        } else {
            holder.tvDelete.setVisibility(View.GONE);
        }
        // Type 1 reports deletion of the whole post: the post is passed, the comment is null and
        // the comment index is -1.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.delete(1, entity, null, adapterPosition, -1);
                }
            }
        });

        // The avatar is cropped to a circle and shows the default avatar while loading. Without a
        // photo, the default is set explicitly so a recycled holder does not keep the previous
        // user's avatar.
        if (entity.user != null && entity.user.photo != null) {
            glide.using(new GlideImageLoader(context)).load(entity.user.photo).dontAnimate().bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool())).placeholder(R.drawable.default_avatar).into(holder.dynamic_icon_iv);
        } else {
            holder.dynamic_icon_iv.setImageResource(R.drawable.default_avatar);
        }
        if (entity.user != null) {
            TextUtil.setText(holder.dynamic_publish_name_tv, entity.user.nickname);
        }
        TextUtil.setText(holder.dynamic_publish_time_tv, entity.createdTimeFormat);
        // The pin, hot and recommend flags each show their badge only for "Y" or "y". A null,
        // empty or other value hides it.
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
        // Only the first tag is shown, and only when the array is non-empty.
        if (entity.tagz != null && entity.tagz.length > 0) {
            holder.dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
            holder.dynamic_publish_type_other_tv.setText(entity.tagz[0]);
        } else {
            holder.dynamic_publish_type_other_tv.setVisibility(View.GONE);
        }

        // The text is cleared first so a recycled row whose post has empty content does not keep
        // the previous post's text.
        holder.dynamic_content_tv.setText("");
        // A hidden post shows a fixed string. The checks below also drop its images and hot
        // comments, and ignore its comment, star and row clicks.
        if (entity.hiddened) {
            holder.dynamic_content_tv.setText(context.getString(R.string.hidden));
        } else if (!Utils.stringIsNull(entity.content)) {
            TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
            // setLink gets two colors, the content and a callback; tapping a link opens that URL
            // with Utils.openUrl.
            mTextViewLinkUtils.setLink(holder.dynamic_content_tv, entity.content, Color.YELLOW, Color.parseColor("#507daf"), new TextViewLinkUtils.OnUrlLinkClickListener() {
                @Override
                public void onLinkClick(View view, String url) {
                    Utils.openUrl(context, url);
                }
            });
        }

        // A new grid adapter is built on every bind from the post's images. A tap opens the image
        // viewer with the full list, the tapped index and the size the grid adapter reports.
        if (!entity.hiddened && entity.imagez != null && entity.imagez.size() > 0) {
            holder.dynamic_image_gv.setVisibility(View.VISIBLE);
            final DynamicGridViewForListAdapter adapter = new DynamicGridViewForListAdapter(context, glide, entity.imagez, entity.imagez.size());
            holder.dynamic_image_gv.setAdapter(adapter);
            holder.dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, SHowViewPagerImageActivity.class);
                    // The cast selects the Serializable overload of putExtra, so the list travels
                    // in the intent as a serialized extra.
                    intent.putExtra("images", (Serializable) entity.imagez);
                    intent.putExtra("position", position);
                    intent.putExtra("width", adapter.width);
                    intent.putExtra("height", adapter.height);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.dynamic_image_gv.setVisibility(View.GONE);
        }
        // The circle row depends on the name only; its click handler checks circleId separately.
        if (Utils.stringIsNull(entity.circleName)) {
            holder.dynamic_to_circle_rl.setVisibility(View.GONE);
        } else {
            holder.dynamic_to_circle_rl.setVisibility(View.VISIBLE);
            TextUtil.setText(holder.dynamic_circle_name_tv, entity.circleName);
        }
        // A count of zero shows a fixed label instead of the number; the comment count below does
        // the same.
        if (entity.stars == 0) {
            TextUtil.setText(holder.dynamic_star_tv, "赞");
        } else {
            TextUtil.setText(holder.dynamic_star_tv, entity.stars);
        }
        if (entity.comments == 0) {
            TextUtil.setText(holder.dynamic_comment_tv, "评论");
        } else {
            TextUtil.setText(holder.dynamic_comment_tv, entity.comments);
        }
        // The selected state drives the star icon's appearance for posts the user has already
        // starred.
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
        // The comment button starts a new top-level comment, so the editor gets only the post id.
        // Replies set at, atName and atId in the hot-comment handler below.
        holder.dynamic_comment_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.hiddened) {
                    return;
                }
                if (Utils.isLogin(context)) {
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = entity.id;
                    Intent intent = new Intent(context, EditCommentActivity.class);
                    intent.putExtra("addCommentOut", addCommentOut);
                    // Starting from the fragment routes the result to the fragment; otherwise the
                    // activity receives request code 4.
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
        });

        // The hot-comment list and its divider appear together, only for a visible post with at
        // least one hot comment.
        if (!entity.hiddened && entity.hotCommentz != null && entity.hotCommentz.size() > 0) {
            holder.dynamic_comments_lv.setVisibility(View.VISIBLE);
            holder.dynamic_comment_view.setVisibility(View.VISIBLE);
            final DynamicHomeCommentlistAdapter adapter = new DynamicHomeCommentlistAdapter(context, entity.hotCommentz);
            holder.dynamic_comments_lv.setAdapter(adapter);
            holder.dynamic_comments_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (Utils.isLogin(context)) {
                        // Tapping another user's visible comment opens a reply addressed to that
                        // comment and its author. Tapping your own comment, or any hidden comment,
                        // reports a type 2 delete instead.
                        if (!entity.hotCommentz.get(position).user.id.equals(Sessions.getUserId()) && !entity.hotCommentz.get(position).hiddened) {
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
                        } else {
                            if (onDeleteListener != null) {
                                // Type 2 passes the comment, the row's adapter position and the
                                // comment's index, which are the two positions updateDatas later
                                // takes.
                                onDeleteListener.delete(2, null, entity.hotCommentz.get(position), adapterPosition, position);
                            }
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
            });
        } else {
            holder.dynamic_comments_lv.setVisibility(View.GONE);
            holder.dynamic_comment_view.setVisibility(View.GONE);
        }
        holder.dynamic_star_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.hiddened) {
                    return;
                }
                if (Utils.isLogin(context)) {
                    // Called without a null check, so a star listener must be set before a
                    // logged-in user can tap the star of a visible post.
                    onStarClickListener.onClick(pos, entity);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 200);
                    } else {
                        context.startActivityForResult(intent, 200);
                    }
                }
            }
        });

        holder.dynamic_to_circle_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // circleId is read at tap time; when it is null or empty, the tap does nothing.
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
                if (entity.hiddened) {
                    return;
                }
                // Called without a null check, so an item listener must be set before rows with
                // visible posts can be tapped.
                mOnItemClickListener.onClick(pos, entity);
            }
        });

        holder.dynamic_image_gv.setOnTouchInvalidPositionListener(new XGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });
    }

    /**
     * Uses the layout position, not the bind-time parameter. With a header, layout position 1
     * gives data index 0; without one, the two are equal.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. For example, 10 posts with a header give 11 rows.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    /**
     * Holds the row's views once per inflated layout, so binding does not repeat findViewById. A
     * header holder leaves every field null.
     */
    class DynamicViewHOlder extends RecyclerView.ViewHolder {
        ImageView dynamic_icon_iv, dynamic_other_iv, dynamic_star_iv;
        TextView dynamic_publish_name_tv, dynamic_publish_type_recomm_tv, dynamic_publish_type_hot_tv, dynamic_publish_type_top_tv,
                dynamic_publish_time_tv, dynamic_publish_job_tv, dynamic_content_tv, dynamic_publish_type_other_tv,
                    dynamic_circle_name_tv, dynamic_star_tv, dynamic_comment_tv,tvDelete;
        XListView dynamic_comments_lv;
        XGridView dynamic_image_gv;
        LinearLayout dynamic_comment_ll, dynamic_item_ll, dynamic_star_ll;
        RelativeLayout dynamic_personal_rl, dynamic_to_circle_rl;
        View dynamic_comment_view;

        public DynamicViewHOlder(View itemView) {
            super(itemView);
            // The header layout does not contain these ids, so lookups are skipped and the fields
            // stay null.
            if (itemView == mHeaderView) return;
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

    public interface OnItemClickListener {
        void onClick(int position, DynamicNew dynamicNew);
    }

    public interface OnStarClickListener {
        void onClick(int position, DynamicNew dynamicNew);
    }

    /**
     * type 1 means a post (post set, comment null, comment index -1) and type 2 means a hot
     * comment (post null, comment set). position is always an adapter position.
     */
    public interface OnDeleteListener {
        void delete(int type, DynamicNew dynamicNew, DynamicCommentz commentz, int position, int commntPosition);
    }

    /**
     * Removes the hot comment at commentsPosition from the post at the given adapter position,
     * then rebinds only that row. For example, with a header, position 4 and comment index 1
     * remove hotCommentz[1] of mDatas[3] and refresh row 4.
     */
    public void updateDatas(String id, String entityType, int position, int commentsPosition){
        // position is an adapter position; the data index skips the header
        int i = mHeaderView == null ? position : position - 1;
        DynamicNew dynamicNew = mDatas.get(i);
        // The removal is by index, so an index outside the list's bounds throws. A null
        // hotCommentz also throws here.
        dynamicNew.hotCommentz.remove(commentsPosition);
        notifyItemChanged(position);
    }

}
