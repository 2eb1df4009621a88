/*
 * Shows every comment on one item, whose id comes from the "id" extra, as a pull-to-refresh list
 * of hot comments followed by the paged full list, each section led by a header row of item type
 * 1. A pull-down resets paging to page 1 and calls getHotComment, whose end callback chains
 * getMoreComment; reaching the bottom loads the next page through getMoreComment alone, and each
 * load rebuilds the whole adapter list. Star, unstar, delete and reply actions call the services
 * and then patch rows or start a new refresh. On back, the total count and change flags go back to
 * the caller.
 */
package com.cylarel.gch.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.util.FullSpanUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.information.CommentAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.post.Postwrapper;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.message.Comments;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.PostService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.pinnedsectionitemdecoration.utils.StickyHeadContainer;
import com.cylarel.gch.view.pinnedsectionitemdecoration.utils.StickyItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 评论全部
 * 
 */
public class PostCommentsListActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener2<RecyclerView> {
	LinearLayout lineLeft;
	TextView tvTitle;

	/**
	 * Holds the flattened list; its hotCommon and allCommon header rows are reused on every
	 * rebuild instead of being created per load.
	 */
	private CommentAdapter adapter;
	/**
	 * Created during construction on the main thread, so it posts to the main looper;
	 * submitComment uses it to get back from its worker thread.
	 */
	Handler handler = new Handler();

	// 动态详情的评论标识
	private boolean isAddComment;
	/**
	 * The item id sent with every hot, paged and new-comment request.
	 */
	String dynamicId;
	private RecyclerView mainList;
	private PullToRefreshRecyclerView pullRecyclerView;

	// 评论实体
	private List<DynamicCommentz> commentzs = new ArrayList<DynamicCommentz>();
	/**
	 * Accumulates the pages of the full list; it is cleared only when page 1 arrives, so later
	 * pages append.
	 */
	private List<DynamicCommentz> commentzsMore = new ArrayList<DynamicCommentz>();
	/**
	 * Replaced on each successful hot-comment response and merged ahead of the full list at
	 * rebuild.
	 */
	private List<DynamicCommentz> commentzsHot = new ArrayList<DynamicCommentz>();
	/**
	 * Paging info from the last full-list response: currentPage and pages gate bottom-scroll
	 * loading, and counts is returned on back.
	 */
	private PagerDto pager = new PagerDto();

	/**
	 * Each request is kept so that starting the same kind of request again cancels the one still
	 * in flight.
	 */
	private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;
	private Call<ResponseDto<Postwrapper>> hotCommentCall;
	private Call<ResponseDto<Postwrapper>> moreCommentCall;
	private Call<ResponseDto<Postwrapper>> dynamicCommentstarCall;
	private Call<ResponseDto<Postwrapper>> dynamicCommentunstarCall;

	/**
	 * Comment entity passed in by the caller; its star count is kept in step after star or unstar,
	 * and its presence selects result code 300 on back.
	 */
	private DynamicCommentz dynamicCommentz;
	private Comments comments;
	// 分页算法
	CommendPager commendpage;
	/**
	 * Current session user, compared with comment authors on tap; reloaded after a successful
	 * login.
	 */
	UserDto user;
	private ImageView sord_iv;
	private LinearLayout dynamic_comments_sord_ll;
	private RequestManager glide;

	private TextView tvHotComments;
	private StickyHeadContainer stickyHeadContainer;

	/**
	 * Set when a next-page load starts, so further bottom scrolls do nothing until
	 * getMoreComment's onEndToDo clears it.
	 */
	boolean isUp;
	boolean isDown;

	PostService postService = new PostService();
	DynamicNewService dynamicService = new DynamicNewService();

	// 是否重新回显数据
	private boolean isDelete;

	/**
	 * Makes setEmptyView run once, at the end of the first full-list load.
	 */
	private boolean isSetEmpty;// 是否设置空数据

	// 评论是否需要重新刷新
	private boolean isDeleteComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before initVIew, which creates the pager and ends by starting the first
		// refresh that queries by dynamicId.
		dynamicCommentz = (DynamicCommentz) getIntent().getSerializableExtra(
				"dynamicCommentz");
		comments = (Comments) getIntent().getSerializableExtra("comments");
		glide = Glide.with(this);
		setContentView(R.layout.activity_dynamic_detail_commentslist);
		dynamicId = getIntent().getStringExtra("id");

