/*
 * Binds record dynamics into list rows, each showing the first image, linkified content, the
 * record and stage names, the time, and star and comment counts. Only view type 2 is registered,
 * so only items of that type are bound, through convertData. Each bind looks up the item's list
 * position with indexOf and passes it, with the item, to the listener callbacks. The constructor's
 * index picks what taps do: when it is 1, star and comment taps go to the item listener. Otherwise
 * stars go to the star listener and comments open the comment editor for result with request code
 * 4.
 */
package com.cylarel.gch.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.WebActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.utils.Utils;

import java.util.List;

public class MeRecordDynamicListAdapter extends BaseMultiItemQuickAdapter<RecordDynamic, BaseViewHolder> {

    private Activity context;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private View mHeaderView;

    private OnItemClickListener mOnItemClickListener;
    private OnStarClickListener onStarClickListener;

    /**
     * Selects the click path for the star and comment areas. 1 sends both to the item listener;
     * any other value uses the star listener and the comment editor.
     */
    private int index = 0;

    UserDto user;

    /**
     * When non-null, the comment editor is started from this fragment, so its onActivityResult
     * receives request code 4; otherwise the activity starts it.
     */
    Fragment  fragment;
    private RequestManager glide;
    public interface OnItemClickListener {
       void onClick(int position, RecordDynamic item);
    }

    public interface  OnStarClickListener{
        void onClick(int position, RecordDynamic item);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener =onStarClickListener;
    }


    public MeRecordDynamicListAdapter(Activity context, RequestManager glide, List<RecordDynamic> mDatas,Fragment fragment,int index) {
        super(mDatas);
        addItemType(2, R.layout.item_my_record_dynamic_list);
        this.context = context;
        this.index=index;
        this.fragment=fragment;
        this.glide = glide;
        user=Sessions.getCurrentUser(context);

    }

    /**
     * Assigns the caller's list reference instead of copying it, so later edits the caller makes
     * to that list show up on the next notify.
     */
    public void changeData(List<RecordDynamic> mDatas) {
        mData=mDatas;
        notifyDataSetChanged();
    }

    /**
     * Only view type 2 is bound; rows of any other type are left as the layout made them.
     */
    @Override
    protected void convert(BaseViewHolder holder, RecordDynamic item) {
        switch (holder.getItemViewType()) {
            case 2:
                convertData(holder, item);
                break;
            default:
                break;
        }
    }

    private void convertData(BaseViewHolder holder, RecordDynamic entity) {
        ImageView dynamic_star_iv=(ImageView)holder.getView(R.id.dynamic_star_iv);
        ImageView image=(ImageView)holder.getView(R.id.image);
        TextView time_tv=(TextView)holder.getView(R.id.time_tv);
        TextView dynamic_comment_tv=(TextView)holder.getView(R.id.dynamic_comment_tv);
        TextView dynamic_star_tv=(TextView)holder.getView(R.id.dynamic_star_tv);
        TextView type_tv=(TextView)holder.getView(R.id.type_tv);
        TextView content_tv=(TextView)holder.getView(R.id.content_tv);
        LinearLayout dynamic_item_ll=(LinearLayout) holder.getView(R.id.dynamic_item_ll);
        LinearLayout dynamic_star_ll=(LinearLayout) holder.getView(R.id.dynamic_star_ll);
        LinearLayout dynamic_comment_ll=(LinearLayout) holder.getView(R.id.dynamic_comment_ll);
        View divider=holder.getView(R.id.divider);

        // indexOf matches by equals and returns the first hit, so duplicate entries share one
        // position. The position is fixed at bind time and captured by the click handlers below.
        final int realPosition=mData.indexOf(entity);

        // Only the first image is shown. The view is hidden when the list is null or empty or the
        // first url fails stringIsNull, so a recycled row never keeps an earlier picture.
        if (entity.imagez != null && entity.imagez.size() > 0) {
            if (!Utils.stringIsNull(entity.imagez.get(0).url)) {
                image.setVisibility(View.VISIBLE);
                glide.using(new GlideImageLoader(context)).load(entity.imagez.get(0).url).placeholder(R.drawable.image_loading).dontAnimate().
                        diskCacheStrategy( DiskCacheStrategy.SOURCE ).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }else {
            image.setVisibility(View.GONE);
        }

        TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
        // Tapping a link in the content opens WebActivity with the tapped url under the "url"
        // extra.
        mTextViewLinkUtils.setLink(content_tv, entity.content, 0xFFFFFF00, Color.parseColor("#507daf"), new TextViewLinkUtils.OnUrlLinkClickListener() {
            @Override
            public void onLinkClick(View view, String url) {
                 Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url",url);
                context.startActivity(intent);
            }
        });

        // Both names are needed: names A and B give "A - B". Otherwise the text is set to empty,
        // which also clears text left by a recycled row.
        if (!Utils.stringIsNull(entity.recordName)&&!Utils.stringIsNull(entity.stageName)){
                EmojiCommonUtils.spannableEmoticonFilter(type_tv, entity.recordName+" - "+entity.stageName);
        }else {
            EmojiCommonUtils.spannableEmoticonFilter(type_tv,"");
        }

        TextUtil.setText(time_tv,entity.createdTimeFormat);

        // Zero is written as the string "0"; other counts go through the TextUtil.setText overload
        // that takes the number.
        if (entity.stars== 0) {
            TextUtil.setText(dynamic_star_tv,"0");
        } else {
            TextUtil.setText(dynamic_star_tv,entity.stars);
        }

        // The selected state follows entity.stared and is set on every bind, because recycled rows
        // would otherwise keep the previous item's state.
        dynamic_star_iv.setSelected(entity.stared);

        if (entity.comments== 0) {
            TextUtil.setText(dynamic_comment_tv,"0");
        } else {
            TextUtil.setText(dynamic_comment_tv,entity.comments);
        }


        dynamic_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(realPosition, entity);
            }
        });

        dynamic_star_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index==1){
                    mOnItemClickListener.onClick(realPosition, entity);
                }else {
                    onStarClickListener.onClick(realPosition,entity);
                }
            }
        });


        dynamic_comment_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index==1){
                    mOnItemClickListener.onClick(realPosition, entity);
                }else {
                    // Only the record id is put into the AddCommentOut extra. Whoever handles the
                    // result must match request code 4.
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id=entity.id;

                    Intent intent=new Intent(context, EditCommentActivity.class);
                    intent.putExtra("addCommentOut",addCommentOut);
                    if (fragment!=null) {
                        fragment.startActivityForResult(intent, 4);
                    }else {
                        context.startActivityForResult(intent,4);
                    }
                }
            }
        });

        // Compares the indexOf position with the last index, so only the final row hides its
        // divider: with 5 items, position 4 hides it and positions 0 to 3 show it.
        if (realPosition == mData.size() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

    }

}
