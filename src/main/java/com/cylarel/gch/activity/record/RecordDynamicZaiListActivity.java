/*
 * Shows who liked a construction-dynamic record in a paged list, loading the pages on a worker
 * thread. Each load calls RecordService.starList with the record id from the intent and the
 * current page. The result is posted back to the UI thread through handler: a first page clears
 * the shared data list, and any users returned are appended to it. The adapter is created on the
 * first non-empty result and refreshed after that. Pull-down reloads page 1 and pull-up asks for
 * the next page, using the pager returned by the last load to decide whether more pages exist.
 */
package com.cylarel.gch.activity.record;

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
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 施工动态点赞列表
 */
public class RecordDynamicZaiListActivity extends BaseFragmentActivity {
    private RequestManager glide;
    RecordService recordService = new RecordService();
    /**
     * XListView is used here only as an AdapterView for the adapter and item clicks.
     */
    XListView zar_list;
    TextView tvTitle;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * thread even when they are made from the worker thread.
     */
    Handler handler = new Handler();
    DynamicZarlistAdapter adapter;
    /**
     * Shared list that the adapter displays; the worker thread never touches it directly, only
     * through runnables posted to handler.
     */
    List<DynamicUser> data;
    PullToRefreshScrollView pull_refresh_layout;
    /**
     * Paging info from the last response. It is null until the first load finishes, and pull-up
     * does nothing while it is null.
     */
    PagerDto pager;

    /**
     * Record id read from the "id" intent extra and passed to starList on every load.
     */
    String id;
    /**
     * 1-based page to request next; pull-down resets it and pull-up increments it before loading.
     */
    int page = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        setContentView(R.layout.activity_zar_list);
        this.id = getIntent().getStringExtra("id");
        initVIew();
        mTitle = "施工动态赞列表";
    }

    private void initVIew() {
        zar_list = (XListView) findViewById(R.id.zar_list);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        pull_refresh_layout = (PullToRefreshScrollView) findView(R.id.pull_refresh_layout);
        findViewById(R.id.lineLeft).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        data = new ArrayList<>();
        // Starts the first load straight away, so data must be created before this call.
        getDynamicDetailMessage();
        zar_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is used directly as an index into data, which the adapter also
                // displays.
                DynamicUtils.jumpToPersonData(RecordDynamicZaiListActivity.this, data.get(position).id);
            }
        });
        pull_refresh_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                getDynamicDetailMessage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Example: with currentPage 2 and pages 3, page goes to 3 and one more load runs;
                // with currentPage 3 and pages 3, the refresh spinner is just stopped.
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
     * Shows the progress dialog and starts a new thread for one request. Overlapping calls each
     * start their own thread.
     */
    private void getDynamicDetailMessage() {
        CommonUtil.showProgressDialog(this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Prepares a looper for this worker thread; it is quit at the end of finally. List
                // and view changes are posted to the UI thread.
                Looper.prepare();
                try {
                    RecordsWrapper wrapper = recordService.starList(id, page);
                    pager = wrapper.pager;
                    // Posted on the same handler as the append below, so the clear runs first and
                    // a reload never mixes old and new entries.
                    if (pager.currentPage == 1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                data.clear();
                                if (adapter != null) adapter.changeData(data);
                            }
                        });
                    }
                    // An empty later page leaves the adapter as it was. The finally block then
                    // shows the empty tip if nothing has been shown.
                    if (wrapper != null && wrapper.stars != null && wrapper.stars.size() > 0) {
                        final List<DynamicUser> stars = wrapper.stars;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                data.addAll(stars);
                                CommonUtil.dismissProgressDialog();
                                // pager.counts is the total shown in the title, for example 12
                                // becomes "12人赞了".
                                tvTitle.setText(pager.counts + "人赞了");
                                // The adapter is created lazily on the first non-empty page and
                                // reused afterwards with the same data list.
                                if (adapter == null) {
                                    adapter = new DynamicZarlistAdapter(RecordDynamicZaiListActivity.this, glide, data);
                                    zar_list.setAdapter(adapter);
                                } else
                                    adapter.changeData(data);
                            }
                        });
                    }
                } catch (BusinessException e) {
                    // A failed request leaves the list as it was; the finally block still updates
                    // the empty tip and ends the refresh.
                    CommonUtil.showNetIconToast(RecordDynamicZaiListActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    // Queued on the main looper after the clear and append posts, so the empty
                    // check sees their result.
                    RecordDynamicZaiListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View emptyVIew = findViewById(R.id.layout_tip);
                            TextView no_data_tv = (TextView) emptyVIew
                                    .findViewById(R.id.no_data_tv);
                            ImageView no_data_iv = (ImageView) emptyVIew
                                    .findViewById(R.id.no_data_iv);

                            no_data_iv.setImageResource(R.drawable.no_praise);
                            no_data_tv.setText(getString(R.string.no_record_dynamic_data));

                            // Shows the empty tip when nothing has been loaded yet or the list is
                            // empty after a reload.
                            if (adapter == null || adapter.getCount() == 0) {
                                emptyVIew.setVisibility(View.VISIBLE);
                            } else {
                                emptyVIew.setVisibility(View.GONE);
                            }
                            // The dialog and pull-to-refresh are closed 300 ms later rather than
                            // right away.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.dismissProgressDialog();
                                    pull_refresh_layout.onRefreshComplete();
                                }
                            }, 300);
                        }
                    });
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

}
