/*
 * Shows one record project, chosen by the "id" intent extra, as a collapsing header above a paged
 * list of its dynamics that can be filtered by stage. onCreate binds the views, shows a loading
 * overlay and sets up the list, then fetches the project detail on a worker thread. When that
 * succeeds, setValueToView fills the header, builds the stage popup, sets the project and stage on
 * the shared request object dynamicOut and calls onRefresh. Refresh, load-more and stage picks all
 * go through getDynamicListFromServer, which keeps pager and the dynamics list in step with each
 * response. Two flags, isRecord and isList, are checked by a handler every 500 ms, and it hides
 * the overlay once both are set.
 */
package com.cylarel.gch.activity.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseAppCompatActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.record.RecordDynamicListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.entity.RecordStage;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.record.RecordDynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.GlobalVar;
import com.cylarel.gch.utils.PopupUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.CustomToolbar;
import com.cylarel.gch.view.OnLoadMoreListener;
import com.cylarel.gch.view.bar.BarManager;
import com.nineoldandroids.animation.ArgbEvaluator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Pull-to-refresh and scroll-to-bottom both land in this activity, through onRefresh and
 * onLoadMore, and both end in the same list request.
 */
public class RecordProjectDetailActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener{
    /**
     * 工程项目详情
     */

    String id;
    /**
     * Used in two ways: recordDetail blocks on the worker thread, while recordDynamicList is
     * asynchronous and returns a cancellable Call.
     */
    RecordService recordService = new RecordService();
    /**
     * Written on the worker thread and read on the main thread; it stays null when the detail
     * request throws or returns no wrapper, so the click handlers check it before use.
     */
    RecordProject recordProject;
    RequestManager glide;

    PopupWindow popupWindow;

    /**
     * Request parameters for the dynamics list (page, stageId, recordId). Refresh, load-more and
     * stage selection change them, and every list request sends them as they stand.
     */
    RecordDynamicOut dynamicOut = new RecordDynamicOut();
    RecordDynamicListAdapter adapter;
    public static final int STAR_dYNAMIC = 3;
    /**
     * 动态列表对象
     */
    List<RecordDynamic> dynamics;

    /**
     * Replaced by the pager of each list response; onLoadMore compares its currentPage with pages
     * to decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();

    /**
     * Index 0 holds the synthetic all-stages entry with id 0 and the project's own stages follow,
     * so popup positions map straight onto this list.
     */
    List<RecordStage> stages;

