/*
 * Shows recommended Resource items in a RecyclerView. Each row has a Glide-loaded image, a title,
 * a description and the download and comment counts. onCreate inflates item_information_recommend
 * and wraps it in a ViewHolder, which forwards a tap on the whole row to the base adapter's item
 * click listener. onBind fills the views and installs a listener on the comment area. That
 * listener opens the comment editor when the user is logged in and the login screen otherwise.
 */
package com.cylarel.gch.activity.information;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.adapter.BaseRecyclerViewAdapter;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.Utils;

/**
 * 资讯推荐适配器
 */

public class InformationRecommendAdapter extends BaseRecyclerViewAdapter<Resource, InformationRecommendAdapter.ViewHolder> {

    /**
     * Glide request manager supplied by the caller and used for every row's image.
     */
    private RequestManager glide;

    public InformationRecommendAdapter(BaseFragmentActivity activity, RequestManager glide) {
        super(activity);
        this.glide = glide;
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType) {
        // View.inflate with a null parent gives the row no layout params of its own. The
        // RecyclerView's layout manager supplies default ones when it adds the row.
        View view = View.inflate(activity, R.layout.item_information_recommend, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBind(ViewHolder holder, int realPosition, final Resource item) {
        // The image loads through GlideImageLoader and shows image_loading until ready, with no
        // fade animation. DiskCacheStrategy.SOURCE keeps the downloaded original in the disk
        // cache.
        glide.using(new GlideImageLoader(activity)).load(item.image).placeholder(R.drawable.image_loading).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.ivCommend);
        holder.tvTitle.setText(item.title);
        holder.tvDescribe.setText(item.describe);

        // Appending "" converts the counts to text.
        holder.tvDownloads.setText(item.downloads+"");
        holder.tvComments.setText(item.comments+"");

        // A new listener is set on each bind so that it captures this item rather than one the
        // holder showed before.
        holder.lineComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否已经登录
                if (Utils.isLogin(activity)) {
                    AddCommentOut addCommentOut = new AddCommentOut();
                    // Only the item id goes into AddCommentOut, which is passed as the
                    // "addCommentOut" extra. The editor result comes back with request code 4, and
                    // the login result with 200.
                    addCommentOut.id = item.id;
                    Intent intent = new Intent(activity, EditCommentActivity.class);
                    intent.putExtra("addCommentOut", addCommentOut);
                    activity.startActivityForResult(intent,4);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent,200);
                }
            }
        });
    }

    public class ViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        @BindView(R.id.ivCommend)
        ImageView ivCommend;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvDescribe)
        TextView tvDescribe;
        @BindView(R.id.tvDownloads)
        TextView tvDownloads;
        @BindView(R.id.lineDownload)
        LinearLayout lineDownload;
        @BindView(R.id.tvComments)
        TextView tvComments;
        @BindView(R.id.lineComment)
        LinearLayout lineComment;
        @BindView(R.id.viewDivider)
        View viewDivider;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // A row tap is forwarded only when a listener is set. The handler reads the holder's
            // fields at click time, so it reflects the latest bind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onItemClick(position,t);
                    }
                }
            });
        }
    }
}
