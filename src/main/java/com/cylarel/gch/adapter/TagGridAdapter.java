package com.cylarel.gch.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.TextUtil;

import java.util.List;

/**
 * Displays CodeItem names as tags in a RecyclerView. It can report taps in two ways: a tap on the
 * tag text goes to OnClickItemListener with the position and item, and a tap on the rest of the
 * row goes to the argument-less OnClickListener. The isClickEnable flag gates both, and it is set
 * only through the constructors, with a default of true.
 */
public class TagGridAdapter extends RecyclerView.Adapter{
    private Activity mContext;
    private List<CodeItem> mData;
    /**
     * When false, no tag-text listener is ever attached, and row taps are ignored.
     */
    private boolean isClickEnable=true;
    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setOnClickItemListener(OnClickItemListener mOnClickItemListener) {
        this.mOnClickItemListener = mOnClickItemListener;
    }

    private OnClickItemListener mOnClickItemListener;

    public TagGridAdapter(Activity context) {
        mContext = context;
    }

    public TagGridAdapter(Activity context, List<CodeItem> list, boolean isClickEnable) {
        this.mContext=context;
        this.mData = list;
        this.isClickEnable=isClickEnable;
    }

    public TagGridAdapter(Activity context, boolean isClickEnable) {
        this.mContext=context;
        this.isClickEnable=isClickEnable;
    }

    /**
     * Keeps the given list and redraws every item.
     */
    public void changeData(List<CodeItem> list){
        mData = list;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_tag,null);
        return new TagViewHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        TagViewHold viewHold= (TagViewHold) holder;

        // getItemCount reports zero for a null list, so this lookup only runs with a list in
        // place.
        final CodeItem codeItem = mData.get(position);

        viewHold.position=position;
        TextUtil.setText(viewHold.tagView,codeItem.realmGet$name());

        // Once attached, the listener on the clickable text view handles taps inside it, so those
        // taps do not reach the row listener set up in TagViewHold.
        if (isClickEnable){
            viewHold.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position and codeItem are the ones captured at bind time. Rebinding replaces
                    // the listener, so a recycled holder reports its latest item.
                    mOnClickItemListener.onClick(position,codeItem);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    /**
     * The holder registers itself as the click listener of its whole item view when it is created.
     */
    class TagViewHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tagView;
        int position;
        public TagViewHold(View itemView) {
            super(itemView);
            tagView=(TextView)itemView.findViewById(R.id.item_textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (isClickEnable){
                // Carries no position or item, so the receiver only learns that some row was
                // tapped.
                mOnClickListener.onClick();
            }


        }
    }
    //点击事件
    public interface OnClickListener {
        public void onClick();
    }
    //点击事件
    public interface OnClickItemListener {
        public void onClick(int position,CodeItem codeItem);
    }


}
