/*
 * Binds a list of DynamicNew posts to a RecyclerView, with a caller-supplied header view at
 * adapter position 0 and one inflated post row for each later position. onCreateViewHolder picks a
 * header or post holder from getItemViewType. onBindViewHolder subtracts one from the adapter
 * position to index mDatas, then fills the avatar, badges, text, image grid, circle link, star and
 * comment counts and hot comments, and wires click handlers. Row, image-grid and star clicks go to
 * listeners set through setOnItemClickListener and setOnStarClickListener. Avatar and circle
 * clicks start activities directly, and comment clicks open EditCommentActivity for a result with
 * request code 4.
 */
package com.cylarel.gch.adapter.project_circle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.connection.PersonalDataDeatailActivity;
import com.cylarel.gch.activity.project_circle.CircleDetailHomeActivity;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.cylarel.gch.view.XGridView;
import com.cylarel.gch.view.XListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DynamicListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and checked in onCreateViewHolder to choose between the header
     * holder and a post row holder.
     */
    private final static int VIEW_TYPE_HEADER = 0;
    private final static int VIEW_TYPE_ITEM = 1;
    /**
     * Caller-owned header view, wrapped as-is by HeaderViewHolder; getItemCount reserves an extra
     * slot for it only when it is non-null.
     */
    private View mHeaderView;


    private Activity context;
    private List<DynamicNew> mDatas;
    private LayoutInflater mInflater;
    /**
     * Set by onBindViewHolder to 1 after binding a post row and to 0 after binding the header, so
     * it reflects the type of the most recently bound holder.
     */
    public int viewType;
    /**
     * Current user read once in the constructor; hot-comment taps compare comment authors' ids
     * against its id.
     */
    UserDto user;
    private OnItemClickListener mOnItemClickListener;
    private OnStarClickListener onStarClickListener;
    /**
     * When non-null, comment editors are started through this fragment, so the result reaches the
     * fragment's onActivityResult instead of the activity's.
     */
    Fragment fragment;

    @Override
    public int getItemViewType(int position) {
        // Only position 0 maps to the header; every later position is a post row.
        if (position == 0) return VIEW_TYPE_HEADER;
        return VIEW_TYPE_ITEM;
    }

    /**
     * Keeps the passed list reference and rebinds every row, so indexes later handed to listeners
     * refer to the new list.
     */
    public void changeData(List<DynamicNew> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The session user is captured here, so a later login change is not seen until a new adapter
     * is built.
     */
    public DynamicListAdapter3(Activity context, List<DynamicNew> mDatas, Fragment fragment, View mHeaderView) {
        this.context = context;
        this.fragment = fragment;
        this.mDatas = mDatas;
        this.user = Sessions.getCurrentUser(context);
        this.mInflater = LayoutInflater.from(context);
        this.mHeaderView = mHeaderView;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every header holder wraps the same mHeaderView instance rather than inflating a new
        // view.
        if (viewType == VIEW_TYPE_HEADER) {

            return new HeaderViewHolder(mHeaderView);

        }
        // Inflated against parent with attachToRoot false, so the layout gets the parent's layout
        // params while RecyclerView attaches the view itself.
        return new DynamicViewHOlder(mInflater.inflate(R.layout.item_dynamic_list2, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position1) {

        // With an empty list nothing is bound at all, including the header branch.
        if (mDatas.size() > 0) {
            // the header occupies adapter position 0
            final int position = position1 - 1;

            // Example: adapter position 3 becomes data index 2; that data index, not the adapter
            // position, is what every listener below receives.
            if (holder1 instanceof DynamicViewHOlder) {

                viewType = 1;
                DynamicViewHOlder holder = (DynamicViewHOlder) holder1;
                // Final so the anonymous listeners capture this entity; each bind replaces the
                // previous row's listeners with ones tied to the new entity and index.
                final DynamicNew entity = mDatas.get(position);

                //填充数据
                if (entity.user == null || entity.user.photo == null) {
                    holder.dynamic_icon_iv.setImageResource(R.drawable.default_avatar);
                } else {
                    // Posted through runOnUiThread; Picasso shows the default avatar until the
                    // image loaded from the zoomToW200 URL arrives.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(context).load(Images.zoomToW200(entity.user.photo)).placeholder(R.drawable.default_avatar).into(holder.dynamic_icon_iv);
                        }
                    });

                }

                //动态显示
                TextUtil.setText(holder.dynamic_publish_name_tv, entity.user == null ? "" : entity.user.nickname);
                TextUtil.setText(holder.dynamic_publish_time_tv, entity.createdTimeFormat);

                // Each flag counts as set only for "Y" or "y". Both branches assign visibility
                // because holders are recycled and would otherwise keep the previous post's badge
                // state.
                if (entity.pin.equals("Y") || entity.pin.equals("y")) {
                    holder.dynamic_publish_type_top_tv.setVisibility(View.VISIBLE);
                } else {
                    holder.dynamic_publish_type_top_tv.setVisibility(View.GONE);
                }
                if (entity.hot.equals("Y") || entity.hot.equals("y")) {
                    holder.dynamic_publish_type_hot_tv.setVisibility(View.VISIBLE);
                } else {
                    holder.dynamic_publish_type_hot_tv.setVisibility(View.GONE);
                }
                if (entity.recommend.equals("Y") || entity.recommend.equals("y")) {
                    holder.dynamic_publish_type_recomm_tv.setVisibility(View.VISIBLE);
                } else {
                    holder.dynamic_publish_type_recomm_tv.setVisibility(View.GONE);
                }
                // Only the first tag is displayed; a null or empty tag array hides the label.
                if (entity.tagz != null && entity.tagz.length > 0) {
                    holder.dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
                    holder.dynamic_publish_type_other_tv.setText(entity.tagz[0]);
                } else {
                    holder.dynamic_publish_type_other_tv.setVisibility(View.GONE);
                }
                TextUtil.setText(holder.dynamic_content_tv, entity.content);

                //xgridview数据填充
                if (entity.imagez != null && entity.imagez.size() > 0) {
                    holder.dynamic_image_gv.setVisibility(View.VISIBLE);
                    // A new grid adapter is built on every bind from the post's image list and its
                    // size.
                    DynamicGridViewForListAdapter adapter = new DynamicGridViewForListAdapter(context, entity.imagez, entity.imagez.size());
                    holder.dynamic_image_gv.setAdapter(adapter);
                    // A tap on any image reports the whole post: imagePosition is ignored, and the
                    // same item listener as a full-row tap receives the data index and entity.
                    holder.dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int imagePosition, long id) {
                            mOnItemClickListener.onClick(position, entity);
                        }
                    });
                } else {
                    holder.dynamic_image_gv.setVisibility(View.GONE);
                }

                //圈子显示
                if (Utils.stringIsNull(entity.circleName)) {
                    holder.dynamic_to_circle_rl.setVisibility(View.GONE);
                } else {
                    holder.dynamic_to_circle_rl.setVisibility(View.VISIBLE);
                    TextUtil.setText(holder.dynamic_circle_name_tv, entity.circleName);
                }

                //点赞数和评论数显示
                if (entity.stars == 0) {
                    TextUtil.setText(holder.dynamic_star_tv, "赞");
                } else {
                    TextUtil.setText(holder.dynamic_star_tv, entity.stars);
                }
                if (entity.comments == 0) {
                    TextUtil.setText(holder.dynamic_comment_tv, "评论");
                } else {
                    TextUtil.setText(holder.dynamic_comment_tv, entity.comments);
                }
                // The star icon shows whether the current user has already starred this post.
                if (entity.stared) {
                    holder.dynamic_star_iv.setImageResource(R.drawable.has_praised);
                } else {
                    holder.dynamic_star_iv.setImageResource(R.drawable.zam);
                }


                //控件监听事件
                //头像跳转
                holder.dynamic_icon_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts without a user do not respond to avatar taps.
                        if (entity.user == null) {
                            return;
                        }
                        Intent intent = new Intent(context, PersonalDataDeatailActivity.class);
                        intent.putExtra("id", entity.user.id);
                        context.startActivity(intent);
                    }
                });
                //跳转到评论界面
                holder.dynamic_comment_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the post id is set, so the editor opens a plain comment. The reply
                        // path below uses the same request code 4, so the two cannot be told apart
                        // by request code.
                        AddCommentOut addCommentOut = new AddCommentOut();
                        addCommentOut.id = entity.id;
                        Intent intent = new Intent(context, EditCommentActivity.class);
                        intent.putExtra("addCommentOut", addCommentOut);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, 4);
                        } else {
                            context.startActivityForResult(intent, 4);
                        }

                    }
                });
                //评论listview
                if (entity.hotCommentz.size() > 0) {
                    holder.dynamic_comments_lv.setVisibility(View.VISIBLE);
                    holder.dynamic_comment_view.setVisibility(View.VISIBLE);
                    DynamicHomeCommentlistAdapter adapter = new DynamicHomeCommentlistAdapter(context, entity.hotCommentz);
                    holder.dynamic_comments_lv.setAdapter(adapter);
                    // This listener's position parameter shadows the outer data index and is the
                    // tapped comment's index within hotCommentz.
                    holder.dynamic_comments_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping one's own comment does nothing; otherwise at, atName and
                            // atId carry the author's id, the author's nickname and the comment id
                            // for a reply.
                            if (!entity.hotCommentz.get(position).user.id.equals(user.id)) {
                                AddCommentOut addCommentOut = new AddCommentOut();
                                addCommentOut.id = entity.id;
                                addCommentOut.at = entity.hotCommentz.get(position).user.id;
                                addCommentOut.atName = entity.hotCommentz.get(position).user.nickname;
                                addCommentOut.atId = entity.hotCommentz.get(position).id;
                                Intent intent = new Intent(context, EditCommentActivity.class);
                                intent.putExtra("addCommentOut", addCommentOut);
                                if (fragment != null) {
                                    fragment.startActivityForResult(intent, 4);
                                } else {
                                    context.startActivityForResult(intent, 4);
                                }
                            }
                        }
                    });
                } else {
                    holder.dynamic_comments_lv.setVisibility(View.GONE);
                    holder.dynamic_comment_view.setVisibility(View.GONE);
                }
                //点赞监听
                holder.dynamic_star_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter changes neither stars nor stared here, so the icon and count
                        // only change when the row is bound again.
                        onStarClickListener.onClick(position, entity);
                    }
                });
                //跳转过去圈子
                holder.dynamic_to_circle_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation needs a circle object with a non-empty id; a row that is
                        // shown because circleName is set does nothing when tapped if that id is
                        // absent.
                        if (entity.circle != null && !Utils.stringIsNull(entity.circle.id)) {
                            Intent intent3 = new Intent(context, CircleDetailHomeActivity.class);
                            intent3.putExtra("id", entity.circle.id);
                            context.startActivity(intent3);
                        }
                    }
                });
                //点击整条动态
                holder.dynamic_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClick(position, entity);
                    }
                });
                // The callback returns false for every action it receives.
                holder.dynamic_image_gv.setOnTouchInvalidPositionListener(new XGridView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int action) {
                        return false;
                    }
                });


            } else {

                // The header view is caller-owned, so there is nothing to fill; only the viewType
                // field is updated.
                viewType = 0;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: three posts with a header give 4; without a header, 3.
        return null == mHeaderView ? mDatas.size() : mDatas.size() + 1;
    }

    /**
     * Looks up each child view once per inflated row, so rebinding does no further findViewById
     * calls.
     */
    class DynamicViewHOlder extends RecyclerView.ViewHolder {
        RoundImageView dynamic_icon_iv;
        TextView dynamic_publish_name_tv;
        TextView dynamic_publish_type_recomm_tv;
        TextView dynamic_publish_type_hot_tv;
        TextView dynamic_publish_type_top_tv;
        TextView dynamic_publish_time_tv;
        TextView dynamic_publish_job_tv;
        TextView dynamic_content_tv;
        TextView dynamic_publish_type_other_tv;
        TextView dynamic_circle_name_tv;
        TextView dynamic_star_tv;
        TextView dynamic_comment_tv;
        XListView dynamic_comments_lv;
        XGridView dynamic_image_gv;
        LinearLayout dynamic_comment_ll;
        LinearLayout dynamic_item_ll;
        LinearLayout dynamic_star_ll;
        ImageView dynamic_other_iv;
        ImageView dynamic_star_iv;
        RelativeLayout dynamic_personal_rl;
        RelativeLayout dynamic_to_circle_rl;
        View dynamic_comment_view;

        public DynamicViewHOlder(View itemView) {
            super(itemView);

            dynamic_comment_view = itemView.findViewById(R.id.dynamic_comment_view);
            dynamic_icon_iv = (RoundImageView) itemView.findViewById(R.id.dynamic_icon_iv);
            dynamic_publish_name_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_name_tv);
            dynamic_publish_type_recomm_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_recomm_tv);
            dynamic_publish_type_hot_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_hot_tv);
            dynamic_publish_type_top_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_top_tv);
            dynamic_publish_time_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_time_tv);
            dynamic_publish_job_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_job_tv);
            dynamic_content_tv = (TextView) itemView.findViewById(R.id.dynamic_content_tv);
            dynamic_publish_type_other_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_type_other_tv);
            dynamic_circle_name_tv = (TextView) itemView.findViewById(R.id.dynamic_circle_name_tv);
            dynamic_star_tv = (TextView) itemView.findViewById(R.id.dynamic_star_tv);
            dynamic_comment_tv = (TextView) itemView.findViewById(R.id.dynamic_comment_tv);

            dynamic_comments_lv = (XListView) itemView.findViewById(R.id.dynamic_comments_lv);
            dynamic_image_gv = (XGridView) itemView.findViewById(R.id.dynamic_image_gv);

            dynamic_comment_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_comment_ll);
            dynamic_item_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_item_ll);
            dynamic_star_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_star_ll);

            dynamic_other_iv = (ImageView) itemView.findViewById(R.id.dynamic_other_iv);
            dynamic_star_iv = (ImageView) itemView.findViewById(R.id.dynamic_star_iv);

            dynamic_personal_rl = (RelativeLayout) itemView.findViewById(R.id.dynamic_personal_rl);
            dynamic_to_circle_rl = (RelativeLayout) itemView.findViewById(R.id.dynamic_to_circle_rl);

        }

        /**
         * Same pattern as the avatar load in onBindViewHolder, but uses the generic item
         * placeholder while the zoomToW200 image loads.
         */
        private void loadImage(final String images, final ImageView imageView) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(context).load(Images.zoomToW200(images)).placeholder(R.drawable.item_defaut_img).into(imageView);
                }
            });
        }

    }

    /**
     * Receives the data index (adapter position minus one) and the post; the row and image-grid
     * taps both use this listener.
     */
    public interface OnItemClickListener {
        void onClick(int position, DynamicNew entity);
    }

    /**
     * Called on a star-area tap with the data index and post; the handler is responsible for any
     * change to the star state.
     */
    public interface OnStarClickListener {
        void onClick(int position, DynamicNew entity);
    }

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    /**
     * Wraps the caller's header view without looking up or binding any child views.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }
    }
}
