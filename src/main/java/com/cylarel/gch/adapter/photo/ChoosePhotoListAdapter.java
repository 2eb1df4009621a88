/*
 * Feeds a photo-picker grid from a list of image paths or URLs, with a trailing "ADD" entry that
 * shows an add-photo tile instead of an image. getView inflates a fresh row on each call and loads
 * its image through Glide into a square sized by setItemSize. It tags the ImageView with the
 * requested URL, and a finished load is shown only if that tag still matches. A failed load posts
 * a message to imageHandler, which reloads the image every 500 ms until a load succeeds. Deleting
 * through a row's button edits the list in place, restores the ADD tile below nine entries, and
 * notifies the deletion handler and the hosting activity.
 */
package com.cylarel.gch.adapter.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicNewActivity;
import com.cylarel.gch.activity.record.PublishRecordDynamicActivity;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChoosePhotoListAdapter extends BaseAdapter {
    /**
     * Marker entry kept at the end of mList while it holds fewer than nine photos. It is compared
     * with equals, so a real path equal to "ADD" would also render as the add tile.
     */
    public final String ADD = "ADD";//最后一页显示的图片是一张默认
    private Context context;
    private RequestManager glide;
    private List<String> mList;
    private ImageDeletionHandler handler;
    /**
     * Side of each square cell in pixels. It stays 0 until setItemSize is called, and while it is
     * 0 Glide loads images at their original size.
     */
    private int mItemSize;
    private AbsListView.LayoutParams mItemLayoutParams;

    /**
     * 接口，删除图片时可以做其他的操作。
     **/
    public interface ImageDeletionHandler {

        void delete(int pos);
    }

    /**
     * 用页面自己的 Glide 加载
     */
    public ChoosePhotoListAdapter(Context context, List<String> list, ImageDeletionHandler handler) {
        this(context, Glide.with(context), list, handler);
    }

    public ChoosePhotoListAdapter(Context context, RequestManager glide, List<String> list, ImageDeletionHandler handler) {
        this.glide = glide;
        // The caller's list is used and modified in place unless it is null or empty. For example,
        // ["a.jpg", "b.jpg"] becomes ["a.jpg", "b.jpg", "ADD"] and getCount returns 3. Unlike
        // update and delete, this appends ADD even when the list already has nine or more entries.
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        list.add(ADD);
        this.mList = list;
        this.context = context;
        this.handler = handler;
        mItemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    public void update(List<String> imageEntities) {
        // A null or empty argument changes nothing, so update cannot clear the grid.
        if (imageEntities != null && !imageEntities.isEmpty()) {
            if (mList == null) {
                mList = new ArrayList<>();
            }
            mList.clear();
            for (String entity : imageEntities) {
                mList.add(entity);
            }
            // ADD is appended only when it is absent and there are fewer than nine entries. With 8
            // photos the grid has 9 cells including the add tile; with 9 photos it has 9 cells and
            // no add tile.
            if (!mList.contains(ADD)) {
                if (mList.size() < 9) {
                    mList.add(ADD);
                }

            }
            for (String str : mList
                    ) {
                LogUtils.e(" url = " + str);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Called with the grid column width. The params are rebuilt and the grid refreshed only when
     * the width actually changes.
     */
    public void setItemSize(int columnWidth) {
        if (mItemSize != columnWidth) {
            mItemSize = columnWidth;
            mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view = LayoutInflater.from(context).inflate(R.layout.item_published_grida, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        final AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
        // The inflated row's params are replaced by the square mItemLayoutParams unless the row's
        // height already equals mItemSize.
        if (lp.height != mItemSize) {
            view.setLayoutParams(mItemLayoutParams);
        }
        String url = mList.get(position);
        // image_tag and image_pos let the load callbacks and the retry handler see which URL and
        // position the ImageView currently belongs to.
        holder.image.setTag(R.id.image_tag, url);

        holder.image.setTag(R.id.image_pos, position);
        LogUtils.e("pos = " + position + " url = " + url);
        holder.image.setImageBitmap(null);
        if (!ADD.equals(url)) {
            boolean isUrl = Strings.isUrl(url);
            if (!isUrl) {
                url = "file://" + url;
            }
            holder.image.setTag(R.id.image_tag, url);
            holder.image.setTag(R.id.image_pos, position);
            final String finalImageUrl = url;
            ViewTarget<ImageView, GlideDrawable> vt = new ViewTarget<ImageView, GlideDrawable>(holder.image) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // Inside this target, view is the ViewTarget's ImageView, not the row. The
                    // drawable is set only if that ImageView's tag still equals the URL this
                    // request was made for.
                    Object tag = view.getTag(R.id.image_tag);
                    int pos = (int) view.getTag(R.id.image_pos);
                    if (tag instanceof String && !Utils.stringIsNull((String) tag)) {
                        if (finalImageUrl.equals(tag)) {
                            LogUtils.e("pos = " + pos + " first...." + tag + " finalImageUrl =" + finalImageUrl);
                            view.setImageDrawable(resource);
                        }
                    }
                    LogUtils.e("pos = " + pos + " first1...." + tag + " finalImageUrl =" + finalImageUrl);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // Hands the ImageView to imageHandler for a retry after 500 ms. The retry
                    // reads the URL again from the view's tag.
                    Message message = new Message();
                    message.obj = holder.image;
                    message.what = 1;
                    imageHandler.sendMessageDelayed(message, 500);
                }
            };
            LogUtils.e("pos =  handler  first....");
            // With mItemSize 240 the image is requested at 240x240. Remote images cache their
            // source on disk, while local files are not disk-cached.
            glide.load(url).dontAnimate().
                    placeholder(R.drawable.image_loading)
                    .override(mItemSize > 0 ? mItemSize : Target.SIZE_ORIGINAL, mItemSize > 0 ? mItemSize : Target.SIZE_ORIGINAL)
                    .diskCacheStrategy(isUrl ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.NONE)
                    .into(vt);
        } else {
            holder.image.setImageResource(R.drawable.add_photos);
        }

        // The ADD tile has no delete button. For every other cell, the button's tag carries the
        // list position that delete removes.
        holder.btn.setVisibility(ADD.equals(url) ? View.GONE : View.VISIBLE);
        holder.btn.setTag(position);

        return view;
    }

    /**
     * Handles messages on the looper of the thread that created it; message 1 carries an ImageView
     * to reload. Each failed reload posts another message, so an image whose load keeps failing is
     * retried every 500 ms for as long as it fails.
     */
    public Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.e("pos =  handler  seconde....");
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof ImageView) {
                        final ImageView iv = (ImageView) obj;
                        Object url = iv.getTag(R.id.image_tag);
                        if (url != null && url instanceof String && !Utils.stringIsNull((String) url)) {
                            LogUtils.e("pos =  handler  seconde....url");
                            final String imagUrl = (String) url;
                            ViewTarget<ImageView, GlideDrawable> vt = new ViewTarget<ImageView, GlideDrawable>(iv) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    Object tag = view.getTag(R.id.image_tag);
                                    int pos = (int) view.getTag(R.id.image_pos);
                                    if (tag instanceof String && !Utils.stringIsNull((String) tag)) {
                                        if (imagUrl.equals(tag)) {
                                            LogUtils.e("pos = " + pos + " seconde...." + tag + " finalImageUrl =" + imagUrl);
                                            view.setImageDrawable(resource);
                                        }
                                    }
                                    LogUtils.e("pos = " + pos + " seconde1...." + tag + " finalImageUrl =" + imagUrl);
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
                            glide.load(imagUrl).
                                    dontAnimate().
                                    placeholder(R.drawable.image_loading)
                                    .override(mItemSize > 0 ? mItemSize : Target.SIZE_ORIGINAL, mItemSize > 0 ? mItemSize : Target.SIZE_ORIGINAL)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .thumbnail(0.1f)
                                    .into(vt);
                        }
                    }
                    break;
                default:
                    break;

            }

        }
    };

    /**
     * Bound by the generated ViewBinder: image shows the photo or the add tile, and btn deletes
     * the cell.
     */
    public class ViewHolder {
        @BindView(R.id.item_grida_image)
        public ImageView image;
        @BindView(R.id.item_delete_btn)
        public ImageView btn;

        ViewHolder(View view){
            ButterKnife.bind(ViewHolder.this,view);
        }

        @OnClick(R.id.item_delete_btn)
        void delete(View view) {
            // Reads the position stored by getView. With 9 photos and no ADD tile, deleting index
            // 3 leaves 8 photos, and then ADD is appended so the count stays 9.
            int pos = (int) view.getTag();
            mList.remove(pos);
            if (mList.size() < 9) {
                if (!mList.contains(ADD)) {
                    mList.add(ADD);
                }
            }
            notifyDataSetChanged();
            // The handler receives the removed index after the list has already changed and been
            // refreshed.
            if (handler != null) {
                handler.delete(pos);
            }
            // Only the cast that matches the context's activity type reaches solve. The other cast
            // throws ClassCastException, which is caught and printed.
            try {
                ((PublishDynamicNewActivity) context).solve();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ((PublishRecordDynamicActivity) context).solve();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
