/*
 * Binds a list of Dynamic posts into RecyclerView rows through the onCreate, onBind, getCount and
 * getItem hooks of BaseRecyclerAdapter. Each row shows the author, the post text, either a link
 * card or up to three images, and an optional location. Below that it shows the circle name, like
 * and comment counts, liker names and a comment list. Taps either start other activities directly
 * or are handed to the two listener interfaces, which callers register through the setters.
 * Comment editors are started through the fragment when one was given, otherwise through the
 * activity.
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
import com.cylarel.gch.activity.TouchImageViewActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.connection.PersonalDataDeatailActivity;
import com.cylarel.gch.activity.project_circle.CircleDetailHomeActivity;
import com.cylarel.gch.activity.project_circle.circle_home.HotCircleFragment;
import com.cylarel.gch.adapter.BaseRecyclerAdapter;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.cylarel.gch.view.XGridView;
import com.cylarel.gch.view.XListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 动态列表-动态
 */
public class DynamicListAdapter extends BaseRecyclerAdapter<Dynamic> {

    /**
     * Row data, replaced by reference in changeData; may be null when the one-argument constructor
     * was used, which getCount treats as an empty list.
     */
    private List<Dynamic> mDatas;
    private Activity context;
    /**
     * Session user read once at construction; comment taps compare its id with each commenter's id
     * to decide whether a reply may be started.
     */
    UserDto user;
    /**
     * When non-null, comment editors are started through this fragment so the result reaches its
     * onActivityResult instead of the activity's.
     */
    Fragment fragment;

    /**
     * Full constructor: keeps the caller's list reference without copying it and loads the current
     * user from Sessions.
     */
    public DynamicListAdapter(Activity context, List<Dynamic> datas, Fragment fragment) {
        super();
        this.context = context;
        this.fragment = fragment;
        mDatas = datas;
        user = Sessions.getCurrentUser(context);
    }

