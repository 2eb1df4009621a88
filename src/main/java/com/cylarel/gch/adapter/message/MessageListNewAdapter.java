package com.cylarel.gch.adapter.message;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.R;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.message.MessageWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.message.MessageDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.MessageService;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.TextViewFixTouchConsume;

import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Adapter for message rows. It holds the caller's list itself, so edits to that list show up after
 * notifyDataSetChanged().
 */
public class MessageListNewAdapter extends BaseAdapter {
    List<MessageDto> messages;
    Context context;

    MessageService messageService=new MessageService();

    RequestManager glide;

    public MessageListNewAdapter( Context context, RequestManager glide,List<MessageDto> messages) {

        this.messages = messages;
        this.context = context;
        this.glide = glide;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not follow a message if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // New rows inflate the layout and keep their views in a ViewHolder tag. Recycled rows
        // reuse that holder instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_new_list, null);
            viewHolder.message_time_tv = (TextView) convertView.findViewById(R.id.message_time_tv);
            viewHolder.message_title_tv = (TextViewFixTouchConsume) convertView.findViewById(R.id.message_title_tv);
            viewHolder.message_with_image_tv = (TextView) convertView.findViewById(R.id.message_with_image_tv);
            viewHolder.notice_point_tv = (TextView) convertView.findViewById(R.id.notice_point_tv);
            viewHolder.message_with_image_rl = (RelativeLayout) convertView.findViewById(R.id.message_with_image_rl);
            viewHolder.message_with_image_iv = (ImageView) convertView.findViewById(R.id.message_with_image_iv);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The image block appears only when the image string is non-empty. The content text is set
        // only in that case, next to the image.
        if (!Utils.stringIsNull(messages.get(position).image)) {
            viewHolder.message_with_image_rl.setVisibility(View.VISIBLE);
            glide.using(new GlideImageLoader(context)).load(messages.get(position).image).bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool())).dontAnimate().placeholder(R.drawable.image_loading).diskCacheStrategy( DiskCacheStrategy.SOURCE ).into(viewHolder.message_with_image_iv);
            TextUtil.setText(viewHolder.message_with_image_tv, messages.get(position).content);
        } else {
            viewHolder.message_with_image_rl.setVisibility(View.GONE);
        }

        // The dot marks an unread message.
        if (messages.get(position).read) {
            viewHolder.notice_point_tv.setVisibility(View.GONE);
        }else {
            viewHolder.notice_point_tv.setVisibility(View.VISIBLE);
        }

        TextUtil.setText(viewHolder.message_time_tv, messages.get(position).createdTimeFormat);

        if (!Utils.stringIsNull(messages.get(position).title)) {
            TextViewLinkUtils.getInstance();
            if (!Utils.stringIsNull(messages.get(position).url)) {
                SpannableString spannableString = new SpannableString(messages.get(position).title + messages.get(position).url);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#507daf")), messages.get(position).title.length(), (messages.get(position).title + messages.get(position).url).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new MyURLSpan(messages.get(position).url,position), messages.get(position).title.length(), (messages.get(position).title + messages.get(position).url).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.message_title_tv.setText(spannableString);
                // A ClickableSpan gets taps only when the TextView has a link movement method.
                viewHolder.message_title_tv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            } else {
                viewHolder.message_title_tv.setText(messages.get(position).title);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView message_time_tv;
        RelativeLayout message_with_image_rl;
        ImageView message_with_image_iv;
        TextViewFixTouchConsume message_title_tv;
        TextView message_with_image_tv;
        TextView notice_point_tv;
    }

    /**
     * Keeps the row position from bind time. onClick uses it to find the message in the shared
     * list.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;
        private int position;

        MyURLSpan(String url,int position) {
            mUrl = url;
            this.position=position;
        }

        @Override
        public void onClick(View widget) {
            // Opens the link and shows it in a toast, then fetches the message from the server.
            // Only a successful fetch marks it read and redraws, which hides the dot.
            Utils.openUrl(context, mUrl);
            CommonUtil.showToast(context, mUrl);
            messageService.get(messages.get(position).id, new RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>>() {
                @Override
                public void onSuccess(ResponseDto<MessageWrapper> dto) {
                    MessageDto messageDto=dto.data.message;
                    messages.get(position).read=true;
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(Throwable t) {
                    CommonUtil.showToast(context,t.getMessage());
                }

                @Override
                public void onEndToDo() {
                    // Runs whether the request succeeded or failed, so the progress dialog is
                    // always dismissed.
                    CommonUtil.dismissProgressDialog();
                }
            });
            // Sets the tapped view's background to fully transparent.
            widget.setBackgroundColor(Color.parseColor("#00000000"));
        }


        /**
         * Draws the link in the same colour as the foreground span, with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#507daf"));
            ds.setUnderlineText(false);
        }
    }

}
