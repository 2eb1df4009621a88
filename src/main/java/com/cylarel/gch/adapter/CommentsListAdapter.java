/*
 * Builds ListView rows for a user's comment, reply and like notifications. getView reuses a cached
 * ViewHolder for each recycled row, then maps the comment's action string to a numeric category.
 * That category drives two things: the wording of the comment text when tab is "C", and the label
 * before the linked resource's text. The tab string also controls the reply icon, which is hidden
 * when tab is "S". Clicks on the delete text, link block, reply icon and avatar go to the three
 * callback interfaces set through the setters, or open the author's profile.
 */
package com.cylarel.gch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.mine.PersonDataDetailActivity;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.message.Comments;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.utils.Utils;

import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommentsListAdapter extends BaseAdapter {
	/**
	 * Supplied by the caller and used for both the avatar and the resource thumbnail loads.
	 */
	private RequestManager glide;
	Activity context;
	List<Comments> data;
	/**
	 * Must be non-null, because getView calls tab.equals. "C" rewrites the content wording and "S"
	 * hides the reply icon.
	 */
	String tab;
	OnReplyClickListener onReplyClickListener;
	OnDetailClickListener onDetailClickListener;
	private OnDeleteListener onDeleteListener;

	public CommentsListAdapter(Activity context, RequestManager glide, List<Comments> data,
	                           String tab) {
		this.glide = glide;
		this.context = context;
		this.data = data;
		this.tab = tab;
	}

	public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener) {
		this.onDetailClickListener = onDetailClickListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
		this.onReplyClickListener = onReplyClickListener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; the id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only on first inflation and cached in the tag. Every field set below
		// must therefore be reset on each bind, or recycled rows keep stale state.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
			viewHolder.comments_list_icon_iv = (ImageView) convertView.findViewById(R.id.comments_list_icon_iv);
			viewHolder.comments_list_link_iv = (ImageView) convertView.findViewById(R.id.comments_list_link_iv);
			viewHolder.comments_list_type_iv = (ImageView) convertView.findViewById(R.id.comments_list_type_iv);
			viewHolder.comments_list_link_ll = (LinearLayout) convertView.findViewById(R.id.comments_list_link_ll);
			viewHolder.comments_list_name_tv = (TextView) convertView.findViewById(R.id.comments_list_name_tv);
			viewHolder.comments_list_time_tv = (TextView) convertView.findViewById(R.id.comments_list_time_tv);
			viewHolder.comments_list_conten_tv = (TextView) convertView.findViewById(R.id.comments_list_conten_tv);
			viewHolder.comments_list_link_content_tv = (TextView) convertView.findViewById(R.id.comments_list_link_content_tv);
			viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			viewHolder.comments_list_head_rl = (RelativeLayout) convertView.findViewById(R.id.comments_list_head_rl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Comments comments = data.get(position);

		// 评论类型
		int type = 0;
		if ("TWEET_COMMENT".equals(comments.action) || "TWEET_STAR".equals(comments.action)) {// 动态直接评论
			type = 1;
		} else if ("TWEET_COMMENT_REPLY".equals(comments.action) || "TWEET_COMMENT_STAR".equals(comments.action)) {// 动态回复
			type = 2;
		} else if ("POST_COMMENT_REPLY".equals(comments.action) || "POST_COMMENT_STAR".equals(comments.action)) {// 头条回复
			type = 3;
		} else if ("RECORD_TWEET_COMMENT".equals(comments.action) || "RECORD_TWEET_STAR".equals(comments.action)) {// 实录动态直接评论
			type = 4;
		} else if ("RECORD_TWEET_COMMENT_REPLY".equals(comments.action) || "RECORD_TWEET_COMMENT_STAR".equals(comments.action)) {// 实录动态评论回复
			type = 5;
		} else if ("RESOURCE_COMMENT_REPLY".equals(comments.action) || "RESOURCE_COMMENT_STAR".equals(comments.action)) {// 资料评论回复
			type = 6;
		}

		// The name, the delete check and the avatar click all read comments.user directly, so each
		// comment must carry a user. The null test below only chooses the photo branch.
		TextUtil.setText(viewHolder.comments_list_name_tv, comments.user.nickname);
		if (comments.user != null && !Utils.stringIsNull(comments.user.photo)) {
			glide.using(new GlideImageLoader(context)).load(comments.user.photo).dontAnimate()
				.bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
				.placeholder(R.drawable.default_avatar)
				.into(viewHolder.comments_list_icon_iv);
		} else {
			// Setting the default explicitly keeps a recycled row from showing the previous
			// author's avatar.
			viewHolder.comments_list_icon_iv.setImageResource(R.drawable.default_avatar);
		}

		// The listener is replaced on every bind so it captures this row's comment, not a recycled
		// one.
		viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					onDeleteListener.delete(comments);
				}
			}
		});
		// Delete is offered only when the comment's author id equals the logged-in user's id.
		viewHolder.tvDelete.setVisibility(comments.user.id.equals(Sessions.getUserId()) ? View.VISIBLE : View.GONE);

		TextUtil.setText(viewHolder.comments_list_time_tv, comments.createdTimeFormat);
		String content = comments.content;
		// Under tab "C", types 1 and 4 (direct comments) use comment wording and all others use
		// reply wording. Hidden is tested before deleted, so a comment that is both shows the
		// system-removal text. For example, a type 2 comment that is deleted but not hidden shows
		// the user-deleted reply text.
		if ("C".equals(tab)) {
			if (type == 1 || type == 4) {
				if (comments.hiddened) {
					content = "*该评论违规已被系统删除*";
				} else if (comments.deleted) {
					content = "*该评论已被用户删除*";
				} else {
					content = "评论了你:" + content;
				}
			} else {
				if (comments.hiddened) {
					content = "*该回复违规已被系统删除*";
				} else if (comments.deleted) {
					content = "*该回复已被用户删除*";
				} else {
					content = "回复了你:" + content;
				}
			}
		}
		EmojiCommonUtils.spannableEmoticonFilter(viewHolder.comments_list_conten_tv, content);

		// The link block appears only when the comment refers to a resource. Its thumbnail is
		// hidden when there is no image or when the resource was hidden.
		if (!Utils.stringIsNull(comments.resourceId)) {
			viewHolder.comments_list_link_ll.setVisibility(View.VISIBLE);
			if (Utils.stringIsNull(comments.resourceImage) || comments.resourceHiddened) {
				viewHolder.comments_list_link_iv.setVisibility(View.GONE);
			} else {
				viewHolder.comments_list_link_iv.setVisibility(View.VISIBLE);
				// Thumbnails are cached on disk in their source form.
				glide.using(new GlideImageLoader(context)).load(comments.resourceImage)
					.placeholder(R.drawable.image_loading).dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(viewHolder.comments_list_link_iv);
			}

			String resourceContent = comments.resourceContent;
			// A hidden resource replaces its text with a removal notice. Otherwise a bracketed
			// label names the kind of resource, and type 0 leaves the text unchanged.
			switch (type) {
				case 1://动态评论
					resourceContent = comments.resourceHiddened ? "*该动态违规已被系统删除*" : "[动态]" + resourceContent;
					break;
				case 2://动态评论回复
					resourceContent = comments.resourceHiddened ? "*该动态评论违规已被系统删除*" : "[动态评论]" + resourceContent;
					break;
				case 3://头条动态评论回复
					resourceContent = comments.resourceHiddened ? "*该头条评论违规已被系统删除*" : "[头条评论]" + resourceContent;
					break;
				case 4://实录动态评论
					resourceContent = comments.resourceHiddened ? "*该实录动态违规已被系统删除*" : "[实录动态]" + resourceContent;
					break;
				case 5://实录动态评论回复
					resourceContent = comments.resourceHiddened ? "*该实录动态评论违规已被系统删除*" : "[实录动态评论]" + resourceContent;
					break;
				case 6://资料评论
					resourceContent = comments.resourceHiddened ? "*该资料评论违规已被系统删除*" : "[资料评论]" + resourceContent;
					break;
			}

			TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
			// Links inside the resource text open through Utils.openUrl with this adapter's
			// activity.
			mTextViewLinkUtils.setLink(viewHolder.comments_list_link_content_tv, resourceContent, 0xffffff00,
				Color.parseColor("#507daf"),
				new TextViewLinkUtils.OnUrlLinkClickListener() {
					@Override
					public void onLinkClick(View view, String url) {
						Utils.openUrl(context, url);
					}
				});
		} else {
			// Hiding the block here keeps a recycled row from showing the previous comment's
			// resource.
			viewHolder.comments_list_link_ll.setVisibility(View.GONE);
		}

		viewHolder.comments_list_head_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// The reply icon is shown on every tab except "S".
		if (!tab.equals("S"))
			viewHolder.comments_list_type_iv.setVisibility(View.VISIBLE);
		else {
			viewHolder.comments_list_type_iv.setVisibility(View.GONE);
		}
		viewHolder.comments_list_link_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// This calls the detail listener without a null check, so it must be set before
				// the link block can be tapped.
				onDetailClickListener.onClick(position, comments);
			}
		});

		viewHolder.comments_list_type_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This likewise needs the reply listener set before the icon is tapped.
				onReplyClickListener.onClick(position, comments);
			}
		});

		viewHolder.comments_list_icon_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the author's profile, passing the user id as the "id" extra.
				context.startActivity(new Intent(context, PersonDataDetailActivity.class).putExtra("id", comments.user.id));
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once in getView and stored as the row's tag.
	 */
	class ViewHolder {
		ImageView comments_list_icon_iv;
		ImageView comments_list_link_iv;
		ImageView comments_list_type_iv;
		LinearLayout comments_list_link_ll;
		TextView comments_list_name_tv;
		TextView comments_list_time_tv;
		TextView comments_list_conten_tv;
		TextView comments_list_link_content_tv;
		TextView tvDelete;
		RelativeLayout comments_list_head_rl;
	}

	/**
	 * Receives the comment whose delete text was tapped.
	 */
	public interface OnDeleteListener {
		void delete(Comments comments);
	}

	/**
	 * Receives the row position and comment when the linked-resource block is tapped.
	 */
	public interface OnDetailClickListener {
		void onClick(int position, Comments comments);
	}

	/**
	 * Receives the row position and comment when the reply icon is tapped.
	 */
	public interface OnReplyClickListener {
		void onClick(int position, Comments comments);
	}
}
