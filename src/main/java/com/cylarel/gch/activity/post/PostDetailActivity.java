/*
 * Loads a post's detail page in two parallel chains. One request fills the header with the post.
 * The other fetches hot comments and, when it finishes, always requests the current page of all
 * comments. The list is then rebuilt from the two caches after every page. Likes, deletes, new
 * comments, login and results from other screens all end in refreshComments, which resets to page
 * one and repeats the hot-then-all chain. The callbacks share commendpage (requested page and sort
 * flag), pager (the server's paging) and the isUp guard.
 */
package com.cylarel.gch.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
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
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.message.Comments;
import com.cylarel.gch.entity.post.PostBean;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.FavoriteService;
import com.cylarel.gch.service.PostService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.PicassoImageGetter;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 帖子（头条）详情：标题、时间、阅读数和正文，下面是精彩评论和分页的全部评论。可以给评论点赞、
 * 回复、删除自己的评论，评论、收藏和分享帖子；底栏的评论数进入 PostCommentsListActivity。
 * 由评论消息打开时（extra "dynamicCommentz" 或 "comments"）以 300 返回这些对象和标记，
 * 否则以 RESULT_OK 返回 extra "postbean"（评论数和收藏状态是最新的）。
 */
public class PostDetailActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    /**
     * Post id from the "id" extra; every post and comment request uses it, and new comments and
     * replies target it.
     */
    private String id;
    private PostBean postBean;
    /**
     * Set only when opened from a comment message; either being non-null switches onBackPressed to
     * result 300, and deleteComment compares its id with the deleted comment.
     */
    private DynamicCommentz dynamicCommentz;
    private Comments comments;
    /**
     * Reported back only in the 300 result, and only when true.
     */
    private boolean isDelete, isAddComment;
    /**
     * Compared with a comment's author to choose delete or reply; reloaded after a successful
     * login.
     */
    private UserDto user;

    private PullToRefreshRecyclerView pullRecyclerView;
    private CommentAdapter adapter;
    private TextView post_title_tv, post_time_tv, post_content_tv, comment_count_tv, collect_tv;

    // 评论分页：orderFlag 1 升序，2 降序
    private CommendPager commendpage;
    /**
     * Replaced by each successful all-comments response; the scroll listener compares its
     * currentPage with pages to decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    /**
     * True while a scroll-triggered page request is in flight; getMoreComment's onEndToDo clears
     * it.
     */
    private boolean isUp;
    /**
     * commentzs is the combined list handed to the adapter, while commentzsHot and commentzsMore
     * cache the two sections separately, so appending a page keeps the hot section.
     */
    private List<DynamicCommentz> commentzs = new ArrayList<>();
    private List<DynamicCommentz> commentzsHot = new ArrayList<>();
    private List<DynamicCommentz> commentzsMore = new ArrayList<>();

    private PostService postService = new PostService();
    private DynamicNewService dynamicService = new DynamicNewService();
    /**
     * Created with the activity on the main thread, so runnables posted from the worker threads in
     * submitComment and favorite update views there.
     */
    private Handler handler = new Handler();
    private AlertView actionsheet;
    /**
     * Each slot holds the in-flight request of its kind, so a new request of that kind cancels the
     * previous one first.
     */
    private Call<ResponseDto<Postwrapper>> postDetailCall, hotCommentCall, moreCommentCall, commentStarCall;
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        dynamicCommentz = (DynamicCommentz) getIntent().getSerializableExtra("dynamicCommentz");
        comments = (Comments) getIntent().getSerializableExtra("comments");
        mTitle = "帖子详情";
        setContentView(R.layout.activity_post_detail);
        ((TextView) findViewById(R.id.tvTitle)).setText("帖子详情");
        user = Sessions.getCurrentUser(this);
        // Starts in descending order (flag 2); initView copies the flag to the all-comments title
        // row so its sort toggle shows the current order.
        commendpage = new CommendPager(1);
        commendpage.orderFlag = 2;
        initView();
        // These run in parallel; getMoreComment writes the comment count only if the post has
        // already arrived, otherwise setValueToView shows the post's own count later.
        getPostDetail();
        getHotComment();
    }

    private void initView() {
        pullRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.pullRecyclerView);
        pullRecyclerView.setOnRefreshListener(this);
        // Only pull-down is enabled; later pages come from the scroll listener instead of pull-up.
        pullRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        RecyclerView mainList = pullRecyclerView.getRefreshableView();

        adapter = new CommentAdapter(activity, Glide.with(this));
        adapter.allCommon.orderFlag = commendpage.orderFlag;
        View header = getLayoutInflater().inflate(R.layout.header_post_detail, null);
        post_title_tv = getView(header, R.id.post_title_tv);
        post_time_tv = getView(header, R.id.post_time_tv);
        post_content_tv = getView(header, R.id.post_content_tv);
        adapter.addHeaderView(header);
        // 没有评论时，头部下面显示"全部评论(0)"
        adapter.setHeaderFooterEmpty(true, false);
        View emptyView = getLayoutInflater().inflate(R.layout.item_empty_comments, null);
        ((TextView) getView(emptyView, R.id.tvHotComments)).setText("全部评论(0)");
        // The sort toggle is hidden in the empty view, since there is nothing to sort.
        getView(emptyView, R.id.dynamic_comments_sord_ll).setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);

        mainList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mainList.setAdapter(adapter);
        mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 到底时加载下一页；isUp 在请求结束前挡住重复请求
                if (FullSpanUtil.isSlideToBottom(recyclerView) && pager.currentPage < pager.pages && !isUp) {
                    isUp = true;
                    // The page is advanced before the request; if it fails, getMoreComment rolls
                    // it back so the next scroll retries the same page.
                    commendpage.page++;
                    getMoreComment();
                }
            }
        });
        mainList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                DynamicCommentz item = adapter.getData().get(position);
                // Every fetched comment is set to type 2, so type 2 rows are comments and type 1
                // rows are the section titles that carry the sort toggle.
                if (item.getItemType() == 1 && view.getId() == R.id.dynamic_comments_sord_ll) {
                    // 切换排序后从第一页重新请求全部评论
                    commendpage.orderFlag = commendpage.orderFlag == 2 ? 1 : 2;
                    // The tapped title row takes the new flag so it redraws with it; resetting to
                    // page 1 makes the response replace the cached comments rather than append to
                    // them.
                    item.orderFlag = commendpage.orderFlag;
                    commendpage.page = 1;
                    // Dismissed in getMoreComment's onEndToDo.
                    CommonUtil.showProgressDialog(activity);
                    getMoreComment();
                } else if (item.getItemType() == 2 && view.getId() == R.id.lineZan) {
                    if (Utils.isLogin(activity)) {
                        starComment(item);
                    } else {
                        login();
                    }
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                DynamicCommentz item = adapter.getData().get(position);
                // Title rows ignore plain taps.
                if (item.getItemType() != 2) {
                    return;
                }
                if (!Utils.isLogin(activity)) {
                    login();
                } else if (item.user.id.equals(user.id) || item.hiddened) {
                    // 自己的或被屏蔽的评论：删除
                    showDeleteView(item.id);
                } else {
                    // 别人的评论：回复
                    AddCommentOut addCommentOut = new AddCommentOut();
                    // A reply still targets this post; at and atName name the comment's author,
                    // and atId is the replied comment.
                    addCommentOut.id = id;
                    addCommentOut.at = item.user.id;
                    addCommentOut.atName = item.user.nickname;
                    addCommentOut.atId = item.id;
                    editComment(addCommentOut);
                }
            }
        });

        comment_count_tv = (TextView) findViewById(R.id.comment_count_tv);
        collect_tv = (TextView) findViewById(R.id.dynamic_detail_collect_tv);
        findViewById(R.id.lineLeft).setOnClickListener(this);
        findViewById(R.id.comment_dynamic_tv).setOnClickListener(this);
        findViewById(R.id.dynamic_detail_share_tv).setOnClickListener(this);
        comment_count_tv.setOnClickListener(this);
        collect_tv.setOnClickListener(this);
    }

    private void getPostDetail() {
        if (postDetailCall != null) {
            postDetailCall.cancel();
        }
        postDetailCall = postService.getPostDetail(id, new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
            @Override
            public void onSuccess(ResponseDto<Postwrapper> dto) {
                // If data or post is missing, the header keeps its previous values.
                if (dto.data != null && dto.data.post != null) {
                    postBean = dto.data.post;
                    setValueToView();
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

    private void setValueToView() {
        TextUtil.setText(post_title_tv, postBean.title);
        // With a formatted time T and 12 views the line reads T, two spaces, then 阅读 12; a null
        // time leaves just 阅读 12.
        TextUtil.setText(post_time_tv, (postBean.updatedTimeFormat == null ? "" : postBean.updatedTimeFormat + "  ")
                + "阅读 " + postBean.views);
        if (!Utils.stringIsNull(postBean.content)) {
            // Content is rendered as HTML with images fetched through PicassoImageGetter; empty
            // content leaves the text view as it was.
            post_content_tv.setText(Html.fromHtml(postBean.content, new PicassoImageGetter(post_content_tv), null));
        }
        showCommentCount();
        showFavorite();
    }

    private void showCommentCount() {
        // With 0 comments the label is just 评论; with 5 it reads 评论 5.
        comment_count_tv.setText(postBean.comments > 0 ? "评论 " + postBean.comments : "评论");
    }

    private void showFavorite() {
        collect_tv.setSelected(postBean.favorited);
        collect_tv.setText(postBean.favorited ? "已收藏" : "收藏");
    }

    /**
     * 精彩评论，结束后（无论成败）再加载全部评论的当前页
     */
    private void getHotComment() {
        if (hotCommentCall != null) {
            hotCommentCall.cancel();
        }
        hotCommentCall = postService.hotComment(id, new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
            @Override
            public void onSuccess(ResponseDto<Postwrapper> dto) {
                // Cleared before the check, so an empty or missing result drops stale hot
                // comments; a failure leaves the cache untouched.
                commentzsHot.clear();
                List<DynamicCommentz> hotComments = dto.data == null ? null : dto.data.hotComments;
                if (hotComments != null && hotComments.size() > 0) {
                    // The title is set on the adapter's shared hotCommon row, which getMoreComment
                    // inserts above the hot comments.
                    adapter.hotCommon.headerTitle = "精彩评论(" + hotComments.size() + ")";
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
                // Chaining here rebuilds the list only after the hot section is settled;
                // getMoreComment uses the current commendpage.page, which refreshComments has set
                // to 1.
                getMoreComment();
            }
        });
    }

    /**
     * 全部评论的第 commendpage.page 页：第一页替换，之后的页追加。列表依次为精彩评论标题、精彩评论、
     * 全部评论标题、全部评论，空的部分连同标题略去。
     */
    private void getMoreComment() {
        if (moreCommentCall != null) {
            moreCommentCall.cancel();
        }
        // Captured so that a failure rolls back only the page it requested, not a page changed
        // meanwhile by a sort toggle or refresh.
        final int requestedPage = commendpage.page;
        moreCommentCall = postService.moreComment(id, commendpage, new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
            @Override
            public void onSuccess(ResponseDto<Postwrapper> dto) {
                Postwrapper data = dto.data;
                // Without data or a pager, the list, caches and pager stay as they were.
                if (data == null || data.pager == null) {
                    return;
                }
                pager = data.pager;
                // A zero total clears both caches, so the rebuilt list is empty and the adapter
                // falls back to its 全部评论(0) empty view.
                if (pager.counts == 0) {
                    commentzsHot.clear();
                    commentzsMore.clear();
                } else if (data.comments != null && data.comments.size() > 0) {
                    // Replace or append is decided by the server's currentPage, not by the
                    // requested page.
                    if (pager.currentPage == 1) {
                        commentzsMore.clear();
                        adapter.allCommon.headerTitle = "全部评论(" + pager.counts + ")";
                    }
                    for (DynamicCommentz commentz : data.comments) {
                        commentz.setItemType(2);
                    }
                    commentzsMore.addAll(data.comments);
                }
                // Example: 2 hot comments and 10 loaded comments give 14 rows: hot title, 2
                // comments, all title, 10 comments.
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
                adapter.notifyDataSetChanged();
                if (postBean != null) {
                    // The server total overrides the post's count, so the bottom bar follows
                    // additions and deletions.
                    postBean.comments = pager.counts;
                    showCommentCount();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Example: scrolling moves the page from 2 to 3 and the request fails, so the page
                // returns to 2 and the next scroll asks for 3 again; a failed page 1 is not
                // changed.
                if (commendpage.page == requestedPage && requestedPage > 1) {
                    commendpage.page = requestedPage - 1;
                }
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Runs for both outcomes, releasing the scroll guard, the progress dialog and the
                // pull spinner.
                isUp = false;
                CommonUtil.dismissProgressDialog();
                pullRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * 点赞或取消点赞；同一条评论可能同时在精彩评论和全部评论里，两处都更新。
     */
    private void starComment(final DynamicCommentz entity) {
        CommonUtil.showProgressDialog(this);
        if (commentStarCall != null) {
            commentStarCall.cancel();
        }
        // The target state is fixed before the request; the same value picks the star or unstar
        // endpoint and the direction of the count change.
        final boolean star = !entity.stared;
        RetrofitAPI.MyCallback<ResponseDto<Postwrapper>> callback = new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
            @Override
            public void onSuccess(ResponseDto<Postwrapper> dto) {
                for (int i = 0; i < adapter.getData().size(); i++) {
                    DynamicCommentz item = adapter.getData().get(i);
                    if (item.getItemType() == 2 && entity.id.equals(item.id)) {
                        // Every matching row is updated, e.g. 4 stars become 5 in both the hot and
                        // the all section.
                        item.stars += star ? 1 : -1;
                        item.stared = star;
                        // Adapter positions include header views, so data index i is shifted by
                        // the header count.
                        adapter.notifyItemChanged(i + adapter.getHeaderLayoutCount());
                        // Keeps the opening comment's star count in step, because it is returned
                        // with result 300.
                        if (dynamicCommentz != null && entity.id.equals(dynamicCommentz.commentId)) {
                            dynamicCommentz.stars = item.stars;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        };
        commentStarCall = star ? postService.dynamicCommentstar(entity.id, callback)
                : postService.dynamicCommentunstar(entity.id, callback);
    }

    private void showDeleteView(final String commentId) {
        // A one-item action sheet: position 0 is 删除, which still asks for confirmation; cancel
        // only closes the sheet.
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"删除"}, activity, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除", "取消", "确定", new DialogUtils.DialogCancleBack() {
                        @Override
                        public void canclecallBack() {
                        }
                    }, new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            deleteComment(commentId);
                        }
                    });
                }
                // The sheet closes whichever item was chosen.
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    private void deleteComment(final String commentId) {
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicService.deleteEntity(commentId, "PC", new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                CommonUtil.showToast(activity, "删除成功");
                // 删掉的正是打开本页的那条评论时，返回时告诉调用方
                if (dynamicCommentz != null && commentId.equals(dynamicCommentz.commentId)) {
                    isDelete = true;
                }
                if (comments != null && commentId.equals(comments.resourceCommentId)) {
                    isDelete = true;
                }
                // Reloading from page one updates both sections and the total after the deletion.
                refreshComments();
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

    private void editComment(AddCommentOut addCommentOut) {
        Intent intent = new Intent(this, EditCommentActivity.class);
        intent.putExtra("addCommentOut", addCommentOut);
        // The edit screen returns the comment under request code 4 rather than posting it;
        // onActivityResult then submits it here.
        startActivityForResult(intent, 4);
    }

    private void login() {
        startActivityForResult(new Intent(this, LoginActivity.class), 200);
    }

    /**
     * 在工作线程里提交评论，成功后重新加载评论
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        // On failure the dialog is dismissed below; on success refreshComments leads to
        // getMoreComment, whose onEndToDo dismisses it.
        CommonUtil.showProgressDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking call, run off the main thread; a BusinessException is reported
                    // through the handler.
                    postService.addComment(addCommentOut);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(activity, "评论成功");
                            isAddComment = true;
                            // Marks the addition for the 300 result and reloads from page one so
                            // the new comment and total appear.
                            refreshComments();
                        }
                    });
                } catch (final BusinessException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                            CommonUtil.showNetIconToast(activity, e.message);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 收藏接口是开关：同一个请求收藏或取消收藏，成功后翻转本地状态
     */
    private void favorite() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new FavoriteService().submitInfo(new ProjectEntity(id, "N"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The local flag is flipped rather than read back, because the same
                            // request both adds and removes the favorite.
                            postBean.favorited = !postBean.favorited;
                            CommonUtil.showToast(activity, postBean.favorited ? R.string.save_successed : R.string.cancle_save);
                            showFavorite();
                        }
                    });
                } catch (final BusinessException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showNetIconToast(activity, e.message);
                        }
                    });
                }
            }
        }).start();
    }

    private void refreshComments() {
        // The page is reset before the hot request, so the chained getMoreComment asks for page
        // one and replaces the all-comments cache.
        commendpage.page = 1;
        getHotComment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lineLeft:
                onBackPressed();
                break;
            case R.id.comment_dynamic_tv:
                if (Utils.isLogin(this)) {
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = id;
                    editComment(addCommentOut);
                } else {
                    login();
                }
                break;
            case R.id.comment_count_tv:
                // Request code 100; the result carries the total and whether comments were added
                // or deleted there.
                Intent intent = new Intent(this, PostCommentsListActivity.class);
                intent.putExtra("id", id);
                startActivityForResult(intent, 100);
                break;
            case R.id.dynamic_detail_collect_tv:
                if (!Utils.isLogin(this)) {
                    login();
                } else if (postBean != null) {
                    favorite();
                }
                break;
            case R.id.dynamic_detail_share_tv:
                if (!Utils.isLogin(this)) {
                    login();
                } else if (postBean != null && !Utils.stringIsNull(postBean.shareUrl)) {
                    DialogUtils.shareDialog(postBean.id, "N", this, postBean.shareUrl, postBean.title,
                            postBean.abstracts, postBean.image);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 4：评论编辑页，结果 1 带回要提交的评论；100：全部评论页，带回评论总数，有增删时重新加载；
     * 200：登录页，登录后重新加载，使点赞和收藏状态对应当前用户。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the edit screen means a comment to submit.
        if (requestCode == 4 && resultCode == 1 && data != null) {
            submitComment((AddCommentOut) data.getSerializableExtra("addCommentOut"));
        } else if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            if (postBean != null) {
                // If the extra is missing, the current count is kept.
                postBean.comments = data.getIntExtra("counts", postBean.comments);
                showCommentCount();
            }
            if (data.getBooleanExtra("isAddComment", false)) {
                isAddComment = true;
            }
            // The list is reloaded only when the other screen added or deleted comments.
            if (data.getBooleanExtra("isAddComment", false) || data.getBooleanExtra("isDeleteComment", false)) {
                refreshComments();
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // The session user is re-read so that the delete-or-reply check, likes and favorite
            // state belong to the new user.
            user = Sessions.getCurrentUser(this);
            getPostDetail();
            refreshComments();
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a comment message, both objects go back, one possibly null, with each
        // flag added only when set.
        if (dynamicCommentz != null || comments != null) {
            Intent intent = new Intent();
            intent.putExtra("dynamicCommentz", dynamicCommentz);
            intent.putExtra("comments", comments);
            if (isDelete) {
                intent.putExtra("isDelete", true);
            }
            if (isAddComment) {
                intent.putExtra("isAddComment", true);
            }
            setResult(300, intent);
        } else if (postBean != null) {
            // The launching intent is reused as the result, with the updated post added under
            // "postbean".
            Intent intent = getIntent();
            intent.putExtra("postbean", postBean);
            setResult(RESULT_OK, intent);
        }
        // setResult comes first, so the result is in place when the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Reloads the post and restarts the comment chain; getMoreComment's onEndToDo stops the
        // spinner.
        getPostDetail();
        refreshComments();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
    }
}