    /**
     * Read again from the session in initView and onResume.
     */
    UserDto user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = "工程项目详情";
        evaluator = new ArgbEvaluator();
        BarManager.setBarColor(this,true);
        BarManager.setStatusBarDarkFont(this, true);
        // The Glide request manager is tied to this activity and is shared by the adapter and the
        // header image loads.
        glide = Glide.with(RecordProjectDetailActivity.this);
        // The layout must be set before findViewByid, because every lookup there reads from it.
        setContentView(R.layout.acticity_record_project_detail);
        // getStringExtra returns null when the extra is absent; the value is passed unchanged to
        // the detail request.
        id = getIntent().getStringExtra("id");
        findViewByid();
        initView();
    }

    private void initView() {
        dynamicOut.page = 1;
        user = Sessions.getCurrentUser(this);
        stages = new ArrayList<>();
        // The adapter must exist before the detail request finishes, because setValueToView calls
        // onRefresh and the response handler calls adapter.changeData.
        initRecyclerVIew();
        getRecordDetailDataFromServer();
    }

    /**
     * Set once, when the first list request ends, so the empty view is inflated and handed to the
     * adapter only one time.
     */
    private boolean isEmptyView;
    /**
     * Inflates the no-data layout, pushes it down by 60dp converted to pixels, sets the
     * no-dynamics image and text, and gives it to the adapter to show when the list has nothing.
     */
    private void setEmptyView() {
        View emptyVIew = getLayoutInflater().inflate(R.layout.layoutlist_no_data1, null);

        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);

        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);

        LinearLayout lineNoData = (LinearLayout) emptyVIew.findViewById(R.id.lineNoData);
        lineNoData.setPadding(0, Utils.dip2px(activity, 60),0,0);
        no_data_iv.setImageResource(R.drawable.no_dynamic);
        no_data_tv.setText(getString(R.string.no_record_dynamic_data));
        adapter.setEmptyView(emptyVIew);
    }

    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);

        dynamics = new ArrayList<>();
        // The adapter receives the same list object that list responses clear and append to.
        adapter = new RecordDynamicListAdapter(this,glide,dynamics,null);
        adapter.setOnItemClickListener(new RecordDynamicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, RecordDynamic entity) {
                Intent intent = new Intent(RecordProjectDetailActivity.this, RecordDynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                startActivity(intent);
            }
        });
        main_list.setAdapter(adapter);
        main_list.setOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Load-more is decided only once scrolling stops, not on every frame. For example,
                // with 20 items loaded, if the last fully visible position is 19 and the last
                // scroll moved down, onLoadMore runs.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    if(lastVisibleItem == ( totalItemCount - 1 ) && isSlidingToLast){
                        onLoadMore();
                    }
                }

            }
            // Holds the direction of the most recent scroll step: positive dy sets it, and zero or
            // upward movement clears it, so a fling back up at the bottom does not load more.
            boolean isSlidingToLast = false;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0){
                    isSlidingToLast = true;
                }else{
                    isSlidingToLast = false;
                }
            }
        });

        /**
         * toolBar 的处理
         */
        //设置title
        toolbar.setTitle("");
        //设置为标题栏
        setSupportActionBar(toolbar);

        appbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset runs from 0 when fully expanded to minus this range when fully
                // collapsed.
                int scrollRangle = appBarLayout.getTotalScrollRange();

                // Holds true only while the app bar is fully expanded, at offset 0.
                isCanRefresh = verticalOffset >= 0;
                // Collapse fraction rounded to tenths. For example, offset -150 with range 300
                // gives -0.5 × 10 = -5, and |-5| / 10 = 0.5, so alpha runs in steps of 0.1 from 0
                // to 1.
                float alpha = (float)Math.abs(Math.round(verticalOffset * 1.0f/scrollRangle * 10)) /10;
                // In the first half of the collapse the white icons fade out as alpha rises. From
                // 0.5 on, the dark icons replace them and fade in, so the swap happens at the
                // midpoint.
                if(alpha < 0.5 ) {
                    ivBack.setImageResource(R.drawable.back_image_white);
                    ivBack.setAlpha(1 - alpha);
                    tvBack.setTextColor(ContextCompat.getColor(activity,R.color.white));
                    tvBack.setAlpha(1 - alpha);
                    btn_title_right_white.setImageResource(R.drawable.share_circle_home);
                    btn_title_right_white.setAlpha(1 - alpha);
                }else {
                    ivBack.setImageResource(R.drawable.back_image);
                    ivBack.setAlpha(alpha);
                    tvBack.setTextColor(ContextCompat.getColor(activity,R.color.back_black));
                    tvBack.setAlpha(alpha);
                    btn_title_right_white.setImageResource(R.drawable.share_circle_details);
                    btn_title_right_white.setAlpha(alpha);
                }

                // The header title fades out as the bar collapses, the reverse of the stage
                // chooser.
                tvTitle.setAlpha(1 - alpha);
                // Because alpha is rounded to tenths, it reaches exactly 1 when fully collapsed,
                // and only then can the pinned stage chooser be tapped.
                circlr_dynamic_choose_white_ll.setClickable(alpha == 1);
                circlr_dynamic_choose_white_ll.setAlpha(alpha);
            }
        });
    }

    private void getDynamicListFromServer() {
        // Stage id "0" is the synthetic all-stages entry. It is cleared to null so the request
        // carries no stage id.
        if(!Utils.stringIsNull(dynamicOut.stageId) && dynamicOut.stageId.equals("0")){
            dynamicOut.stageId = null;
        }

        // Cancels any list request still in flight, so quick stage switches or refreshes do not
        // stack up requests for the same list.
        if(recordDynamicListCall != null) {
            recordDynamicListCall.cancel();
        }

        recordDynamicListCall = recordService.recordDynamicList(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>(){
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if(wraper != null){
                    // The response pager replaces the local one, which drives the next onLoadMore
                    // check.
                    pager = wraper.pager;
                    // A first page replaces the list and later pages append to it, so a refresh or
                    // stage switch starts from a clean list.
                    if(pager.currentPage == 1){
                        dynamics.clear();
                    }
                    dynamics.addAll(wraper.recordtweets);
                    // A white background goes behind the empty view when nothing was returned;
                    // otherwise the normal list background is used.
                    if(dynamics.size() == 0){
                        swiperefreshlayout.setBackgroundColor(getResources().getColor(R.color.white));
                    }else {
                        swiperefreshlayout.setBackgroundColor(getResources().getColor(R.color.bg));
                    }
                    adapter.changeData(dynamics);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(RecordProjectDetailActivity.this,t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Installs the empty view after the first request ends, then marks the list as
                // loaded and starts the handler's overlay check.
                if(!isEmptyView){
                    isEmptyView = true;
                    setEmptyView();
                }
                if(!isList){
                    isList = true;
                    handler.sendEmptyMessage(0);
                }
                // Stops the spinner started by setValueToView, by a stage pick or by a pull.
                swiperefreshlayout.setRefreshing(false);
            }
        });

    }


    private void getRecordDetailDataFromServer() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The detail request runs synchronously on this worker thread; a Looper is
                // prepared here and quit at the end of finally so the thread can end.
                Looper.prepare();
                try {
                    // A blocking call, which is why it runs off the main thread; it throws
                    // BusinessException when the request fails.
                    RecordsWrapper wraper = recordService.recordDetail(id);
                    if (wraper != null) {
                        recordProject = wraper.record;
                        // The handler belongs to the main thread, so setValueToView touches the
                        // views on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setValueToView();
                            }
                        });
                    }

                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(RecordProjectDetailActivity.this,e.message);
                }finally {
                    // Without a project, setValueToView never runs and no list request is made, so
                    // isList is forced true here or the overlay would never be hidden.
                    if(recordProject == null){
                        isList = true;
                    }
                    // Marks the detail as finished whether it succeeded or failed, then wakes the
                    // handler, which hides the overlay once isList is also set.
                    if(!isRecord){
                        isRecord = true;
                        handler.sendEmptyMessage(0);
                    }
                    Looper.myLooper().quit();
                }
            }
        };
        // A fresh thread per call; initView makes this call once per activity.
        new Thread(runnable).start();
    }

    private void setValueToView() {
        EmojiCommonUtils.spannableEmoticonFilter(record_project_detail_name_tv, recordProject.name);

        // The comment count and the dynamic count are shown with fixed Chinese suffixes.
        TextUtil.setText(follow_num_tv, recordProject.comments+"条评论");
        TextUtil.setText(dynamic_num_tv, recordProject.tweets+"个动态");
        // 图片
        if(!Utils.stringIsNull(recordProject.image)) {
            glide
                    .using(new GlideImageLoader(activity))
                    .load(recordProject.image)
                    .placeholder(R.drawable.item_defaut_img)
                    .dontAnimate()
                    .into(record_project_detail_icon_iv);
        }
        TextUtil.setText(project_structure_tv, recordProject.structureFormat);
        EmojiCommonUtils.spannableEmoticonFilter(project_stageName_tv, recordProject.stageName);
        TextUtil.setText(record_project_detail_address_tv, recordProject.regionFormat);
        EmojiCommonUtils.spannableEmoticonFilter(record_project_detail_content_tv, recordProject.descriptions);
        // 图片

        if(recordProject.user != null && !Utils.stringIsNull(recordProject.user.photo)) {
            glide
                    .using(new GlideImageLoader(activity))
                    .load(recordProject.user.photo)
                    .placeholder(R.drawable.item_defaut_img)
                    .dontAnimate()
                    .into(record_project_detail_person_icon_iv);
        }
        // Shows the finished badge only when finish is exactly "Y"; any other value hides it.
        if(recordProject.finish.equals("Y")){
            is_finished_iv.setVisibility(View.VISIBLE);
        }else{
            is_finished_iv.setVisibility(View.GONE);
        }
        if(recordProject.user != null) {
            TextUtil.setText(record_project_detail_person_name_tv, recordProject.user.nickname);
        }

        // The synthetic all-stages entry with id 0 goes first in the stage list, and
        // getDynamicListFromServer treats it as no filter.
        RecordStage recordStage  = new RecordStage(0,"全部阶段",recordProject.id);
        stages.add(recordStage);
        if(recordProject.stages!=null && recordProject.stages.size()>0) {
            stages.addAll(recordProject.stages);
        }

        // The popup is created only here, so before the detail loads both stage-chooser clicks
        // find it null and do nothing.
        popupWindow = PopupUtils.getStagesPopupWindow(this, stages, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first triggers the dismiss listener, which restores the arrow icons
                // and the window alpha.
                popupWindow.dismiss();
                // The stage id is stored as a string, so the all-stages pick becomes "0".
                dynamicOut.stageId = stages.get(position).id+"";
                // 前面TextView
                EmojiCommonUtils.spannableEmoticonFilter(dynamic_type_tv,stages.get(position).name);
                EmojiCommonUtils.spannableEmoticonFilter(circle_dynamic_choose_white_tv,stages.get(position).name);
                // 选中刷新
                main_list.smoothScrollToPosition(0);
                swiperefreshlayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swiperefreshlayout.setRefreshing(true);
                    }
                });
                onRefresh();
            }
        });

        // The dim flag goes on the window here; backgroundAlpha then changes its alpha while the
        // popup is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                circle_dynamic_choose_white_iv.setImageResource(R.drawable.switch_lower_gray);
                dynamic_type_iv.setImageResource(R.drawable.switch_lower_gray);
                backgroundAlpha(1f);
            }
        });

        // 前面TextView
        EmojiCommonUtils.spannableEmoticonFilter(dynamic_type_tv,recordProject.stageName);
        // Both stage labels start with the project's current stage.
        EmojiCommonUtils.spannableEmoticonFilter(circle_dynamic_choose_white_tv,recordProject.stageName);

        // The first list request is filtered to the project's current stage, not to all stages.
        dynamicOut.stageId = recordProject.stageId;
        dynamicOut.recordId = recordProject.id;
        // 数据刷新
        swiperefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swiperefreshlayout.setRefreshing(true);
            }
        });
        // The pull listener is attached only after recordId is set, so a pull before the detail
        // loads starts no request.
        swiperefreshlayout.setOnRefreshListener(this);
        onRefresh();

    }

    LinearLayout record_project_detail_ll;
    ImageView record_project_detail_icon_iv;
    RelativeLayout title_rl;
    TextView tvTitle;
    RelativeLayout dynamic_type_rl;
    private LinearLayout lineBack1;
    ImageView btn_title_right_white;
    ImageView btn_title_right;
    ImageView is_finished_iv, record_project_detail_person_icon_iv;
    ImageView circle_dynamic_choose_white_iv;
    LinearLayout circlr_dynamic_choose_white_ll;
    TextView record_project_detail_name_tv, record_project_detail_person_name_tv;
    TextView follow_num_tv, dynamic_num_tv, project_structure_tv, project_stageName_tv, circle_dynamic_choose_white_tv;
    TextView record_project_detail_address_tv, record_project_detail_content_tv, dynamic_type_tv;
    ImageView dynamic_type_iv, record_project_detail_bg_iv;

    SwipeRefreshLayout swiperefreshlayout;
    RecyclerView main_list;
    private LinearLayout lineBack;
    private TextView tvBack;
    private ImageView ivBack;
    CustomToolbar toolbar;
    AppBarLayout appbarlayout;
    private ArgbEvaluator evaluator;
    /**
     * Updated by the app bar offset listener: true at full expansion, false once the bar starts to
     * collapse.
     */
    public boolean isCanRefresh = true;

    /**
     * Each flag is set once; the overlay hides only when both detail and list loading have
     * finished.
     */
    private boolean isRecord;
    private boolean isList;
    /**
     * Full-screen loading overlay, visible from findViewByid until the handler hides it.
     */
    private RelativeLayout relaLoad;
    private AnimationDrawable animationDrawable;

    private void findViewByid() {
        relaLoad = (RelativeLayout) findViewById(R.id.relaLoad);
        ImageView loading = (ImageView) findViewById(R.id.loading);
        // The loading image's background must be an AnimationDrawable for this cast; it animates
        // until the handler stops it.
        animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.start();
        // The top padding equals the status bar height, so the overlay content sits below the
        // status bar.
        relaLoad.setPadding(0, BarManager.getStatusBarHeight(activity),0,0);
        relaLoad.setVisibility(View.VISIBLE);

        CollapsingToolbarLayout toolbar_layout = findView(R.id.toolbar_layout);
        toolbar_layout.setStatusBarScrimColor(Color.TRANSPARENT);
        lineBack = findView(R.id.lineBack);
        tvBack = findView(R.id.tvBack);
        ivBack = findView(R.id.ivBack);
        toolbar = findView(R.id.toolBar);
        appbarlayout = findView(R.id.appbarlayout);
        record_project_detail_ll = findView(R.id.record_project_detail_ll);
        record_project_detail_bg_iv = findView(R.id.record_project_detail_bg_iv);
        record_project_detail_icon_iv = findView(R.id.record_project_detail_icon_iv);
        title_rl = findView(R.id.title_rl);
        tvTitle = findView(R.id.tvTitle);
        dynamic_type_rl = findView(R.id.dynamic_type_rl);
        lineBack1 = findView(R.id.lineBack1);
        btn_title_right_white = findView(R.id.btn_title_right_white);
        btn_title_right = findView(R.id.btn_title_right);
        is_finished_iv = findView(R.id.is_finished_iv);
        circle_dynamic_choose_white_iv = findView(R.id.circle_dynamic_choose_white_iv);
        circlr_dynamic_choose_white_ll = findView(R.id.circlr_dynamic_choose_white_ll);
        record_project_detail_name_tv = findView(R.id.record_project_detail_name_tv);
        
        circle_dynamic_choose_white_tv = findView(R.id.circle_dynamic_choose_white_tv);
        follow_num_tv = findView(R.id.follow_num_tv);
        dynamic_num_tv = findView(R.id.dynamic_num_tv);
        
        project_structure_tv = findView(R.id.project_structure_tv);
        project_stageName_tv = findView(R.id.project_stageName_tv);
        
        record_project_detail_address_tv = findView(R.id.record_project_detail_address_tv);
        record_project_detail_content_tv = findView(R.id.record_project_detail_content_tv);
        record_project_detail_person_name_tv = findView(R.id.record_project_detail_person_name_tv);
        dynamic_type_tv = findView(R.id.dynamic_type_tv);
        dynamic_type_iv = findView(R.id.dynamic_type_iv);
        record_project_detail_person_icon_iv = findView(R.id.record_project_detail_person_icon_iv);
        swiperefreshlayout = findView(R.id.swiperefreshlayout);
        main_list = findView(R.id.main_list);
        
        // Every clickable view here goes to this activity's onClick, which switches on the view
        // id.
        lineBack1.setOnClickListener(this);
        btn_title_right_white.setOnClickListener(this);
        btn_title_right.setOnClickListener(this);
        dynamic_type_rl.setOnClickListener(this);
        lineBack.setOnClickListener(this);
        circlr_dynamic_choose_white_ll.setOnClickListener(this);
        record_project_detail_person_icon_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.record_project_detail_person_icon_iv:
                // The avatar can be tapped before the detail loads, so both the project and its
                // user are checked.
                if (recordProject != null && recordProject.user != null) {
                    DynamicUtils.jumpToPersonData(this, recordProject.user.id);
                }
                break;
            case R.id.dynamic_type_rl:
                if (popupWindow == null) {
                    break;
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Below KITKAT, tapping this chooser does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        WindowManager wm = this.getWindowManager();
                        int width = wm.getDefaultDisplay().getWidth();
                        // Centres the popup horizontally. For example, a 1080 px screen and a 600
                        // px popup give an x offset of (1080 - 600) / 2 = 240.
                        int wid = (width - popupWindow.getWidth()) / 2;
                        Utils.showAsDropDown(popupWindow, view, wid, 0);
                        dynamic_type_iv.setImageResource(R.drawable.switch_upper_gray);
                        circle_dynamic_choose_white_iv.setImageResource(R.drawable.switch_upper_gray);
                        // Halves the window alpha while the popup is open; the dismiss listener
                        // sets it back to 1.
                        backgroundAlpha(0.5f);
                    }
                }
                break;
            case R.id.lineBack:
                onBackPressed();
                break;
            case R.id.circlr_dynamic_choose_white_ll:
                if (popupWindow == null) {
                    break;
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // The pinned chooser uses a fixed position instead of a dropdown: top centre,
                    // dropped by the status bar height plus 120 px.
                    popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, GlobalVar.getStatusHeight(this)+120);//需要指定Gravity，默认情况是center.
                    dynamic_type_iv.setImageResource(R.drawable.switch_upper_gray);
                    circle_dynamic_choose_white_iv.setImageResource(R.drawable.switch_upper_gray);
                    backgroundAlpha(0.5f);
                }
                break;
            case R.id.btn_title_right_white:
                // Sharing requires login. Without it, login opens with request code 200; with it,
                // the share dialog opens only when the project has a share URL.
                if (!Utils.isLogin(this)) {
                    Intent intent6 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent6, 200);
                } else {
                    if (recordProject != null && !Utils.stringIsNull(recordProject.shareUrl)) {
                        DialogUtils.shareDialog(recordProject.id, "R", this, recordProject.shareUrl, recordProject.name, recordProject.descriptions, recordProject.image);
                    }
                }
                break;
            case R.id.lineBack1:
                onBackPressed();
                break;
            case R.id.btn_title_right:
                if (!Utils.isLogin(this)) {
                    Intent intent6 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent6, 200);
                } else {
                    if (recordProject != null && !Utils.stringIsNull(recordProject.shareUrl)) {
                        DialogUtils.shareDialog(recordProject.id, "R", this, recordProject.shareUrl, recordProject.name, recordProject.descriptions, recordProject.image);
                    }
                }
                break;

        }
    }

    /**
     * Sets the alpha of the whole window's attributes, 0.5 while the stage popup is open and 1
     * after it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    @Override
    public void onLoadMore() {
        // Requests the next page only while pages remain. For example, currentPage 2 of 5 asks for
        // page 3, and on page 5 of 5 nothing happens.
        if(pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage + 1;
            getDynamicListFromServer();
        }
    }

    @Override
    public void onRefresh() {
        // Resets the page on both the pager and the request, so a response to page 1 clears the
        // list before adding rows.
        pager.currentPage = 1;
        dynamicOut.page = 1;
        getDynamicListFromServer();
    }

    /**
     * The latest list request, kept so the next request can cancel it.
     */
    private Call<ResponseDto<RecordsWrapper>> recordDynamicListCall;


    @Override
    public void onResume() {
        // Re-reads the session user on every resume, for example after returning from login opened
        // by the share buttons.
        user = Sessions.getCurrentUser(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops pending overlay checks so the handler does not keep re-posting itself after
        // destroy.
        handler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // 返回键先关闭阶段选择弹窗
        if ((keyCode == KeyEvent.KEYCODE_BACK) && popupWindow != null && popupWindow.isShowing()) {
            handled = true;
            popupWindow.dismiss();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    /**
     * Created while the activity is built on the main thread, so its messages and posted runnables
     * run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    // Once both loads are done, the overlay hides and any queued checks are
                    // removed. Both the detail thread and the first list response send message 0,
                    // and removing them ends any extra polling loop.
                    if(isList && isRecord){
                        relaLoad.setVisibility(View.GONE);
                        animationDrawable.stop();
                        handler.removeMessages(0);
                    }else{
                        // Checks again in 500 ms until both flags are set.
                        RecordProjectDetailActivity.this.handler.sendEmptyMessageDelayed(0,500);
                    }
                    break;
            }
        }
    };
}