		initVIew();

	}

	private void initVIew() {
		pullRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.pullRecyclerView);
		stickyHeadContainer = (StickyHeadContainer) findViewById(R.id.stickyHeadContainer);
		dynamic_comments_sord_ll = (LinearLayout) stickyHeadContainer
				.findViewById(R.id.dynamic_comments_sord_ll);
		findViewById(R.id.comment_dynamic_rl).setOnClickListener(this);
		sord_iv = (ImageView) stickyHeadContainer.findViewById(R.id.sord_iv);
		tvHotComments = (TextView) stickyHeadContainer
				.findViewById(R.id.tvHotComments);

		// 设置监听
		stickyHeadContainer
				.setDataCallback(new StickyHeadContainer.DataCallback() {
					@Override
					public void onDataChange(int pos) {
						// Sticky positions count the adapter's header layouts, so they are
						// subtracted to index the data; with one header layout, position 5 is data
						// index 4.
						if (adapter.getHeaderLayoutCount() > 0) {
							pos = pos - adapter.getHeaderLayoutCount();
						}
						DynamicCommentz dynamicCommentz = adapter.getData()
								.get(pos);
						// Only header rows update the sticky title, and only the full-list header
						// (titleType 2) shows the sort control.
						if (dynamicCommentz.getItemType() == 1) {
							tvHotComments
									.setText(dynamicCommentz.headerTitle);
							if (dynamicCommentz.titleType == 2) {
								// The icon follows the pager's current sort: 2 shows descending,
								// anything else rise.
								if (commendpage.orderFlag == 2) { // orderFlag://
																	// 1升序
																	// 2降序
									sord_iv.setImageResource(R.drawable.descending);
								} else {
									sord_iv.setImageResource(R.drawable.rise);
								}
								dynamic_comments_sord_ll.setVisibility(View.VISIBLE);
							} else {
								dynamic_comments_sord_ll
										.setVisibility(View.GONE);
							}
						}
					}
				});

		mainList = pullRecyclerView.getRefreshableView();
		pullRecyclerView.setOnRefreshListener(this);
		// Only pull-down refresh is enabled; loading more is driven by the scroll listener below.
		pullRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		adapter = new CommentAdapter(activity, glide);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mainList.setLayoutManager(linearLayoutManager);
		final StickyItemDecoration stickyItemDecoration = new StickyItemDecoration(
				stickyHeadContainer, 1);
		mainList.addItemDecoration(stickyItemDecoration);
		pullRecyclerView
				.setOnPullDownRefreshListener(new PullToRefreshRecyclerView.OnPullDownRefreshListener() {
					@Override
					public void pullToRefresh(int pull_top) {
						stickyItemDecoration.setParentScroll(pull_top);
						// While the pull offset is zero or less the sticky header is hidden, a
						// positive offset shows it, and reset shows it again.
						if (pull_top <= 0) {
							stickyHeadContainer.setVisibility(View.GONE);
						} else {
							stickyHeadContainer.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void reset() {
						Log.e("--------------", "reset");
						stickyHeadContainer.setVisibility(View.VISIBLE);
					}
				});
		mainList.setAdapter(adapter);
		mainList.setHasFixedSize(true);

		mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (FullSpanUtil.isSlideToBottom(recyclerView)) {// 触底
					// A next page is requested only when the server reported more pages, a page is
					// set and no load is running; for example currentPage 2 of 3 sets page 3.
					if (pager.currentPage < pager.pages && commendpage.page > 0
							&& isUp == false) {
						isUp = true;
						commendpage.page = pager.currentPage + 1;
						getMoreComment();
					}
				}
			}
		});
		mainList.addOnItemTouchListener(new OnItemClickListener() {

			@Override
			public void onItemChildClick(
					BaseQuickAdapter baseQuickAdapter, View view, int i) {
				DynamicCommentz dynamicCommentz = adapter.getData().get(i);
				if (dynamicCommentz == null) {
					return;
				}
				// Type 1 is a section header row and type 2 a comment row.
				switch (dynamicCommentz.getItemType()) {
				// 评论头部--动态
				case 1: {
					switch (view.getId()) {
					case R.id.dynamic_comments_sord_ll:
						// Tapping the sort control inside the list flips orderFlag between 1 and 2
						// on both the pager and the row, then reloads page 1 of the full list
						// only, keeping the hot list.
						if (dynamicCommentz.titleType == 2) {
							ImageView sord_iv = (ImageView) view
									.findViewById(R.id.sord_iv);
							if (commendpage.orderFlag == 2) {
								commendpage.orderFlag = 1;
								dynamicCommentz.orderFlag = 1;
								sord_iv.setImageResource(R.drawable.rise);
							} else {
								commendpage.orderFlag = 2;
								dynamicCommentz.orderFlag = 2;
								sord_iv.setImageResource(R.drawable.descending);
							}
						}
						// 更改排序时候，必须从新请求服务器
						CommonUtil.showProgressDialog(activity);
						commendpage.page = 1;
						getMoreComment();
						break;
					}
				}
					break;
				// 评论item--动态
				case 2: {
					switch (view.getId()) {
					case R.id.ivUser:
						DynamicUtils.jumpToPersonData(activity,
								dynamicCommentz.user.id);
						break;
					case R.id.lineZan:
						// The current stared flag picks unstar or star; a guest is sent to login
						// with request 200, which onActivityResult answers by reloading the user
						// and refreshing.
						if (Utils.isLogin(activity)) {
							if (dynamicCommentz.stared) {
								unstarComment(i, dynamicCommentz);
							} else {
								starComment(i, dynamicCommentz);
							}
						} else {
							Intent intent = new Intent(activity,
									LoginActivity.class);
							startActivityForResult(intent, 200);
						}
						break;
					}
				}
					break;
				}
			}

			// 单击item
			@Override
			public void onSimpleItemClick(
					BaseQuickAdapter baseQuickAdapter, View view, int i) {
				DynamicCommentz dynamicCommentz = adapter.getData().get(i);
				switch (dynamicCommentz.getItemType()) {
				// 评论
				case 2:
					if (Utils.isLogin(activity)) {
						// Another user's visible comment opens a reply; the user's own comment, or
						// a hidden one, opens the delete sheet instead.
						if (!dynamicCommentz.user.id.equals(user.id)
								&& !dynamicCommentz.hiddened) {
							// The reply targets this item, addresses the comment's author and
							// links to the replied comment's id; result 1 on request 4 submits it.
							AddCommentOut addCommentOut = new AddCommentOut();
							addCommentOut.id = dynamicId;
							addCommentOut.at = dynamicCommentz.user.id;
							addCommentOut.atName = dynamicCommentz.user.nickname;
							addCommentOut.atId = dynamicCommentz.id;

							Intent intent = new Intent(activity,
									EditCommentActivity.class);
							intent.putExtra("addCommentOut", addCommentOut);
							startActivityForResult(intent, 4);
						} else {
							showDeleteView(dynamicCommentz.id, "PC");
						}
					} else {
						Intent intent = new Intent(activity,
								LoginActivity.class);
						startActivityForResult(intent, 200);
					}
					break;
				}
			}
		});

		lineLeft = (LinearLayout) findViewById(R.id.lineLeft);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("全部评论");
		mTitle = "全部评论";
		lineLeft.setOnClickListener(this);

		// Paging starts at page 1 with orderFlag 2 (descending) and must exist before the first
		// refresh and before any scroll or sticky callback reads it.
		commendpage = new CommendPager(1);
		commendpage.orderFlag = 2;// orderFlag: // 1升序 2降序
		user = Sessions.getCurrentUser(this);
		// 查询评论列表
		pullRecyclerView.firstReFreshing();// 自动下拉刷新
		
	}

	// 删除的弹出框

	public void showDeleteView(final String id, final String entityType) {

		// A one-option action sheet: option 0 asks for confirmation and only the confirm button
		// calls deleteEntity; the sheet is dismissed whatever is chosen.
		actionsheet = new AlertView(null, null, "取消", null, new String[] { "删除" },
				activity, AlertView.Style.ActionSheet,
				new com.bigkoo.alertview.OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							DialogUtils.ShowMessageDialog(activity, "提示",
									"是否确认删除", "取消", "确定",
									new DialogUtils.DialogCancleBack() {

										@Override
										public void canclecallBack() {

										}
									}, new DialogUtils.DialogokBack() {

										@Override
										public void okcallBack() {
											deleteEntity(id, entityType);
										}
									});
						}
						actionsheet.dismiss();
					}
				});
		actionsheet.show();
	}

	private AlertView actionsheet;

	/**
	 * 执行删除动态/评论
	 * 
	 * @param id
	 */
	private void deleteEntity(final String id, final String entityType) {
		// A second delete cancels the first before it replies.
		if (deleteEntityCall != null) {
			deleteEntityCall.cancel();
		}
		deleteEntityCall = dynamicService.deleteEntity(id, entityType,
				new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
					@Override
					public void onSuccess(ResponseDto dto) {
						CommonUtil.showToast(activity, "删除成功");
						// For "PC" deletes the list is reloaded from page 1, and isDelete is set
						// when the deleted id matches the comment this screen was opened with.
						if ("PC".equals(entityType)) {
							isDeleteComment = true;
							onPullDownToRefresh(pullRecyclerView);
							if (dynamicCommentz != null
									&& id.equals(dynamicCommentz.commentId)) {
								isDelete = true;
							}
							if (comments != null
									&& id.equals(comments.resourceCommentId)) {
								isDelete = true;
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						CommonUtil.showNetIconToast(activity, t.getMessage());
					}

					@Override
					public void onEndToDo() {

					}
				});

	}

	@Override
	public void onBackPressed() {
		// With a passed entity the result is 300 carrying the entity objects; otherwise the
		// launching intent is reused as result data with RESULT_OK. Flags are only added when
		// true.
		if (dynamicCommentz != null || comments != null) {
			Intent intent = new Intent();

			intent.putExtra("dynamicCommentz", dynamicCommentz);
			intent.putExtra("comments", comments);

			intent.putExtra("counts", pager.counts);

			if (isDelete) {
				intent.putExtra("isDelete", isDelete);
			}

			if (isAddComment) {
				intent.putExtra("isAddComment", isAddComment);
			}
			setResult(300, intent);
		} else {
			Intent intent = getIntent();
			if (isDeleteComment) {
				intent.putExtra("isDeleteComment", isDeleteComment);
			}
			if (isAddComment) {
				intent.putExtra("isAddComment", isAddComment);
			}

			intent.putExtra("counts", pager.counts);
			setResult(RESULT_OK, intent);
		}

		super.onBackPressed();
	}

	/**
	 * 评论-点赞
	 * 
	 * @param position
	 */
	private void starComment(final int position, final DynamicCommentz entity) {
		CommonUtil.showProgressDialog(this);
		if (dynamicCommentstarCall != null) {
			dynamicCommentstarCall.cancel();
		}

		dynamicCommentstarCall = postService.dynamicCommentstar(entity.id,
				new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
					@Override
					public void onSuccess(ResponseDto<Postwrapper> dto) {

						// Data indexes are shifted by the header layouts to get adapter positions
						// for notifyItemChanged.
						int headCount = adapter.getHeaderLayoutCount();

						int p = 0;
						// 更新全部的评论，包括热评
						for (int i = 0; i < adapter.getData().size(); i++) {
							DynamicCommentz dynamicCommentz = adapter.getData()
									.get(i);
							if (entity.id.equals(dynamicCommentz.id)) {
								dynamicCommentz.stars += 1;
								dynamicCommentz.stared = true;
								adapter.notifyItemChanged(i + headCount);

								// Mirrors the new count onto the passed-in entity so onBackPressed
								// returns it.
								if (PostCommentsListActivity.this.dynamicCommentz != null) {
									PostCommentsListActivity.this.dynamicCommentz.stars = dynamicCommentz.stars;
								}
								p++;
								if (p > 2) {
									break;
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						CommonUtil.showNetIconToast(PostCommentsListActivity.this,
								t.getMessage());
					}

					@Override
					public void onEndToDo() {
						// Closes the progress dialog opened at the start of starComment.
						CommonUtil.dismissProgressDialog();
					}
				});
	}

	/**
	 * 评论-取消点赞
	 * 
	 * @param position
	 */
	private void unstarComment(final int position, final DynamicCommentz entity) {
		CommonUtil.showProgressDialog(this);
		if (dynamicCommentunstarCall != null) {
			dynamicCommentunstarCall.cancel();
		}
		dynamicCommentunstarCall = postService.dynamicCommentunstar(entity.id,
				new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
					@Override
					public void onSuccess(ResponseDto<Postwrapper> dto) {

						int headCount = adapter.getHeaderLayoutCount();

						int p = 0;
						// 更新全部的评论，包括热评
						for (int i = 0; i < adapter.getData().size(); i++) {
							DynamicCommentz dynamicCommentz = adapter.getData()
									.get(i);
							if (entity.id.equals(dynamicCommentz.id)) {
								dynamicCommentz.stars -= 1;
								dynamicCommentz.stared = false;
								adapter.notifyItemChanged(i + headCount);

								if (PostCommentsListActivity.this.dynamicCommentz != null) {
									PostCommentsListActivity.this.dynamicCommentz.stars = dynamicCommentz.stars;
								}

								p++;
								if (p > 2) {
									break;
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						CommonUtil.showNetIconToast(PostCommentsListActivity.this,
								t.getMessage());
					}

					@Override
					public void onEndToDo() {
						CommonUtil.dismissProgressDialog();
					}
				});

	}

	/**
	 * 3热门评论
	 * 
	 */
	private void getHotComment() {

		if (hotCommentCall != null) {
			hotCommentCall.cancel();
		}

		hotCommentCall = postService.hotComment(dynamicId,
				new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
					@Override
					public void onSuccess(ResponseDto<Postwrapper> dto) {
						// Cleared on every success, so a response without hot comments drops the
						// hot section at the next rebuild.
						commentzsHot.clear();

						List<DynamicCommentz> hotComments = dto.data.hotComments;

						if (hotComments != null && hotComments.size() > 0) {

							// Header title carries the hot count, e.g. three hot comments end the
							// title with "(3)".
							adapter.hotCommon.headerTitle = "精彩评论("
									+ hotComments.size() + ")";

							for (DynamicCommentz commentz : hotComments) {
								commentz.setItemType(2);
							}
							commentzsHot.addAll(hotComments);
						}
					}

					@Override
					public void onFailure(Throwable t) {

					}

					@Override
					public void onEndToDo() {
						// 热评请求结束后，加载全部评论
						getMoreComment();
					}
				});
	}

	/**
	 * 6加载评论
	 * 
	 */
	private void getMoreComment() {

		if (moreCommentCall != null) {
			moreCommentCall.cancel();
		}

		moreCommentCall = postService.moreComment(dynamicId, commendpage,
				new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
					@Override
					public void onSuccess(ResponseDto dto) {
						// A response without a pager leaves the list as it was.
						Postwrapper data = (Postwrapper) dto.data;
						if (data.pager != null) {
							pager = data.pager;
							List<DynamicCommentz> comments = data.comments;

							// A total of zero clears all three lists, hot comments included, so
							// the list shows as empty.
							if (data.pager.counts == 0) {// 评论全部数据为0
								commentzs.clear();
								commentzsHot.clear();
								commentzsMore.clear();

							} else if (comments != null && comments.size() > 0) {
								// 设置全部评论数量
								if (data.pager.currentPage == 1) {
									commentzsMore.clear();
									adapter.allCommon.headerTitle = "全部评论("
											+ data.pager.counts + ")";
									adapter.allCommon.setItemType(1);
								}

								// 加载更多
								for (DynamicCommentz commentz : comments) {
									commentz.setItemType(2);
								}
								commentzsMore.addAll(comments);
							}

							// 重新组装列表数据
							commentzs.clear();

							if (commentzsHot.size() > 0) {
								commentzs.add(adapter.hotCommon);
								commentzs.addAll(commentzsHot);
							}

							if (commentzsMore.size() > 0) {
								commentzs.add(adapter.allCommon);
								commentzs.addAll(commentzsMore);
							}

							adapter.setDatas(commentzs);

							// A page with no comments hides the sticky header.
							if (comments == null || comments.size() == 0) {
								stickyHeadContainer.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable t) {
						CommonUtil.showNetIconToast(activity, t.getMessage());
					}

					@Override
					public void onEndToDo() {
						if (!isSetEmpty) {
							// 设置空数据页面 放到finally
							isSetEmpty = true;
							setEmptyView();
						}
						// Clears the load guards so the next bottom scroll can request again.
						isDown = false;
						isUp = false;
						CommonUtil.dismissProgressDialog();
						pullRecyclerView.onRefreshComplete();
					}
				});
	}

	/**
	 * Builds the no-comment view with its own icon and text and hands it to the adapter, which
	 * shows it when the data list is empty.
	 */
	public void setEmptyView() {
		View emptyVIew = getLayoutInflater().inflate(
				R.layout.layoutlist_no_data1, null);
		TextView no_data_tv = (TextView) emptyVIew
				.findViewById(R.id.no_data_tv);
		ImageView no_data_iv = (ImageView) emptyVIew
				.findViewById(R.id.no_data_iv);
		no_data_iv.setImageResource(R.drawable.no_comment);
		no_data_tv.setText(getString(R.string.no_comment1_data));
		adapter.setEmptyView(emptyVIew);// 设置空数据页面，接口
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.comment_dynamic_rl:

			// Only the item id is set, so the composer makes a top-level comment rather than a
			// reply; request 4 matches the handler in onActivityResult.
			AddCommentOut addCommentOut = new AddCommentOut();
			addCommentOut.id = dynamicId;

			Intent intent = new Intent(this, EditCommentActivity.class);
			intent.putExtra("addCommentOut", addCommentOut);
			startActivityForResult(intent, 4);
			break;
		case R.id.lineLeft:
			onBackPressed();
			break;
		case R.id.dynamic_comments_sord_ll:
			// The sticky copy of the sort control flips orderFlag on the pager and the full-list
			// header row, then runs a full refresh, hot comments included.
			if (commendpage.orderFlag == 2) { // orderFlag:// 1升序 2降序
				commendpage.orderFlag = 1;
				adapter.allCommon.orderFlag = 1;
				sord_iv.setImageResource(R.drawable.rise);
			} else {
				commendpage.orderFlag = 2;
				adapter.allCommon.orderFlag = 2;
				sord_iv.setImageResource(R.drawable.descending);
			}
			pullRecyclerView.firstReFreshing();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The composer signals a filled comment with result 1 on request 4.
		if (resultCode == 1 && requestCode == 4) {

			AddCommentOut addCommentOut = (AddCommentOut) data
					.getSerializableExtra("addCommentOut");
			submitComment(addCommentOut);
		}

		// After login on request 200 the session user is reloaded before the refresh, so ownership
		// checks on tap use the new user.
		if (resultCode == RESULT_OK && requestCode == 200) {
			user = Sessions.getCurrentUser(this);
			pullRecyclerView.firstReFreshing();
		}
	}

	// 提交评论 4
	private void submitComment(final AddCommentOut addCommentOut) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The request runs off the main thread. The refresh is posted to the main
				// thread, so this thread ends after the call.
				try {
					// Blocks this worker thread; on a BusinessException the success post below is
					// skipped and the catch reports the message.
					postService.addComment(addCommentOut);

					handler.post(new Runnable() {
						@Override
						public void run() {
							CommonUtil.showToast(PostCommentsListActivity.this, "评论成功");
							isAddComment = true;
							pullRecyclerView.firstReFreshing();
						}
					});

				} catch (BusinessException e) {

					CommonUtil.showNetIconToast(PostCommentsListActivity.this,
							e.message);
					CommonUtil.dismissProgressDialog();
				}
			}
		};
		// A new thread per submit.
		new Thread(runnable).start();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
		// Every pull-down restarts at page 1 and fetches hot comments first, which then chain the
		// full-list load.
		commendpage.page = 1;
		getHotComment();
	}

	/**
	 * Left empty because the mode allows only pull from start; next pages come from the scroll
	 * listener.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
	}

}
