/*
 * Binds each post in a project-circle feed into a row of view type 2, filling in the author, time,
 * badges, linked text, an image grid, the circle link, star and comment counts and a nested list
 * of hot comments. Taps on a row, on its star and on delete go to listeners the host registers.
 * Taps on comment, login, image and circle start activities directly; when a fragment was given,
 * commenting and login start through it so its result handling receives request codes 4 and 200.
 * Hidden or deleted posts show no images or hot comments, and their comment, star and row taps do
 * nothing. The host must set the item and star listeners before rows can be tapped, since those
 * handlers call them directly, and it calls updateDatas after a comment deletion to refresh one
 * row.
 */
package com.cylarel.gch.adapter.project_circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.activity.circle.CircleDetailWithDynamicActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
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

import java.io.Serializable;
import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 项目圈的动态的集合
 */
public class DynamicListAdapter2 extends BaseMultiItemQuickAdapter<DynamicNew, BaseViewHolder> {
    /**
     * Kept as an Activity, not a plain Context, because the comment and login paths fall back to
     * its startActivityForResult when no fragment was given; it also feeds the image loaders and
     * string lookups.
     */
    private Activity context;//上下文对象
    /**
     * Receives both kinds of delete request: kind 1 for the post itself and kind 2 for one of its
     * hot comments, each with the indexes needed to update the data afterwards.
     */
    private DynamicListAdapterForhome.OnDeleteListener onDeleteListener;//删除
    /**
     * When non-null, the comment editor and login screens are started from this fragment so that
     * its own result handling sees the result; when null the activity is used.
     */
    Fragment fragment;
    /**
     * Shared with each nested image grid adapter, so avatar and thumbnail loads go through the
     * same request manager.
     */
    RequestManager glide;

    /**
     * Registers a layout only for item type 2, and convert binds only that type; rows of any other
     * type are left as inflated.
     */
    public DynamicListAdapter2(Activity context, RequestManager glide, List<DynamicNew> mDatas, Fragment fragment) {
        super(mDatas);
        addItemType(2, R.layout.item_dynamic_list2);
        this.context = context;
        this.fragment = fragment;
        this.glide = glide;
        // The delete button check reads Sessions.getUserId() on every bind, and the hot comment
        // tap at tap time, so a login or logout afterwards is seen.
    }

    /**
     * Replaces the adapter's list with the caller's list and redraws every row; the positions
     * later passed to listeners are looked up in this list.
     */
    public void changeData(List<DynamicNew> mDatas) {
        this.mData = mDatas;
        notifyDataSetChanged();
    }

    /**
     * 默认的item的点击事件
     */
    public interface OnItemClickListener {
        /**
         * position is the post's index in the current data, found with indexOf at tap time rather
         * than the bind-time adapter position.
         */
        void onClick(int position, DynamicNew dynamicNew);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * item的赞的点击事件
     */
    public interface OnStarClickListener {
        /**
         * Same position rule as the item click; the host toggles the star and updates the row
         * itself, since this adapter only reads entity.stared and entity.stars when binding.
         */
        void onClick(int position, DynamicNew dynamicNew);
    }

