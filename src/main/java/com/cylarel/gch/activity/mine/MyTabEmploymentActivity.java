/*
 * Shows the user's published job entries in a paged list with pull-down refresh and pull-up
 * load-more through BGARefreshLayout. loadList fetches the current page with MyJobService on a new
 * thread, then posts to the main thread, where page 1 replaces the adapter's rows and later pages
 * are appended. Pull-down, and a child activity returning result code 74565, reset page to 1.
 * Load-more advances one past pager.currentPage while it is below pager.pages. Each row shows the
 * review status and opens an edit or detail screen, a resume list, or a background refresh call
 * for that entry.
 */
package com.cylarel.gch.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.cylarel.gch.ProjectJobActivity;
import com.cylarel.gch.ProjectJobDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.api.work.MyJobWraper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.MyJobEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.work.MyJobService;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 我的招聘
 */
public class MyTabEmploymentActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;

    /**
     * Page number that the next loadList call requests; loadList copies it at start.
     */
    private int page = 1;
    /**
     * Paging info from the last successful load. It stays null until the first load finishes, so
     * load-more does nothing before then.
     */
    private PagerDto pager;
    /**
     * Holds the last batch that was received; after a page-1 load it is the same list object as
     * the adapter's values.
     */
    private List<MyJobEntity> listData;

    private MyJobService service = new MyJobService();
    private Handler handler = new Handler();

    private ListView listView;
    private MyTabRecruitmentListAdapter adapter;

    int totalpages;

    /***
     * 下拉刷新：重新加载第一页
     *
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        loadList();
    }

    /***
     * 加载更多
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With currentPage 2 and pages 3, this requests page 3 and returns true. With currentPage
        // 3 it returns false and no request is made.
        if (pager != null && pager.currentPage < pager.pages) {//判断是否还有更多记录
            page = pager.currentPage + 1;
            loadList();
            return true;
        }
        return false;
    }

    private void initPull() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        mRefreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer, whose text is set just below.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);//设置下拉刷新和上拉加载更多的风格
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("努力加载中...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any child returning 74565 triggers a reload. The
        // reload starts again from page 1, so the rows replace the list.
        if (resultCode == 74565) {
            page = 1;
            loadList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tab_employment);
        // initViews must run before loadList because the result callback calls adapter. initPull
        // must too, because the finally block calls mRefreshLayout.
        initViews();
        initPull();
        loadList();
    }

    /***
     * 加载列表
     *
     */
    private void loadList() {
        // The dialog is dismissed in the posted success runnable or in the BusinessException
        // handler.
        CommonUtil.showProgressDialog(MyTabEmploymentActivity.this);
        final Activity activity = MyTabEmploymentActivity.this;
        // Copied into a final local so the worker thread can use it and the value cannot change if
        // page is reassigned by another refresh before this load finishes.
        final int loadPage = page;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The network call runs on this worker thread. pager and listData are written
                    // in the runnable posted to the main thread.
                    final MyJobWraper wraper = service.getInfo(loadPage);
                    // When getInfo returns null, nothing is posted, the adapter keeps its current
                    // rows, and only the finally block runs.
                    if (wraper != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pager = wraper.pager;
                                listData = wraper.buildings;
                                // The page captured when this load started decides whether these
                                // rows replace or append.
                                if (loadPage == 1) {
                                    adapter.setData(listData);
                                } else {
                                    adapter.addData(listData);
                                }
                                // An empty page hides the whole refresh layout, and a non-empty
                                // one shows it again. This is also true when a later, appended
                                // page comes back empty.
                                if (listData.size() > 0)
                                    mRefreshLayout.setVisibility(View.VISIBLE);
                                else
                                    mRefreshLayout.setVisibility(View.GONE);
                                CommonUtil.dismissProgressDialog();
                            }
                        });
                    }
                } catch (BusinessException e) {
                    // Only BusinessException is caught here; the message it carries is shown as a
                    // network toast.
                    CommonUtil.showNetIconToast(activity, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    //通知加载完成
                    MyTabEmploymentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.endLoadingMore();
                            mRefreshLayout.endRefreshing();
                        }
                    });
                }
            }
        };
        // Each load gets a plain new thread, so a pull-down during a running load-more starts a
        // second request in parallel.
        new Thread(runnable).start();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.main_list);
        adapter = new MyTabRecruitmentListAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 列表适配器
     */
    class MyTabRecruitmentListAdapter extends BaseAdapter {

        /**
         * Kept for the refresh toasts in getView.
         */
        private Activity activity;
        private LayoutInflater inflater;
        /**
         * Starts as an empty list, so getCount returns 0 until the first setData.
         */
        private List<MyJobEntity> values = new ArrayList<MyJobEntity>();

        public MyTabRecruitmentListAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Keeps the caller's list by reference. Later addData calls append into that same list, so
         * the activity's listData grows with it.
         */
        public void setData(List<MyJobEntity> listData) {
            this.values = listData;
            this.notifyDataSetChanged();
        }

        /**
         * Appends to the current rows. If values is null, the incoming list is used directly.
         */
        public void addData(List<MyJobEntity> listData) {
            if (values != null) {
                values.addAll(listData);
            } else {
                values = listData;
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the data is replaced.
            return position;
        }

        /**
         * Caches the row's child views in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView itemTitle;
            public TextView itemViews;
            public TextView itemPublishDate;
            public TextView itemExpires;
            public TextView itemProject;
            public TextView itemResumeCount;
            public Button btnResumes;
            public TextView itemStatus;
            public RelativeLayout rl;
            public TextView editTitle;
            public RelativeLayout rlFresh;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewholder;
                // A new row is inflated and its views are looked up once. A recycled row gets its
                // holder back from the tag.
                if (convertView == null) {
                    viewholder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_my_tab_employment, null);

                    viewholder.itemTitle = (TextView) convertView.findViewById(R.id.tv_my_tab_employment_title);
                    viewholder.itemViews = (TextView) convertView.findViewById(R.id.tv_my_tab_employment_viewed);
                    viewholder.itemPublishDate = (TextView) convertView.findViewById(R.id.tv_my_tab_employment_publish_date);
                    viewholder.itemExpires = (TextView) convertView.findViewById(R.id.tv_my_tab_employment_expires);
                    viewholder.itemProject = (TextView) convertView.findViewById(R.id.tv_my_tab_employment_project);
                    viewholder.itemResumeCount = (TextView) convertView.findViewById(R.id.tv_my_tab_employment_resume_count);
                    viewholder.btnResumes = (Button) convertView.findViewById(R.id.btn_my_tab_resumes);
                    viewholder.itemStatus = (TextView) convertView.findViewById(R.id.tv_my_tab_employment_status);
                    viewholder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_my_tab_edit_employment);
                    viewholder.editTitle = (TextView) convertView.findViewById(R.id.tv_edit_title);
                    viewholder.rlFresh = (RelativeLayout) convertView.findViewById(R.id.rl_my_tab_refresh_employment);
                    convertView.setTag(viewholder);
                } else {
                    viewholder = (ViewHolder) convertView.getTag();
                }
                // Reads the entry fresh on every bind, so a recycled row always shows its current
                // position's data.
                final MyJobEntity item = values.get(position);
                TextUtil.setText(viewholder.itemTitle, item.title);
                TextUtil.setText(viewholder.itemViews, item.views);
                TextUtil.setText(viewholder.itemPublishDate, item.refreshTimeFormat);
                TextUtil.setText(viewholder.itemProject, item.buildingName);
                TextUtil.setText(viewholder.itemResumeCount, item.statusAll);

                // Status P is shown as passed and R as rejected, both with a view action. N is
                // shown as under review with an edit action. For any other status these three
                // views are not set in this bind.
                if ("P".equals(item.status)) {
                    viewholder.itemStatus.setText("已通过");
                    viewholder.itemStatus.setTextColor(ContextCompat.getColor(MyTabEmploymentActivity.this,R.color.status_pass));
                    viewholder.editTitle.setText("查看");
                }
                if ("R".equals(item.status)) {
                    viewholder.itemStatus.setText("已拒绝");
                    viewholder.itemStatus.setTextColor(ContextCompat.getColor(MyTabEmploymentActivity.this,R.color.status_disabled));
                    viewholder.editTitle.setText("查看");
                }
                if ("N".equals(item.status)) {
                    viewholder.itemStatus.setText("审核中");
                    viewholder.itemStatus.setTextColor(ContextCompat.getColor(MyTabEmploymentActivity.this,R.color.status_highlight));
                    viewholder.editTitle.setText("修改");
                }

                viewholder.btnResumes.setClickable(true);
                // A new listener is attached on every bind and reads the entry at the bound
                // position when clicked. Request code 4129 is sent, but onActivityResult reloads
                // only when the result code is 74565.
                viewholder.btnResumes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(MyTabEmploymentActivity.this, MyTabResumeActivity.class);
                        i.putExtra("id", String.valueOf(((MyJobEntity) getItem(position)).id));
                        startActivityForResult(i, 4129);
                    }
                });

                // Copied into finals so the click listener keeps this row's values even after the
                // holder is rebound.
                final String status = item.status;
                final String id = item.id;
                viewholder.rl.setClickable(true);
                viewholder.rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(MyTabEmploymentActivity.this, ProjectJobActivity.class);
                        // P or R opens the read-only detail screen. Any other status, including N,
                        // opens ProjectJobActivity with the same id.
                        if ("P".equals(status) || "R".equals(status)) {
                            i = new Intent(MyTabEmploymentActivity.this, ProjectJobDetailActivity.class);
                        }
                        i.putExtra("id", id);
                        startActivityForResult(i, 4129);
                    }
                });

                viewholder.rlFresh.setClickable(true);
                viewholder.rlFresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The refresh request for this entry runs on a new thread, and the success
                        // or failure toast is posted back through handler to the main thread.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    service.refreshInfo(id);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showToast(activity, "刷新成功!");
                                        }
                                    });
                                } catch (BusinessException e) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showToast(activity, "刷新失败!");
                                        }
                                    });
                                } finally {
                                    // After the row refresh, the list's refresh and load-more
                                    // indicators are also ended, whether or not the call
                                    // succeeded.
                                    MyTabEmploymentActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //通知加载完成
                                            mRefreshLayout.endLoadingMore();
                                            mRefreshLayout.endRefreshing();
                                        }
                                    });
                                }
                            }
                        };
                        new Thread(runnable).start();
                    }
                });
            } catch (Exception e) {
                // Any exception while binding is printed, and the row is returned in whatever
                // state it reached.
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
