/*
 * Backs a photo grid whose first entry is the add-photo drawable id and whose other entries are
 * image paths. getView loads local paths with Glide into a custom ViewTarget. It tags each
 * ImageView with the URL and position it should show, so a recycled view ignores drawables meant
 * for an earlier position. A failed load posts a message to imageHandler, which retries after 500
 * ms with a disk-cached source load and schedules another retry on each further failure.
 * setItemSize makes the cells square, and the holder's delete removes an entry, redraws and
 * reports the position to the deletion handler.
 */
package com.cylarel.gch.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.photo.ChoosePhotoListAdapter;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片适配器
 */
public class FeedBackPhotoListAdapter extends BaseAdapter {
    RequestManager glide;
    private List<Object> mList;
    private Context context;
    /**
     * Side length in pixels of each square cell and the size requested from Glide; it stays 0
     * until setItemSize is called.
     */
    private int mItemSize;
    /**
     * Shared layout params for every cell; both dimensions are MATCH_PARENT until setItemSize
     * replaces them with a square size.
     */
    private AbsListView.LayoutParams mItemLayoutParams;
    private ChoosePhotoListAdapter.ImageDeletionHandler handler;

    /**
     * Builds the grid's item list with the add-photo drawable id inserted as the first entry.
     * Integer entries are drawn as resources and String entries as local image paths.
     */
    public FeedBackPhotoListAdapter(Context context, RequestManager glide, List<Object> images, ChoosePhotoListAdapter.ImageDeletionHandler handler) {
        // A null or empty list is replaced by a new list. Otherwise the caller's own list receives
        // the add entry at index 0, so the caller's list changes too.
        if (images == null || images.isEmpty()) {
            images = new ArrayList<>();
        }
        images.add(0, R.drawable.add_photos);

        this.glide = glide;
        mList = images;
        this.context = context;
        this.handler = handler;
        mItemLayoutParams = new GridView.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Rebuilds the items as the add entry followed by the given paths; for example ["a.jpg",
     * "b.jpg"] gives [add_photos, "a.jpg", "b.jpg"] and a count of 3. A null or empty argument
     * leaves the current items and skips the redraw.
     */
    public void update(List<String> imgList) {
        if (imgList != null && !imgList.isEmpty()) {
            if (mList == null) {
                mList = new ArrayList<>();
            }
            mList.clear();
            mList.add(R.drawable.add_photos);
            for (String path : imgList) {
                mList.add(path);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemSize(int columnWidth) {
        // An unchanged width returns early, so no params are rebuilt and no redraw happens. A new
        // width such as 240 gives 240x240 cells.
        if (mItemSize == columnWidth) {
            return;
        }

        mItemSize = columnWidth;

        mItemLayoutParams = new GridView.LayoutParams(mItemSize, mItemSize);

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_back_image, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reapplies the shared params only when the cell's height differs from mItemSize, such as
        // a recycled view laid out before the size changed.
        GridView.LayoutParams params = (GridView.LayoutParams) convertView.getLayoutParams();
        if (params.height != mItemSize) {
            convertView.setLayoutParams(mItemLayoutParams);
        }

        Object obj = mList.get(position);
        if (obj instanceof String && !Strings.isUrl((String) obj)) {
            String finalImageUrl = "file://" + obj;
            // These tags record what the recycled view should show now; the callbacks compare
            // their own URL with this tag before setting a drawable.
            holder.image.setTag(R.id.image_tag, finalImageUrl);
            holder.image.setTag(R.id.image_pos, position);
           final ViewHolder finalHolder = holder;
            ViewTarget<ImageView, GlideDrawable> vt = new ViewTarget<ImageView, GlideDrawable>(holder.image) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable>
                        glideAnimation) {
                    Object obj = view.getTag(R.id.image_tag);
                    int pos = (int) view.getTag(R.id.image_pos);
                    // Sets the drawable only if the view's tag still equals this request's URL. If
                    // the view was rebound to another position meanwhile, the late result is
                    // dropped.
                    if (obj instanceof String && !Utils.stringIsNull((String) obj) && finalImageUrl.equals(obj)) {
                        LogUtils.e("pos = " + pos + " first...." + obj + " finalImageUrl =" + finalImageUrl);
                        view.setImageDrawable(resource);
                    }
                    LogUtils.e("pos = " + pos + " first1...." + obj + " finalImageUrl =" + finalImageUrl);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // On failure the ImageView is sent with code 1 to imageHandler, which retries
                    // the load 500 ms later.
                    Message message = new Message();
                    message.obj = finalHolder.image;
                    message.what = 1;
                    imageHandler.sendMessageDelayed(message, 500);
                }
            };
            // The first attempt skips the disk cache and asks for an image sized to the cell, with
            // a placeholder while loading and an error drawable on failure.
            glide.load(finalImageUrl).dontAnimate()
                    .placeholder(R.drawable.image_loading)
                    .override(mItemSize, mItemSize)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.gch_load_error)
                    .into(vt);
        } else if (obj instanceof Integer) {
            holder.image.setImageResource((Integer) obj);
        } else {
            holder.image.setImageResource(R.drawable.image_loading);
        }

        // The add entry at position 0 has no delete button. Other cells store their position in
        // the button tag for delete to read.
        holder.btn.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.btn.setTag(position);

        return convertView;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter. Code 1 reloads the URL currently tagged on the view, which may differ from the
     * one that failed if the view was recycled.
     */
    public Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.e("pos =  handler  seconde....");
                    View iv = (View) msg.obj;
                    if (iv != null && iv instanceof ImageView) {
                        Object obj = iv.getTag(R.id.image_tag);
                        if (obj != null && obj instanceof String && !Utils.stringIsNull((String) obj)) {
                            LogUtils.e("pos =  handler  seconde....url");
                            final String imagUrl = (String) obj;
                            ViewTarget<ImageView, GlideDrawable> vt = new ViewTarget<ImageView, GlideDrawable>((ImageView) iv) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super
                                        GlideDrawable> glideAnimation) {
                                    Object obj = view.getTag(R.id.image_tag);
                                    int pos = (int) view.getTag(R.id.image_pos);
                                    if (obj instanceof String && !Utils.stringIsNull((String) obj) && imagUrl.equals(obj)) {
                                        LogUtils.e("pos = " + pos + " seconde...." + obj + " finalImageUrl =" + imagUrl);
                                        view.setImageDrawable(resource);
                                    }
                                    LogUtils.e("pos = " + pos + " seconde1...." + obj + " finalImageUrl =" + imagUrl);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    Message message = new Message();
                                    message.obj = iv;
                                    message.what = 1;
                                    imageHandler.sendMessageDelayed(message, 500);
                                    LogUtils.e("pos =  handler  seconde.... onLoadFailed");
                                }
                            };
                            // The retry caches the source on disk and shows a 10% thumbnail first.
                            // Each failure posts another retry, so it repeats every 500 ms while
                            // the tag holds a non-empty string.
                            glide.load(imagUrl).dontAnimate()
                                    .placeholder(R.drawable.image_loading)
                                    .override(mItemSize, mItemSize)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .thumbnail(0.1f)
                                    .into(vt);
                        }
                    }
                    break;
            }
        }
    };




    /**
     * Inner, not static, so delete can reach mList, the deletion handler and notifyDataSetChanged.
     */
    public class ViewHolder {

        @BindView(R.id.item_grida_image)
        public ImageView image;
        @BindView(R.id.item_delete_btn)
        public ImageView btn;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.item_delete_btn)
        void delete(View view) {
            // The tag was set in getView. Casting to int makes this List.remove(int index), not
            // remove(Object). Deleting position 2 of [add, a, b, c] leaves [add, a, c], and the
            // handler receives 2, an index that counts the add entry.
            int pos = (int) view.getTag();
            mList.remove(pos);
            notifyDataSetChanged();
            if (handler != null) {
                handler.delete(pos);
            }
        }
    }
}
