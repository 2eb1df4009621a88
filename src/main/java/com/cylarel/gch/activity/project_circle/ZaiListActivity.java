/*
 * Shows the users who liked the dynamic passed in the "dynamic" intent extra, one server page at a
 * time, with pull-to-refresh. initVIew wires the back button, a row tap that opens that user's
 * person page, and the refresh gestures: pulling down reloads from page 1, and pulling up moves to
 * the next page while the last pager reports more. getDynamicDetailMessage does the blocking
 * service call on a new thread and stores the returned pager. It then posts list changes to the
 * main-thread handler, and afterwards shows or hides the empty tip and ends the refresh. The data
 * list, adapter, page and pager are shared between the worker threads and the UI thread.
 */
package com.cylarel.gch.activity.project_circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.project_circle.DynamicZarlistAdapter;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ZaiListActivity extends BaseFragmentActivity {

    XListView zar_list;

    DynamicZarlistAdapter adapter;

    TextView tvTitle;

    PullToRefreshScrollView pull_refresh_layout;

    DynamicNew dynamic;

    private RequestManager glide;
    List<DynamicUser> data;
    DynamicNewService dynamicService = new DynamicNewService();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here from
     * worker threads run on the UI thread.
     */
    Handler handler = new Handler();
    PagerDto pager;
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        setContentView(R.layout.activity_zar_list);
        // Must be set before initVIew, which reads dynamic.stars for the title and later
        // dynamic.id for every load.
        dynamic = (DynamicNew) getIntent().getSerializableExtra("dynamic");
        initVIew();
        mTitle = "动态赞列表";
    }

    //数据配置
    private void initVIew() {

        zar_list = (XListView) findViewById(R.id.zar_list);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        pull_refresh_layout = (PullToRefreshScrollView) findView(R.id.pull_refresh_layout);
        // Initial title from the count carried by the passed dynamic; each non-empty load replaces
        // it with pager.counts from the server.
        tvTitle.setText(dynamic.stars + "人赞了");

        findViewById(R.id.lineLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        data = new ArrayList<>();
        getDynamicDetailMessage();
        //点击动态列表中的某一项需要进行跳转
        zar_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  /*动态赞列表跳转动态个人信息*/
                // position indexes into data, the same list the adapter displays.
                DynamicUtils.jumpToPersonData(ZaiListActivity.this, data.get(position).id);
            }
        });

        pull_refresh_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting to 1 makes the next response report currentPage 1, which clears the
                // list before the new entries are added.
                page = 1;
                getDynamicDetailMessage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // pager is set by an earlier load and stays null until one succeeds. Another page
                // is only requested while pages remain, e.g. page 2 of 3 requests page 3.
                if (pager != null && pager.currentPage < pager.pages) {
                    page++;
                    getDynamicDetailMessage();
                } else {
                    pull_refresh_layout.onRefreshComplete();
                }
            }
        });

    }

    /**
     * 获取动态赞列表
     */
    private void getDynamicDetailMessage() {
        // Dismissed by whichever path finishes the load: the append post, the exception handler,
        // or the delayed post in the finally block.
        CommonUtil.showProgressDialog(this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread its own Looper, which the finally block quits.
                Looper.prepare();
                try {
                    // Blocking network call made off the UI thread; page is read at the moment the
                    // thread runs.
                    final DynamicNewWrapper wrapper = dynamicService.starList(dynamic.id, page);
                    pager = wrapper.pager;
                    // The clear is posted before the append post, and the handler runs them in
                    // that order. For example, pulling down after three pages were shown clears
                    // all of them, then adds page 1's entries.
                    if (pager.currentPage == 1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                data.clear();
                                if (adapter != null) {
                                    adapter.changeData(data);
                                }
                            }
                        });
                    }
                    // An empty page adds nothing to the list; the finally block below
                    // still updates the empty tip.
                    if(wrapper!=null && wrapper.stars!=null && wrapper.stars.size()>0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                data.addAll(wrapper.stars);
                                CommonUtil.dismissProgressDialog();
                                tvTitle.setText(pager.counts + "人赞了");
                                // The adapter is created on the first non-empty page; later pages
                                // reuse it and hand it the same list through changeData.
                                if(adapter==null){
                                    adapter = new DynamicZarlistAdapter(ZaiListActivity.this, glide, data);
                                    zar_list.setAdapter(adapter);
                                }else {
                                    adapter.changeData(data);
                                }
                            }
                        });
                    }
                } catch (BusinessException e) {
                    // After the toast and the return, the finally block still runs, so the empty
                    // tip and the refresh state are updated on failure too.
                    CommonUtil.showNetIconToast(ZaiListActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                    return;
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View emptyVIew = findViewById(R.id.layout_tip);
                            TextView no_data_tv =
                                    (TextView) emptyVIew.findViewById(R.id.no_data_tv);
                            ImageView no_data_iv =
                                    (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
                            no_data_iv.setImageResource(R.drawable.no_praise);
                            no_data_tv.setText(getString(R.string.no_record_dynamic_data));
                            // The tip is shown while no adapter exists yet or the adapter holds
                            // zero rows, e.g. when the first page came back empty.
                            if(adapter==null || adapter.getCount()==0) {
                                emptyVIew.setVisibility(View.VISIBLE);
                            }else {
                                emptyVIew.setVisibility(View.GONE);
                            }
                            // The dialog is dismissed and the pull-to-refresh view ends its
                            // refreshing state after a 300 ms delay.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.dismissProgressDialog();
                                    pull_refresh_layout.onRefreshComplete();
                                }
                            },300);
                        }
                    });
                    // Ends this worker thread's own queue after the load so the thread can finish.
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }
}
