/*
 * Binds one comment row per DynamicCommentz. convert sends view type 2 to setTypeData, which fills
 * the avatar, name, time, comment text, circle and record labels, star count and a line describing
 * the commented resource. The item's type code drives two choices: the prefix before the comment
 * and the label of the resource. Taps on several child views are registered so the owner's
 * child-click listener handles them. setDatas swaps in a new list and redraws.
 */
package com.cylarel.gch.activity.mine;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylarel.gch.R;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.utils.Utils;

import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PersonDataCommentsAdapter extends BaseMultiItemQuickAdapter<DynamicCommentz, BaseViewHolder> {


    RequestManager glide;
    Activity activity;
    /**
     * Starts with no data, and rows arrive through setDatas. Only view type 2 is registered,
     * mapped to item_persondata_comments.
     */
    public PersonDataCommentsAdapter(Activity activity, RequestManager glide) {
        super(null);
        this.glide = glide;
        this.activity = activity;
        addItemType(2, R.layout.item_persondata_comments);
    }

    @Override
    protected void convert(BaseViewHolder helper, DynamicCommentz item) {

        // Any view type other than 2 leaves the row unbound.
        switch (helper.getItemViewType()){
            case 2:
                setTypeData(helper, item);
                break;

        }
    }

    private void setTypeData(BaseViewHolder helper, DynamicCommentz item){

        ImageView ivUser = (ImageView) helper.getView(R.id.ivUser);
        TextView tvName = (TextView) helper.getView(R.id.tvName);
        TextView tvDelete =(TextView) helper.getView(R.id.tvDelete);
        TextView tvTime = (TextView) helper.getView(R.id.tvTime);
        TextView tvContent = (TextView) helper.getView(R.id.tvContent);
        TextView tvResourceContent = (TextView)helper.getView(R.id.tvResourceContent);
        TextView tvRecordName = (TextView) helper.getView(R.id.tvRecordName);
        LinearLayout lineCircle = (LinearLayout) helper.getView(R.id.lineCircle);
        TextView tvCircleName = helper.getView(R.id.tvCircleName);
        TextView tvZan = (TextView) helper.getView(R.id.tvZan);
        LinearLayout lineZan = (LinearLayout) helper.getView(R.id.lineZan);
        ImageView ivZan = (ImageView) helper.getView(R.id.ivZan);
        helper.getView(R.id.viewDevider);

        // The avatar is cropped to a circle using Glide's bitmap pool and shows the default avatar
        // until the image loads.
        glide.using(new GlideImageLoader(activity)).load(item.user.photo)
                .bitmapTransform(new CropCircleTransformation(Glide.get(activity).getBitmapPool()))
                .dontAnimate()
                .placeholder(R.drawable.default_avatar)
                .into(ivUser);

        tvName.setText(item.user.nickname);
        tvTime.setText(item.createdTimeFormat);
        String type = item.type;
        // Codes T, P, R and S get the "评论:" prefix; every other code, including TC, PC, RC and SC,
        // keeps "回复:". For example, type "T" with content "hi" shows "评论:hi", and "TC" shows
        // "回复:hi".
        String _content = "回复:";

        if("T".equals(type) ||
                "P".equals(type) ||
                "R".equals(type) ||
                "S".equals(type) ){
            _content = "评论:";
        }

        ivZan.setSelected(item.stared);

        String content = item.content;
        // A hidden comment shows the hidden string resource in place of its text, still behind the
        // prefix.
        if(item.hiddened){
            content = activity.getResources().getString(R.string.hidden);
        }

        EmojiCommonUtils.spannableEmoticonFilter(tvContent, _content + content);

        // Maps each base code and its C variant to one label. An unknown code leaves the label
        // empty, which gives "[]" before the resource text below.
        String resourceType = "";
        if ( "T".equals(type)  ||
                "TC".equals(type)  ) {
            resourceType = "动态";
        }else if( "P".equals(type) ||
                "PC".equals(type) ){
            resourceType = "头条";
        }else if( "R".equals(type) ||
                "RC".equals(type) ){
            resourceType = "实录动态";
        }
        else if( "S".equals(type) ||
                "SC".equals(type) ){
            resourceType = "资料";
        }


        // Both branches set visibility, so a recycled row never shows the circle line of an
        // earlier item when this one has no circle name.
        if (Utils.stringIsNull(item.circleName)) {
            lineCircle.setVisibility(View.GONE);
        } else {
            lineCircle.setVisibility(View.VISIBLE);
            tvCircleName.setText(item.circleName);
        }




        if (Utils.stringIsNull(item.recordName)) {
            tvRecordName.setVisibility(View.GONE);
        } else {
            tvRecordName.setVisibility(View.VISIBLE);
            EmojiCommonUtils.spannableEmoticonFilter(tvRecordName, item.recordName);
        }

        tvZan.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns the count into text for setText.
        tvZan.setText("" + item.stars);

        // These registrations let the adapter's child-click listener receive taps on these views,
        // told apart by view id.
        helper.addOnClickListener(R.id.tvResourceContent);
        helper.addOnClickListener(R.id.lineZan);
        helper.addOnClickListener(R.id.lineCircle);
        helper.addOnClickListener(R.id.tvRecordName);
        helper.addOnClickListener(R.id.tvDelete);
        helper.addOnClickListener(R.id.ivUser);

        String _resourceContent = item.resourceContent;


        // A user deletion is checked before system hiding, so a resource flagged both ways shows
        // the deleted notice. Otherwise the text gets the label in brackets, for example "[资料]"
        // for type S.
        if(item.resourceDeleted){
            _resourceContent = "*该" + resourceType + "已被用户删除*";

        }
        else if(item.resourceHiddened){
            _resourceContent = "*该" + resourceType + "违规已被系统删除*";

        }
        else{
            _resourceContent = "[" + resourceType + "]" + _resourceContent;
        }

        TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
        // Links in the built text are made clickable, and a tapped link is opened through
        // Utils.openUrl.
        mTextViewLinkUtils.setLink(tvResourceContent, _resourceContent,Color.YELLOW,Color.parseColor("#507daf"),
                new TextViewLinkUtils.OnUrlLinkClickListener() {

                    @Override
                    public void onLinkClick(View v, String url) {
                        Utils.openUrl(activity,url);
                    }
                });
    }

    /**
     * Replaces all rows rather than appending. comments must not be null, since addAll on null
     * throws.
     */
    public void setDatas(List<DynamicCommentz> comments) {

        this.mData.clear();
        this.mData.addAll(comments);
        notifyDataSetChanged();
    }
}
