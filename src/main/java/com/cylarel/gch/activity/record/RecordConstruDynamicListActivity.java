/*
 * Shows a paged, filterable list of construction-record posts inside a tab host, and lets the user
 * open, delete or publish them. All loading goes through getDataFromServer. It sends the shared
 * query object dynamicOut (page, tab, structure, region), replacing the list on page 1 and
 * appending later pages. Pull-to-refresh, filter picks, deletions, login results and publish
 * results reset the page to 1 before loading. One PopupWindow serves three filter columns, and
 * changeType plus the adapter's type record which column it is showing. Child screens are started
 * through the parent activity, their results are handled in onActivityResult or
 * onTabActivityResult, and a ListenerManager subscription lets other screens trigger reloads.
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

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.adapter.record.RecordDynamicListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.record.RecordDynamicOut;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.project_circle.DynamicNewService;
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

public class RecordConstruDynamicListActivity
        extends BaseFragmentActivity
        implements BGARefreshLayout.BGARefreshLayoutDelegate, OnTabActivityResultListener, ISubListener {
    /**
     * Request code for the publish screens opened from getNoFinishRecord; a RESULT_OK result
     * carrying this code reloads the list from page 1 behind a progress dialog.
     */
    public static int PUBLISH_SUXXESS = 12;

    /**
     * Glide request manager bound to this activity and handed to the list adapter for its image
     * loading.
     */
    RequestManager glide;
    EmptyRecyclerView main_list;
    BGARefreshLayout pull_refresh_layout;
    RecordDynamicListAdapter adapter;
    /**
     * Backing list shared with the adapter. getDataFromServer clears it on page 1 and appends to
     * it otherwise, and the result handlers edit or remove entries in place before calling
     * adapter.changeData.
     */
    List<RecordDynamic> data;
    /**
     * False until the first onResume triggers the initial load; onDataChangeEvent clears it while
     * paused so that the next onResume reloads.
     */
    private boolean isLoad;
    RecordService service = new RecordService();
    /**
     * Paging info from the latest list response. It stays null until a response with a pager
     * arrives, and load-more compares its currentPage with pages to decide whether another page
     * exists.
     */
    PagerDto pager;
    /**
     * Query sent with every list request. Full reloads reset its page to 1 and load-more
     * increments it, while filter picks write tab, structure and region into it.
     */
    RecordDynamicOut dynamicOut;
    /**
     * Created with the activity, so its posted runnables run on the main thread; used to delay
     * ending the refresh and load-more indicators.
     */
    Handler handler = new Handler();
    private PopupWindow mPop = null;
    private View mPopView = null;
    private ListView mCategaryListView;
    private SelectChildrenAdapter mCategaryAdapter;
    ImageView ivTop;
    RelativeLayout type_layout;
    RelativeLayout address_layout;
    RelativeLayout sort_layout;
    TextView type_textView;
    TextView address_textView;
    TextView sort_textView;
    ImageView type_iv;
    ImageView address_iv;
    ImageView publish_dynamic_iv;
    ImageView sort_iv;
    ImageView refresh_dynamic_iv;
    /**
     * Column whose options the popup was last opened for: 0 type, 1 region, 2 sort. A second tap
     * on that same column while the popup is showing closes it instead of reopening.
     */
    private int changeType;
    /**
     * Fixed sort options filled by initSortPop; the chosen entry's code becomes dynamicOut.tab,
     * and "A" is the default.
     */
    ArrayList<CodeItem> sortCategory = new ArrayList<>();
    /**
     * Each of these calls is kept so that a new request of the same kind can cancel the previous
     * one before starting.
     */
    private Call<ResponseDto<RecordsWrapper>> recordDynamicListCall;
    private Call<ResponseDto<RecordsWrapper>> noFinishRecordCall;
    DynamicNewService dynamicNewService = new DynamicNewService();
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;

    /**
     * True between onPause and onResume; onDataChangeEvent uses it to defer a reload until the
     * screen is visible again.
     */
    private boolean isPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        setContentView(R.layout.activity_constru_dyanmic_list);

        initVIew();
        mTitle = "实录·施工动态";
    }

    /**
     * Binds the views and sets the initial query to page 1, tab "A" and empty structure and
     * region. It then subscribes to ListenerManager before building the popup, the sort options
     * and the list. No data is requested here; the first load happens in onResume.
     */
    private void initVIew() {
        pull_refresh_layout = (BGARefreshLayout) findView(R.id.pull_refresh_layout);
        main_list = (EmptyRecyclerView) findView(R.id.main_list);
        ivTop = (ImageView) findView(R.id.ivTop);
        ivTop.setVisibility(View.GONE);
        //选择栏
        type_layout = (RelativeLayout) findView(R.id.type_layout);
        address_layout = (RelativeLayout) findView(R.id.address_layout);
        sort_layout = (RelativeLayout) findView(R.id.sort_layout);
        type_textView = (TextView) findView(R.id.type_textView);
        address_textView = (TextView) findView(R.id.address_textView);
        sort_textView = (TextView) findView(R.id.sort_textView);
        type_iv = (ImageView) findView(R.id.type_iv);
        address_iv = (ImageView) findView(R.id.address_iv);
        publish_dynamic_iv = (ImageView) findView(R.id.publish_dynamic_iv);
        sort_iv = (ImageView) findView(R.id.sort_iv);
        refresh_dynamic_iv = (ImageView) findView(R.id.refresh_dynamic_iv);
        type_layout.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        sort_layout.setOnClickListener(this);
        publish_dynamic_iv.setOnClickListener(this);
        refresh_dynamic_iv.setOnClickListener(this);
        ivTop.setOnClickListener(this);
        findViewById(R.id.bottom_two_bt_ll).setVisibility(View.VISIBLE);
        data = new ArrayList<RecordDynamic>();
        dynamicOut = new RecordDynamicOut();
        dynamicOut.page = 1;
        dynamicOut.tab = "A";
        dynamicOut.structure = "";
        dynamicOut.region = "";
        // The sort label starts as "全部", matching the default tab "A".
        sort_textView.setText("全部");
        // Registration is what routes ListenerManager events into onDataChangeEvent below.
        ListenerManager.getInstance().registerListtener(this);
        //初始化筛选

        initPop();
        initSortPop();
        initRecycleVIew();
    }

    /**
     * Each entry's code is written to dynamicOut.tab when picked, and its name becomes the sort
     * label; changeType maps a pick named "全部" back to tab "A".
     */
    private void initSortPop() {
        sortCategory.add(new CodeItem("A", "全部"));
        sortCategory.add(new CodeItem("H", "热门"));
        sortCategory.add(new CodeItem("R", "推荐"));
        sortCategory.add(new CodeItem("N", "最新发布"));
        sortCategory.add(new CodeItem("C", "最新更新"));


    }

    /**
     * Resets the arrow icon and text colour of every filter column except the one given, so the
     * caller can style the opening column alone. For example, type 1 resets the type and sort
     * columns and leaves the region column untouched.
     */
    public void turnToChangeType(int type) {
        if (type != 0) {
            type_iv.setImageResource(R.drawable.screening_lower_detail);
            type_textView.setTextColor(getResources().getColor(R.color.grey_pop));
        }
        if (type != 1) {
            address_iv.setImageResource(R.drawable.screening_lower_detail);
            address_textView.setTextColor(getResources().getColor(R.color.grey_pop));
        }
        if (type != 2) {
            sort_iv.setImageResource(R.drawable.screening_lower_detail);
            sort_textView.setTextColor(getResources().getColor(R.color.grey_pop));
        }
    }

    /**
     * Builds the single shared filter popup and its list. The adapter callback defined here is
     * where a filter pick updates dynamicOut and starts a reload.
     */
    private void initPop() {
        mPopView = LayoutInflater.from(this).inflate(R.layout.pop_choose, null);
        // A tap on the popup's own root view, outside the list rows, closes it.
        mPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPop != null) {
                    mPop.dismiss();
                }
            }
        });
        mPop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because the popup is not focusable, touches outside it reach this interceptor as
        // ACTION_OUTSIDE; the interceptor dismisses the popup and consumes the event.
        mPop.setFocusable(false);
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
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The adapter's type names the column the popup was showing, so only that column's
                // arrow switches back to the closed icon. Afterwards the window alpha is restored
                // to fully opaque.
                if (mCategaryAdapter.getType() == 0) {
                    type_iv.setImageResource(R.drawable.screening_lower);
                    type_textView.setTextColor(getResources().getColor(R.color.grey_pop));

                } else if (mCategaryAdapter.getType() == 1) {
                    address_iv.setImageResource(R.drawable.screening_lower);
                    address_textView.setTextColor(getResources().getColor(R.color.grey_pop));

                } else if (mCategaryAdapter.getType() == 2) {
                    sort_iv.setImageResource(R.drawable.screening_lower);
                    sort_textView.setTextColor(getResources().getColor(R.color.grey_pop));

                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mCategaryListView = (ListView) mPopView.findViewById(R.id.list);

        // The adapter starts empty. showLocation and the sort click handler refill it per column
        // with changedata, passing the column type that comes back here as type.
        mCategaryAdapter = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback() {
            @Override
            public void request(Object product, int position) {

            }

            @Override
            public void request(Object product, int position, int type) {
                // For types 0 and 1, the code ConstantCenter.zero means no filter: the query field
                // is set to null and the label is greyed but not renamed. Any other code becomes
                // the filter, and its name becomes the label. Type 2 always takes the code as the
                // tab.
                CodeItem category = (CodeItem) product;
                if (type == 0) {
                    if (!category.realmGet$code().equals(ConstantCenter.zero)) {
                        dynamicOut.structure = category.realmGet$code();
                        type_textView.setText(category.realmGet$name());
                        type_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                    } else {
                        type_textView.setTextColor(getResources().getColor(R.color.grey_pop));
                        dynamicOut.structure = null;
                    }
                } else if (type == 1) {
                    if (!category.realmGet$code().equals(ConstantCenter.zero)) {
                        dynamicOut.region = category.realmGet$code();
                        address_textView.setText(category.realmGet$name());
                        address_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                    } else {
                        address_textView.setTextColor(getResources().getColor(R.color.grey_pop));
                        dynamicOut.region = null;
                    }
                } else if (type == 2) {
                    dynamicOut.tab = category.realmGet$code();
                    sort_textView.setText(category.realmGet$name());
                    sort_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                }

                // changeType may override the values set above when the picked name is an "all"
                // entry, and it always reloads from page 1. The popup is closed afterwards, which
                // runs the dismiss listener.
                changeType(type, category.realmGet$name());
                mPop.dismiss();

            }
        });
        mCategaryListView.setAdapter(mCategaryAdapter);
        mCategaryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Normalises "all" picks by name. "全部" in column 0 restores the "类别" label and an empty
     * structure, "全部地区" in column 1 restores "地区" and an empty region, and "全部" in column 2
     * restores tab "A". Every pick then shows the refresh header and calls the refresh delegate
     * directly, so the request is issued from here.
     */
    private void changeType(int type, String name) {

        if (type == 0 && name.equals("全部")) {
            type_textView.setText("类别");
            dynamicOut.structure = "";
        } else if (type == 1 && name.equals("全部地区")) {
            address_textView.setText("地区");
            dynamicOut.region = "";
        } else if (type == 2 && name.equals("全部")) {
            sort_textView.setText("全部");
            dynamicOut.tab = "A";
        }
        dynamicOut.page = 1;
        pull_refresh_layout.beginRefreshing();
        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
    }


    /**
     * Fills the popup with the code children for building type (0) or region (1), renames the
     * first entry as the "all" option, and passes the current filter value so the adapter can mark
     * it. The first entry is read with get(0), so an empty code list throws here. Any other type
     * only shows the popup with its current contents.
     */
    private void showLocation(int type) {
        if (type == 0) {
            ArrayList<CodeItem> childCategory = new ArrayList<CodeItem>();
            childCategory.addAll(Code.childrenOfExtra(Code.Function.RECODE_BUILDING_TYPE));//工程类型
            childCategory.get(0).realmSet$name("全部");
            mCategaryAdapter.changedata(childCategory, 0, dynamicOut.structure);
            type_iv.setImageResource(R.drawable.screening_upper);
            type_textView.setTextColor(getResources().getColor(R.color.load_more_color));

        } else if (type == 1) {
            ArrayList<CodeItem> childCategory = new ArrayList<CodeItem>();
            childCategory.addAll(Code.childrenOfExtra(Code.Function.RECORD_REGION));//地区
            childCategory.get(0).realmSet$name("全部地区");
            mCategaryAdapter.changedata(childCategory, 1, dynamicOut.region);
            address_iv.setImageResource(R.drawable.screening_upper);
            address_textView.setTextColor(getResources().getColor(R.color.load_more_color));
        }
        // Brings the list above the popup view's other children, then shows the popup under the
        // filter bar.
        mCategaryListView.bringToFront();
        Utils.showAsDropDown(mPop, findViewById(R.id.product_type_layout));
    }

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
                // The back-to-top button appears once the first visible row index is above 6:
                // index 7 shows it and index 6 hides it.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                ivTop.setVisibility(firstVisibleItemPosition > 6 ? View.VISIBLE : View.GONE);
            }
        });

        pull_refresh_layout.setDelegate(this);
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText("努力加载中...");
        pull_refresh_layout.setRefreshViewHolder(viewHolder);
        adapter = new RecordDynamicListAdapter(this, glide, data, null);
        adapter.setOnItemClickListener(new RecordDynamicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, RecordDynamic entity) {
                // Opens the detail screen by id through the parent activity with request code 100.
                // That result then updates the comment count, removes the row or reloads the list.
                Intent intent = new Intent(RecordConstruDynamicListActivity.this, RecordDynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                getParent().startActivityForResult(intent, 100);
            }
        });
        adapter.setOnDeleteListener(new RecordDynamicListAdapter.OnDeleteListener() {

            @Override
            public void delete(int type, RecordDynamic recordDynamic, DynamicCommentz dynamicCommentz, int position, int commentsPosition) {
                // Only delete type 1 is acted on here, removing the whole post as entity type
                // "RT"; other types do nothing.
                if (type == 1)
                    showDeleteView(recordDynamic.id, "RT", position, commentsPosition);


            }
        });
        main_list.setAdapter(adapter);

        setEmptyView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation starts a full reload, and so does a resume after
        // onDataChangeEvent cleared isLoad while paused.
        if (!isLoad) {
            isLoad = true;
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
        // On every resume, an event carrying PagerDto(0) is sent through ListenerManager,
        // addressed by RecordHomeActivity's class hash code.
        ListenerManager.getInstance().sendDataChange(new DataChangeEvent<PagerDto>(new PagerDto(0), new int[]{RecordHomeActivity.class.hashCode()}));

        isPause = false;
    }

    private AlertView actionsheet;

    /**
     * Shows an action sheet whose only item, at position 0, opens a confirmation dialog; choosing
     * its confirm button deletes the post. The sheet is dismissed in the click handler whatever
     * position was tapped.
     */
    public void showDeleteView(final String id, final String entityType, final int pos, final int commentsPosition) {
        actionsheet = new AlertView(null, null, "取消", null,
                new String[]{"删除"},
                activity,
                AlertView.Style.ActionSheet, new OnItemClickListener() {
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
                            deleteEntity(id, entityType, pos, commentsPosition);
                        }
                    });
                }
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    /**
     * Cancels a delete still in flight before sending this one. On success a toast is shown, and
     * for "RT" posts the list reloads from page 1 rather than removing the row locally.
     */
    private void deleteEntity(final String id, final String entityType, final int position, final int commentsPosition) {

        if (deleteEntityCall != null)
            deleteEntityCall.cancel();
        deleteEntityCall = dynamicNewService.deleteEntity(id, entityType, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto dto) {
                CommonUtil.showToast(activity, "删除成功");
                if (entityType.equals("RT")) {
                    pull_refresh_layout.beginRefreshing();
                    onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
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
     * Handles the same three request codes as onTabActivityResult, but here a deletion reported by
     * the detail screen triggers a full reload instead of a local removal.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == RESULT_OK) {
            //回调刷新
            if (requestCode == 100 && resultData != null) {
                //评论回调
                LogUtils.e(  "-----------------changfgefdsad");
                // Without isDelete, the returned RecordDynamic's comment count is copied onto the
                // first list entry with the same id. If no entry matches, nothing changes.
                if(!resultData.getBooleanExtra("isDelete", false))
                {
                    RecordDynamic recordDynamic = (RecordDynamic) resultData.getSerializableExtra("recordDynamic");
                    int comments = recordDynamic.comments;
                    String id = recordDynamic.id;
                    for (int i = 0; i < data.size(); i++) {
                        RecordDynamic item = data.get(i);
                        if(item.id.equals(id)){
                            item.comments = comments;
                            adapter.changeData(data);
                            break;
                        }
                    }
                }
                else
                {
                    pull_refresh_layout.beginRefreshing();
                    onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                }
            } else if (requestCode == 300) {
                //登录回调
                dynamicOut.page = 1;
                // Login (300) and publish results both reload page 1 behind a progress dialog,
                // which getDataFromServer dismisses in onEndToDo.
                CommonUtil.showProgressDialog(this);
                getDataFromServer();


            } else if (requestCode == PUBLISH_SUXXESS) {
                dynamicOut.page = 1;
                CommonUtil.showProgressDialog(this);
                getDataFromServer();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivTop:
                main_list.scrollToPosition(0);
                break;
            case R.id.publish_dynamic_iv:
                // Publishing needs a login. A logged-in user goes through getNoFinishRecord to
                // choose a publish screen; otherwise the login screen opens with request code 300,
                // and its result reloads the list.
                if (Utils.isLogin(this)) {
                    getNoFinishRecord();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    getParent().startActivityForResult(intent, 300);
                }
                break;
            case R.id.refresh_dynamic_iv:
                dynamicOut.page = 1;
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                break;
            case R.id.type_layout:
                // Tapping the column whose options are already showing closes the popup. Otherwise
                // the other columns are reset and the popup is refilled for this column.
                if (mPop.isShowing() && changeType == 0) {
                    mPop.dismiss();
                    return;
                }
                turnToChangeType(0);
                showLocation(0);
                changeType = 0;
                break;
            case R.id.address_layout:
                if (mPop.isShowing() && changeType == 1) {
                    mPop.dismiss();
                    return;
                }
                turnToChangeType(1);
                changeType = 1;
                showLocation(1);
                break;
            case R.id.sort_layout:
                if (mPop.isShowing() && changeType == 2) {
                    mPop.dismiss();
                    return;
                }
                turnToChangeType(2);
                changeType = 2;
                // Sort options come from the fixed sortCategory list rather than from stored
                // codes, and the current tab is passed so the adapter can mark it.
                mCategaryAdapter.changedata(sortCategory, 2, dynamicOut.tab);
                mCategaryListView.bringToFront();
                sort_iv.setImageResource(R.drawable.screening_upper);
                sort_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                Utils.showAsDropDown(mPop, findViewById(R.id.product_type_layout));
                break;
        }
    }

    /**
     * Asks the server for the user's unfinished record to decide which publish screen to open. The
     * progress dialog shown here is dismissed in onEndToDo after success or failure.
     */
    private void getNoFinishRecord() {
        CommonUtil.showProgressDialog(this);
        if (noFinishRecordCall != null)
            noFinishRecordCall.cancel();
        noFinishRecordCall = service.getNoFinishRecord(new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if (wraper != null) {
                    // If the record has a non-empty id and stageId, the user goes straight to
                    // posting for that record and stage; otherwise PublishRecordActivity opens
                    // first. A null wrapper opens neither screen. stageId is concatenated with ""
                    // so the string check can apply to it.
                    if (wraper.record != null && !Utils.stringIsNull(wraper.record.id) && !Utils.stringIsNull(wraper.record.stageId + "")) {
                        Intent intent = new Intent(RecordConstruDynamicListActivity.this, PublishRecordDynamicActivity.class);
                        intent.putExtra("recordId", wraper.record.id);
                        intent.putExtra("stageId", wraper.record.stageId);
                        intent.putExtra("stageName", wraper.record.stageName);
                        intent.putExtra("recordName", wraper.record.name);
                        getParent().startActivityForResult(intent, PUBLISH_SUXXESS);
                    } else {
                        Intent intent = new Intent(RecordConstruDynamicListActivity.this, PublishRecordActivity.class);
                        getParent().startActivityForResult(intent, PUBLISH_SUXXESS);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(RecordConstruDynamicListActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });


    }

    /**
     * Every pull-to-refresh, and every direct call from the handlers above, restarts from page 1.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        dynamicOut.page = 1;
        getDataFromServer();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more proceeds only when a pager has arrived and its current page is below the page
        // count; for example, currentPage 2 of 3 requests page 3. Returning false means no request
        // was started.
        if (pager != null && pager.currentPage < pager.pages) {
            dynamicOut.page++;
            getDataFromServer();
            return true;
        }

        return false;
    }

    /**
     * The tip layout gets the no-dynamic image and text, and is then registered as the list's
     * empty view.
     */
    private void setEmptyView() {
        View emptyVIew = findViewById(R.id.layout_tip);

        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_dynamic);
        no_data_tv.setText(getString(R.string.no_record_dynamic_data));
        main_list.setEmptyView(emptyVIew);
    }

    private void getDataFromServer() {

        // Cancels a list request still in flight, so successive refreshes, filter changes and
        // load-mores keep a single pending request.
        if (recordDynamicListCall != null)
            recordDynamicListCall.cancel();

        recordDynamicListCall = service.recordDynamicList(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if (wraper != null) {
                    if (wraper.pager != null) {
                        pager = wraper.pager;
                        // Page 1 replaces the list and later pages append. If a response has no
                        // pager, the previous pager is kept and its items are appended to the
                        // current list.
                        if (pager.currentPage == 1) {
                            data.clear();
                        }
                    }

                    if (wraper.recordtweets != null && wraper.recordtweets.size() > 0) {
                        data.addAll(wraper.recordtweets);
                    }
                    // The adapter is notified even when no new items arrived. When the kept pager
                    // is on page 1, the list also scrolls back to the top.
                    adapter.changeData(data);
                    if (pager != null && pager.currentPage == 1) {
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(RecordConstruDynamicListActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Runs after both success and failure. It dismisses any progress dialog and, 300
                // ms later, ends both the refresh header and the load-more footer, whichever one
                // started the request.
                CommonUtil.dismissProgressDialog();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pull_refresh_layout.endLoadingMore();
                        pull_refresh_layout.endRefreshing();
                    }
                }, 300);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An open filter popup is closed when the screen leaves the foreground, and isPause then
        // makes data-change events defer their reload.
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
        isPause = true;
        LogUtils.e( mTitle + "onPause");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back on key-down closes an open popup first and finishes the activity only when no popup
        // is showing. Both back and menu are consumed. Other keys go to the default handling, and
        // any exception thrown there is swallowed and reported as handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtils.e( "RecordConstruDynamicListActivity");
            if (mPop.isShowing()) {
                mPop.dismiss();
            } else {
                finish();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        try {
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
            return true;
        }
    }


    /**
     * Tab-host counterpart of onActivityResult for the same request codes. For code 100 it expects
     * resultData to carry a "recordDynamic" extra. A result flagged isDelete removes the matching
     * row from data instead of reloading; otherwise the row's comment count is updated.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent resultData) {
        //回调刷新
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                LogUtils.e(   "-----------------onTabActivityResult");
                RecordDynamic recordDynamic = (RecordDynamic) resultData.getSerializableExtra("recordDynamic");
                int comments = recordDynamic.comments;
                String id = recordDynamic.id;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).id.equals(id)) {
                        if(resultData.getBooleanExtra("isDelete", false))
                        {
                            // The break right after the removal means the index shift it causes
                            // never affects the loop.
                            data.remove(i);
                            adapter.changeData(data);
                            break;
                        }
                        //更新回复数
                        data.get(i).comments = comments;
                        adapter.changeData(data);
                        break;
                    }
                }
            } else if (requestCode == 300) {
                //登录回调
                dynamicOut.page = 1;
                CommonUtil.showProgressDialog(this);
                getDataFromServer();
            } else if (requestCode == PUBLISH_SUXXESS) {
                LogUtils.e("-----------------PUBLISH_SUXXESS");
                dynamicOut.page = 1;
                CommonUtil.showProgressDialog(this);
                getDataFromServer();
            }
        }
    }

    @Override
    public void notifyAllActivity() {


    }

    @Override
    public void onDataChangeEvent(DataChangeEvent event) {
        // While paused, the reload is deferred by clearing isLoad, so the next onResume performs
        // it. While visible, the list reloads from page 1 at once.
        if (isPause) isLoad = false;
        else {
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
    }
}
