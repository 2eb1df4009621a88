/*
 * Shows a paged list of record projects that can be filtered by structure type and region and
 * sorted by tab, with pull-to-refresh, load-more and an entry point for publishing. All request
 * state lives in recordProjectOut, which getDataFromServer sends to RecordService. The pager from
 * each response decides whether the list is cleared and whether load-more may continue. One shared
 * popup serves all three dropdowns: its adapter callback writes the chosen code into
 * recordProjectOut, and changeType then resets to page 1 and refreshes. Publishing runs a login
 * check, then a query for an unfinished record, then an optional confirmation, and resumes through
 * onTabActivityResult.
 */
package com.cylarel.gch.activity.record;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.adapter.record.RecordProjectAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.record.RecordProjectOut;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ConstantCenter;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.ISubListener;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.EmptyRecyclerView;
import com.cylarel.gch.view.OnTabActivityResultListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 工程项目列表
 */
public class RecordProjectListActivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, OnTabActivityResultListener, ISubListener {
    /**
     * Its delegate is this activity, so pull-down and load-more gestures arrive in the two
     * onBGARefreshLayout methods below.
     */
    BGARefreshLayout pull_refresh_layout;

    EmptyRecyclerView main_list;
    ImageView ivTop;
    /**
     * The adapter receives this same list; it is cleared only when a response reports page 1, and
     * otherwise each new page is appended to it.
     */
    List<RecordProject> data;

    RecordProjectAdapter adapter;

    RecordService service = new RecordService();

    Handler handler = new Handler();

    /**
     * Holds the filter and paging state for every list request: page, structure, region and tab.
     * An empty structure or region means no filter, and tab "A" is the sort for all projects.
     */
    RecordProjectOut recordProjectOut;

    /**
     * The last pager the server returned; it is null until the first response that carries one,
     * and while null, load-more refuses to run.
     */
    PagerDto pager;

    RelativeLayout type_layout, address_layout, sort_layout;

