/*
 * Shows one feed item with its author, text, images, circle link and like list above a sectioned,
 * paged comment list, and lets the user like, favourite, share, delete, comment and reply.
 * onCreate wires the views, then starts a detail fetch on a plain worker thread, whose result
 * reaches fillData through the main-thread handler. It also starts a comment refresh that chains
 * getHotComment into getMoreCOmment, which rebuilds one list of section-header and comment rows
 * for CommentAdapter. A loading overlay stays up until both the detail fetch and the first comment
 * load have set their flags. Login-gated actions start LoginActivity with request 200 and reload
 * on success, and onBackPressed returns results in one of two shapes, chosen by whether the screen
 * was opened from a comment entry.
 */
package com.cylarel.gch.activity.project_circle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.util.FullSpanUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.activity.circle.CircleDetailWithDynamicActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.information.CommentAdapter;
import com.cylarel.gch.adapter.project_circle.DynamicGridViewAdapter;
import com.cylarel.gch.adapter.project_circle.DynamicZanGridViewAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.message.Comments;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.FavoriteService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XGridView;
import com.cylarel.gch.view.pinnedsectionitemdecoration.utils.StickyHeadContainer;
import com.cylarel.gch.view.pinnedsectionitemdecoration.utils.StickyItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;

/**
 * 动态详情
 */
