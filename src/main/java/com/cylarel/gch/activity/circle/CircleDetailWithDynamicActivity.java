/*
 * Shows one circle's header (name, follower and post counts, icon, follow state) above a paged
 * list of its posts that can be sorted, refreshed, starred, deleted and shared. Startup sends two
 * requests: one for the circle header and one for the first page of posts. The loading overlay is
 * hidden only after both have finished, which the handler checks by polling the isData and isList
 * flags. The dynamicOut query (tab, page, circle id) is the shared state: sort choices,
 * pull-to-refresh, load-more and returning screens change it and then call
 * getDynamicListFromServer. That method rebuilds or extends the dynamics list and pushes it to the
 * adapter. The circle object starts with only an id and is replaced with server data. Follow
 * actions and child screens then update it, and it is handed back to the caller on back press.
 */
package com.cylarel.gch.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseAppCompatActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicNewActivity;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapter2;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapterForhome;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.CircleNewWrapper;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.GlobalVar;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.CustomToolbar;
import com.cylarel.gch.view.EmptyRecyclerViewWithScroll;
import com.cylarel.gch.view.OnLoadMoreListener;
import com.cylarel.gch.view.bar.BarManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 圈子详情--动态，单个圈子详情
 */

public class CircleDetailWithDynamicActivity extends BaseAppCompatActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Views looked up once in initVIew. The views with a white variant sit over the header image,
     * and the offset listener swaps their icons and fades them as the header collapses.
     */
    ImageView ivBack,ivTop, circle_detail_icon_iv, circle_dynamic_choose_white_iv, circle_dynamic_choose_iv, circle_follow_iv,
            publish_dynamic_iv, refresh_dynamic_iv, btn_title_right_white, btn_title_right, circle_bg_iv;
    TextView tvBack, fitter_by_new_reply_tv, fitter_by_new_hot_tv, fitter_by_new_publish_tv,
            circle_dynamic_choose_tv, circle_follow_tv,
            circle_name_tv, follow_num_tv, dynamic_num_tv, no_data_tv, circle_dynamic_choose_white_tv;
    FrameLayout circle_detail_fl;
    PopupWindow popupWindow;
    LinearLayout circle_intro_ll, circle_follow_ll, circlr_dynamic_choose_ll, circlr_dynamic_choose_white_ll, lineBack, lineBack1;
    EmptyRecyclerViewWithScroll main_list;
    DynamicListAdapter2 adapter;
    SwipeRefreshLayout swiperefreshlayout;
    private RelativeLayout relaLoad;
    Circle circle;
    CustomToolbar toolbar;
    AppBarLayout appbarlayout;
    /**
     * Set by the app bar offset listener and read by the sort popup. It is true only while the
     * header is fully collapsed.
     */
    private boolean isCollapsed;
    /**
     * Each request handle below is kept so a repeat of the same action can cancel the one still in
     * flight before starting a new one.
     */
    private Call<ResponseDto<DynamicNewWrapper>> dynamicunstarCall;
    private Call<ResponseDto<DynamicNewWrapper>> dynamicStarCall;
    private Call<ResponseDto<CircleNewWrapper>> circleIntroCall;
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;
    private Call<ResponseDto<DynamicNewWrapper>> addCommentCall;
    /**
     * Held in a field so the item-click callback can dismiss the same sheet it belongs to.
     */
    private AlertView actionsheet;

    /**
     * Request code for the publish screen. It is checked with resultCode 1 (a comment to submit)
     * and with RESULT_OK (a new post was published).
     */
    public static final int PUBLISH_DYNAMIC = 4;
    /**
     * Single list shared with the adapter. Every change is made in place here and then handed over
     * through adapter.changeData, so positions from adapter callbacks index into this list.
     */
    List<DynamicNew> dynamics;
    /**
     * Request code for the circle introduction screen, whose result carries an updated Circle.
     */
    public final int DATA_CHANGE = 2;
    /**
     * Query sent with every list request: tab selects the sort order ("C", "RH" or "N"), page is
     * 1-based and cid is the circle id.
     */
    DynamicOut dynamicOut;
    private RequestManager glide;
    CircleServiceNew circleService = new CircleServiceNew();
    DynamicNewService dynamicNewService = new DynamicNewService();
    /**
     * Replaced by the server's pager after each successful list load. onLoadMore compares
     * currentPage with pages to decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    /**
     * Guards setEmptyView so the empty placeholder is installed once, after the first list
     * response rather than before any data arrives.
     */
    private boolean isEmptyView;
    /**
     * When false, onRefresh only stops the spinner instead of reloading.
     */
    public boolean isCanRefresh = true;
    UserDto user;
    String circleId;
    private AnimationDrawable animationDrawable;
    /**
     * isData and isList mark that the header and the list request have each ended once.
     * isLoadingMore blocks a second page request until the current list request ends.
     */
    private boolean isData;
    private boolean isList;
    private boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Glide request manager is bound to this activity, so image loads follow its
        // lifecycle. It is created before the adapter, which receives it.
        super.onCreate(savedInstanceState);
        glide=Glide.with(this);
        BarManager.setBarColor(this, true);
        BarManager.setStatusBarDarkFont(this, true);
        mTitle="圈子动态详情";
        setContentView(R.layout.activity_circle_detail_with_dynamic);
        // Only the id is known at this point. The placeholder Circle lets share, follow and result
        // code run before the header request replaces it.
        circleId = getIntent().getStringExtra("id");
        circle = new Circle();
        circle.id = circleId;
        initVIew();
    }

    private void initVIew() {
        appbarlayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        toolbar = (CustomToolbar) findViewById(R.id.toolBar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // With a transparent scrim, the status bar area shows the header image instead of a solid
        // color when collapsed.
        collapsingToolbarLayout.setStatusBarScrimColor(Color.TRANSPARENT);
        relaLoad= (RelativeLayout) findViewById(R.id.relaLoad);
        ImageView loading= (ImageView) findViewById(R.id.loading);
        animationDrawable= (AnimationDrawable)loading.getBackground();
        // The loading animation keeps running until the handler sees both initial requests
        // finished and stops it.
        animationDrawable.start();
        // Top padding of the status bar height keeps the overlay content below the status bar.
        relaLoad.setPadding(0, BarManager.getStatusBarHeight(activity),0,0);
        relaLoad.setVisibility(View.VISIBLE);
        lineBack = (LinearLayout) findViewById(R.id.lineBack);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivTop= (ImageView) findViewById(R.id.ivTop);
        tvBack = (TextView) findViewById(R.id.tvBack);
        circle_intro_ll = (LinearLayout) findViewById(R.id.circle_intro_ll);
        circlr_dynamic_choose_white_ll = (LinearLayout) findViewById(R.id.circlr_dynamic_choose_white_ll);
        circle_follow_ll = (LinearLayout) findViewById(R.id.circle_follow_ll);
        circlr_dynamic_choose_ll = (LinearLayout) findViewById(R.id.circlr_dynamic_choose_ll);
        circle_dynamic_choose_tv = (TextView) findViewById(R.id.circle_dynamic_choose_tv);
        circle_name_tv = (TextView) findViewById(R.id.circle_name_tv);
        follow_num_tv = (TextView) findViewById(R.id.follow_num_tv);
        dynamic_num_tv = (TextView) findViewById(R.id.dynamic_num_tv);
        circle_dynamic_choose_white_tv = (TextView) findViewById(R.id.circle_dynamic_choose_white_tv);
        circle_follow_tv = (TextView) findViewById(R.id.circle_follow_tv);
        lineBack1 = (LinearLayout) findViewById(R.id.lineBack1);
        btn_title_right = (ImageView) findViewById(R.id.btn_title_right);
        btn_title_right_white = (ImageView) findViewById(R.id.btn_title_right_white);
        circle_bg_iv = (ImageView) findViewById(R.id.circle_bg_iv);
        circle_dynamic_choose_iv = (ImageView) findViewById(R.id.circle_dynamic_choose_iv);
        circle_detail_icon_iv = (ImageView) findViewById(R.id.circle_detail_icon_iv);
        circle_dynamic_choose_white_iv = (ImageView) findViewById(R.id.circle_dynamic_choose_white_iv);
        circle_follow_iv = (ImageView) findViewById(R.id.circle_follow_iv);
        publish_dynamic_iv = (ImageView) findViewById(R.id.publish_dynamic_iv);
        refresh_dynamic_iv = (ImageView) findViewById(R.id.refresh_dynamic_iv);
        swiperefreshlayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        main_list = (EmptyRecyclerViewWithScroll) findViewById(R.id.main_list);
        circle_detail_fl = (FrameLayout) findViewById(R.id.circle_detail_fl);
        btn_title_right_white.setOnClickListener(this);
        lineBack1.setOnClickListener(this);
        lineBack.setOnClickListener(this);
        btn_title_right.setOnClickListener(this);
        circle_follow_ll.setOnClickListener(this);
        circle_intro_ll.setOnClickListener(this);
        circlr_dynamic_choose_ll.setOnClickListener(this);
        publish_dynamic_iv.setOnClickListener(this);
        refresh_dynamic_iv.setOnClickListener(this);
        circlr_dynamic_choose_white_ll.setOnClickListener(this);
        ivTop.setOnClickListener(this);
        // Default query: newest-reply order ("C"), first page, this circle. The popup's initial
        // highlight matches this tab.
        dynamicOut = new DynamicOut();
        dynamicOut.tab = "C";
        dynamicOut.page = 1;
        dynamicOut.cid = circleId;
        user = Sessions.getCurrentUser(this);
        // The adapter must exist before the list request, because the list callbacks and
        // setEmptyView use it.
        initRecyclerVIew();
        getCircleDetailDataFromServer();
        swiperefreshlayout.setOnRefreshListener(this);
        // The list is loaded directly. The refresh spinner is not shown here because the loading
        // overlay covers the screen.
        onRefresh();

    }

    /**
     * Builds the "no posts" placeholder and hands it to the adapter. It is called once, from the
     * first list response, so the placeholder does not flash while data is still loading.
     */
    private void setEmptyView() {
        View emptyView = activity.getLayoutInflater().inflate(R.layout.layoutlist_no_data1, null);
        TextView no_data_tv = (TextView) getView(emptyView, R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) getView(emptyView, R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_dynamic);
        no_data_tv.setText(getString(R.string.no_dynamic_data));
        adapter.setEmptyView(emptyView);
    }

    private void initRecyclerVIew() {
        // Fixed size tells RecyclerView that item changes do not resize the list view itself, so
        // it can skip a relayout.
        main_list.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);
        dynamics = new ArrayList<>();
        adapter = new DynamicListAdapter2(this, glide, null, null);
        // Keeps the header shown together with the empty view when the list has no posts.
        adapter.setHeaderAndEmpty(true);
        adapter.setOnItemClickListener(new DynamicListAdapter2.OnItemClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                Intent intent = new Intent(CircleDetailWithDynamicActivity.this, DynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                // Request code 100 makes onActivityResult copy the detail screen's updated comment
                // and star data back into the matching list entry.
                startActivityForResult(intent, 100);
            }
        });
        adapter.setOnStarClickListener(new DynamicListAdapter2.OnStarClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                // The stared flag decides which request is sent. Each request updates the same
                // entry in dynamics by position once it succeeds.
                if (entity.stared) {
                    unstarDynamic(entity, position);
                } else {
                    starDynamic(entity, position);
                }
            }
        });
        adapter.setOnDeleteListener(new DynamicListAdapterForhome.OnDeleteListener() {
            @Override
            public void delete(int type, DynamicNew dynamic, DynamicCommentz dynamicCommentz, int position, int commentsPosition) {
                // Type 1 is a delete of the post itself, sent with entity type "T". Any other type
                // deletes a comment, sent with type "TC" and the comment's id.
                if (type == 1) {
                    showDeleteView(dynamic.id, "T", position, commentsPosition);
                } else {
                    showDeleteView(dynamicCommentz.id, "TC", position, commentsPosition);
                }
            }
        });
        main_list.setAdapter(adapter);
        main_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Records the direction of the last scroll delta, so load-more fires only when the
            // user reached the bottom by scrolling down.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滚动时
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        // 加载更多功能的代码
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isSlidingToLast = dy > 0;
                int topPosition = layoutManager.findFirstVisibleItemPosition();
                // The back-to-top button appears once the first visible row is past position 6.
                // For example, at position 7 it is visible, and at 6 it is hidden.
                ivTop.setVisibility(topPosition > 6 ? View.VISIBLE : View.GONE);
            }
        });
        toolbar.setTitle("");
        // The title is cleared before the toolbar becomes the action bar, so only the custom
        // header views show text.
        setSupportActionBar(toolbar);
        appbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scrollRangle = appBarLayout.getTotalScrollRange();
                // verticalOffset is 0 when the header is fully expanded and negative while it
                // collapses. Pull-to-refresh is enabled only at 0, so a downward drag first
                // expands the header instead of starting a refresh.
                if (verticalOffset >= 0) {
                    swiperefreshlayout.setEnabled(true);
                } else {
                    swiperefreshlayout.setEnabled(false);
                }
                // Collapse fraction rounded to tenths. Example: offset -140 with range 300 gives
                // -4.67, which rounds to -5, so alpha is 0.5. Offset 0 gives 0.0, and offset -300
                // gives 1.0.
                float alpha = Math.abs(Math.round(verticalOffset * 1.0f / scrollRangle * 10)) / 10.0f;
                // isCollapsed is true only when alpha is exactly 1.0, i.e. the header has scrolled
                // fully out of view. The popup arrow icons pick their gray or white variant from
                // it.
                isCollapsed = !(alpha != 1);
                // Below half collapsed, the white icons and text shown over the header image fade
                // out as 1 - alpha. From half onward, the dark variants fade in with alpha, so the
                // controls stay readable on the light collapsed toolbar.
                if (alpha < 0.5) {
                    circle_dynamic_choose_white_iv.setImageResource(R.drawable.switch_lower);
                    circle_dynamic_choose_white_iv.setAlpha(1 - alpha);
                    btn_title_right_white.setImageResource(R.drawable.share_circle_home);
                    btn_title_right_white.setAlpha(1 - alpha);
                    ivBack.setImageResource(R.drawable.back_image_white);
                    ivBack.setAlpha(1 - alpha);
                    tvBack.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    tvBack.setAlpha(1 - alpha);
                    circle_dynamic_choose_white_tv.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    circle_dynamic_choose_white_tv.setAlpha(1 - alpha);
                } else {
                    circle_dynamic_choose_white_iv.setImageResource(R.drawable.switch_lower_gray);
                    circle_dynamic_choose_white_iv.setAlpha(alpha);
                    btn_title_right_white.setImageResource(R.drawable.share_circle_details);
                    btn_title_right_white.setAlpha(alpha);
                    ivBack.setImageResource(R.drawable.back_image);
                    ivBack.setAlpha(alpha);
                    tvBack.setTextColor(ContextCompat.getColor(activity, R.color.back_black));
                    tvBack.setAlpha(alpha);
                    circle_dynamic_choose_white_tv.setTextColor(ContextCompat.getColor(activity, R.color.black4));
                    circle_dynamic_choose_white_tv.setAlpha(alpha);
                }
            }
        });
    }

    /**
     * Two-step delete: an action sheet with one item, "删除", then a confirm dialog. Only confirming
     * that dialog sends the request. The id and type chosen by the adapter callback pass through
     * unchanged to deleteEntity.
     */
    public void showDeleteView(final String id, final String entityType, final int pos, final int commentsPosition) {
        actionsheet = new AlertView(null, null, "取消", null,
                new String[]{"删除"}, activity, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the single delete item. The sheet is dismissed after any item
                // click, whether or not the confirm dialog opens.
                if (position == 0) {
                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除", "取消", "确定",
                            new DialogUtils.DialogCancleBack() {
                                @Override
                                public void canclecallBack() {

                                }
                            }, new DialogUtils.DialogokBack() {
                                @Override
                                public void okcallBack() {
                                    deleteEntity(id, entityType, pos, commentsPosition);
                                }
                            }
                    );

                }
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    /**
     * Deletes a post ("T") or a comment ("TC"). A previous delete still in flight is cancelled
     * first.
     */
    private void deleteEntity(final String id, final String entityType, final int position, final int commentsPosition) {
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicNewService.deleteEntity(id, entityType, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto dto) {
                CommonUtil.showToast(activity, "删除成功");
                // A deleted post reloads page 1 of the list from the server. A deleted comment is
                // removed locally by the adapter, using the post and comment positions it
                // reported.
                if (entityType.equals("T")) {
                    dynamicOut.page = 1;
                    getDynamicListFromServer();
                } else {
                    adapter.updateDatas(id, entityType, position, commentsPosition);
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

    /**
     * Builds the sort popup lazily on first use. Its three options are handled in onClick, and the
     * reply option starts highlighted to match the initial tab "C".
     */
    private void initDialog() {
        View converVIew = LayoutInflater.from(this).inflate(R.layout.dialog_filler_dynamic, null);
        fitter_by_new_reply_tv = (TextView) converVIew.findViewById(R.id.fitter_by_new_reply_tv);
        fitter_by_new_hot_tv = (TextView) converVIew.findViewById(R.id.fitter_by_new_hot_tv);
        fitter_by_new_publish_tv = (TextView) converVIew.findViewById(R.id.fitter_by_new_publish_tv);
        fitter_by_new_reply_tv.setOnClickListener(this);
        fitter_by_new_hot_tv.setOnClickListener(this);
        fitter_by_new_publish_tv.setOnClickListener(this);
        fitter_by_new_reply_tv.setTextColor(getResources().getColor(R.color.load_more_color));
        fitter_by_new_hot_tv.setTextColor(getResources().getColor(R.color.black5));
        fitter_by_new_publish_tv.setTextColor(getResources().getColor(R.color.black5));

        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(converVIew);
        // FLAG_DIM_BEHIND together with backgroundAlpha darkens the activity window while the
        // popup is open. The dismiss listener restores alpha 1.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                // On close, the arrow returns to its pointing-down form, gray or white depending
                // on whether the header is collapsed.
                circle_dynamic_choose_white_iv.setImageResource(isCollapsed ? R.drawable.switch_lower_gray : R.drawable.switch_lower);
            }
        });
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setFocusable(true); // 设置popupwindow可获取焦点
        popupWindow.setOutsideTouchable(true);
        // 点击popupwindow外部时关闭
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup's bounds closes it and consumes the event. All other
                // touches pass through to the popup's own views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Sets the alpha of the whole activity window, from 0.0 (transparent) to 1.0 (opaque). It is
     * used at 0.5 while the sort popup is open.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View arg0) {
        // A single handler for every clickable view in the layout and in the sort popup,
        // dispatched on view id.
        switch (arg0.getId()) {
            case R.id.lineBack:
                onBackPressed();
                break;
            case R.id.circlr_dynamic_choose_white_ll:
                if (popupWindow == null) {
                    initDialog();
                }
                // The same view toggles the popup. It opens below the status bar, offset 120 px
                // downward, and the arrow flips to its pointing-up form.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(arg0, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, GlobalVar.getStatusHeight(this) + 120);
                    circle_dynamic_choose_white_iv.setImageResource(isCollapsed ? R.drawable.switch_upper_gray : R.drawable.switch_upper);
                    backgroundAlpha(0.5f);
                }
                break;
            case R.id.btn_title_right_white:
                // Sharing needs the server's shareUrl, so these buttons do nothing until the
                // header request has filled circle. The invite text starts with the user's
                // nickname only when the user is logged in and has one.
                if (!Utils.stringIsNull(circle.shareUrl)) {
                    StringBuffer sb = new StringBuffer();
                    if (Utils.isLogin(CircleDetailWithDynamicActivity.this)) {
                        if (Utils.stringIsNull(user.nickname)) {
                            sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
                        } else {
                            sb.append(user.nickname + "邀请你加入" + circle.name + "，赶快下载工程汇APP");
                        }
                    } else {
                        sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
                    }
                    DialogUtils.shareDialog(circle.id, "", this,
                            circle.shareUrl, sb.toString(), "我们都是志趣相投的建工人", circle.image);
                }
                break;
            case R.id.lineBack1:
                onBackPressed();
                break;
            case R.id.btn_title_right:
                if (!Utils.stringIsNull(circle.shareUrl)) {
                    StringBuffer sb = new StringBuffer();
                    if (Utils.isLogin(CircleDetailWithDynamicActivity.this)) {
                        if (Utils.stringIsNull(user.nickname)) {
                            sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
                        } else {
                            sb.append(user.nickname + "邀请你加入" + circle.name + "，赶快下载工程汇APP");
                        }
                    } else {
                        sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
                    }
                    DialogUtils.shareDialog(circle.id, "", this,
                            circle.shareUrl, sb.toString(), "我们都是志趣相投的建工人", circle.image);
                }
                break;
            case R.id.circle_intro_ll:
                Intent intent2 = new Intent(CircleDetailWithDynamicActivity.this, CIrcleDetailIntroduceActivity.class);
                intent2.putExtra("id", circleId);
                // The introduction screen returns an updated Circle under DATA_CHANGE, which
                // replaces the header data here.
                startActivityForResult(intent2, DATA_CHANGE);
                break;
            case R.id.circle_follow_ll:
                // Unfollowing asks for confirmation first; following does not. Logged-out users
                // are sent to login with code 200, which reloads the list and the user on return.
                if (Utils.isLogin(this)) {
                    if (circle.followed) {
                        DialogUtils.ShowMessageDialog(this, "提示", "确定取消关注？",
                                "取消", "确定", new DialogUtils.DialogCancleBack() {
                                    @Override
                                    public void canclecallBack() {

                                    }
                                }, new DialogUtils.DialogokBack() {
                                    @Override
                                    public void okcallBack() {
                                        cancleFollowdCircle();
                                    }
                                }
                        );
                    } else {
                        followCircle();
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.ivTop:
                main_list.scrollToPosition(0);
                break;
            case R.id.publish_dynamic_iv:
                if (Utils.isLogin(this)) {
                    Intent intent3 = new Intent(this, PublishDynamicNewActivity.class);
                    // The publish screen gets the circle id and name as its default target. It may
                    // return a different circle id, which onActivityResult then switches to.
                    intent3.putExtra("circle_id", circleId);
                    intent3.putExtra("circle_name", circle.name);
                    startActivityForResult(intent3, PUBLISH_DYNAMIC);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.refresh_dynamic_iv:
                // setRefreshing is posted to the view's queue so the spinner appears even if the
                // layout has not finished. The reload itself starts right away.
                swiperefreshlayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swiperefreshlayout.setRefreshing(true);
                    }
                });
                onRefresh();
                main_list.smoothScrollToPosition(0);
                break;
            case R.id.circlr_dynamic_choose_ll:
                if (popupWindow == null) {
                    initDialog();
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(arg0, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, GlobalVar.getStatusHeight(this) + 120);
                    circle_dynamic_choose_iv.setImageResource(R.drawable.switch_upper);
                    circle_dynamic_choose_white_iv.setImageResource(R.drawable.switch_upper_gray);
                    backgroundAlpha(0.5f);
                }
                break;
            // Each sort option highlights itself, mirrors its label into both the normal and the
            // white header text, stores its tab code in dynamicOut, and reloads page 1 from the
            // top.
            case R.id.fitter_by_new_reply_tv:
                fitter_by_new_reply_tv.setTextColor(getResources().getColor(R.color.load_more_color));
                fitter_by_new_hot_tv.setTextColor(getResources().getColor(R.color.black5));
                fitter_by_new_publish_tv.setTextColor(getResources().getColor(R.color.black5));
                circle_dynamic_choose_tv.setText("最新回复");
                circle_dynamic_choose_white_tv.setText("最新回复");
                if (popupWindow == null) {
                    initDialog();
                }
                popupWindow.dismiss();
                dynamicOut.tab = "C";
                swiperefreshlayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swiperefreshlayout.setRefreshing(true);
                    }
                });
                onRefresh();
                main_list.smoothScrollToPosition(0);
                circle_detail_fl.setVisibility(View.VISIBLE);
                break;
            case R.id.fitter_by_new_hot_tv:
                fitter_by_new_reply_tv.setTextColor(getResources().getColor(R.color.black5));
                fitter_by_new_hot_tv.setTextColor(getResources().getColor(R.color.load_more_color));
                fitter_by_new_publish_tv.setTextColor(getResources().getColor(R.color.black5));
                circle_dynamic_choose_tv.setText("热门动态");
                circle_dynamic_choose_white_tv.setText("热门动态");
                if (popupWindow == null) {
                    initDialog();
                }
                popupWindow.dismiss();
                dynamicOut.tab = "RH";
                swiperefreshlayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swiperefreshlayout.setRefreshing(true);
                    }
                });
                onRefresh();
                main_list.smoothScrollToPosition(0);
                circle_detail_fl.setVisibility(View.VISIBLE);
                break;
            case R.id.fitter_by_new_publish_tv:
                fitter_by_new_reply_tv.setTextColor(getResources().getColor(R.color.black5));
                fitter_by_new_hot_tv.setTextColor(getResources().getColor(R.color.black5));
                fitter_by_new_publish_tv.setTextColor(getResources().getColor(R.color.load_more_color));
                circle_dynamic_choose_tv.setText("最新发帖");
                circle_dynamic_choose_white_tv.setText("最新发帖");
                if (popupWindow == null) {
                    initDialog();
                }
                popupWindow.dismiss();
                dynamicOut.tab = "N";
                swiperefreshlayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swiperefreshlayout.setRefreshing(true);
                    }
                });
                onRefresh();
                main_list.smoothScrollToPosition(0);
                circle_detail_fl.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The user is read again on each resume, because login or logout on another screen changes the
     * user object used for star entries and share text.
     */
    @Override
    public void onResume() {
        user = Sessions.getCurrentUser(this);
        super.onResume();
    }

    /**
     * Marks a post as starred. After the server confirms, the entry at position in dynamics gets
     * stared=true, its count rises by one, and the current user is appended to its star users.
     */
    private void starDynamic(final DynamicNew dynamic, final int position) {
        CommonUtil.showProgressDialog(this);
        dynamicStarCall = dynamicNewService.dynamicStar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                dynamics.get(position).stared = true;
                dynamics.get(position).stars = dynamics.get(position).stars + 1;
                DynamicUser dynamicStarz = new DynamicUser(user.id, Utils.getUserNickname(CircleDetailWithDynamicActivity.this, user), user.photo);
                // A post with no stars may have a null starz list, so one is created before
                // adding.
                if (dynamics.get(position).starz == null) {
                    dynamics.get(position).starz = new ArrayList<>();
                }
                dynamics.get(position).starz.add(dynamicStarz);
                adapter.changeData(dynamics);
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // A failure message containing "删除" (the post was deleted) opens a dialog whose OK
                // reloads the list. Other failures show a toast.
                if (!Utils.stringIsNull(message) && message.contains("删除")) {
                    DialogUtils.ShowMessageDialog(activity, "提示", message,
                            "确定", new DialogUtils.DialogokBack() {
                                @Override
                                public void okcallBack() {
                                    onRefresh();
                                }
                            }
                    );
                } else {
                    CommonUtil.showNetIconToast(CircleDetailWithDynamicActivity.this, message);
                }
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Reverses starDynamic on success: stared becomes false, the count drops by one, and the first
     * star user whose id equals the current user's id is removed.
     */
    private void unstarDynamic(final DynamicNew dynamic, final int position) {
        CommonUtil.showProgressDialog(this);
        if (dynamicunstarCall != null) {
            dynamicunstarCall.cancel();
        }
        dynamicunstarCall = dynamicNewService.dynamicunstar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                dynamics.get(position).stared = false;
                dynamics.get(position).stars = dynamics.get(position).stars - 1;
                List<DynamicUser> dynamicStarzs = dynamics.get(position).starz;
                int i = 0;
                // Stops at the first match, so only one entry is removed even if the user appears
                // twice. A null starz list is skipped.
                while (dynamicStarzs != null && i < dynamicStarzs.size()) {
                    if (dynamicStarzs.get(i).id.equals(user.id)) {
                        dynamicStarzs.remove(i);
                        break;
                    }
                    i++;
                }
                adapter.changeData(dynamics);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(CircleDetailWithDynamicActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Follows the circle. On success the header switches to the followed state, the yellow
     * background and a follower count one higher. circle.followed is updated so the next click
     * offers unfollow.
     */
    private void followCircle() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The service call here is synchronous and runs off the main thread.
                // Looper.prepare gives this worker thread a looper, which is quit once the request ends.
                // Views are only touched through handler.post, because the handler was created
                // with the activity on the main thread.
                Looper.prepare();
                try {
                    circleService.followCircle(circle.id);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                            circle_follow_tv.setText("已关注");
                            circle.persons++;
                            TextUtil.setText(follow_num_tv, circle.persons + "人关注");
                            circle_follow_iv.setImageResource(R.drawable.followed_circle_home);
                            circle_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_yellow_bg);
                            CommonUtil.showToast(CircleDetailWithDynamicActivity.this, "关注成功");
                            circle.followed = true;
                        }
                    });
                } catch (BusinessException be) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(CircleDetailWithDynamicActivity.this, be.message);
                } finally {
                    // The worker's looper is quit here, so the thread ends after the request.
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Mirror of followCircle on the same worker-thread pattern. On success it shows the unfollowed
     * state with the green background and lowers the follower count by one.
     */
    private void cancleFollowdCircle() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    circleService.unFollowCircle(circle.id);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                            circle_follow_tv.setText("关注");
                            circle.persons--;
                            TextUtil.setText(follow_num_tv, circle.persons + "人关注");
                            circle_follow_iv.setImageResource(R.drawable.follow_circle_home);
                            circle_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_green_bg);
                            CommonUtil.showToast(CircleDetailWithDynamicActivity.this, "取消关注成功");
                            circle.followed = false;
                        }
                    });
                } catch (BusinessException be) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(CircleDetailWithDynamicActivity.this, be.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Loads the circle header. Any earlier header request still in flight is cancelled first, so a
     * later request (for example after switching circles on publish) is not overwritten by an
     * older one.
     */
    private void getCircleDetailDataFromServer() {
        if (circleIntroCall != null) {
            circleIntroCall.cancel();
        }
        circleIntroCall = circleService.circleIntro(circleId, new RetrofitAPI.MyCallback<ResponseDto<CircleNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<CircleNewWrapper> dto) {
                CircleNewWrapper wraper = dto.data;
                if (wraper != null) {
                    // The server's circle replaces the placeholder wholesale. Fields set earlier
                    // on the old object, such as tweets, come from this response from now on.
                    circle = wraper.circle;
                    setValueToView();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(CircleDetailWithDynamicActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // The first time the request ends, it marks the header side of startup as done and
                // wakes the overlay check.
                if(!isData) {
                    isData=true;
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Copies circle into the header views. It is called after the header request, and after the
     * introduction screen returns a changed circle.
     */
    private void setValueToView() {
        TextUtil.setText(circle_name_tv, circle.name);
        TextUtil.setText(follow_num_tv, circle.persons + "人关注");
        TextUtil.setText(dynamic_num_tv, circle.tweets + "条动态");
        // The icon is loaded only when a URL is present, with a placeholder while loading. Without
        // a URL the view keeps whatever it showed before.
        if (!Utils.stringIsNull(circle.image)) {
            glide.using(new GlideImageLoader(activity)).load(circle.image)
                    .placeholder(R.drawable.item_defaut_img).dontAnimate().into(circle_detail_icon_iv);
        }
        if (circle.followed) {
            circle_follow_tv.setText("已关注");
            circle_follow_iv.setImageResource(R.drawable.followed_circle_home);
            circle_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_yellow_bg);
        } else {
            circle_follow_tv.setText("关注");
            circle_follow_iv.setImageResource(R.drawable.follow_circle_home);
            circle_follow_ll.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_green_bg);
        }
    }

    /**
     * Fetches one page for the current dynamicOut query. Page 1 replaces the list, and any other
     * page is appended, which is how refresh and load-more share this one method.
     */
    private void getDynamicListFromServer() {
        dynamicNewService.getallTweet(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                DynamicNewWrapper wraper = dto.data;
                if (wraper != null) {
                    pager = wraper.pager;
                    // The page number comes from the server's pager rather than dynamicOut.
                    // Example: a reply with currentPage 1 clears the 20 shown posts before adding
                    // the new ones, while currentPage 3 adds to them.
                    if (pager.currentPage == 1) {
                        dynamics.clear();
                    }
                    dynamics.addAll(wraper.tweets);
                    adapter.changeData(dynamics);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(CircleDetailWithDynamicActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // This runs for every list request. It clears the load-more lock and the spinners,
                // installs the empty view once, and marks the list side of startup as done.
                CommonUtil.dismissProgressDialog();
                isLoadingMore = false;
                if (!isEmptyView) {
                    isEmptyView = true;
                    setEmptyView();
                }
                swiperefreshlayout.setRefreshing(false);
                if(!isList) {
                    isList=true;
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sort popup. Otherwise the current circle, with any follow or
        // count changes, is returned to the caller in the launch intent with RESULT_OK.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            Intent intent = getIntent();
            intent.putExtra("circle", circle);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the publish screen means a comment was written there. Its
        // AddCommentOut is sent from here.
        if (resultCode == 1 && requestCode == PUBLISH_DYNAMIC) {
            AddCommentOut addCommentOut = (AddCommentOut) (data.getSerializableExtra("addCommentOut"));
            submitComment(addCommentOut);
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Finds the post by id, not by position, because the list may have been reloaded
                // while the detail screen was open. Only comments, stars, stared and hotCommentz
                // are copied back.
                DynamicNew dynamic = (DynamicNew) data.getSerializableExtra("dynamic");
                for (int i = 0; i < dynamics.size(); i++) {
                    if (dynamics.get(i).id.equals(dynamic.id)) {
                        dynamics.get(i).comments = dynamic.comments;
                        dynamics.get(i).stars = dynamic.stars;
                        dynamics.get(i).stared = dynamic.stared;
                        dynamics.get(i).hotCommentz = dynamic.hotCommentz;
                        adapter.changeData(dynamics);
                        break;
                    }
                }
            }  else if (requestCode == DATA_CHANGE) {
                // The introduction screen may have changed follow state or counts, so its circle
                // replaces the local one.
                circle = (Circle) data.getSerializableExtra("circle");
                setValueToView();
            } else if (requestCode == PUBLISH_DYNAMIC) {
                String circle_id=data.getStringExtra("circle_id");
                CommonUtil.showProgressDialog(this);
                // Publishing into a different circle switches this screen to that circle. The
                // header is reloaded and the list filter is pointed at the new id and reset to tab
                // "C". When publishing into the same circle only the list reloads. In both cases
                // (not for "全部", whose id is empty) the tweet count on the current circle object
                // is bumped.
                if(!Utils.stringIsNull(circle_id)&&!circle_id.equals(circleId)){
                    circleId=circle_id;
                    getCircleDetailDataFromServer();
                    dynamicOut.cid=circle_id;
                    dynamicOut.tab="C";
                }
                if(!Utils.stringIsNull(circle_id))
                    circle.tweets= circle.tweets+1;
                dynamicOut.page=1;
                TextUtil.setText(dynamic_num_tv, circle.tweets + "条动态");
                // The broadcast to registered listeners is posted to the main handler and runs
                // after this method returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ListenerManager.getInstance().sendBroadCast();
                    }
                });
                // The list reloads from page 1 under the possibly new circle id and tab, behind
                // the progress dialog shown above.
                getDynamicListFromServer();
            } else if(requestCode==200){
                // After login, the user is reloaded before page 1 is requested again, because star
                // states and share text depend on the signed-in user.
                user = Sessions.getCurrentUser(CircleDetailWithDynamicActivity.this);
                CommonUtil.showProgressDialog(this);
                dynamicOut.page = 1;
                getDynamicListFromServer();
            }
        }
    }

    /**
     * Sends a comment written on the publish screen. On success the matching post's comment count
     * rises by one locally, and no reload is done.
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        if (addCommentCall != null) {
            addCommentCall.cancel();
        }
        CommonUtil.showProgressDialog(activity);
        addCommentCall = dynamicNewService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto dto) {
                CommonUtil.showToast(CircleDetailWithDynamicActivity.this, "评论成功");
                for (int i = 0; i < dynamics.size(); i++) {
                    // The post is matched by id. If it is no longer in the list, for example after
                    // a reload, only the toast appears.
                    if (addCommentOut.id.equals(dynamics.get(i).id)) {
                        dynamics.get(i).comments = dynamics.get(i).comments + 1;
                        adapter.changeData(dynamics);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // Same handling as a star failure: a message containing "删除" asks the user to
                // confirm and then reloads, and anything else is shown as a toast.
                if (!Utils.stringIsNull(message) && message.contains("删除")) {
                    DialogUtils.ShowMessageDialog(activity, "提示", message,
                            "确定", new DialogUtils.DialogokBack() {
                                @Override
                                public void okcallBack() {
                                    onRefresh();
                                }
                            }
                    );
                } else {
                    CommonUtil.showNetIconToast(CircleDetailWithDynamicActivity.this, message);
                }
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Requests the next page only when none is in flight and the server reported more pages.
     * Example: currentPage 2 of pages 5 requests page 3, while currentPage 5 of 5 does nothing.
     */
    @Override
    public void onLoadMore() {
        if (!isLoadingMore && pager.currentPage < pager.pages) {
            isLoadingMore = true;
            dynamicOut.page = pager.currentPage + 1;
            getDynamicListFromServer();
        }

    }

    /**
     * Reloads page 1 for the current tab and circle. currentPage is reset at once, so a load-more
     * during the refresh computes page 2 rather than continuing the old paging.
     */
    @Override
    public void onRefresh() {
        if (isCanRefresh) {
            pager.currentPage = 1;
            dynamicOut.page = 1;
            getDynamicListFromServer();
        } else {
            // With refreshing disabled, only the spinner started by the swipe is stopped.
            swiperefreshlayout.setRefreshing(false);
        }
    }

    // 圈子详情和动态列表都加载完后隐藏加载动画，否则每500ms再检查一次
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Both callbacks send message 0, so removeMessages drops any still-pending
                    // poll once the overlay is hidden. Until both flags are set, the check repeats
                    // every 500 ms.
                    if(isData&&isList) {
                        relaLoad.setVisibility(View.GONE);
                        swiperefreshlayout.setRefreshing(false);
                        animationDrawable.stop();
                        handler.removeMessages(0);
                    }else{
                        handler.sendEmptyMessageDelayed(0,500);
                    }
                    break;
            }
        }
    };

}