    /**
     * Swaps in a new list reference and redraws every row; the adapter holds no other copy of the
     * data to keep in sync.
     */
    public void changeData(List<Dynamic> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Leaves mDatas, fragment and user null, so getCount returns 0 until changeData is called, and
     * comment taps treat every comment as written by someone else.
     */
    public DynamicListAdapter(Activity context) {
        super();
        this.context = context;
    }

    /**
     * Receives taps on the whole row and on the "view all comments" link; it must be set before
     * either can be tapped, because both handlers call it without a check.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Receives taps on the like button; the adapter does not change the like state itself, so the
     * listener has to update the entity and refresh the row.
     */
    private OnStarClickListener onStarClickListener;

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflates without attaching, since RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, parent, false);
        return new DynamicViewHOlder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int realPosition, final Dynamic entity) {
        // The cast holds because onCreate only ever returns DynamicViewHOlder.
        final DynamicViewHOlder holder = (DynamicViewHOlder) viewHolder;
        // The avatar is loaded only when both the user and the photo are present; otherwise the
        // default image is set directly so a recycled row does not keep the previous author's
        // picture.
        if (entity.user != null && entity.user.photo != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asks Images.zoomToW200 for the image address and shows the default avatar
                    // while the download is pending.
                    Picasso.with(context).load(Images.zoomToW200(entity.user.photo))
                            .placeholder(R.drawable.default_avatar).into(holder.dynamic_icon_iv);
                }
            });
        } else {
            holder.dynamic_icon_iv.setImageResource(R.drawable.default_avatar);
        }
        // A post without a user shows an empty name rather than failing.
        TextUtil.setText(holder.dynamic_publish_name_tv, (entity.user != null ? entity.user.nickname : ""));
        Utils.userCertifacateJudge(entity.user, holder.dynamic_publish_type_tv, holder.dynamic_publish_job_tv);
        TextUtil.setText(holder.dynamic_publish_time_tv, (entity.createdTimeFormat));
        if (entity.user != null && entity.user.identified) {//加v判断
            holder.tvBlackV.setVisibility(View.VISIBLE);
        } else {
            holder.tvBlackV.setVisibility(View.GONE);
        }
        TextUtil.setText(holder.dynamic_content_tv, (entity.content));

        // Link posts and image posts are exclusive: a link post hides the image grid, and an image
        // post hides the link card.
        if (entity.isLink) {
            holder.dynamic_image_gv.setVisibility(View.GONE);
            // A post flagged as a link but with no link object shows neither the card nor images.
            if (entity.link != null) {
                holder.dynamic_other_ll.setVisibility(View.VISIBLE);
                holder.loadImage(entity.link.logo, holder.dynamic_other_iv);
                TextUtil.setText(holder.dynamic_other_name_tv, entity.link.title);
                if (entity.link.tags != null && entity.link.tags.length > 0) {
                    String[] tags = entity.link.tags;
                    StringBuffer tagssb = new StringBuffer();
                    for (int i = 0; i < tags.length; i++) {
                        // Every tag is followed by two spaces, so tags {"a", "b"} become "a  b  ",
                        // trailing spaces included.
                        tagssb.append(tags[i] + "  ");
                    }
                    holder.dynamic_other_type_tv.setText(tagssb.toString());
                } else {
                    holder.dynamic_other_type_tv.setText("");
                }
            } else {
                holder.dynamic_other_ll.setVisibility(View.GONE);
            }

        } else {
            holder.dynamic_other_ll.setVisibility(View.GONE);
            //动态中图片的展示
            if (entity.images != null && entity.images.size() > 0) {
                if (entity.images.size() > 3) {
                    // Replaces the entity's own list with its first three items, so the stored
                    // post keeps only three images after it is bound once; the click handler below
                    // reads the same trimmed list, so grid positions match.
                    entity.images = entity.images.subList(0, 3);
                }
                holder.dynamic_image_gv.setVisibility(View.VISIBLE);
                DynamicGridViewAdapter adapter = new DynamicGridViewAdapter(context, entity.images);
                holder.dynamic_image_gv.setAdapter(adapter);
                holder.dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, TouchImageViewActivity.class);
                        // Opens the full-screen viewer with the tapped image's url; position
                        // indexes entity.images, which the grid adapter was built from.
                        intent.putExtra("url", entity.images.get(position).url);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.dynamic_image_gv.setVisibility(View.GONE);
            }
        }
        //判断是否有地址
        if (entity.location != null && !Utils.stringIsNull(entity.location.address)) {
            holder.dynamic_location_ll.setVisibility(View.VISIBLE);
            TextUtil.setText(holder.publish_dynamic_location_tv, entity.location.address);
        } else {
            holder.dynamic_location_ll.setVisibility(View.GONE);
        }

        //动态底部区域的展示
        TextUtil.setText(holder.dynamic_circle_name_tv, (entity.circleName));
        //赞
        if (entity.stars == 0) {
            TextUtil.setText(holder.dynamic_star_tv, ("赞"));
        } else {
            TextUtil.setText(holder.dynamic_star_tv, (entity.stars));
        }
        //评论
        if (entity.comments == 0) {
            TextUtil.setText(holder.dynamic_comment_tv, ("评论"));
        } else {
            TextUtil.setText(holder.dynamic_comment_tv, (entity.comments));
        }
        //点赞的显示
        if (entity.stars != 0 && entity.starz != null && entity.starz.size() > 0) {
            holder.dynamic_stars_ll.setVisibility(View.VISIBLE);
            List<Friend> starz = new ArrayList<>();
            // With more than eight likers, the names at indices 0 through 7 are listed and the
            // full count is appended. For example, 10 likers show eight names and "等10人赞".
            if (entity.starz.size() > 8) {
                starz.addAll(entity.starz.subList(0, 8));
                holder.dynamic_stars_num_tv.setText("等" + entity.starz.size() + "人赞");
            } else {
                starz.addAll(entity.starz);
                holder.dynamic_stars_num_tv.setText("");
            }
            // Names are joined with "、" and the last separator is dropped, e.g. A and B give
            // "A、B"; since starz is non-empty here, sb always has at least one character.
            StringBuffer sb = new StringBuffer();
            for (Friend star : starz) {
                sb.append(star.nickname + "、");
            }
            holder.dynamic_stars_tv.setText(sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "");
        } else {
            holder.dynamic_stars_ll.setVisibility(View.GONE);
        }
        //点赞
        if (entity.stared) {
            holder.dynamic_star_iv.setImageResource(R.drawable.has_praised);
        } else {
            holder.dynamic_star_iv.setImageResource(R.drawable.zam);
        }

        //-----------------------动态列表点击事件---------------------------
        //个人信息
        holder.dynamic_personal_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the author area of a post without a user are ignored.
                if (entity.user == null) {
                    return;
                }
                Intent intent = new Intent(context, PersonalDataDeatailActivity.class);
                intent.putExtra("id", entity.user.id);
                context.startActivity(intent);
            }
        });
        //评论
        holder.dynamic_comment_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain comment carries only the post id; the reply path below also fills in the
                // target user.
                AddCommentOut addCommentOut = new AddCommentOut();
                addCommentOut.id = entity.id;
                Intent intent = new Intent(context, EditCommentActivity.class);
                intent.putExtra("addCommentOut", addCommentOut);
                if (fragment != null) {
                    // The fragment's request code is HotCircleFragment.COMMENT, while the activity
                    // path uses the literal 2, so whoever handles the result must match the code
                    // for its path.
                    fragment.startActivityForResult(intent, HotCircleFragment.COMMENT);
                } else {
                    context.startActivityForResult(intent, 2);
                }
            }
        });

        //评论列表
        DynamicHomeCommentlistAdapter adapter = new DynamicHomeCommentlistAdapter(context, entity.commentz);
        holder.dynamic_comments_lv.setAdapter(adapter);
        //所有评论
        if (entity.comments > 5) {
            holder.dynamic_to_all_comments_tv.setVisibility(View.VISIBLE);
            holder.dynamic_to_all_comments_tv.setText("查看全部" + entity.comments + "条评价");
        } else {
            holder.dynamic_to_all_comments_tv.setVisibility(View.GONE);
        }
        holder.dynamic_star_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position and entity given to onBind, so the listener receives the
                // values as they were when the row was last bound.
                onStarClickListener.onClick(realPosition, entity);
            }
        });

        //--------------------评论事件--------------------
        holder.dynamic_comments_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //item点击的事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping another user's comment, or any comment when no session user was loaded,
                // opens the editor addressed to that commenter; tapping one's own comment does
                // nothing.
                if (user == null || !entity.commentz.get(position).user.id.equals(user.id)) {
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = entity.id;
                    // at and atName tell the editor which commenter the reply is addressed to.
                    addCommentOut.at = entity.commentz.get(position).user.id;
                    addCommentOut.atName = entity.commentz.get(position).user.nickname;
                    Intent intent = new Intent(context, EditCommentActivity.class);
                    intent.putExtra("addCommentOut", addCommentOut);
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, HotCircleFragment.COMMENT);
                    } else {
                        context.startActivityForResult(intent, 2);
                    }
                }
            }
        });

        //查看所有评论
        holder.dynamic_to_all_comments_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same listener as a tap on the whole row, so both lead to the same
                // handling.
                mOnItemClickListener.onClick(realPosition, entity);
            }
        });
        //跳转到群详情
        holder.dynamic_to_circle_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the circle page only when the post carries a circle with an id that
                // Utils.stringIsNull does not flag.
                if (entity.circle != null && !Utils.stringIsNull(entity.circle.id)) {
                    Intent intent = new Intent(context, CircleDetailHomeActivity.class);
                    intent.putExtra("id", entity.circle.id);
                    context.startActivity(intent);
                }

            }
        });
        holder.dynamic_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(realPosition, entity);
            }
        });
        holder.dynamic_image_gv.setOnTouchInvalidPositionListener(new XGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });
        holder.dynamic_other_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link card hands the whole link object to DynamicUtils.jumpToFouType, which
                // picks the destination.
                DynamicUtils.jumpToFouType(context, entity.link);
            }
        });

    }

    @Override
    public int getCount() {
        // A null list counts as empty so the RecyclerView can be shown before data arrives.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Dynamic getItem(int position) {
        // Expects a non-null list and a position below getCount.
        return mDatas.get(position);
    }

    /**
     * Looks up every child view once per inflated row so onBind can reuse them across recycling.
     */
    class DynamicViewHOlder extends BaseRecyclerAdapter.Holder {

        RoundImageView dynamic_icon_iv;//个人头像
        TextView dynamic_publish_name_tv;//个人名字
        ImageView tvBlackV;//加V标识
        ImageView dynamic_publish_type_tv;//个人身份标识
        TextView dynamic_publish_time_tv;//动态发布时间
        TextView dynamic_publish_job_tv;//个人职位
        TextView dynamic_content_tv;//动态内容
        TextView dynamic_other_name_tv;//转发名字
        TextView dynamic_other_type_tv;//转发标签
        TextView publish_dynamic_location_tv;//地址
        TextView dynamic_circle_name_tv;//群名称
        TextView dynamic_star_tv;//赞
        TextView dynamic_stars_num_tv;//点赞人数
        TextView dynamic_comment_tv;//评论

        TextView dynamic_stars_tv;//点赞显示
        TextView dynamic_to_all_comments_tv;//查看全部评论
        XListView dynamic_comments_lv;//评论区域
        XGridView dynamic_image_gv;//图片显示区域
        LinearLayout dynamic_other_ll;//转发区域
        LinearLayout dynamic_location_ll;//地址区域
        /**
         * Looked up but never used in onBind.
         */
        LinearLayout dynamic_share_ll;//转发
        LinearLayout dynamic_star_ll;//点赞
        LinearLayout dynamic_comment_ll;//评论
        LinearLayout dynamic_item_ll;
        LinearLayout dynamic_stars_ll;

        //转发图片
        ImageView dynamic_other_iv;//转发图标
        ImageView dynamic_star_iv;//赞

        //----点击事件-----
        RelativeLayout dynamic_personal_rl;//个人信息
        RelativeLayout dynamic_to_circle_rl;

        public DynamicViewHOlder(View itemView) {
            super(itemView);
            dynamic_icon_iv = (RoundImageView) itemView.findViewById(R.id.dynamic_icon_iv);
            dynamic_publish_name_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_name_tv);
            tvBlackV = (ImageView) itemView.findViewById(R.id.tvBlackV);
            dynamic_publish_type_tv = (ImageView) itemView.findViewById(R.id.dynamic_publish_type_tv);
            dynamic_publish_time_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_time_tv);
            dynamic_publish_job_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_job_tv);
            dynamic_content_tv = (TextView) itemView.findViewById(R.id.dynamic_content_tv);
            dynamic_other_name_tv = (TextView) itemView.findViewById(R.id.dynamic_other_name_tv);
            dynamic_other_type_tv = (TextView) itemView.findViewById(R.id.dynamic_other_type_tv);
            publish_dynamic_location_tv = (TextView) itemView.findViewById(R.id.publish_dynamic_location_tv);
            dynamic_circle_name_tv = (TextView) itemView.findViewById(R.id.dynamic_circle_name_tv);
            dynamic_star_tv = (TextView) itemView.findViewById(R.id.dynamic_star_tv);
            dynamic_stars_num_tv = (TextView) itemView.findViewById(R.id.dynamic_stars_num_tv);
            dynamic_comment_tv = (TextView) itemView.findViewById(R.id.dynamic_comment_tv);


            dynamic_stars_tv = (TextView) itemView.findViewById(R.id.dynamic_stars_tv);
            dynamic_to_all_comments_tv = (TextView) itemView.findViewById(R.id.dynamic_to_all_comments_tv);
            dynamic_comments_lv = (XListView) itemView.findViewById(R.id.dynamic_comments_lv);
            dynamic_image_gv = (XGridView) itemView.findViewById(R.id.dynamic_image_gv);
            dynamic_other_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_other_ll);
            dynamic_location_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_location_ll);
            dynamic_share_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_share_ll);
            dynamic_star_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_star_ll);
            dynamic_comment_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_comment_ll);
            dynamic_item_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_item_ll);
            dynamic_stars_ll = (LinearLayout) itemView.findViewById(R.id.dynamic_stars_ll);
            dynamic_other_iv = (ImageView) itemView.findViewById(R.id.dynamic_other_iv);
            dynamic_star_iv = (ImageView) itemView.findViewById(R.id.dynamic_star_iv);

            dynamic_personal_rl = (RelativeLayout) itemView.findViewById(R.id.dynamic_personal_rl);
            dynamic_to_circle_rl = (RelativeLayout) itemView.findViewById(R.id.dynamic_to_circle_rl);
        }


        /**
         * Loads a link logo through Images.zoomToW200 with the generic item placeholder;
         * Activity.runOnUiThread runs the load at once when called on the UI thread and otherwise
         * posts it there.
         */
        private void loadImage(final String url, final ImageView imageView) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Picasso.with(context).load(Images.zoomToW200(url))
                            .placeholder(R.drawable.item_defaut_img).into(imageView);

                }
            });
        }
    }

    /**
     * item的监听事件
     */
    public interface OnItemClickListener {
        /**
         * Receives the position passed to onBind and the bound entity.
         */
        void onClick(int realPosition, Dynamic dymnic);
    }

    /**
     * 赞的监听事件
     */
    public interface OnStarClickListener {
        /**
         * Receives the position and entity of the row whose like button was tapped.
         */
        void onClick(int realPosition, Dynamic dynamic);
    }
}
