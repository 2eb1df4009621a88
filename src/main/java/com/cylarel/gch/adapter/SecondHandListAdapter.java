/*
 * Binds second-hand goods entries to rows of a RecyclerView through the create, bind, count and
 * item hooks of BaseRecyclerAdapter. The backing list is set in the constructor or replaced
 * through changeData, and each replacement redraws the whole list. During binding, each row's text
 * fields are filled from the entity, and its picture is loaded with Picasso or replaced by a
 * default drawable. A tap on a row's LinearLayout is passed to the registered OnClickItemListener
 * with the bound position and entity.
 */
package com.cylarel.gch.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.SecondHandEntity;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SecondHandListAdapter extends BaseRecyclerAdapter<SecondHandEntity> {
    private Activity context;
    /**
     * Can stay null when the one-argument constructor is used; getCount then reports zero until
     * changeData supplies a list.
     */
    private List<SecondHandEntity> mDatas;
    private OnClickItemListener mOnClickItemListener;

    public void setOnClickItemListener(OnClickItemListener mOnClickItemListener) {
        this.mOnClickItemListener = mOnClickItemListener;
    }

    //点击事件
    public interface OnClickItemListener {
        /**
         * Receives the position the row was bound with and the entity shown there.
         */
        public void onClick(int position, SecondHandEntity goods);
    }

    public SecondHandListAdapter(Activity context, List<SecondHandEntity> data) {
        this.context = context;
        mDatas = data;
    }

    public SecondHandListAdapter(Activity context) {
        this.context = context;
    }

    public void changeData(List<SecondHandEntity> data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    /**
     * Behaves the same as the one-argument overload: the page number is not stored or read.
     */
    public void changeData(List<SecondHandEntity> data, int currentPageNum) {
        mDatas = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewtype) {
        // With a null parent, the inflated root gets no layout params from the RecyclerView, so
        // its own layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.list_second, null);
        return new SecondHandViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, final SecondHandEntity entity) {
        final SecondHandViewHolder holder = (SecondHandViewHolder) viewHolder;
        // Stores the bound position on the holder so it stays with the recycled view.
        holder.position = RealPosition;
        TextUtil.setText(holder.mTvTitle, entity.title);
        // Joins two fields into one label, for example name "Desk" and newLevelFormat "A" give
        // "Desk(A)". A null field is printed by Java as the text "null".
        TextUtil.setText(holder.mTvName, entity.name + "(" + entity.newLevelFormat + ")");
        TextUtil.setText(holder.mTvQuantity, entity.quantityFormat);
        TextUtil.setText(holder.mTvPrice, entity.priceFormat);
        TextUtil.setText(holder.mTvAddress, entity.address);
        TextUtil.setText(holder.mTvDistance, entity.distance);
        TextUtil.setText(holder.mTvRefreshTime, entity.refreshTimeFormat);
        // A missing image shows the default drawable directly. Otherwise Picasso shows that same
        // drawable as a placeholder while it loads.
        if (entity.image != null) {
            loadImage(entity.image, holder.mTvImage);
        } else {
            holder.mTvImage.setImageResource(R.drawable.item_defaut_img);
        }
        // The listener is replaced on every bind, so a recycled row reports only its latest
        // position and entity.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickItemListener.onClick(RealPosition, entity);
            }
        });
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public SecondHandEntity getItem(int position) {
        // Has no null or range check, so it expects a non-null list and a position below getCount.
        return mDatas.get(position);
    }

    /**
     * Looks up each child view once when the row is created, so binding does not repeat
     * findViewById.
     */
    class SecondHandViewHolder extends Holder {
        LinearLayout ll;
        TextView mTvTitle;
        int position;
        TextView mTvName;
        TextView mTvQuantity;
        ImageView mTvImage;
        TextView mTvPrice;
        TextView mTvAddress;
        TextView mTvDistance;
        TextView mTvRefreshTime;

        public SecondHandViewHolder(View itemView) {
            super(itemView);
            ll = (LinearLayout) itemView.findViewById(R.id.ll_item);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvQuantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            mTvImage = (ImageView) itemView.findViewById(R.id.icon);
            mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mTvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            mTvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            mTvRefreshTime = (TextView) itemView.findViewById(R.id.tv_refreshTime);
        }
    }

    /**
     * 加载图片
     *
     * @param images
     * @param imageView
     */
    private void loadImage(final String images, final ImageView imageView) {
        // runOnUiThread runs the Runnable at once when already on the UI thread, and otherwise
        // posts it there, so Picasso's into is always called on the main thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL is passed through Images.zoomToW200 before loading, and the default
                // drawable fills the view until the request completes.
                Picasso.with(context).load(Images.zoomToW200(images)).placeholder(R.drawable.item_defaut_img).into(imageView);
            }
        });
    }
}
