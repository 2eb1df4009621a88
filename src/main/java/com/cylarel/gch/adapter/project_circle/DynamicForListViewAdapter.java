/*
 * Binds a list of Dynamic feed entries to rows of a list view. getView inflates the
 * item_dynamic_list layout, or reuses a recycled row through its DynamicViewHOlder tag, and then
 * fills that row from one entry. It sets the avatar, name, certification, text, image grid, link
 * card, location, circle name, star and comment counts, likers and a nested comment list. It then
 * wires the row's click handlers. Some taps start activities directly (image viewer, personal
 * page, circle home, comment editor with request code 2), and others go to the two listener
 * interfaces the caller registers. The session user read at construction decides whether tapping a
 * comment opens a reply.
 */
package com.cylarel.gch.adapter.project_circle;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.activity.TouchImageViewActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.connection.PersonalDataDeatailActivity;
import com.cylarel.gch.activity.project_circle.CircleDetailHomeActivity;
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

public class DynamicForListViewAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context because rows call startActivityForResult and
     * runOnUiThread on it.
     */
    private Activity context;
    /**
     * Backing list, held by reference rather than copied, so it is the caller's list that rows
     * read from; with the one-argument constructor it stays null until changeData supplies one.
     */
    private List<Dynamic> mDatas;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The star row calls this without a null check, so it has to be set before any row can be
     * tapped; the same holds for mOnItemClickListener.
     */
    private OnStarClickListener onStarClickListener;
    /**
     * Current session user, captured once when the adapter is built; a later login change is not
     * seen until a new adapter is created.
     */
    UserDto user;

    public DynamicForListViewAdapter(Activity context, List<Dynamic> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
        this.user = Sessions.getCurrentUser(context);
    }

    /**
     * Leaves mDatas null, which getCount reports as zero rows, so the list shows nothing until
     * changeData is called.
     */
    public DynamicForListViewAdapter(Activity c) {
        this.context = c;
        this.user = Sessions.getCurrentUser(c);
    }

    /**
     * 修改数据源
     */
    public void changeData(List<Dynamic> mDatas) {
        // Replaces the reference, then notifyDataSetChanged makes the list view query getCount and
        // rebind visible rows through getView.
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * Fired both by a tap on the row body and by the "view all comments" label, with the same
     * position and entity, so the receiver cannot tell the two apart.
     */
    public interface OnItemClickListener {
        void onClick(int position, Dynamic entity);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * The adapter changes neither stared nor stars on a tap, so the heart icon and count only
     * update once the data is changed and the list is notified.
     */
    public interface OnStarClickListener {
        void onClick(int position, Dynamic entity);
    }

    public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
        this.onStarClickListener = onStarClickListener;
    }

    /**
     * Looks each child view up once per inflated row; the holder is stored as the row's tag so
     * that recycled rows skip findViewById.
     */
    class DynamicViewHOlder {

        RoundImageView dynamic_icon_iv; // 头像展示
        ImageView tvBlackV;
        TextView dynamic_publish_name_tv;//发布者姓名
        ImageView dynamic_publish_type_tv;
        TextView dynamic_publish_time_tv;//发布时间
        TextView dynamic_publish_job_tv;
        TextView dynamic_content_tv;//内容
        TextView dynamic_other_name_tv;//标题
        TextView dynamic_other_type_tv;//类型
        TextView publish_dynamic_location_tv;//位置
        TextView dynamic_circle_name_tv;//圈子的名字
        TextView dynamic_star_tv;//点赞
        TextView dynamic_stars_num_tv;//点赞人数
        TextView dynamic_comment_tv;
        TextView dynamic_stars_tv;
        TextView dynamic_to_all_comments_tv;
        XListView dynamic_comments_lv;  // listview
        XGridView dynamic_image_gv; //图片信息

        LinearLayout dynamic_other_ll;
        LinearLayout dynamic_location_ll;
        LinearLayout dynamic_share_ll;
        LinearLayout dynamic_star_ll; // 点赞事件 整个条目
        LinearLayout dynamic_comment_ll; // 评论事件 整个条目
        LinearLayout dynamic_item_ll;
        LinearLayout dynamic_stars_ll;

        ImageView dynamic_other_iv;
        ImageView dynamic_star_iv;// 点赞图片提示

        RelativeLayout dynamic_personal_rl; // 动态展示 头像，姓名，点击事件
        RelativeLayout dynamic_to_circle_rl; // 圈子来源

        public DynamicViewHOlder(View itemView) {

            dynamic_icon_iv = (RoundImageView) itemView.findViewById(R.id.dynamic_icon_iv);
            tvBlackV = (ImageView) itemView.findViewById(R.id.tvBlackV);
            dynamic_publish_name_tv = (TextView) itemView.findViewById(R.id.dynamic_publish_name_tv);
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
         * 在主线程中加载缩略图
         */
        private void loadImage(final String images, final ImageView imageView) {
            // Activity.runOnUiThread runs the block at once when already on the main thread and
            // otherwise posts it there; Picasso loads the URL produced by Images.zoomToW200 and
            // shows the placeholder until it arrives.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(context).load(Images.zoomToW200(images)).placeholder(R.drawable.item_defaut_img).into(imageView);

                }
            });
        }
    }

    @Override

    public int getCount() {
        // A null list counts as empty, so the list view never calls getView in that state.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Dynamic getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across changeData.
        return position;
    }


    @Override
    public View getView(final int realPosition, View convertView, ViewGroup parent) {

        final Dynamic entity = mDatas.get(realPosition);
        DynamicViewHOlder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and
        // given a holder. Inflating with a null parent means the layout root's own layout params
        // are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, null);
            holder = new DynamicViewHOlder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DynamicViewHOlder) convertView.getTag();
        }

        // The else branch resets the avatar explicitly; without it a recycled row would keep the
        // previous entry's picture.
        if (entity.user != null && !Utils.stringIsNull(entity.user.photo)) {
            Picasso.with(context).load(entity.user.photo).placeholder(R.drawable.default_avatar).into(holder.dynamic_icon_iv);
        } else {
            holder.dynamic_icon_iv.setImageResource(R.drawable.default_avatar);
        }


        // An empty string is written when there is no user, again so that a recycled row drops the
        // old name.
        TextUtil.setText(holder.dynamic_publish_name_tv, entity.user != null ? entity.user.nickname : "");
        Utils.userCertifacateJudge(entity.user, holder.dynamic_publish_type_tv, holder.dynamic_publish_job_tv);
        TextUtil.setText(holder.dynamic_publish_time_tv, entity.createdTimeFormat);
        TextUtil.setText(holder.dynamic_content_tv, entity.content);
        // The badge shows only for an identified user and is hidden in every other case, including
        // a null user.
        if (entity.user != null && entity.user.identified) {
            holder.tvBlackV.setVisibility(View.VISIBLE);
        } else {
            holder.tvBlackV.setVisibility(View.GONE);
        }

        // 将 带有的图片信息 
        if (entity.images != null && entity.images.size() > 0) {
            holder.dynamic_image_gv.setVisibility(View.VISIBLE);
            DynamicGridViewAdapter adapter = new DynamicGridViewAdapter(context, entity.images);
            holder.dynamic_image_gv.setAdapter(adapter);

            holder.dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, TouchImageViewActivity.class);
                    intent.putExtra("url", entity.images.get(position).url);
                    context.startActivity(intent);

                }
            });
        } else {
            holder.dynamic_image_gv.setVisibility(View.GONE);
        }

        // 判断是否加上链接信息 

        if (entity.link != null) {// 让链接信息可用，设置其中的内容，如果没有就不可用，GONE
            // The link card shows only when a link object exists; its logo goes through loadImage,
            // so it is the width-200 variant with a placeholder.
            holder.dynamic_other_ll.setVisibility(View.VISIBLE);
            holder.loadImage(entity.link.logo, holder.dynamic_other_iv);
            TextUtil.setText(holder.dynamic_other_name_tv, entity.link.title);

            // The tag text is written when at least one tag exists and cleared otherwise. Each tag
            // is followed by two spaces.
            if (entity.link.tags != null && entity.link.tags.length > 0) {
                String[] tags = entity.link.tags;
                // For tags {"A","B"} the text becomes "A  B  ", with trailing spaces after the
                // last tag as well.
                StringBuffer tagssb = new StringBuffer();
                for (int i = 0; i < tags.length; i++) {
                    tagssb.append(tags[i] + "  ");
                }
                holder.dynamic_other_type_tv.setText(tagssb.toString());// 标签信息
            } else {
                holder.dynamic_other_type_tv.setText("");
            }
        } else {
            holder.dynamic_other_ll.setVisibility(View.GONE);
        }

        // 动态中的定位信息，没有定位信息，则不显示
        if (entity.location != null && !Utils.stringIsNull(entity.location.address)) {
            holder.dynamic_location_ll.setVisibility(View.VISIBLE);
            TextUtil.setText(holder.publish_dynamic_location_tv, entity.location.address);

        } else {
            holder.dynamic_location_ll.setVisibility(View.GONE);
        }

        TextUtil.setText(holder.dynamic_circle_name_tv, entity.circleName);

        // With zero stars the button shows the word label, otherwise the number; comments below
        // follow the same rule.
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


        // 对星们进行 拼接 如果是8个以上，显示  等 xx 人赞
        if (entity.stars != 0 && entity.starz != null && entity.starz.size() > 0) {
            holder.dynamic_stars_ll.setVisibility(View.VISIBLE);

            // The first eight are copied into a new list, so entity.starz itself is never
            // modified.
            List<Friend> starz = new ArrayList<>();
            if (entity.starz.size() > 8) {
                starz.addAll(entity.starz.subList(0, 8));
                holder.dynamic_stars_num_tv.setText("等" + entity.starz.size() + "人赞");
            } else {
                starz.addAll(entity.starz);
                holder.dynamic_stars_num_tv.setText("");
            }
            StringBuffer sb = new StringBuffer();

            for (Friend star : starz) {
                sb.append(star.nickname + "、");
            }
            //需要把最后一个字符去掉
            holder.dynamic_stars_tv.setText(sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "");
        } else {
            holder.dynamic_stars_ll.setVisibility(View.GONE);
        }
        // The icon reflects whether the current user has starred the entry; both branches set it
        // so recycled rows are corrected.
        if (entity.stared) {
            holder.dynamic_star_iv.setImageResource(R.drawable.has_praised);
        } else {
            holder.dynamic_star_iv.setImageResource(R.drawable.zam);
        }


        // 进入 个人中心
        holder.dynamic_personal_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a user there is no id to open, so the tap is ignored.
                if (entity.user == null) {
                    return;
                }

                Intent intent = new Intent(context, PersonalDataDeatailActivity.class);
                intent.putExtra("id", entity.user.id);
                context.startActivity(intent);
            }
        });

        // 添加评论 

        holder.dynamic_comment_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the entry id is sent, with no @ target. Request code 2 returns the result
                // to the hosting Activity's onActivityResult.
                AddCommentOut addCommentOut = new AddCommentOut();
                addCommentOut.id = entity.id;
                Intent intent = new Intent(context, EditCommentActivity.class);
                intent.putExtra("addCommentOut", addCommentOut);
                context.startActivityForResult(intent, 2);// 需要调用一下，传递id 
            }
        });

        // The nested list gets a new adapter over entity.commentz on every bind.
        final DynamicHomeCommentlistAdapter adapter = new DynamicHomeCommentlistAdapter(context, entity.commentz); // 将评论信息 放在listview 中进行显示
        holder.dynamic_comments_lv.setAdapter(adapter);

        // Driven by the comments count, not by the size of commentz: with comments = 7 the label
        // reads "查看全部7条评价", while 5 or fewer hides it.
        if (entity.comments > 5) {
            holder.dynamic_to_all_comments_tv.setVisibility(View.VISIBLE);
            holder.dynamic_to_all_comments_tv.setText("查看全部" + entity.comments + "条评价");
        } else {
            holder.dynamic_to_all_comments_tv.setVisibility(View.GONE);
        }
        //  点赞的单击事件
        holder.dynamic_star_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // realPosition is captured when the row is bound, so the callback gets the
                // position the row had at that time.
                onStarClickListener.onClick(realPosition, entity);
            }
        });
        // 评论 list进入详情

        holder.dynamic_comments_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping your own comment does nothing; anyone else's opens the editor with that
                // commenter as the @ target. The comparison uses the field user, which both
                // constructors assign.
                if (!entity.commentz.get(position).user.id.equals(user.id)) {
                    // Same request code 2 as a plain comment, but with the tapped commenter's
                    // nickname and id filled in as atName and at.
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = entity.id;
                    addCommentOut.atName = entity.commentz.get(position).user.nickname;
                    addCommentOut.at = entity.commentz.get(position).user.id;
                    Intent intent = new Intent(context, EditCommentActivity.class);
                    intent.putExtra("addCommentOut", addCommentOut);
                    context.startActivityForResult(intent, 2);
                }
            }
        });

        // 全部的 评论事件的 详细 跳转
        holder.dynamic_to_all_comments_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed to the same callback as the row body tap.
                mOnItemClickListener.onClick(realPosition, entity);
            }
        });

        // 到圈子的 事件

        holder.dynamic_to_circle_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only opens the circle page when the entry carries a circle with a non-empty id;
                // otherwise the tap does nothing.
                if (entity.circle != null && !Utils.stringIsNull(entity.circle.id)) {
                    Intent intent = new Intent(context, CircleDetailHomeActivity.class);
                    intent.putExtra("id", entity.circle.id);
                    context.startActivity(intent);
                }

            }
        });

        // item的 事件 跳转详情
        holder.dynamic_item_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(realPosition, entity);
            }
        });

        // 解决gridview和listview 的 拦截事件
        holder.dynamic_image_gv.setOnTouchInvalidPositionListener(new XGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int action) {

                // Returns false for every action.
                return false;
            }
        });
        //  链接的 事件 
        holder.dynamic_other_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler is attached even when there is no link, but the card is GONE in that
                // case, and a GONE view receives no taps.
                DynamicUtils.jumpToFouType(context, entity.link);

            }
        });

        // The same convertView is handed back, now carrying the holder tag that the next recycle
        // reads.
        return convertView;
    }
}
