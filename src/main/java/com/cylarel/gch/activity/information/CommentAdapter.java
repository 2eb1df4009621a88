/*
 * Binds a list of DynamicCommentz to RecyclerView rows of three kinds chosen by item type: 1 is a
 * section header, 2 is a comment and 3 is an empty-list placeholder. The adapter creates its own
 * header rows (hotCommon with titleType 1, allCommon with titleType 2) and the placeholder
 * emptyCommon, for callers to place in the data. convert detects the placeholder by looking it up
 * in mData, and picks a comment's divider from the type of the next item, so a row's look depends
 * on the list's current order. Taps on the sort control, the like area and the avatar are
 * registered as child clicks for the owner to handle.
 */
package com.cylarel.gch.activity.information;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylarel.gch.R;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.Utils;

import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommentAdapter extends BaseMultiItemQuickAdapter<DynamicCommentz, BaseViewHolder> {

    private RequestManager glide;
    private Activity activity;
    /**
     * Whether the last comment in the list draws the header-style divider under it; it is on by
     * default.
     */
    public boolean isLastDividerShow = true;
    public DynamicCommentz allCommon;
    public DynamicCommentz hotCommon;
    public DynamicCommentz emptyCommon;

    public CommentAdapter(Activity activity, RequestManager glide) {
        // No data at construction; the backing list is supplied afterwards, for example through
        // setDatas.
        super(null);
        this.glide = glide;
        this.activity = activity;
        addItemType(1, R.layout.item_information_detail_comment_header);
        addItemType(2, R.layout.item_information_detail_comment);
        addItemType(3, R.layout.item_empty_comments);
        allCommon = new DynamicCommentz();
        // Header titles start with a count of 0 and are shown exactly as stored by the header
        // branch of convert.
        allCommon.headerTitle = "全部评论(0)";
        allCommon.setItemType(1);
        allCommon.titleType = 2;
        hotCommon = new DynamicCommentz();
        hotCommon.headerTitle = "精彩评论(0)";
        hotCommon.setItemType(1);
        hotCommon.titleType = 1;

        emptyCommon = new DynamicCommentz();
        emptyCommon.setItemType(3);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DynamicCommentz item) {
        switch (helper.getItemViewType()) {
            case 1:
                TextView tvHotComments = helper.getView(R.id.tvHotComments);
                LinearLayout dynamic_comments_sord_ll = helper.getView(R.id.dynamic_comments_sord_ll);
                tvHotComments.setText("" + item.headerTitle);
                ImageView sord_iv = helper.getView(R.id.sord_iv);
                //如果是精彩评论，不用显示排序图标
                if (item.titleType == 1) {
                    dynamic_comments_sord_ll.setVisibility(View.GONE);
                } else {
                    if (mData.contains(emptyCommon)) {
                        dynamic_comments_sord_ll.setVisibility(View.GONE);
                    } else {
                        dynamic_comments_sord_ll.setVisibility(View.VISIBLE);
                        if (item.orderFlag == 2) {
                            sord_iv.setImageResource(R.drawable.descending);
                        } else {
                            sord_iv.setImageResource(R.drawable.rise);
                        }
                    }
                }
                // Registered for every header, but a control set to GONE cannot be tapped, so only
                // a visible sort control reports clicks.
                helper.addOnClickListener(R.id.dynamic_comments_sord_ll);
                break;
            case 2:
                ImageView ivUser = helper.getView(R.id.ivUser);
                TextView tvName = helper.getView(R.id.tvName);
                TextView tvTime = helper.getView(R.id.tvTime);
                TextView tvContent = helper.getView(R.id.tvContent);
                TextView tvZans = helper.getView(R.id.tvZans);
                RatingBar ratingbar = helper.getView(R.id.ratingbar);
                ImageView ivZan = helper.getView(R.id.ivZan);
                View dividerHeader = helper.getView(R.id.dividerHeader);
                View divider = helper.getView(R.id.divider);
                LinearLayout lineComment = helper.getView(R.id.lineComment);
                TextView tvCommentName = helper.getView(R.id.tvCommentName);
                TextView tvCommentContent = helper.getView(R.id.tvCommentContent);
                // Reset on every bind because a recycled row may still carry the deleted-text
                // colour set further down.
                tvCommentContent.setTextColor(activity.getResources().getColor(R.color.atcommentcontent));
                // Both dividers start hidden, and at most one is turned on below from the row's
                // position.
                dividerHeader.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                helper.addOnClickListener(R.id.lineZan);
                helper.addOnClickListener(R.id.ivUser);

                //更新点赞数
                int i = mData.indexOf(item);
                // A count of 0 or below shows nothing; 5 shows "5".
                tvZans.setText(item.stars <= 0 ? "" : "" + item.stars);

                if (i != -1) {
                    if (i == (mData.size() - 1)) {
                        divider.setVisibility(View.GONE);
                        dividerHeader.setVisibility(isLastDividerShow ? View.VISIBLE : View.GONE);
                    } else {
                        DynamicCommentz dynamicComment1 = mData.get(i + 1);
                        if (dynamicComment1.getItemType() == 1) {
                            divider.setVisibility(View.GONE);
                            dividerHeader.setVisibility(View.VISIBLE);
                        } else if (dynamicComment1.getItemType() == 2) {
                            divider.setVisibility(View.VISIBLE);
                            dividerHeader.setVisibility(View.GONE);
                        }
                    }
                }
                //是否在上一条评论
                if (!item.hiddened && item.at != null) {
                    lineComment.setVisibility(View.VISIBLE);
                    tvCommentName.setText(item.at.nickname);
                    String content = item.atContent;
                    if (item.atHiddened) {
                        content = activity.getString(R.string.hidden);
                        tvCommentContent.setTextColor(activity.getResources().getColor(R.color.atcommentcontent_delete));
                    }
                    if (item.atDeleted) {
                        content = activity.getString(R.string.at_delete);
                        tvCommentContent.setTextColor(activity.getResources().getColor(R.color.atcommentcontent_delete));
                    }
                    EmojiCommonUtils.spannableEmoticonFilter(tvCommentContent, content);
                } else {
                    lineComment.setVisibility(View.GONE);
                }
                //是否点过赞
                ivZan.setSelected(item.stared);
                tvTime.setText(item.createdTimeFormat);
                //将头像使用glide显示
                if (item.user != null) {
                    tvName.setText(item.user.nickname);
                    // The avatar is loaded with a circular crop only when the photo string is
                    // non-empty; otherwise the default is set so a recycled row drops the previous
                    // user's image.
                    if (item.user != null && !Utils.stringIsNull(item.user.photo)) {
                        glide.using(new GlideImageLoader(activity)).load(item.user.photo)
                                .placeholder(R.drawable.default_avatar)
                                .bitmapTransform(new CropCircleTransformation(Glide.get(activity).getBitmapPool()))
                                //此句代码消除加载图片状态
                                .dontAnimate()
                                .into(ivUser);
                    } else {
                        ivUser.setImageResource(R.drawable.default_avatar);
                    }

                    // The tap reads item.user.id when it happens, from the item captured at bind
                    // time.
                    ivUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DynamicUtils.jumpToPersonData(activity, item.user.id);
                        }
                    });
                } else {
                    // A comment without its user still shows its own time, rating and text in a
                    // recycled row, under no name and the default avatar.
                    tvName.setText("");
                    ivUser.setImageResource(R.drawable.default_avatar);
                    ivUser.setOnClickListener(null);
                }
                //如果是0分，不显示
                if (item.starLevel == 0) {
                    ratingbar.setVisibility(View.GONE);
                } else {
                    ratingbar.setVisibility(View.VISIBLE);
                    ratingbar.setRating(item.starLevel);
                }

                String content = item.content;
                //不看此记录
                if (item.hiddened) {
                    content = activity.getString(R.string.hidden);
                }
                EmojiCommonUtils.spannableEmoticonFilter(tvContent, content);
                break;

        }
    }

    /**
     * Replaces the backing list by reference and sends no change notification, so the caller has
     * to refresh the view afterwards.
     */
    public void setDatas(List<DynamicCommentz> datas) {
        this.mData = datas;
    }

    /**
     * Removes itemCount rows by repeatedly deleting at positionStart, because each removal shifts
     * the next row into that index. The notification is shifted by the header view count: with one
     * header, positionStart 2 and itemCount 3 report adapter positions 3 to 5.
     */
    public void remove(int positionStart, int itemCount) {
        if (mData == null || mData.size() < itemCount)
            return;
        for (int i = 0; i < itemCount; i++) {
            mData.remove(positionStart);
        }
        notifyItemRangeRemoved(getHeaderLayoutCount() + positionStart, itemCount);
    }

    public void clear() {
        // mData must be non-null here. The header rows and emptyCommon are cleared along with the
        // comments.
        mData.clear();
        notifyDataSetChanged();
    }
}