    TextView type_textView, address_textView, sort_textView;
    ImageView type_iv, address_iv, sort_iv;
    ImageView refresh_dynamic_iv;
    ImageView publish_dynamic_iv;
    RequestManager glide;
    /**
     * False until the first onResume starts a refresh; onDataChangeEvent sets it false again while
     * the activity is paused, so the next onResume reloads.
     */
    private boolean isLoad;//is load data
    /**
     * True between onPause and the next onResume; onDataChangeEvent uses it to decide between
     * refreshing now and deferring.
     */
    private boolean isPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        setContentView(R.layout.activity_constru_dyanmic_list);
        initVIew();
        mTitle = "实录·工程项目";

    }

    /***
     * 发布成功
     */
    public static final int PUBLISH_SUCCESS = 10;

    /**
     * Binds views and click listeners, sets the default filter, then builds the popup and the
     * list; data and recordProjectOut must exist before initRecycleVIew and the popup callbacks
     * use them.
     */
    private void initVIew() {
        pull_refresh_layout = (BGARefreshLayout) findView(R.id.pull_refresh_layout);
        main_list = (EmptyRecyclerView) findView(R.id.main_list);
        ivTop = (ImageView) findView(R.id.ivTop);
        ivTop.setVisibility(View.GONE);
        type_layout = (RelativeLayout) findView(R.id.type_layout);
        address_layout = (RelativeLayout) findView(R.id.address_layout);
        sort_layout = (RelativeLayout) findView(R.id.sort_layout);
        type_textView = (TextView) findView(R.id.type_textView);
        address_textView = (TextView) findView(R.id.address_textView);
        sort_textView = (TextView) findView(R.id.sort_textView);
        type_iv = (ImageView) findView(R.id.type_iv);
        address_iv = (ImageView) findView(R.id.address_iv);
        sort_iv = (ImageView) findView(R.id.sort_iv);
        refresh_dynamic_iv = (ImageView) findView(R.id.refresh_dynamic_iv);
        publish_dynamic_iv = (ImageView) findView(R.id.publish_dynamic_iv);
        type_layout.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        refresh_dynamic_iv.setOnClickListener(this);
        publish_dynamic_iv.setOnClickListener(this);
        sort_layout.setOnClickListener(this);
        ivTop.setOnClickListener(this);
        data = new ArrayList<>();
        recordProjectOut = new RecordProjectOut();
        // Defaults: first page, no structure or region filter, tab "A", whose header label "全部"
        // matches the first entry of sortCategory.
        recordProjectOut.page = 1;
        recordProjectOut.structure = "";
        recordProjectOut.region = "";
        recordProjectOut.tab = "A";
        sort_textView.setText("全部");

        // Registers this activity with ListenerManager so that data change events reach
        // onDataChangeEvent.
        ListenerManager.getInstance().registerListtener(this);
        initPop();
        initSortPop();
        initRecycleVIew();
    }


    /**
     * Fixed options for the sort dropdown; each code is copied into recordProjectOut.tab when it
     * is picked.
     */
    ArrayList<CodeItem> sortCategory = new ArrayList<>();

    /**
     * Only fills sortCategory and is called once from initVIew; a second call would add the five
     * entries again.
     */
    private void initSortPop() {

        sortCategory.add(new CodeItem("A", "全部"));
        sortCategory.add(new CodeItem("H", "热门"));
        sortCategory.add(new CodeItem("R", "推荐"));
        sortCategory.add(new CodeItem("N", "最新发布"));
        sortCategory.add(new CodeItem("C", "最新更新"));

    }

    /*****
     * 切换类别
     *
     * @param type
     */
    public void turnToChangeType(int type) {
        if (0 != type) {
            type_iv.setImageResource(R.drawable.screening_lower_detail);
            type_textView.setTextColor(getResources().getColor(R.color.grey_pop));
        }

        if (1 != type) {
            address_iv.setImageResource(R.drawable.screening_lower_detail);
            address_textView.setTextColor(getResources().getColor(R.color.grey_pop));
        }
        if (2 != type) {
            sort_iv.setImageResource(R.drawable.screening_lower_detail);
            sort_textView.setTextColor(getResources().getColor(R.color.grey_pop));
        }
    }

    /**
     * A single popup shared by the type, region and sort dropdowns; its rows are swapped in with
     * mCategaryAdapter.changedata before each showing.
     */
    private PopupWindow mPop = null;
    private View mPopView = null;

    private void initPop() {
        mPopView = LayoutInflater.from(this).inflate(
                R.layout.pop_choose, null);

        // 透明区域点击事件
        mPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPop != null) {
                    mPop.dismiss();
                }
            }
        });

        // Full width, content height; the popup is not focusable, so key events stay with the
        // activity and dispatchKeyEvent can close it on back.
        mPop = new PopupWindow(mPopView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop.setFocusable(false);
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Uses the adapter's current type to tell which dropdown was open and resets that
                // header's arrow and colour, then restores the window alpha to fully opaque.
                if (mCategaryAdapter.getType() == 0) {
                    type_iv.setImageResource(R.drawable.screening_lower_detail);
                    type_textView.setTextColor(getResources().getColor(R.color.grey_pop));
                } else if (mCategaryAdapter.getType() == 1) {
                    address_iv.setImageResource(R.drawable.screening_lower_detail);
                    address_textView.setTextColor(getResources().getColor(R.color.grey_pop));
                } else if (mCategaryAdapter.getType() == 2) {
                    sort_iv.setImageResource(R.drawable.screening_lower_detail);
                    sort_textView.setTextColor(getResources().getColor(R.color.grey_pop));
                }


                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });

        // An ACTION_OUTSIDE touch closes the popup and is consumed; every other touch returns
        // false and is handled normally.
        mPop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPop.dismiss();
                    return true;
                }
                return false;

            }
        });

        mPop.setBackgroundDrawable(new BitmapDrawable());
        mCategaryListView = (ListView) mPopView.findViewById(R.id.list);
        // Starts with an empty list; showLocation and the sort branch of onClick load rows on each
        // opening, and the three-argument request receives the picked row along with the dropdown
        // type.
        mCategaryAdapter = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback() {
            @Override
            public void request(Object product, int position) {

            }

            @Override
            public void request(Object product, int position, int type) {
                CodeItem category = (CodeItem) product;

                if (type == 0) {
                    // A code equal to ConstantCenter.zero marks the "all" row: the filter is
                    // cleared and the header turns grey. Any other code becomes the filter, and
                    // its name is shown in the header.
                    if (!category.realmGet$code().equals(ConstantCenter.zero)) {
                        recordProjectOut.structure = category.realmGet$code();
                        type_textView.setText(category.realmGet$name());
                        type_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                    } else {
                        type_textView.setTextColor(getResources().getColor(R.color.grey_pop));
                        recordProjectOut.structure = "";
                    }

                } else if (type == 1) {
                    if (!category.realmGet$code().equals(ConstantCenter.zero)) {
                        recordProjectOut.region = category.realmGet$code();
                        address_textView.setText(category.realmGet$name());
                        address_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                    } else {
                        address_textView.setTextColor(getResources().getColor(R.color.grey_pop));
                        recordProjectOut.region = "";
                    }

                } else if (type == 2) {
                    // Sort has no "all" case here: every code, "A" included, is stored as the tab
                    // directly.
                    recordProjectOut.tab = category.realmGet$code();
                    sort_textView.setText(category.realmGet$name());
                    sort_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                }
                // changeType resets paging and starts the reload; dismissing then runs onDismiss
                // for the open header.
                changeType(type, category.realmGet$name());
                mPop.dismiss();
            }
        });
        mCategaryListView.setAdapter(mCategaryAdapter);

        mCategaryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /*****
     * @param type 0：类型切换，1：区域切换,2:排序切换
     * @param name   type 类型名称
     */
    private void changeType(int type, String name) {

        if (type == 0) {

            if (name.equals("全部")) {
                type_textView.setText("类别");
                recordProjectOut.structure = "";
            }
        } else if (type == 1) {
            if (name.equals("全部地区")) {
                address_textView.setText("地区");
                recordProjectOut.region = "";
            }
        } else if (type == 2) {
            if (name.equals("全部")) {
                sort_textView.setText("全部");
                recordProjectOut.tab = "A";
            }
        }

        recordProjectOut.page = 1;
        // beginRefreshing starts the header animation, and the delegate method is called
        // explicitly so that the request is sent.
        pull_refresh_layout.beginRefreshing();
        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
    }

    @SuppressWarnings("deprecation")
    private void showLocation(int type) {

        if (type == 0) {
            ArrayList<CodeItem> childCategory = new ArrayList<CodeItem>();
            childCategory.addAll(Code.childrenOfExtra(Code.Function.RECODE_BUILDING_TYPE));//子类
            childCategory.get(0).realmSet$name("全部");
            mCategaryAdapter.changedata(childCategory, type, recordProjectOut.structure);
            type_iv.setImageResource(R.drawable.screening_upper_detail);
            type_textView.setTextColor(getResources().getColor(R.color.load_more_color));
        } else if (type == 1) {
            ArrayList<CodeItem> childCategory = new ArrayList<CodeItem>();
            childCategory.addAll(Code.childrenOfExtra(Code.Function.RECORD_REGION));//子类
            childCategory.get(0).realmSet$name("全部地区");
            mCategaryAdapter.changedata(childCategory, type, recordProjectOut.region);
            address_iv.setImageResource(R.drawable.screening_upper_detail);
            address_textView.setTextColor(getResources().getColor(R.color.load_more_color));
        }

        // Brings the list to the front, then shows the popup anchored under product_type_layout.
        mCategaryListView.bringToFront();
        Utils.showAsDropDown(mPop, findViewById(R.id.product_type_layout));
    }

    private SelectChildrenAdapter mCategaryAdapter;
    private ListView mCategaryListView;

    private void initRecycleVIew() {
        main_list.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);
        main_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The back-to-top button appears once the first visible position exceeds 6, i.e.
                // from item 7 onward, and hides again above that.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                ivTop.setVisibility(firstVisibleItemPosition > 6 ? View.VISIBLE : View.GONE);
            }
        });
        pull_refresh_layout.setDelegate(this);
        // The true argument enables the load-more footer, so onBGARefreshLayoutBeginLoadingMore
        // can be triggered.
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText("努力加载中...");
        pull_refresh_layout.setRefreshViewHolder(viewHolder);

        adapter = new RecordProjectAdapter(this, glide, data);

        // A tapped project opens its detail screen, with its id passed as the "id" extra.
        adapter.setOnItemClickListener(new RecordProjectAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, RecordProject entity) {
                Intent intent = new Intent(RecordProjectListActivity.this, RecordProjectDetailActivity.class);
                intent.putExtra("id", entity.id);
                startActivity(intent);
            }
        });
        main_list.setAdapter(adapter);
        // The layout_tip view is given the no-data icon and text and registered as the list's
        // empty view.
        View emptyVIew = findViewById(R.id.layout_tip);

        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_items);
        no_data_tv.setText(getString(R.string.no_record_project_data));
        main_list.setEmptyView(emptyVIew);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isLoad) {
            isLoad = true;

            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }


        //通知首页请求数据
        ListenerManager.getInstance().sendDataChange(new DataChangeEvent<Object>(new PagerDto(1), new int[]{RecordHomeActivity.class.hashCode()}));
        // Cleared only after the load decision, so events that arrive from now on refresh
        // immediately.
        isPause = false;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.publish_dynamic_iv:
                // Publishing needs a login. Otherwise LoginActivity is started from the parent
                // activity with request code 300, the code onTabActivityResult checks before it
                // continues with getNoFinishRecord.
                if (Utils.isLogin(this)) {
                    getNoFinishRecord();

                } else {
                    intent = new Intent(this, LoginActivity.class);
                    getParent().startActivityForResult(intent, 300);
                }
                break;
            case R.id.refresh_dynamic_iv:
                recordProjectOut.page = 1;
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                break;
            case R.id.type_layout:
                // changType tells which dropdown filled the popup, so the same header acts as a
                // toggle while the popup is showing.
                if (mPop.isShowing() && changType == 0) {

                    mPop.dismiss();
                } else {
                    turnToChangeType(0);
                    changType = 0;
                    showLocation(0);
                }
                break;
            case R.id.address_layout:
                if (mPop.isShowing() && changType == 1) {

                    mPop.dismiss();
                } else {
                    changType = 1;
                    turnToChangeType(1);
                    showLocation(1);

                }
                break;
            case R.id.sort_layout:
                if (mPop.isShowing() && changType == 2) {

                    mPop.dismiss();
                } else {
                    turnToChangeType(2);
                    changType = 2;
                    // The sort list is loaded here instead of in showLocation, with the current
                    // tab marked as the selected code.
                    mCategaryAdapter.changedata(sortCategory, 2, recordProjectOut.tab);
                    mCategaryListView.bringToFront();
                    sort_iv.setImageResource(R.drawable.screening_upper_detail);
                    sort_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                    Utils.showAsDropDown(mPop, findViewById(R.id.product_type_layout));
                }
                break;
            case R.id.ivTop:
                main_list.scrollToPosition(0);
                break;
        }

    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录成功后继续发布；发布成功后刷新列表
        if (resultCode == RESULT_OK) {

            if (requestCode == 300) {
                getNoFinishRecord();

            } else if (requestCode == PUBLISH_SUCCESS) {
                recordProjectOut.page = 1;
                CommonUtil.showProgressDialog(this);
                getDataFromServer();
            }
        }
    }

    /**
     * Cancels any pending check, then asks the server for the user's unfinished record. A record
     * with both an id and a stageId leads to a confirmation before publishing; otherwise the
     * publish screen opens directly. Null data opens nothing.
     */
    private void getNoFinishRecord() {
        CommonUtil.showProgressDialog(this);
        if (noFinishRecordCall != null) {
            noFinishRecordCall.cancel();
        }

        noFinishRecordCall = service.getNoFinishRecord(new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if (wraper != null) {
                    if (wraper.record != null && !Utils.stringIsNull(wraper.record.id) && !Utils.stringIsNull(wraper.record.stageId + "")) {
                        DialogUtils.ShowMessageDialog(getParent(), "提示", "创建新的实录项目后，之前实录项目将无法再更新动态，是否确认创建？", "取消", "确定", new DialogUtils.DialogCancleBack() {
                            @Override
                            public void canclecallBack() {

                            }
                        }, new DialogUtils.DialogokBack() {
                            @Override
                            public void okcallBack() {
                                Intent intent = new Intent(RecordProjectListActivity.this, PublishRecordActivity.class);
                                // Started from the parent with PUBLISH_SUCCESS, so a successful
                                // publish reloads the list in onTabActivityResult.
                                getParent().startActivityForResult(intent, PUBLISH_SUCCESS);
                            }
                        });
                    } else {
                        Intent intent = new Intent(RecordProjectListActivity.this, PublishRecordActivity.class);
                        getParent().startActivityForResult(intent, PUBLISH_SUCCESS);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(RecordProjectListActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Closes the progress dialog opened at the start of this method.
                CommonUtil.dismissProgressDialog();
            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        recordProjectOut.page = 1;
        getDataFromServer();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (pager != null && pager.currentPage < pager.pages) {
            recordProjectOut.page = pager.currentPage + 1;
            getDataFromServer();
        } else {
            return false;
        }
        return true;
    }

    /**
     * The list request in flight; it is cancelled before each new one, so switching filters or
     * pages does not leave an older request pending.
     */
    private Call<ResponseDto<RecordsWrapper>> getallRecordProjectCall;

    /**
     * Sends recordProjectOut and merges the response into data. The list is cleared when the
     * response pager reports page 1, records are appended, and the adapter is refreshed.
     */
    private void getDataFromServer() {
        if (getallRecordProjectCall != null) {
            getallRecordProjectCall.cancel();
        }

        getallRecordProjectCall = service.getallRecordProject(recordProjectOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if (wraper != null) {
                    if (wraper.pager != null) {
                        pager = wraper.pager;
                        // Clearing follows the page number in the response, not the request; a
                        // response without a pager leaves the existing rows in place and appends
                        // to them.
                        if (pager.currentPage == 1) {
                            data.clear();
                        }
                    }
                    if (wraper.records != null && wraper.records.size() > 0) {

                        data.addAll(wraper.records);
                    }
                    adapter.changeData(data);

                    // Scrolls to the top only for page-1 requests, so the position is kept when
                    // loading more.
                    if (recordProjectOut.page == 1) {
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(RecordProjectListActivity.this, t.getMessage());
            }


            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
                // Ends both loading states, because the call may have come from a pull-down, a
                // load-more or a filter change.
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });
    }

    /**
     * The pending unfinished-record query; getNoFinishRecord cancels it before sending another.
     */
    private Call<ResponseDto<RecordsWrapper>> noFinishRecordCall;

    @Override
    protected void onPause() {
        super.onPause();

        if (mPop.isShowing()) {
            mPop.dismiss();
        }
        isPause = true;
        LogUtils.e(mTitle + "onPause");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            LogUtils.e("RecordProjectListActivity");
            if (!mPop.isShowing()) {
                finish();
            } else {
                mPop.dismiss();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            try {
                return super.dispatchKeyEvent(event);
            } catch (Exception e) {
            }
        }
        return true;
    }

    @Override
    public void notifyAllActivity() {

    }

    @Override
    public void onDataChangeEvent(DataChangeEvent dataChangeEvent) {

        if (isPause) {
            isLoad = false;
        } else {
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
    }


    /**
     * Which dropdown last filled the popup: 0 type, 1 region, 2 sort; it starts at 0.
     */
    private int changType;
}
