/*
 * Shows a profile's record dynamics as a paged list. It follows the same lazy first load,
 * pull-to-refresh and load-more-at-bottom flow as the follow list, driven by dynamicOut, which
 * carries the user id and the requested page. Tapping an entry opens its detail screen for a
 * result, and a reported deletion reloads from the first page. Refreshing depends on the host
 * activity's static isCanRefresh flag, which also switches pull-to-refresh on or off.
 */
package com.cylarel.gch.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.adapter.record.RecordDynamicListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.record.RecordDynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.EmptyRecyclerView;
import com.cylarel.gch.view.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PersonDataRecordDynamicLIstFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Request body for the list: uid is the profile id and page is the page to fetch. It is
     * rebuilt with the id on every onCreateView.
     */
    RecordDynamicOut dynamicOut;
    UserDto user;

    /**
     * Rows shown by the adapter, passed to it at construction and through changeData. They are
     * cleared on page 1 and appended to on later pages.
     */
    List<RecordDynamic> data;

    RequestManager glide;

    View view;
    boolean isPrepared;
    private boolean mHasLoadedOnce;
    RecordService recordService = new RecordService();

    EmptyRecyclerView main_list;
    SwipeRefreshLayout swiperefreshlayout;
    RecordDynamicListAdapter adapter;
    Handler handler = new Handler();

    /**
     * Last pager from the server, read by onLoadMore to decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    /**
     * Pending list request, cancelled when a newer one starts.
     */
    private Call<ResponseDto<RecordsWrapper>> recordDynamicListCall;
    /**
     * Guards setEmptyView, so the placeholder is installed only once.
     */
    private boolean isEmptyView;
    String userId;

    /**
     * Stores the profile id under "id" for onCreateView to read.
     */
    public static PersonDataRecordDynamicLIstFragment newInstance(String param1) {
        Bundle args = new Bundle();
        args.putString("id", param1);
        PersonDataRecordDynamicLIstFragment fragment = new PersonDataRecordDynamicLIstFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTitle = "个人资料·实录动态";
        userId = getArguments().getString("id");

        dynamicOut = new RecordDynamicOut();
        dynamicOut.uid = userId;
        glide = Glide.with(this);

        // Inflation and the first lazyLoad happen only when no view is cached. A cached view is
        // detached from its old parent below before it is returned.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_persondata_dynamic, container, false);
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void initView() {
        main_list = (EmptyRecyclerView) view.findViewById(R.id.main_list);
        swiperefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        // Every setup starts from the first page.
        dynamicOut.page = 1;
        this.user = Sessions.getCurrentUser(getActivity());

        // The adapter and the list must be ready before the requests below, because their
        // callbacks fill them.
        initRecyclerVIew();
        mHasLoadedOnce = true;
        getDynamicListFromServer();
        swiperefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swiperefreshlayout.setRefreshing(true);
            }
        });

        swiperefreshlayout.setOnRefreshListener(this);
        getDynamicListFromServer();
    }


    @Override
    protected void lazyLoad() {
        // Setup runs only once the view is inflated, the fragment is visible and nothing has
        // loaded before.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
    }


    //初始化 动态列表框
    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        main_list.setLayoutManager(layoutManager);
        main_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            //用来标记是否正在向最后一个滑动，既是否向下滑动
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的item位置
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // Same trigger as the follow list: scrolling stopped, the last item is fully
                    // visible, and the latest movement was downward.
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        PersonDataRecordDynamicLIstFragment.this.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                isSlidingToLast = dy > 0;
            }
        });
        data = new ArrayList<RecordDynamic>();
        // The adapter is given the same data list that the request callbacks fill.
        adapter = new RecordDynamicListAdapter(getActivity(), glide, data, null);

        //设置点击事件
        adapter.setOnItemClickListener(new RecordDynamicListAdapter.OnItemClickListener() {

            // Opens the detail screen with the record id and request code 100, which
            // onActivityResult matches.
            @Override
            public void onClick(int position, RecordDynamic entity) {
                Intent intent = new Intent(getActivity(), RecordDynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                startActivityForResult(intent, 100);
            }
        });


        main_list.setAdapter(adapter);

    }

    /**
     * Placeholder for an empty list, with its text from no_record_dynamic_data and an offset of
     * 100dp from the top.
     */
    private void setEmptyView() {

        View emptyVIew = activity.getLayoutInflater().inflate(R.layout.layoutlist_no_data1, null);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        LinearLayout lineNoData = (LinearLayout) emptyVIew.findViewById(R.id.lineNoData);

        lineNoData.setPadding(0, Utils.dip2px(activity, 100), 0, 0);
        no_data_tv.setText(getString(R.string.no_record_dynamic_data));
        adapter.setEmptyView(emptyVIew);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Acts only on a successful return from the detail screen opened with code 100, and only
        // when a result intent is present.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (resultIntent != null) {
                LogUtils.e("-----------------changfgefdsad");

                //动态是否删除
                boolean isDelete = resultIntent.getBooleanExtra("isDelete", false);
                // A deleted record triggers a reload from page 1 through onRefresh, which depends
                // on isCanRefresh. Otherwise the returned record is matched by id and the list is
                // redrawn once.
                if (isDelete) {
                    onRefresh();
                } else {
                    RecordDynamic recordDynamic = (RecordDynamic) resultIntent.getSerializableExtra("recordDynamic");
                    for (int i = 0; i < data.size(); i++) {
                        RecordDynamic item = data.get(i);
                        if (item.id.equals(recordDynamic.id)) {
                            adapter.changeData(data);
                            break;
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 获取实录动态
     */
    private void getDynamicListFromServer() {
        // Shows the spinner, cancels any pending list request and requests dynamicOut's page. A
        // null payload changes nothing.
        swiperefreshlayout.setRefreshing(true);

        if (recordDynamicListCall != null) {
            recordDynamicListCall.cancel();
        }
        recordDynamicListCall = recordService.recordDynamicList(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if (wraper != null) {
                    // currentPage 1 means a fresh first page, so old rows are cleared before the
                    // new ones are added and the list scrolls to the top.
                    pager = wraper.pager;
                    if (pager.currentPage == 1) {
                        data.clear();

                    }

                    data.addAll(wraper.recordtweets);

                    adapter.changeData(data);

                    if (pager.currentPage == 1)
                        main_list.scrollToPosition(0);

                }

            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(getActivity(), t.getMessage());

            }

            @Override
            public void onEndToDo() {
                // Installs the empty placeholder the first time a request ends, then hides the
                // spinner.
                if (!isEmptyView) {
                    isEmptyView = true;
                    setEmptyView();
                }
                swiperefreshlayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onRefresh() {
        // When isCanRefresh is set, pull-to-refresh is enabled and page 1 is reloaded. When it is
        // clear, the SwipeRefreshLayout is disabled and nothing is fetched.
        if (PersonDataDetailActivity.isCanRefresh) {
            swiperefreshlayout.setEnabled(true);
            dynamicOut.page = 1;
            getDynamicListFromServer();
        } else {
            swiperefreshlayout.setEnabled(false);
        }

    }

    @Override
    public void onLoadMore() {
        // Asks for the next page only while currentPage < pages; for example, currentPage 1 of 4
        // asks for page 2.
        if (pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage + 1;
            getDynamicListFromServer();
        }

    }


}