public class DynamicDetailActivity extends BaseFragmentActivity implements
        PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    /**
     * Built with Glide.with(this), so image loads follow the activity's lifecycle; every image
     * load in fillData, loadStar and the adapters shares this manager.
     */
    private RequestManager glide;
    // 上个页面返回的数据
    DynamicNew dynamic;
    /**
     * Session user, read in initVIew and again after a login result. onSimpleItemClick compares
     * comment authors with its id to choose between delete and reply.
     */
    UserDto user;

    // mainList头部
    ImageView dynamic_detail_icon_iv;
    /**
     * Views of the list header, filled by initHeader from header_dynamic_detail and written by
     * fillData and loadStar.
     */
    TextView dynamic_detail_publish_name_tv;
    TextView dynamic_detail_type_recomm_tv;
    TextView dynamic_detail_type_hot_tv;
    TextView dynamic_detail_type_top_tv;
    TextView dynamic_detail_publish_time_tv;
    TextView dynamic_detail_content_tv;
    ImageView one_imagez_iv;
    XGridView dynamic_detail_image_gv;
    LinearLayout dynamic_detail_other_ll;
    ImageView dynamic_detail_other_iv;
    TextView dynamic_detail_other_name_tv;
    TextView dynamic_detail_other_type_tv;
    RelativeLayout dynamic_to_circle_rl;
    TextView dynamic_detail_circle_name_tv;
    LinearLayout dynamic_detail_share_ll;
    LinearLayout dynamic_detail_star_ll;
    ImageView dynamic_detail_star_iv;
    TextView dynamic_detail_star_tv;
    LinearLayout dynamic_detail_zan_ll;
    TextView dynamic_detail_zan_num_tv;
    XGridView dynamic_detail_zan_gv;
    ImageView dynamic_more_zan_iv;
    /**
     * Shown by fillData only when a logged-in user is the author; tapping it opens the delete
     * sheet with type "T".
     */
    TextView tvDelete;
    // 总评论数
    TextView namic_detail_all_comment_num_tv;
    // 精彩评论数
    TextView ynamic_detail_hot_comment_num_tv;
    TextView action_save_tv;
    LinearLayout lineLeft;
    ImageView ivTitle;
    /**
     * Becomes true after the first comment load finishes, so setEmptyView installs the empty
     * placeholder once and not before data has had a chance to arrive.
     */
    private boolean isEmptyView;
    private PullToRefreshRecyclerView pullRecyclerView;
    private RecyclerView mainList;
    // 标记下拉刷新
    boolean isDown;
    // 标记上拉加载更多
    boolean isUp;
    // 评论总页数
    int commentTOtalpage = 0;
    /**
     * Floating copy of the section header currently at the top of the list. Its sort toggle and
     * icon are the sord_iv and dynamic_comments_sord_ll fields, found inside it rather than in the
     * list rows.
     */
    private StickyHeadContainer stickyHeadContainer;
    private RelativeLayout relaLoad;
    //加载图
    private ImageView loading;
    //加载
    private AnimationDrawable animationDrawable;
    /**
     * Data index of the section header last pinned, written by the sticky container's
     * DataCallback.
     */
    private int mStickyPosition;
    private TextView tvHotComments;
    private LinearLayout dynamic_comments_sord_ll;
    ImageView sord_iv;
    private AlertView actionsheet;

    /**
     * Replaced with a fresh adapter each time fillData or loadStar rebuilds the like grid.
     */
    DynamicZanGridViewAdapter zanGridViewAdapter;
    //判断是否有改变
    boolean ischanged = false;

    /**
     * dynamicDetail is called synchronously and throws BusinessException, so it runs on a worker
     * thread. The other requests take a callback and return a Call that this class keeps so it can
     * cancel it.
     */
    DynamicNewService dynamicService = new DynamicNewService();
    FavoriteService favoriteService = new FavoriteService();
    /**
     * Holds the dynamic header view plus a data list that mixes section rows of item type 1
     * (hotCommon, allCommon) with comment rows of item type 2.
     */
    private CommentAdapter adapter;
    // 动态id
    String id;
    /**
     * Set only when the screen was opened from a comment entry. Together with comments it decides
     * whether onBackPressed and deleteEntity use the feed result shape or the comment-entry shape,
     * and its stars field is kept in step with like changes.
     */
    private DynamicCommentz dynamicCommentz;
    private Comments comments;
    /**
     * Set once by the detail thread's finally block and never reset; the handler needs it and
     * isComments before it hides the loading overlay.
     */
    private boolean isData;
    private boolean isComments;
    /**
     * Combined list handed to the adapter: optional hot header plus hot rows, then optional all
     * header plus all rows. getMoreCOmment rebuilds it from the two lists below.
     */
    private List<DynamicCommentz> commentzs = new ArrayList<DynamicCommentz>();
    /**
     * Accumulates pages of the "all comments" section; it is cleared when page 1 arrives, and
     * later pages are appended.
     */
    private List<DynamicCommentz> commentzsMore = new ArrayList<DynamicCommentz>();
    /**
     * Hot comments from the last successful getHotComment; kept as they are if that request fails.
     */
    private List<DynamicCommentz> commentzsHot = new ArrayList<DynamicCommentz>();
    /**
     * Paging and sort state sent with every moreComment request. page starts at 1, and orderFlag 2
     * pairs with the descending icon, 1 with the rising one.
     */
    CommendPager commendpage;

    //是否删除
    private boolean isDelete;
    public static final int COMMENT = 2;

    /**
     * Order matters here: the views and list header must exist before fillData can fill them, and
     * commendpage, created in initVIew, is only read later when listeners fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        // Callers pass either a full dynamicNew or only an id; comments and dynamicCommentz mark
        // the comment-entry launch mode.
        dynamic = (DynamicNew) getIntent().getSerializableExtra("dynamicNew");
        comments = (Comments) getIntent().getSerializableExtra("comments");

        id = getIntent().getStringExtra("id");
        dynamicCommentz = (DynamicCommentz) getIntent().getSerializableExtra("dynamicCommentz");
        setContentView(R.layout.activity_dynamic_detail);
        // findVIewById runs before initVIew, so commendpage is still null here; the scroll, click
        // and sticky callbacks only read it after onCreate returns.
        findVIewById();
        initVIew();
        // With a passed-in item the header is drawn at once from that copy. Otherwise a stub
        // holding only the id stands in, so calls that read dynamic.id work until the fetch
        // replaces it.
        if (dynamic != null) {
            id = dynamic.id;
            fillData();
        } else {
            dynamic = new DynamicNew();
            dynamic.id = id;
        }
        CommonUtil.showProgressDialog(this);
        // Starts the detail fetch; onPullDownToRefresh below also starts one and loads page 1 of
        // the hot and all comments.
        getDynamicDetailMessage();
        onPullDownToRefresh(pullRecyclerView);
    }

    /**
     * Reads the session user and sets the title, and creates the comment pager at page 1 with
     * orderFlag 2.
     */
    private void initVIew() {
        user = Sessions.getCurrentUser(DynamicDetailActivity.this);

        mTitle = "动态详情";
        commendpage = new CommendPager(1);
        commendpage.orderFlag = 2;
    }

    //设置空布局
    private void setEmptyView() {
        // Lets the empty view show together with the header, so the dynamic itself stays visible
        // when it has no comments.
        adapter.setHeaderFooterEmpty(true, false);
        // The empty layout has its own section row, fixed at a count of 0 with the sort toggle
        // hidden, since there is nothing to sort.
        View emptyView = activity.getLayoutInflater().inflate(R.layout.item_empty_comments, null);
        TextView tvHotComments = (TextView) getView(emptyView, R.id.tvHotComments);
        LinearLayout dynamic_comments_sord_ll = (LinearLayout) getView(emptyView, R.id.dynamic_comments_sord_ll);
        tvHotComments.setText("全部评论(0)");
        dynamic_comments_sord_ll.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
    }

    /**
     * Besides finding views, this builds the comment adapter, list header, layout manager, sticky
     * decoration, paging scroll listener and row click handling, and registers this activity as
     * click listener for the header and bottom bar.
     */
    private void findVIewById() {
        ivTitle = (ImageView) findViewById(R.id.ivTitle);
        ivTitle.setImageResource(R.drawable.logo_top);
        relaLoad = (RelativeLayout) findViewById(R.id.relaLoad);

        //加载中
        loading = (ImageView) findViewById(R.id.loading);
        // The loading view's background must be an animation-list drawable, or this cast throws;
        // the overlay stays visible until the handler hides it.
        animationDrawable = (AnimationDrawable) loading.getBackground();

        animationDrawable.start();
        relaLoad.setVisibility(View.VISIBLE);

        pullRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.pullRecyclerView);
        stickyHeadContainer = (StickyHeadContainer) findViewById(R.id.stickyHeadContainer);
        dynamic_comments_sord_ll = (LinearLayout) stickyHeadContainer.findViewById(R.id.dynamic_comments_sord_ll);
        sord_iv = (ImageView) stickyHeadContainer.findViewById(R.id.sord_iv);
        tvHotComments = (TextView) stickyHeadContainer.findViewById(R.id.tvHotComments);
        stickyHeadContainer.setDataCallback(new StickyHeadContainer.DataCallback() {
            @Override
            public void onDataChange(int pos) {
                // The callback gets an adapter position that counts header views, while getData()
                // holds only data rows. Example: with one header, adapter position 3 is data index
                // 2.
                if (adapter.getHeaderLayoutCount() > 0) {
                    pos -= adapter.getHeaderLayoutCount();
                }
                DynamicCommentz dynamicCommentz = adapter.getData().get(pos);
                // Only section rows (type 1) update the pinned copy; scrolling past comment rows
                // leaves it showing the last section.
                if (dynamicCommentz.getItemType() == 1) {
                    mStickyPosition = pos;
                    tvHotComments.setText(dynamicCommentz.headerTitle);
                    // Only the "all comments" section (titleType 2) offers sorting; its icon is
                    // redrawn from commendpage.orderFlag so it matches the current order.
                    if (dynamicCommentz.titleType == 2) {//全部评论
                        if (commendpage.orderFlag == 2) {
                            sord_iv.setImageResource(R.drawable.descending);
                        } else {
                            sord_iv.setImageResource(R.drawable.rise);
                        }
                        dynamic_comments_sord_ll.setVisibility(View.VISIBLE);
                    } else {
                        dynamic_comments_sord_ll.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The library wraps the RecyclerView, and the inner view gets the adapter, layout manager
        // and listeners.
        mainList = pullRecyclerView.getRefreshableView();// 实际可刷新的RecyclerView
        pullRecyclerView.setOnRefreshListener(DynamicDetailActivity.this);
        // Only the pull-down gesture is enabled; further pages come from the scroll listener below
        // instead of a pull-up gesture.
        pullRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter must exist before initHeader, which adds the header view to it. initHeader
        // must also run before the header views get click listeners further down.
        adapter = new CommentAdapter(activity, glide);
        initHeader();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mainList.setLayoutManager(linearLayoutManager);
        // Draws the pinned section header through stickyHeadContainer, which then calls the
        // DataCallback set above.
        mainList.addItemDecoration(new StickyItemDecoration(stickyHeadContainer, 1));
        mainList.setAdapter(adapter);
        mainList.setHasFixedSize(true);
        // 监听 RecyclerView 的滚动事件
        mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page only when the list is at its bottom and more pages remain.
                // Example: with page 2 of 3 loaded, reaching the bottom requests page 3; once page
                // is 3, 3 < 3 fails and scrolling stops requesting.
                if (FullSpanUtil.isSlideToBottom(recyclerView) && commendpage.page < commentTOtalpage && commendpage.page > 0) {
                    // isUp is cleared in getMoreCOmment's onEndToDo, so repeated scroll events
                    // while a page is loading do not skip pages.
                    if (!isUp) {
                        isUp = true;
                        commendpage.page++;
                        getMoreCOmment();
                    }
                }

            }

        });
        // 监听条目使用
        mainList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The same data index is used for section rows and comment rows, and item type
                // chooses how the tapped child view is handled.
                DynamicCommentz dynamicCommentz = adapter.getData().get(position);
                if (dynamicCommentz != null) {
                    switch (dynamicCommentz.getItemType()) {
                        case 1:
                            switch (view.getId()) {
                                // Sort toggle inside the in-list "all comments" row, which mirrors
                                // the toggle in the sticky container handled in onClick.
                                case R.id.dynamic_comments_sord_ll://升序
                                    if (dynamicCommentz.titleType == 2) {
                                        ImageView sord_iv = (ImageView) view.findViewById(R.id.sord_iv);
                                        if (commendpage.orderFlag == 2) {
                                            commendpage.orderFlag = 1;
                                            // The new order is also stored on the header row, so
                                            // the adapter draws the matching icon when the row is
                                            // rebound.
                                            dynamicCommentz.orderFlag = 1;
                                            sord_iv.setImageResource(R.drawable.rise);
                                        } else {
                                            commendpage.orderFlag = 2;
                                            dynamicCommentz.orderFlag = 2;
                                            sord_iv.setImageResource(R.drawable.descending);
                                        }
                                    }
                                    CommonUtil.showProgressDialog(activity);
                                    // A new sort order restarts paging at page 1, and
                                    // getMoreCOmment clears the accumulated rows when page 1 comes
                                    // back.
                                    commendpage.page = 1;
                                    getMoreCOmment();
                                    break;
                            }
                            break;
                        case 2:
                            switch (view.getId()) {
                                case R.id.ivUser://去个人主页
                                    DynamicUtils.jumpToPersonData(activity, dynamicCommentz.user.id);
                                    break;
                                case R.id.lineZan://点赞
                                    if (Utils.isLogin(DynamicDetailActivity.this)) {
                                        // The row's stared flag picks the request; the success
                                        // callbacks update the count and flag locally instead of
                                        // reloading the list.
                                        if (dynamicCommentz.stared) {
                                            unstarComment(position, dynamicCommentz);
                                        } else {
                                            starComment(position, dynamicCommentz);
                                        }
                                    } else {
                                        Intent intent = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                                        // Request code 200 is handled in onActivityResult, which
                                        // reloads the user, detail and comments after a successful
                                        // login.
                                        startActivityForResult(intent, 200);
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                DynamicCommentz dynamicCommentz = adapter.getData().get(position);
                switch (dynamicCommentz.getItemType()) {
                    case 2:
                        if (Utils.isLogin(DynamicDetailActivity.this)) {
                            // The current user's own comments and comments flagged hiddened get
                            // the delete sheet with type "TC" instead of a reply.
                            if (dynamicCommentz.user.id.equals(user.id) || dynamicCommentz.hiddened) {
                                showDeleteView(dynamicCommentz.id, "TC");
                            } else {
                                // 回复评论
                                AddCommentOut addCommentOut = new AddCommentOut();
                                // A reply carries the dynamic id plus the target comment's author
                                // and comment id. submitComment later uses atId to tell a reply
                                // from a top-level comment.
                                addCommentOut.id = dynamic.id;
                                addCommentOut.at = dynamicCommentz.user.id;
                                addCommentOut.atName = dynamicCommentz.user.nickname;
                                addCommentOut.atId = dynamicCommentz.id;
                                Intent intent = new Intent(DynamicDetailActivity.this, EditCommentActivity.class);
                                intent.putExtra("addCommentOut", addCommentOut);
                                // The editor returns result code 1 with the filled AddCommentOut,
                                // which onActivityResult hands to submitComment.
                                startActivityForResult(intent, 4);
                            }
                        } else {
                            Intent intent = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 200);
                        }
                        break;
                }
            }
        });
        // These bottom-bar views come from the activity layout, unlike the header views, which
        // initHeader found in the inflated header.
        lineLeft = (LinearLayout) findViewById(R.id.lineLeft);
        comment_dynamic_tv = (TextView) findViewById(R.id.comment_dynamic_tv);
        comment_dynamic_rl = (RelativeLayout) findViewById(R.id.comment_dynamic_rl);
        dynamic_detail_collect_iv = (ImageView) findViewById(R.id.dynamic_detail_collect_iv);
        dynamic_detail_share_iv = (ImageView) findViewById(R.id.dynamic_detail_share_iv);
        dynamic_detail_zar_iv = (ImageView) findViewById(R.id.dynamic_detail_zar_iv);
        lineLeft.setOnClickListener(this);
        comment_dynamic_rl.setOnClickListener(this);
        dynamic_detail_share_iv.setOnClickListener(this);
        dynamic_detail_collect_iv.setOnClickListener(this);
        one_imagez_iv.setOnClickListener(this);
        dynamic_detail_icon_iv.setOnClickListener(this);
        dynamic_detail_other_ll.setOnClickListener(this);
        dynamic_to_circle_rl.setOnClickListener(this);
        dynamic_detail_share_ll.setOnClickListener(this);
        dynamic_detail_star_ll.setOnClickListener(this);
        dynamic_detail_zan_ll.setOnClickListener(this);
        dynamic_more_zan_iv.setOnClickListener(this);
        dynamic_detail_zar_iv.setOnClickListener(this);
        // This is the sticky container's copy of the sort toggle, handled in onClick; the in-list
        // copy goes through onItemChildClick.
        dynamic_comments_sord_ll.setOnClickListener(this);
    }

    /**
     * 头部
     */

    private void initHeader() {
        // Inflated without a parent and handed to the adapter as its only header in this class, so
        // every adapter position is offset by one from the data index.
        View header = getLayoutInflater().inflate(R.layout.header_dynamic_detail, null);
        dynamic_detail_icon_iv = (ImageView) header.findViewById(R.id.dynamic_detail_icon_iv);
        dynamic_detail_publish_name_tv = (TextView) header.findViewById(R.id.dynamic_detail_publish_name_tv);
        dynamic_detail_type_recomm_tv = (TextView) header.findViewById(R.id.dynamic_detail_type_recomm_tv);
        dynamic_detail_type_hot_tv = (TextView) header.findViewById(R.id.dynamic_detail_type_hot_tv);
        dynamic_detail_type_top_tv = (TextView) header.findViewById(R.id.dynamic_detail_type_top_tv);
        dynamic_detail_publish_time_tv = (TextView) header.findViewById(R.id.dynamic_detail_publish_time_tv);
        dynamic_detail_content_tv = (TextView) header.findViewById(R.id.dynamic_detail_content_tv);
        one_imagez_iv = (ImageView) header.findViewById(R.id.one_imagez_iv);
        dynamic_detail_image_gv = (XGridView) header.findViewById(R.id.dynamic_detail_image_gv);
        dynamic_detail_other_ll = (LinearLayout) header.findViewById(R.id.dynamic_detail_other_ll);
        dynamic_detail_other_iv = (ImageView) header.findViewById(R.id.dynamic_detail_other_iv);
        dynamic_detail_other_name_tv = (TextView) header.findViewById(R.id.dynamic_detail_other_name_tv);
        dynamic_detail_other_type_tv = (TextView) header.findViewById(R.id.dynamic_detail_other_type_tv);
        dynamic_to_circle_rl = (RelativeLayout) header.findViewById(R.id.dynamic_to_circle_rl);
        dynamic_detail_circle_name_tv = (TextView) header.findViewById(R.id.dynamic_detail_circle_name_tv);
        dynamic_detail_share_ll = (LinearLayout) header.findViewById(R.id.dynamic_detail_share_ll);
        dynamic_detail_star_ll = (LinearLayout) header.findViewById(R.id.dynamic_detail_star_ll);
        dynamic_detail_star_iv = (ImageView) header.findViewById(R.id.dynamic_detail_star_iv);
        dynamic_detail_star_tv = (TextView) header.findViewById(R.id.dynamic_detail_star_tv);
        dynamic_detail_zan_ll = (LinearLayout) header.findViewById(R.id.dynamic_detail_zan_ll);
        dynamic_detail_zan_num_tv = (TextView) header.findViewById(R.id.dynamic_detail_zan_num_tv);
        dynamic_detail_zan_gv = (XGridView) header.findViewById(R.id.dynamic_detail_zan_gv);
        dynamic_more_zan_iv = (ImageView) header.findViewById(R.id.dynamic_more_zan_iv);
        tvDelete = (TextView) header.findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(this);

        // From here on adapter.getHeaderLayoutCount() includes this view, which the sticky
        // callback and the like callbacks subtract or add.
        adapter.addHeaderView(header);
    }

    // 获取动态详情
    private void getDynamicDetailMessage() {
        //开启子线程执行耗时操作
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The worker thread prepares a Looper, which is quit once the request has
                // finished.
                Looper.prepare();
                try {
                    // Blocking network call; it throws BusinessException on failure, which the
                    // catch below handles.
                    final DynamicNew fetched = dynamicService.dynamicDetail(id).tweet;
                    if (fetched != null) {
                        // The views are touched only on the main thread. The handler is built as a
                        // field while the activity is created, so it posts there. Each reply fills
                        // in its own dynamic: fillData adds the four-image gap to the one it shows.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                dynamic = fetched;
                                fillData();
                            }

                        });
                    } else {
                        // A reply with no dynamic leaves the views as they were and only closes
                        // the progress dialog.
                        CommonUtil.dismissProgressDialog();
                    }
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(DynamicDetailActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    // Runs on success, empty reply and failure alike, so the first detail attempt
                    // always lets the overlay logic advance; later fetches skip it because isData
                    // stays true.
                    if (!isData) {
                        isData = true;
                        handler.sendEmptyMessage(0);
                    }
                    // Ends the Looper prepared for this thread; the thread then finishes.
                    Looper.myLooper().quit();
                }
            }
        };
        //开启子线程
        new Thread(runnable).start();

    }


    // 填充数据
    private void fillData() {
        // Called both with the passed-in copy and with each fetched copy, so every branch sets
        // visibility in both directions rather than assuming a fresh layout.
        CommonUtil.dismissProgressDialog();
        // The delete action is offered only to a logged-in author of this dynamic.
        if (Utils.isLogin(this) && dynamic.user.id.equals(Sessions.getUserId())) {//删除
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            tvDelete.setVisibility(View.GONE);
        }
        // The avatar is cropped to a circle, with the default avatar as placeholder and as the
        // fallback when there is no photo.
        if (dynamic.user != null && !Utils.stringIsNull(dynamic.user.photo)) {
            glide.using(new GlideImageLoader(this)).load(dynamic.user.photo).placeholder(R.drawable.default_avatar).bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool())).into(dynamic_detail_icon_iv);
        } else {
            dynamic_detail_icon_iv.setImageResource(R.drawable.default_avatar);
        }
        TextUtil.setText(dynamic_detail_publish_name_tv, dynamic.user.nickname);
        // The pin, hot and recommend flags are strings, and each badge shows for "Y" in either
        // case.
        if (dynamic.pin.equals("Y") || dynamic.pin.equals("y")) {
            dynamic_detail_type_top_tv.setVisibility(View.VISIBLE);
        } else {
            dynamic_detail_type_top_tv.setVisibility(View.GONE);
        }
        if (dynamic.hot.equals("Y") || dynamic.hot.equals("y")) {
            dynamic_detail_type_hot_tv.setVisibility(View.VISIBLE);
        } else {
            dynamic_detail_type_hot_tv.setVisibility(View.GONE);
        }
        if (dynamic.recommend.equals("Y") || dynamic.recommend.equals("y")) {
            dynamic_detail_type_recomm_tv.setVisibility(View.VISIBLE);
        } else {
            dynamic_detail_type_recomm_tv.setVisibility(View.GONE);
        }
        TextUtil.setText(dynamic_detail_publish_time_tv, dynamic.createdTimeFormat);
        // Links in the content are made clickable and open through Utils.openUrl.
        TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
        mTextViewLinkUtils.setLink(dynamic_detail_content_tv, dynamic.content, Color.YELLOW,
                Color.parseColor("#507daf"), new TextViewLinkUtils.OnUrlLinkClickListener() {
                    @Override
                    public void onLinkClick(View v, String url) {
                        Utils.openUrl(DynamicDetailActivity.this, url);
                    }
                });
        // 图片
        if (dynamic.imagez != null && dynamic.imagez.size() > 0) {
            // One image gets the large single view, four get the gapped two-by-two layout, and any
            // other count fills the grid in order.
            if (dynamic.imagez.size() == 1) {
                one_imagez_iv.setVisibility(View.VISIBLE);
                dynamic_detail_image_gv.setVisibility(View.GONE);
                glide.using(new GlideImageLoader(activity, 1)).load(dynamic.imagez.get(0).url).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(one_imagez_iv);
            } else if (dynamic.imagez.size() == 4) {
                one_imagez_iv.setVisibility(View.GONE);
                dynamic_detail_image_gv.setVisibility(View.VISIBLE);
                // Four images get an empty placeholder at index 2, so the grid holds five cells:
                // image 0, image 1, blank, image 2, image 3. The grid uses a copy, so
                // dynamic.imagez keeps its four entries.
                // The click handler below therefore strips the blank entry before opening the
                // viewer.
                final List<ImageBean> gridImages = new ArrayList<ImageBean>(dynamic.imagez);
                gridImages.add(2, new ImageBean(""));
                final DynamicGridViewAdapter adapter = new DynamicGridViewAdapter(DynamicDetailActivity.this, glide, gridImages);
                dynamic_detail_image_gv.setAdapter(adapter);
                dynamic_detail_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The blank cell has no url, so tapping it does nothing.
                        if (!Utils.stringIsNull(gridImages.get(position).url)) {
                            List<ImageBean> images = new ArrayList<ImageBean>();
                            images.addAll(gridImages);
                            for (int i = 0; i < images.size(); i++) {
                                if (Utils.stringIsNull(images.get(i).url)) {
                                    images.remove(i);
                                    break;
                                }
                            }
                            Intent intent = new Intent(DynamicDetailActivity.this,
                                    SHowViewPagerImageActivity.class);
                            intent.putExtra("images", (Serializable) images);
                            intent.putExtra("width", adapter.width);
                            intent.putExtra("height", adapter.height);
                            // Grid cells map to image indexes skipping the blank: cell 3 opens
                            // image 2 and cell 4 opens image 3, while cells 0 and 1 keep their
                            // index. Example: tapping the bottom-right cell (4) opens the viewer
                            // at the last of the four images.
                            if (position == 3) {
                                intent.putExtra("position", 2);
                            } else if (position == 4) {
                                intent.putExtra("position", 3);
                            } else {
                                intent.putExtra("position", position);
                            }
                            startActivity(intent);
                        }
                    }
                });
            } else {
                one_imagez_iv.setVisibility(View.GONE);
                dynamic_detail_image_gv.setVisibility(View.VISIBLE);
                // Other counts use the image list as it is, so grid positions equal image indexes.
                final DynamicGridViewAdapter adapter = new DynamicGridViewAdapter(DynamicDetailActivity.this, glide, dynamic.imagez);
                dynamic_detail_image_gv.setAdapter(adapter);
                // A 5 dp gap between cells is set here only; the four-image grid keeps its layout
                // spacing.
                dynamic_detail_image_gv.setHorizontalSpacing(Utils.dip2px(this, 5));
                dynamic_detail_image_gv.setVerticalSpacing(Utils.dip2px(this, 5));
                dynamic_detail_image_gv
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent intent = new Intent(DynamicDetailActivity.this,
                                        SHowViewPagerImageActivity.class);
                                intent.putExtra("images", (Serializable) dynamic.imagez);
                                intent.putExtra("position", position);
                                intent.putExtra("width", adapter.width);
                                intent.putExtra("height", adapter.height);
                                startActivity(intent);
                            }
                        });

            }
        } else {
            one_imagez_iv.setVisibility(View.GONE);
            dynamic_detail_image_gv.setVisibility(View.GONE);
        }
        if (Utils.stringIsNull(dynamic.circleName)) {
            dynamic_to_circle_rl.setVisibility(View.GONE);
        } else {
            dynamic_to_circle_rl.setVisibility(View.VISIBLE);
            TextUtil.setText(dynamic_detail_circle_name_tv, dynamic.circleName);
        }
        // 赞
        dynamic_detail_star_iv.setSelected(dynamic.stared);
        // The grid gets its own copy of the likers, and the click handler below reads from this
        // copy.
        List<DynamicUser> starzs = new ArrayList<DynamicUser>();
        if (dynamic.stars == 0) {
            TextUtil.setText(dynamic_detail_star_tv, "赞");
            dynamic_detail_zan_ll.setVisibility(View.GONE);
        } else {
            // A non-zero count replaces the "赞" label with the number and shows the liker row with
            // its "N人赞了" caption.
            TextUtil.setText(dynamic_detail_star_tv, dynamic.stars);
            dynamic_detail_zan_ll.setVisibility(View.VISIBLE);
            dynamic_detail_zan_num_tv.setText(dynamic.stars + "人赞了");
            if (dynamic.starz != null) {
                starzs.addAll(dynamic.starz);
            }
            // The grid is sized in raw pixels from the screen width: its width is the screen minus
            // 120 px.
            WindowManager wm = this.getWindowManager();
            Display display = wm.getDefaultDisplay();
            int wh = display.getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    wh - 120, RelativeLayout.LayoutParams.WRAP_CONTENT);
            dynamic_detail_zan_gv.setLayoutParams(params);
            // itemWidth is the number of 40 dp avatars that fit after 60 dp of margins, and the
            // column width splits the screen minus (n+1) 10 dp gaps across n columns. Example at
            // density 3 with a 1080 px screen: (1080-180)/120 = 7 columns, each (1080-8*30)/7 =
            // 120 px.
            int itemWidth = (wh - Utils.dip2px(this, 60))
                    / Utils.dip2px(this, 40);
            dynamic_detail_zan_gv.setColumnWidth((wh - (itemWidth + 1)
                    * Utils.dip2px(this, 10))
                    / itemWidth);
            dynamic_detail_zan_gv.setStretchMode(GridView.NO_STRETCH);
            dynamic_detail_zan_gv.setNumColumns(GridView.AUTO_FIT);
            dynamic_detail_zan_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            zanGridViewAdapter = new DynamicZanGridViewAdapter(
                    DynamicDetailActivity.this, glide, starzs);
            dynamic_detail_zan_gv.setAdapter(zanGridViewAdapter);
            dynamic_detail_zan_gv
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Opens the profile of the tapped liker from this fillData's copy of
                            // the list.
                            DynamicUtils.jumpToPersonData(DynamicDetailActivity.this, starzs.get(position).id);
                        }
                    });
        }
        // The favourite icon's selected state mirrors the favorited flag; saveById flips both
        // after its request returns.
        dynamic_detail_collect_iv.setSelected(dynamic.favorited);
    }


    // 赞
    private void starComment(final int position, final DynamicCommentz entity) {
        // Likes one comment. The progress dialog is closed in onEndToDo, which runs whether the
        // request succeeded or failed.
        CommonUtil.showProgressDialog(this);
        // Only one like request is in flight at a time; a new tap cancels the previous call.
        if (dynamicCommentstarCall != null) {
            dynamicCommentstarCall.cancel();
        }
        dynamicCommentstarCall = dynamicService.dynamicCommentstar(entity.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                // The same comment can appear in both the hot and the all section, so every row
                // with a matching id is updated. p counts the matches, and the loop returns once
                // more than two have been updated.
                int p = 0;
                // Data indexes are shifted by the header count to get the adapter position that
                // notifyItemChanged needs.
                int headerLayoutCount = adapter.getHeaderLayoutCount();

                for (int i = 0; i < adapter.getData().size(); i++) {
                    DynamicCommentz dynamicCommentz = adapter.getData().get(i);
                    if (entity.id.equals(dynamicCommentz.id)) {
                        dynamicCommentz.stars++;
                        dynamicCommentz.stared = true;
                        adapter.notifyItemChanged(i + headerLayoutCount);
                        // Copies the new count onto the comment this screen was opened from, when
                        // it is the starred one, so it travels back in the result intent from
                        // onBackPressed.
                        if (DynamicDetailActivity.this.dynamicCommentz != null
                                && entity.id.equals(DynamicDetailActivity.this.dynamicCommentz.commentId)) {
                            DynamicDetailActivity.this.dynamicCommentz.stars = dynamicCommentz.stars;
                        }
                        p++;
                        if(p>2){
                            return;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(DynamicDetailActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    private Call<ResponseDto<DynamicNewWrapper>> dynamicCommentstarCall;

    // 取消赞
    private void unstarComment(final int position, final DynamicCommentz entity) {
        // Mirror of starComment: on success it lowers the count and clears the stared flag on
        // every matching row.
        CommonUtil.showProgressDialog(this);
        if (dynamicCommentunstarCall != null) {
            dynamicCommentunstarCall.cancel();
        }
        dynamicCommentunstarCall = dynamicService.dynamicCommentunstar(entity.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                int p = 0;
                int headerLayoutCount = adapter.getHeaderLayoutCount();

                for (int i = 0; i < adapter.getData().size(); i++) {
                    DynamicCommentz dynamicCommentz = adapter.getData().get(i);
                    if (entity.id.equals(dynamicCommentz.id)) {
                        dynamicCommentz.stars--;
                        dynamicCommentz.stared = false;
                        adapter.notifyItemChanged(i + headerLayoutCount);
                        if (DynamicDetailActivity.this.dynamicCommentz != null
                                && entity.id.equals(DynamicDetailActivity.this.dynamicCommentz.commentId)) {
                            // Copies the lowered count onto the entry comment, so it goes back
                            // through onBackPressed.
                            DynamicDetailActivity.this.dynamicCommentz.stars = dynamicCommentz.stars;
                        }
                        p++;
                        if(p>2){
                            return;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(DynamicDetailActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    private Call<ResponseDto<DynamicNewWrapper>> dynamicCommentunstarCall;

    private void addFlowlayout(int index, List<String> tags) {
    }

    /**
     * 删除的popwindow
     *
     * @param id         主键id
     * @param entityType 标志 删除动态还是删除评论 T:动态 TC:评论
     */
    public void showDeleteView(final String id, final String entityType) {
        // Action sheet with a single "删除" entry, followed by a confirm dialog; only confirming
        // calls deleteEntity. The sheet is dismissed whichever entry was tapped.
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"删除"}, activity, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除"
                            , "取消", "确定", new DialogUtils.DialogCancleBack() {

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

    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;

    // 删除
    private void deleteEntity(final String id, final String entityType) {
        // A new delete cancels any earlier one still running.
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicService.deleteEntity(id, entityType, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto dto) {
                CommonUtil.showToast(activity, "删除成功");
                // Without entry extras the screen came from the feed; otherwise it came from a
                // comment or message entry, which expects result code 300 with flags.
                if (dynamicCommentz == null && comments == null) {
                    // Deleting the dynamic from the feed returns RESULT_OK with the deleted item
                    // and isDelete, then closes the screen.
                    if ("T".equals(entityType)) {// 删除的是动态
                        Intent intent = new Intent();
                        intent.putExtra("dynamic", dynamic);
                        intent.putExtra("isDelete", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {// 删除的是评论
                        // A deleted comment only needs the list reloaded, which also reloads the
                        // detail.
                        onPullDownToRefresh(pullRecyclerView);
                    }
                } else {
                    if ("T".equals(entityType)) {// 删除的是动态
                        if (dynamicCommentz != null) {
                            // With no resourceCommentId the entry points straight at this dynamic,
                            // so it counts as deleted; otherwise only the resource behind the
                            // entry is flagged deleted.
                            if (Utils.stringIsNull(dynamicCommentz.resourceCommentId)) {
                                isDelete = true;
                            } else {
                                dynamicCommentz.resourceResourceDeleted = true;
                            }
                        }
                        if (comments != null) {
                            if (Utils.stringIsNull(comments.resourceCommentId)) {
                                isDelete = true;
                            } else {
                                comments.resourceResourceDeleted = true;
                            }
                        }
                        // Goes through onBackPressed so the comment-entry result with the updated
                        // flags is set before the screen closes.
                        onBackPressed();
                    } else {// 删除的是评论
                        onPullDownToRefresh(pullRecyclerView);
                        // If the deleted comment is the one the screen was opened from, the caller
                        // is told through isDelete.
                        if (dynamicCommentz != null && id.equals(dynamicCommentz.commentId)) {
                            isDelete = true;
                        }
                        if (comments != null && id.equals(comments.resourceCommentId)) {
                            isDelete = true;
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

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Builds the screen's result for both launch modes; every exit through back, the title bar
        // or a delete goes through here.
        if (dynamicCommentz == null && comments == null) {
            // In feed mode the launching intent is returned, carrying its original extras plus the
            // current copy of the dynamic.
            Intent intent = getIntent();
            if (isDelete) {
                intent.putExtra("isDelete", isDelete);
            }
            intent.putExtra("dynamic", dynamic);
            setResult(RESULT_OK, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("dynamicCommentz", dynamicCommentz);
            intent.putExtra("comments", comments);
            if (isDelete) {
                intent.putExtra("isDelete", isDelete);
            }
            if (isAddComment) {
                intent.putExtra("isAddComment", isAddComment);
            }
            // Comment-entry mode uses custom result code 300 and returns both entry objects, with
            // isDelete and isAddComment added only when true.
            setResult(300, intent);
        }
        super.onBackPressed();
    }

    /**
     * 点击事件
     */

    TextView comment_dynamic_tv;// 评论
    RelativeLayout comment_dynamic_rl;// 评论布局
    ImageView dynamic_detail_collect_iv;// 收藏图片
    ImageView dynamic_detail_share_iv;// 分享图片
    ImageView dynamic_detail_zar_iv;// 赞图片

    /**
     * One handler for the header, bottom bar and sticky-toggle clicks. Every action that needs an
     * account sends a logged-out user to LoginActivity with request 200 instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_more_zan_iv:
                // The full liker list opens only when there is at least one liker in memory; it
                // receives the whole dynamic.
                if (dynamic.starz != null && dynamic.starz.size() > 0) {
                    Intent intent = new Intent(DynamicDetailActivity.this, ZaiListActivity.class);
                    intent.putExtra("dynamic", dynamic);
                    startActivity(intent);
                }
                break;
            // Writes a new top-level comment: the AddCommentOut carries only the dynamic id, so
            // atId stays empty.
            case R.id.comment_dynamic_rl:// 评论
                if (Utils.isLogin(DynamicDetailActivity.this)) {
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = dynamic.id;
                    Intent intent = new Intent(DynamicDetailActivity.this, EditCommentActivity.class);
                    intent.putExtra("addCommentOut", addCommentOut);
                    startActivityForResult(intent, 4);
                } else {
                    Intent intent = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.dynamic_detail_collect_iv:// 收藏
                if (Utils.isLogin(DynamicDetailActivity.this)) {
                    saveById();
                } else {
                    Intent intent = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.dynamic_detail_share_iv:// 分享
                if (Utils.isLogin(DynamicDetailActivity.this)) {// 调用分享接口
                    if (!Utils.stringIsNull(dynamic.shareUrl)) {
                        // Sharing needs a share URL. Without content a fixed invitation title is
                        // used, and the first image, if any, becomes the share image.
                        if (Utils.stringIsNull(dynamic.content)) {// 无内容
                            DialogUtils.shareDialog(dynamic.id, "T", DynamicDetailActivity.this, dynamic.shareUrl, "我在工程汇APP发布了动态，快来看看！", "工程汇APP--6000万从业者共同的家",
                                    dynamic.imagez != null && dynamic.imagez.size() > 0 ? dynamic.imagez.get(0).url : "");
                        } else {
                            if (dynamic.imagez != null && dynamic.imagez.size() > 0) {// 有图片
                                DialogUtils.shareDialog(dynamic.id, "T", DynamicDetailActivity.this, dynamic.shareUrl, dynamic.content, "工程汇APP--6000万从业者共同的家", dynamic.imagez.get(0).url);
                            } else {// 没图片
                                DialogUtils.shareDialog(dynamic.id, "T", DynamicDetailActivity.this, dynamic.shareUrl, dynamic.content, "工程汇APP--6000万从业者共同的家", "");
                            }
                        }
                    }

                } else {
                    Intent intent = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.dynamic_detail_zar_iv:// 赞
                if (Utils.isLogin(DynamicDetailActivity.this)) {
                    // Both like controls (this icon and the header's star row) toggle by the
                    // in-memory stared flag.
                    if (dynamic.stared) {
                        unstarDynamic();
                    } else {
                        starDynamic();
                    }
                } else {
                    Intent intent = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.lineLeft://返回
                onBackPressed();
                break;
            case R.id.tvDelete://删除动态
                if (Utils.isLogin(DynamicDetailActivity.this)) {
                    showDeleteView(dynamic.id, "T");
                } else {
                    Intent intent = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.comment_dynamic_tv:// 评论
                if (Utils.isLogin(DynamicDetailActivity.this)) {
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = dynamic.id;
                    Intent intent = new Intent(DynamicDetailActivity.this, EditCommentActivity.class);
                    intent.putExtra("addCommentOut", addCommentOut);
                    startActivityForResult(intent, 4);
                } else {
                    Intent intent = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.dynamic_detail_icon_iv:
                DynamicUtils.jumpToPersonData(DynamicDetailActivity.this, dynamic.user.id);
                break;
            // The single image opens at index 0, and the view's current size is passed along to
            // the viewer.
            case R.id.one_imagez_iv:
                Intent intent = new Intent(DynamicDetailActivity.this,
                        SHowViewPagerImageActivity.class);
                intent.putExtra("images", (Serializable) dynamic.imagez);
                intent.putExtra("position", 0);
                intent.putExtra("width", one_imagez_iv.getWidth());
                intent.putExtra("height", one_imagez_iv.getHeight());
                startActivity(intent);
                break;
            case R.id.dynamic_to_circle_rl:
                // The circle row opens the circle only when a circle id is present.
                if (!Utils.stringIsNull(dynamic.circleId)) {
                    Intent intent2 = new Intent(DynamicDetailActivity.this,
                            CircleDetailWithDynamicActivity.class);
                    intent2.putExtra("id", dynamic.circleId);
                    startActivity(intent2);
                }
                break;
            case R.id.dynamic_detail_share_ll:
                if (Utils.isLogin(DynamicDetailActivity.this)) {
                    if (!Utils.stringIsNull(dynamic.shareUrl)) {
                        // This header share passes an empty title, unlike the bottom-bar share.
                        String imageUrl = dynamic.imagez != null && dynamic.imagez.size() > 0 ? dynamic.imagez.get(0).url : "";
                        DialogUtils.shareDialog(dynamic.id, "T", DynamicDetailActivity.this, dynamic.shareUrl, dynamic.content, "", imageUrl);
                    }
                } else {
                    Intent intent1 = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent1, 200);
                }
                break;
            case R.id.dynamic_detail_star_ll:// 赞
                if (Utils.isLogin(DynamicDetailActivity.this)) {
                    if (dynamic.stared) {
                        unstarDynamic();
                    } else {
                        starDynamic();
                    }
                } else {
                    Intent intent1 = new Intent(DynamicDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent1, 200);
                }
                break;
            case R.id.dynamic_comments_sord_ll://全部评论排序
                // Flips the order between 2 and 1, and writes it to the in-list header row so both
                // toggles show the same icon.
                if (commendpage.orderFlag == 2) {
                    commendpage.orderFlag = 1;
                    adapter.allCommon.orderFlag = 1;
                    sord_iv.setImageResource(R.drawable.rise);
                } else {
                    commendpage.orderFlag = 2;
                    adapter.allCommon.orderFlag = 2;
                    sord_iv.setImageResource(R.drawable.descending);
                }
                CommonUtil.showProgressDialog(this);
                // Reloads from page 1 in the new order; page 1 replaces the accumulated
                // all-comments rows.
                commendpage.page = 1;
                getMoreCOmment();
                break;
        }
    }


    private void saveById() {
        //开启子线程执行耗时操作
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs the blocking favourite request on a worker thread with its own Looper,
                // which the finally block quits.
                Looper.prepare();
                try {
                    // The same request is sent whether or not the item is already favourited; only
                    // the local state decides which message shows.
                    favoriteService.submitInfo(new ProjectEntity(id, "T"));
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // After the request returns, the local flag and icon flip on the main
                            // thread: favourited becomes unfavourited and the reverse.
                            if (dynamic.favorited) {
                                CommonUtil.showToast(DynamicDetailActivity.this,
                                        R.string.cancle_save);
                                dynamic.favorited = false;
                                dynamic_detail_collect_iv.setSelected(false);
                            } else {
                                CommonUtil.showToast(DynamicDetailActivity.this,
                                        R.string.save_successed);
                                dynamic.favorited = true;
                                dynamic_detail_collect_iv.setSelected(true);
                            }
                        }

                    });
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(DynamicDetailActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        //开启子线程
        new Thread(runnable).start();

    }

    // 详情和评论都加载完后隐藏加载图
    Handler handler = new Handler() {
        // Both the detail thread and the first comment load send message 0 once. Until both flags
        // are set the check re-posts itself every 500 ms.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Example: the detail finishes at 0 s and comments at 1.2 s. Checks at 0, 0.5
                    // and 1.0 s re-post, and the 1.2 s message hides the overlay.
                    if (isData && isComments) {
                        relaLoad.setVisibility(View.GONE);
                        animationDrawable.stop();
                        // Drops any check still queued from the other chain, so the overlay logic
                        // ends after the first success.
                        handler.removeMessages(0);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the user, the detail (with its delete and like state) and page
        // 1 of comments are all reloaded.
        if (resultCode == RESULT_OK && requestCode == 200) {// 登录
            user = Sessions.getCurrentUser(DynamicDetailActivity.this);
            CommonUtil.showProgressDialog(this);
            getDynamicDetailMessage();
            commendpage.page = 1;
            onPullDownToRefresh(pullRecyclerView);
        } else if (resultCode == 1 && requestCode == 4) {// 添加评论
            // The editor returns result code 1 with the comment to send, which goes straight to
            // the server.
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);

        }

    }

    private Call<ResponseDto<DynamicNewWrapper>> addCommentCall;
    //是否添加评论
    private boolean isAddComment;

    // 发表评论
    private void submitComment(final AddCommentOut addCommentOut) {
        // A new submission cancels an earlier one still in flight.
        if (addCommentCall != null) {
            addCommentCall.cancel();
        }
        CommonUtil.showProgressDialog(activity);
        addCommentCall = dynamicService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto dto) {
                // Raises the local comment count and marks isAddComment, so onBackPressed reports
                // the new comment, then reloads the list.
                dynamic.comments++;
                ischanged = true;
                isAddComment = true;
                CommonUtil.showToast(DynamicDetailActivity.this, "评论成功");
                onPullDownToRefresh(pullRecyclerView);
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // A failure message containing "删除" means the target is gone and gets a dialog;
                // any other error gets a toast.
                if (!Utils.stringIsNull(message) && message.contains("删除")) {
                    DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {

                        @Override
                        public void okcallBack() {
                            // Without atId the comment was on the dynamic itself, so the screen
                            // reports deletion and closes; for a reply only the list is reloaded.
                            if (Utils.stringIsNull(addCommentOut.atId)) {
                                isDelete = true;
                                onBackPressed();
                            } else {
                                onPullDownToRefresh(pullRecyclerView);
                            }
                        }
                    });
                } else {
                    CommonUtil.showNetIconToast(activity, message);
                }
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }


    //精彩评论
    private Call<ResponseDto<DynamicNewWrapper>> hotCommentCall;

    /**
     * First half of a comment refresh: loads the hot comments, then always continues with
     * getMoreCOmment from onEndToDo, even if this request fails.
     */
    private void getHotComment() {
        if (hotCommentCall != null) {
            hotCommentCall.cancel();
        }
        hotCommentCall = dynamicService.hotComment(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                // Cleared only on success; a failed request leaves the previous hot rows in place
                // for the rebuild.
                commentzsHot.clear();
                List<DynamicCommentz> hotComments = dto.data.hotComments;
                if (hotComments != null && hotComments.size() > 0) {
                    // The section title carries the count, for example "精彩评论(3)", and every row is
                    // marked as a comment row (type 2).
                    adapter.hotCommon.headerTitle = "精彩评论(" + hotComments.size() + ")";
                    for (DynamicCommentz commentz:hotComments) {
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
                getMoreCOmment();
            }
        });
    }

    //更多评论
    private Call<ResponseDto<DynamicNewWrapper>> moreCommentCall;

    /**
     * Loads the current commendpage page and order, merges it into the all-comments rows and
     * rebuilds the adapter's list. Both refreshes and the scroll listener come through here.
     */
    private void getMoreCOmment() {
        if (moreCommentCall != null) {
            moreCommentCall.cancel();
        }
        // Raw callback, so dto.data is cast to DynamicNewWrapper below.
        moreCommentCall = dynamicService.moreComment(dynamic.id,commendpage, new RetrofitAPI.MyCallback() {
            @Override
            public void onSuccess(ResponseDto dto) {
                // A reply without pager data changes nothing, but onEndToDo still ends the refresh
                // and releases the paging flag.
                DynamicNewWrapper data = (DynamicNewWrapper) dto.data;
                //分页数据存在才刷新数据
                if (data.pager != null) {
                    // Total page count, which bounds the scroll listener's paging.
                    commentTOtalpage = data.pager.pages;
                    List<DynamicCommentz> comments = data.comments;
                    // A total of zero clears every section, including the hot rows, so the empty
                    // view shows.
                    if (data.pager.counts == 0) {
                        commentzs.clear();
                        commentzsHot.clear();
                        commentzsMore.clear();
                    } else {
                        if (comments != null && comments.size() > 0) {
                            // Page 1 replaces the accumulated rows and refreshes the all-section
                            // title with the total, such as "全部评论(25)"; later pages only append.
                            if (data.pager.currentPage == 1) {
                                commentzsMore.clear();
                                adapter.allCommon.headerTitle = "全部评论(" + data.pager.counts + ")";
                                adapter.allCommon.setItemType(1);
                            }
                            for (DynamicCommentz commentz:comments) {
                                commentz.setItemType(2);
                            }
                            commentzsMore.addAll(comments);
                        }
                    }
                    // Example: 2 hot comments and page 1 of 10 gives [hot header, 2 hot, all
                    // header, 10 comments], 14 rows; page 2 then makes 24.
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
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // 清除下拉刷新标记
                isDown = false;
                // Refresh flags are cleared and the pull indicator reset whether the request
                // succeeded, failed or was empty.
                isUp = false;
                pullRecyclerView.onRefreshComplete();
                // The empty view goes in only after the first load has finished, so it does not
                // appear before data arrives.
                if (!isEmptyView) {
                    isEmptyView = true;
                    setEmptyView();
                }
                // Signals the overlay handler once, after the first comment load.
                if (!isComments) {
                    isComments = true;
                    handler.sendEmptyMessage(0);// 加载完评论
                }
            }
        });
    }

    // 赞动态
    private void starDynamic() {
        // Likes the dynamic and updates the count, flag and liker list locally instead of fetching
        // the detail again.
        CommonUtil.showProgressDialog(this);
        if (dynamicStarCall != null) {
            dynamicStarCall.cancel();
        }
        // Uses the id field, which onCreate set to the same value as dynamic.id.
        dynamicStarCall = dynamicService.dynamicStar(id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                dynamic.stared = true;
                dynamic.stars++;
                ischanged = true;
                // 自己加到赞人列表
                UserDto user = Sessions.getCurrentUser(DynamicDetailActivity.this);
                if (dynamic.starz == null) {
                    dynamic.starz = new ArrayList<DynamicUser>();
                }
                DynamicUser dynamicStarz = new DynamicUser(user.id, Utils.getUserNickname(DynamicDetailActivity.this, user), user.photo);
                // The current user goes to the front of the liker list, so the grid shows them
                // first.
                dynamic.starz.add(0, dynamicStarz);
                // 重新加载赞数据
                loadStar();
                // The entry comment gets the new like count, which goes back through
                // onBackPressed.
                if (dynamicCommentz != null) {
                    dynamicCommentz.stars = dynamic.stars;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(DynamicDetailActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    private Call<ResponseDto<DynamicNewWrapper>> dynamicStarCall;

    // 取消赞动态
    private void unstarDynamic() {
        // Mirror of starDynamic: on success the count drops, the flag clears and the current
        // user's first entry leaves the liker list.
        CommonUtil.showProgressDialog(this);
        if (dynamicunstarCall != null) {
            dynamicunstarCall.cancel();
        }
        dynamicunstarCall = dynamicService.dynamicunstar(id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                CommonUtil.dismissProgressDialog();
                ischanged = true;
                dynamic.stared = false;
                dynamic.stars--;
                if (dynamic.starz != null) {
                    for (int i = 0; i < dynamic.starz.size(); i++) {
                        // Removes only the first entry matching the session user's id; the list
                        // stays as it was if they are not in it.
                        if (dynamic.starz.get(i).id.equals(Sessions.getCurrentUser(DynamicDetailActivity.this).id)) {
                            dynamic.starz.remove(i);
                            break;
                        }
                    }
                }
                // 重新加载赞数据
                loadStar();
                if (dynamicCommentz != null) {
                    dynamicCommentz.stars = dynamic.stars;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(DynamicDetailActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    private Call<ResponseDto<DynamicNewWrapper>> dynamicunstarCall;

    /**
     * Redraws only the like row from the in-memory dynamic, using the same sizing as fillData. The
     * grid gets a new adapter over a fresh copy of the likers, and with zero likes that copy is
     * empty while the row is hidden.
     */
    private void loadStar() {
        // 赞
        dynamic_detail_star_iv.setSelected(dynamic.stared);
        List<DynamicUser> starzs = new ArrayList<DynamicUser>();
        if (dynamic.stars == 0) {
            TextUtil.setText(dynamic_detail_star_tv, "赞");
            dynamic_detail_zan_ll.setVisibility(View.GONE);
        } else {
            TextUtil.setText(dynamic_detail_star_tv, dynamic.stars);
            dynamic_detail_zan_ll.setVisibility(View.VISIBLE);
            dynamic_detail_zan_num_tv.setText(dynamic.stars + "人赞了");
            if (dynamic.starz != null) {
                starzs.addAll(dynamic.starz);
            }

        }
        // Same pixel sizing as in fillData: at density 3 a 1080 px screen gives 7 columns of 120
        // px.
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int wh = display.getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                wh - 120, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dynamic_detail_zan_gv.setLayoutParams(params);
        int itemWidth = (wh - Utils.dip2px(this, 60))
                / Utils.dip2px(this, 40);
        dynamic_detail_zan_gv.setColumnWidth((wh - (itemWidth + 1)
                * Utils.dip2px(this, 10))
                / itemWidth);
        dynamic_detail_zan_gv.setStretchMode(GridView.NO_STRETCH);
        dynamic_detail_zan_gv.setNumColumns(GridView.AUTO_FIT);
        dynamic_detail_zan_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        zanGridViewAdapter = new DynamicZanGridViewAdapter(
                DynamicDetailActivity.this, glide, starzs);
        dynamic_detail_zan_gv.setAdapter(zanGridViewAdapter);
    }


    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // A full refresh: it fetches the detail again, then marks a pull-down so onPullUpToRefresh
        // restarts comments at page 1.
        getDynamicDetailMessage();
        isDown = true;
        // Called directly with isDown set, so the pull-down branch below resets the page and loads
        // hot comments first.
        onPullUpToRefresh(pullRecyclerView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // isDown distinguishes a pull-down refresh, which starts over from hot comments and page
        // 1, from a plain load of the next page of all comments.
        if (isDown) {
            commendpage.page = 1;
            getHotComment();
            isUp = false;
        } else {
            isDown = false;
            isUp = true;
            getMoreCOmment();
        }
    }
}