    private OnStarClickListener onStarClickListener;

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    @Override
    protected void convert(BaseViewHolder holder, final DynamicNew entity) {
        // Views are fetched on every bind and every listener is re-set, because recycled rows keep
        // the previous post's state otherwise.
        switch (holder.getItemViewType()) {
            case 2:
                View dynamic_comment_view = holder.getView(R.id.dynamic_comment_view);
                ImageView dynamic_icon_iv = holder.getView(R.id.dynamic_icon_iv);
                TextView dynamic_publish_name_tv = holder.getView(R.id.dynamic_publish_name_tv);
                TextView tvDelete = holder.getView(R.id.tvDelete);
                TextView dynamic_publish_type_recomm_tv = holder.getView(R.id.dynamic_publish_type_recomm_tv);
                TextView dynamic_publish_type_hot_tv = holder.getView(R.id.dynamic_publish_type_hot_tv);
                TextView dynamic_publish_type_top_tv = holder.getView(R.id.dynamic_publish_type_top_tv);
                TextView dynamic_publish_time_tv = holder.getView(R.id.dynamic_publish_time_tv);
                TextView dynamic_publish_job_tv = holder.getView(R.id.dynamic_publish_job_tv);
                TextView dynamic_content_tv = holder.getView(R.id.dynamic_content_tv);
                TextView dynamic_publish_type_other_tv = holder.getView(R.id.dynamic_publish_type_other_tv);
                TextView dynamic_circle_name_tv = holder.getView(R.id.dynamic_circle_name_tv);
                TextView dynamic_star_tv = holder.getView(R.id.dynamic_star_tv);
                TextView dynamic_comment_tv = holder.getView(R.id.dynamic_comment_tv);
                XListView dynamic_comments_lv = holder.getView(R.id.dynamic_comments_lv);
                XGridView dynamic_image_gv = holder.getView(R.id.dynamic_image_gv);
                LinearLayout dynamic_comment_ll = holder.getView(R.id.dynamic_comment_ll);
                LinearLayout dynamic_item_ll = holder.getView(R.id.dynamic_item_ll);
                LinearLayout dynamic_star_ll = holder.getView(R.id.dynamic_star_ll);
                ImageView dynamic_other_iv = holder.getView(R.id.dynamic_other_iv);
                ImageView dynamic_star_iv = holder.getView(R.id.dynamic_star_iv);
                RelativeLayout dynamic_personal_rl = holder.getView(R.id.dynamic_personal_rl);
                RelativeLayout dynamic_to_circle_rl = holder.getView(R.id.dynamic_to_circle_rl);

                // The delete action shows only for posts whose author id equals the logged-in
                // user's id; a post with no user never shows it.
                tvDelete.setVisibility(entity.user != null && entity.user.id.equals(Sessions.getUserId()) ? View.VISIBLE : View.GONE);
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDeleteListener != null) {
                            // Kind 1 passes the post with no comment and -1 as comment index; the
                            // index is looked up at tap time, so it stays correct if rows moved
                            // after binding, and is -1 if the post is no longer in the list.
                            onDeleteListener.delete(1, entity, null, getData().indexOf(entity), -1);
                        }
                    }
                });

                if (entity.user != null && entity.user.photo != null) {
                    // The avatar is cropped to a circle from Glide's bitmap pool, with the default
                    // avatar shown while loading; dontAnimate avoids a fade on rebinding.
                    glide.using(new GlideImageLoader(context)).load(entity.user.photo).dontAnimate().bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool())).placeholder(R.drawable.default_avatar).into(dynamic_icon_iv);
                } else {
                    // Resetting the image here keeps a recycled row from showing the previous
                    // author's avatar.
                    dynamic_icon_iv.setImageResource(R.drawable.default_avatar);
                }
                if (entity.user != null)
                    TextUtil.setText(dynamic_publish_name_tv, entity.user.nickname);
                TextUtil.setText(dynamic_publish_time_tv, entity.createdTimeFormat);

                //根据推荐，置顶，热门状况显示不同的标识
                if (!Utils.stringIsNull(entity.pin) && (entity.pin.equals("Y") || entity.pin.equals("y"))) {
                    dynamic_publish_type_top_tv.setVisibility(View.VISIBLE);
                } else {
                    dynamic_publish_type_top_tv.setVisibility(View.GONE);
                }
                if (!Utils.stringIsNull(entity.hot) && (entity.hot.equals("Y") || entity.hot.equals("y"))) {
                    dynamic_publish_type_hot_tv.setVisibility(View.VISIBLE);
                } else {
                    dynamic_publish_type_hot_tv.setVisibility(View.GONE);
                }
                if (!Utils.stringIsNull(entity.recommend) && (entity.recommend.equals("Y") || entity.recommend.equals("y"))) {
                    dynamic_publish_type_recomm_tv.setVisibility(View.VISIBLE);
                } else {
                    dynamic_publish_type_recomm_tv.setVisibility(View.GONE);
                }
                // Only the first tag is shown, e.g. tags {"A","B"} display "A"; a null or empty
                // array hides the tag view.
                if (entity.tagz != null && entity.tagz.length > 0) {
                    dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
                    dynamic_publish_type_other_tv.setText(entity.tagz[0]);
                } else {
                    dynamic_publish_type_other_tv.setVisibility(View.GONE);
                }
                // Cleared first so that a visible post with empty content does not keep the text
                // of the post previously bound to this row.
                dynamic_content_tv.setText("");
                if (entity.hiddened) {
                    dynamic_content_tv.setText(context.getString(R.string.hidden));
                } else if (entity.deleted) {
                    dynamic_content_tv.setText("*该动态已被用户删除*");
                } else if (!Utils.stringIsNull(entity.content)) {
                    TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
                    // Link spans are drawn in the given colours, and a tapped URL is handed to
                    // Utils.openUrl with the tapped text.
                    mTextViewLinkUtils.setLink(dynamic_content_tv, entity.content, Color.YELLOW, Color.parseColor("#507daf"), new TextViewLinkUtils.OnUrlLinkClickListener() {
                        @Override
                        public void onLinkClick(View view, String text) {
                            // 在url点击时调用
                            Utils.openUrl(context, text);
                        }

                    });
                }

                // A new grid adapter is built on each bind, sized to the image count, so a
                // recycled grid never shows another post's images.
                if (!entity.hiddened && !entity.deleted && entity.imagez != null && entity.imagez.size() > 0) {
                    dynamic_image_gv.setVisibility(View.VISIBLE);
                    DynamicGridViewForListAdapter adapter = new DynamicGridViewForListAdapter(context, glide, entity.imagez, entity.imagez.size());
                    dynamic_image_gv.setAdapter(adapter);
                    dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, SHowViewPagerImageActivity.class);
                            // The full image list and the tapped index go to the viewer so it can
                            // open at that image; the cast requires imagez to be a Serializable
                            // list at runtime.
                            intent.putExtra("images", (Serializable) entity.imagez);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    dynamic_image_gv.setVisibility(View.GONE);
                }

                // Visibility depends on the circle name, while the tap below separately checks
                // circleId, so a row can show a name that does not navigate.
                if (Utils.stringIsNull(entity.circleName)) {
                    dynamic_to_circle_rl.setVisibility(View.GONE);
                } else {
                    dynamic_to_circle_rl.setVisibility(View.VISIBLE);
                    TextUtil.setText(dynamic_circle_name_tv, entity.circleName);
                }
                // A zero count shows the label instead of a number: stars 0 shows "赞", stars 5
                // shows "5"; comments follow the same rule with "评论".
                if (entity.stars == 0) {
                    TextUtil.setText(dynamic_star_tv, "赞");
                } else {
                    TextUtil.setText(dynamic_star_tv, entity.stars);
                }
                if (entity.comments == 0) {
                    TextUtil.setText(dynamic_comment_tv, "评论");
                } else {
                    TextUtil.setText(dynamic_comment_tv, entity.comments);
                }
                // The selected state lets the star icon's state drawable show whether the current
                // user has starred the post.
                if (entity.stared) {
                    dynamic_star_iv.setSelected(true);
                } else {
                    dynamic_star_iv.setSelected(false);
                }
                // Avatar taps open the author's profile; posts without a user ignore the tap.
                dynamic_icon_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entity.user == null) {
                            return;
                        }
                        DynamicUtils.jumpToPersonData(context, entity.user.id);
                    }
                });
                // Logged-in users open the comment editor for this post; others are sent to login
                // first.
                dynamic_comment_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!entity.hiddened && !entity.deleted) {
                            if (Utils.isLogin(context)) {
                                AddCommentOut addCommentOut = new AddCommentOut();
                                addCommentOut.id = entity.id;
                                Intent intent = new Intent(context, EditCommentActivity.class);
                                intent.putExtra("addCommentOut", addCommentOut);
                                // Request code 4 marks a comment editor result and 200 a login
                                // result; the host tells them apart by these codes.
                                if (fragment != null)
                                    fragment.startActivityForResult(intent, 4);
                                else
                                    context.startActivityForResult(intent, 4);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                if (fragment != null)
                                    fragment.startActivityForResult(intent, 200);
                                else
                                    context.startActivityForResult(intent, 200);
                            }
                        }
                    }
                });
                // The divider and the hot comment list show and hide together; hidden or deleted
                // posts, or posts with no hot comments, hide both.
                if (!entity.hiddened && !entity.deleted && entity.hotCommentz != null && entity.hotCommentz.size() > 0) {
                    dynamic_comments_lv.setVisibility(View.VISIBLE);
                    dynamic_comment_view.setVisibility(View.VISIBLE);
                    DynamicHomeCommentlistAdapter adapter = new DynamicHomeCommentlistAdapter(context, entity.hotCommentz);
                    dynamic_comments_lv.setAdapter(adapter);
                    dynamic_comments_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (Utils.isLogin(context)) {
                                // Tapping a visible comment by someone else opens a reply
                                // addressed to that comment and its author. Tapping your own
                                // comment, or a hidden one, goes to the delete path instead. The
                                // comparison uses the session user id read at tap time.
                                if (!entity.hotCommentz.get(position).user.id.equals(Sessions.getUserId()) && !entity.hotCommentz.get(position).hiddened) {
                                    AddCommentOut addCommentOut = new AddCommentOut();
                                    addCommentOut.id = entity.id;
                                    // at, atName and atId address the reply to the tapped
                                    // comment's author and to the comment itself, while id still
                                    // names the post.
                                    addCommentOut.at = entity.hotCommentz.get(position).user.id;
                                    addCommentOut.atName = entity.hotCommentz.get(position).user.nickname;
                                    addCommentOut.atId = entity.hotCommentz.get(position).id;
                                    Intent intent = new Intent(context, EditCommentActivity.class);
                                    intent.putExtra("addCommentOut", addCommentOut);
                                    if (fragment != null)
                                        fragment.startActivityForResult(intent, 4);
                                    else
                                        context.startActivityForResult(intent, 4);
                                } else {
                                    if (onDeleteListener != null) {
                                        // Kind 2 passes the tapped comment with the post's index
                                        // and the comment's index; the host is expected to pass
                                        // these same two indexes to updateDatas once the deletion
                                        // succeeds.
                                        onDeleteListener.delete(2, null, entity.hotCommentz.get(position), mData.indexOf(entity), position);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                if (fragment != null)
                                    fragment.startActivityForResult(intent, 200);
                                else
                                    context.startActivityForResult(intent, 200);
                            }
                        }
                    });
                } else {
                    dynamic_comments_lv.setVisibility(View.GONE);
                    dynamic_comment_view.setVisibility(View.GONE);

                }
                dynamic_star_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!entity.hiddened && !entity.deleted) {
                            if (Utils.isLogin(context)) {
                                // Starring needs a visible post and a login; the host listener
                                // receives the post's current index in mData.
                                onStarClickListener.onClick(mData.indexOf(entity), entity);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                if (fragment != null)
                                    fragment.startActivityForResult(intent, 200);
                                else
                                    context.startActivityForResult(intent, 200);
                            }
                        }
                    }
                });
                dynamic_to_circle_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a circle id the tap does nothing, even when the circle row is
                        // visible.
                        if (!Utils.stringIsNull(entity.circleId)) {
                            Intent intent = new Intent(context, CircleDetailWithDynamicActivity.class);
                            intent.putExtra("id", entity.circleId);
                            context.startActivity(intent);
                        }
                    }
                });
                dynamic_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!entity.hiddened && !entity.deleted) {
                            // Row taps on hidden or deleted posts are ignored; others report the
                            // post and its index in mData.
                            mOnItemClickListener.onClick(mData.indexOf(entity), entity);
                        }
                    }
                });
                dynamic_image_gv.setOnTouchInvalidPositionListener(new XGridView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int action) {
                        return false;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Set this before binding for the delete taps to have any effect, since both delete paths skip
     * the call while it is null.
     */
    public void setOnDeleteListener(DynamicListAdapterForhome.OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * 删除相对应条目中的一条评论并刷新该条目
     */
    public void updateDatas(String id, String entityType, int position, int commentsPosition) {
        // position indexes mData and commentsPosition indexes that post's hot comments; e.g. (3,
        // 1) removes the second hot comment of the fourth post, and notifyItemChanged rebinds only
        // that row, building a new comment adapter or hiding the list if none remain.
        DynamicNew dynamicNew = mData.get(position);
        dynamicNew.hotCommentz.remove(commentsPosition);
        notifyItemChanged(position);
    }
}
