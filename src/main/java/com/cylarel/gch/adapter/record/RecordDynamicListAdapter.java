/*
 * Renders record-dynamic posts through `BaseMultiItemQuickAdapter`, with one registered item type
 * that `convert` routes to `convertData`. For each post, `convertData` sets the pin/hot/recommend
 * badges and the first tag, and renders content with clickable links that open `WebActivity`. It
 * also shows the record name, up to three image thumbnails via a nested
 * `RecordDynamicGridViewForListAdapter`, and the comment count. Hidden or deleted posts get
 * replacement text, a blank record name and no images, and they ignore taps. Row and grid taps go
 * to the listener registered with `setOnItemClickListener`, which must be set before any row can
 * be tapped.
 */
package com.cylarel.gch.adapter.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.WebActivity;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.view.XGridView;

import java.util.List;

public class RecordDynamicListAdapter extends BaseMultiItemQuickAdapter<RecordDynamic, BaseViewHolder> {

    /**
     * Activity used to read string resources and to start `WebActivity` from link taps.
     */
    private Activity context;
    RequestManager glide;

    /**
     * The only view type registered with a layout, and the only one `convert` binds.
     */
    private static final int TYPE_LEVEL_2 = 2;

    UserDto user;
    Fragment fragment;

    /**
     * Overwrites the library's backing `mData` reference, then redraws every row.
     */
    public void changeData(List<RecordDynamic> datas) {
        this.mData = datas;
        notifyDataSetChanged();
    }

    public RecordDynamicListAdapter(Activity context, RequestManager glide, List<RecordDynamic> data, Fragment fragment) {
        super(data);
        this.context = context;
        this.fragment = fragment;
        // Maps view type 2 to the record-dynamic row layout.
        addItemType(TYPE_LEVEL_2, R.layout.item_record_dynamic_list);
        user = Sessions.getCurrentUser(context);
        this.glide=glide;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordDynamic item) {
        // View types other than `TYPE_LEVEL_2` fall through and bind nothing.
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_2:
                convertData(helper, item);
                break;
        }

    }

    private void convertData(BaseViewHolder helper, final RecordDynamic data) {

        TextView dynamicPublishNameTv = helper.getView(R.id.dynamic_publish_name_tv);

        //推荐类型(主题类型)
        TextView recomm_flag = helper.getView(R.id.dynamic_publish_type_recomm_tv);

        TextView tvDelete = helper.getView(R.id.tvDelete);

        //热点类型(主题类型)
        TextView hot_flag = helper.getView(R.id.dynamic_publish_type_hot_tv);

        //顶设类型(主题类型)
        TextView pin_flag = helper.getView(R.id.dynamic_publish_type_top_tv);

        TextView dynamicContentTv = helper.getView(R.id.dynamic_content_tv);

        TextView dynamicTypeTv = helper.getView(R.id.dynamic_publish_type_other_tv);

        final TextView dynamicCommentNumTv = helper.getView(R.id.dynamic_comment_num_tv);

        TextView dynamicAddressTv = helper.getView(R.id.dynamic_address_tv);

        final XGridView dynamicImageGv = helper.getView(R.id.dynamic_image_gv);

        final LinearLayout dynamic_item_ll = helper.getView(R.id.dynamic_item_ll);

        final LinearLayout tag_ll = helper.getView(R.id.tag_ll);

        if (data != null) {

            // `indexOf` finds the first element equal to `data`, or -1 if it is absent. It is
            // computed at bind time and captured by both click listeners.
            final int realPosition = mData.indexOf(data);//获取item对应数据中的索引

            //顶标签
            if (data.pin.equals("Y") || data.pin.equals("y")) {
                // Each flag counts as set only for "Y" or "y", and `pin`, `hot` and `recommend`
                // must be non-null because `equals` is called on them.
                pin_flag.setVisibility(View.VISIBLE);
            } else {
                pin_flag.setVisibility(View.GONE);
            }
            //热标签
            if (data.hot.equals("Y") || data.hot.equals("y")) {
                hot_flag.setVisibility(View.VISIBLE);
            } else {
                hot_flag.setVisibility(View.GONE);
            }
            //荐标签
            if (data.recommend.equals("Y") || data.recommend.equals("y")) {
                recomm_flag.setVisibility(View.VISIBLE);
            } else {
                recomm_flag.setVisibility(View.GONE);
            }

            // Only the first tag is shown; `tagz` {"A","B"} displays "A".
            if (data.tagz != null&&data.tagz.length>0) {
                dynamicTypeTv.setVisibility(View.VISIBLE);
                dynamicTypeTv.setText(data.tagz[0]);
            } else {
                dynamicTypeTv.setVisibility(View.GONE);
            }


            // The tag row is hidden only when `tagz` is null and all three flags are exactly "N".
            // With an empty `tagz` array, or a lowercase "n", the row stays visible even though
            // every badge inside is hidden.
            if (data.tagz == null && data.pin.equals("N") && data.hot.equals("N") && data.recommend.equals("N")) {
                tag_ll.setVisibility(View.GONE);
            } else {
                tag_ll.setVisibility(View.VISIBLE);
            }
            // The delete label is hidden on every bind.
            tvDelete.setVisibility(View.GONE);

            //发布内容
            final TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
            String content = data.content;
            // Hidden takes precedence: a post that is both hidden and deleted shows the hidden
            // string.
            if(data.hiddened){
                content = context.getString(R.string.hidden);
            }else if(data.deleted){
                content = "*该实录动态已被用户删除*";
            }
            // Links are colored with `#507daf`, and tapping one starts `WebActivity` with the link
            // under the "url" extra.
            mTextViewLinkUtils.setLink(dynamicContentTv, content, Color.YELLOW, Color.parseColor("#507daf"),
                    new TextViewLinkUtils.OnUrlLinkClickListener() {
                        @Override
                        public void onLinkClick(View view, String url) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                        }
                    });

            String recordName = data.recordName;
            // Hidden or deleted posts show no record name, so the emoji filter receives an empty
            // string.
            if(data.hiddened||data.deleted){
                recordName = "";
            }
            EmojiCommonUtils.spannableEmoticonFilter(dynamicAddressTv, recordName);


            // A new grid adapter is created on every bind with the full image count as its total,
            // so the third thumbnail can show the count. A tap on any cell reports the post's
            // `realPosition`, not the cell index.
            if ((!data.hiddened && !data.deleted) && (data.imagez != null && data.imagez.size() > 0)) {
                dynamicImageGv.setVisibility(View.VISIBLE);
                RecordDynamicGridViewForListAdapter adapter = new RecordDynamicGridViewForListAdapter(context, glide, data.imagez, data.imagez.size());
                dynamicImageGv.setAdapter(adapter);
                dynamicImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The flags are read again at tap time rather than relying on the state
                        // seen at bind time.
                        if(!data.hiddened&&!data.deleted){
                            mOnItemClickListener.onClick(realPosition, data);// 点击事件
                        }

                    }
                });
            } else {
                dynamicImageGv.setVisibility(View.GONE);
            }


            //评论数量
            if (data.comments == 0) {
                // Both branches produce the same format: 0 comments gives "0评论", and 7 gives
                // "7评论".
                dynamicCommentNumTv.setVisibility(View.VISIBLE);
                TextUtil.setText(dynamicCommentNumTv, 0 + "评论");
            } else {
                dynamicCommentNumTv.setVisibility(View.VISIBLE);
                TextUtil.setText(dynamicCommentNumTv, data.comments + "评论");
            }


            //ITEM点击事件

            dynamic_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps follow the same rule as grid taps: ignored while the post is hidden
                    // or deleted.
                    if(!data.hiddened&&!data.deleted) {
                        mOnItemClickListener.onClick(realPosition, data);// 点击事件
                    }
                }
            });

            //图片空白处触摸事件
            dynamicImageGv.setOnTouchInvalidPositionListener(new XGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int action) {
                    return false;
                }
            });


        }
    }

    /**
     * Null until `setOnItemClickListener` is called; both click paths invoke it without a null
     * check.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    //item点击接口
    public interface OnItemClickListener {
        //条目点击事件
        void onClick(int position, RecordDynamic dabate);
    }

    private OnDeleteListener onDeleteListener;
    public void setOnDeleteListener(OnDeleteListener mOnItemDeleteListener) {
        this.onDeleteListener = mOnItemDeleteListener;
    }

    public interface OnDeleteListener {
        void delete( int position,  final RecordDynamic dabate, DynamicCommentz comment, int pdiscussPosition, int posPosition);

    }

}
