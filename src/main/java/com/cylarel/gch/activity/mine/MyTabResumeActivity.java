/*
 * Shows a paged list of resumes for the id passed in the "id" intent extra. loadList fetches the
 * current page from MyJobService on a new thread and posts the result to the main thread through
 * the Handler. Page 1 replaces the adapter's rows and later pages are appended. BGARefreshLayout
 * pull-down resets to page 1, and load-more moves forward using the pager from the last response.
 * Tapping a row opens ResumeViewActivity for a result; a matching result reloads page 1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.R;
import com.cylarel.gch.ResumeViewActivity;
import com.cylarel.gch.api.work.MyJobResumeWraper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.MyJobResumeEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.work.MyJobService;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 求职类的简历activity
 */
public class MyTabResumeActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Called only from the worker thread that loadList starts, never on the main thread.
     */
    private MyJobService service = new MyJobService();
    private ListView listView;
    private LinearLayout lstMyTabResume;

    /**
     * Paging info from the most recent response. It stays null until the first response arrives,
     * so load-more does nothing before then.
     */
    private PagerDto pager;
    private List<MyJobResumeEntity> listData;
    private MyTabResumeListAdapter adapter;
    /**
     * Page that the next loadList call will request. Each caller sets it before calling, except
     * onCreate, which relies on the initial 1.
     */
    private int page = 1;
    /**
     * Filled in by initViews from the intent, so initViews must run before the first loadList.
     */
    private String id;

    private PullToRefreshScrollView scrollView;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    private BGARefreshLayout mRefreshLayout;

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting to 1 makes the response replace the list instead of appending to it.
        page = 1;
        loadList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: currentPage 2 of pages 5 sets page to 3, loads it and returns true. At
        // currentPage 5 of 5, or with no pager yet, it returns false and nothing is fetched.
        if (pager != null && pager.currentPage < pager.pages) {
            page = pager.currentPage + 1;
            loadList();
            return true;
        }
        return false;
    }

    private void initPull() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        mRefreshLayout.setDelegate(this);
        // The true argument turns on load-more in the holder. Without it the library would not ask
        // the delegate to load more.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("努力加载中...");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tab_resume);
        // The order matters. initViews creates the adapter and reads id, and initPull sets
        // mRefreshLayout, before loadList uses them. loadList's finally step calls mRefreshLayout.
        initViews();
        initPull();
        loadList();
    }

    /**
     * Runs the request on a new thread and returns at once. The progress dialog shown here is
     * closed only by the finally step.
     */
    private void loadList() {
        CommonUtil.showProgressDialog(this);
        final MyTabResumeActivity activity = this;
        // The page is captured now, so a later change to the page field cannot switch this
        // response between replace and append.
        final int requestPage = page;

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    final MyJobResumeWraper wrapper = service.resumeInfo(id, requestPage);
                    // A null wrapper leaves the list as it is. The finally step still ends the
                    // indicators.
                    if (wrapper != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // These fields are written on the main thread, the same thread
                                // where the load-more callback reads pager.
                                pager = wrapper.pager;
                                listData = wrapper.applications;
                                // The page number captured for this request decides between
                                // replacing and appending.
                                if (requestPage == 1) {
                                    adapter.setData(listData);
                                } else {
                                    adapter.addData(listData);
                                }
                            }
                        });
                    }
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(activity, e.message);
                } finally {
                    // The finally step runs after success, a null wrapper or a BusinessException.
                    // Both indicators are ended because the caller may have been either a refresh
                    // or a load-more. The data runnable was queued first, so the rows update
                    // before the indicators close.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.endLoadingMore();
                            mRefreshLayout.endRefreshing();
                            CommonUtil.dismissProgressDialog();
                        }
                    });

                }
            }
        };
        new Thread(runnable).start();
    }

    private void initViews() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("简历列表");
        Button btn_title_left = (Button) findViewById(R.id.btn_title_left);
        btn_title_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.main_list);
        // The adapter starts with an empty list, so the ListView shows nothing until the first
        // page arrives.
        adapter = new MyTabResumeListAdapter(this);
        listView.setAdapter(adapter);
        View emptyView = findViewById(R.id.no_data_tv);
        listView.setEmptyView(emptyView);
        // setEmptyView shows the empty view straight away because the adapter is still empty.
        // Hiding it here keeps it off screen until a load calls notifyDataSetChanged and the
        // ListView checks again.
        emptyView.setVisibility(View.GONE);

        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4129 is the request code used when a row opens ResumeViewActivity. Only that request
        // returning 4369 reloads the list from page 1.
        if (requestCode == 4129 && resultCode == 4369) {
            page = 1;
            loadList();
        }
    }

    class MyTabResumeListAdapter extends BaseAdapter {
        /**
         * Starts as an empty list so getCount returns 0 before any data is set.
         */
        private List<MyJobResumeEntity> values = new ArrayList<MyJobResumeEntity>();
        private android.app.Activity activity = null;
        private LayoutInflater inflater = null;

        public MyTabResumeListAdapter(Activity context) {
            this.activity = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<MyJobResumeEntity> values) {
            // Keeps the caller's list object itself. A later addData appends into that same list.
            this.values = values;
            notifyDataSetChanged();
        }

        public void addData(List<MyJobResumeEntity> values) {
            if (this.values != null) {
                this.values.addAll(values);
            } else {
                // When no list is held yet, the incoming list is adopted instead of being appended
                // to.
                this.values = values;
            }
            notifyDataSetChanged();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return this.values.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return this.values.get(position);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across reloads.
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            // The row is inflated and looked up once. Recycled rows reuse the ViewHolder stored in
            // their tag.
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_my_tab_resume, null);
                viewholder.resumeImage = (RoundImageView) convertView.findViewById(R.id.iv_resume_image);
                viewholder.itemName = (TextView) convertView.findViewById(R.id.tv_resume_name);
                viewholder.itemAge = (TextView) convertView.findViewById(R.id.tv_resume_age);
                viewholder.itemEdu = (TextView) convertView.findViewById(R.id.tv_resume_edu_info);
                viewholder.itemExperiences = (TextView) convertView.findViewById(R.id.tv_resume_experience);
                viewholder.itemProjects = (TextView) convertView.findViewById(R.id.tv_resume_project_count);
                viewholder.itemLastJob = (TextView) convertView.findViewById(R.id.tv_resume_last_job);
                viewholder.itemStatus = (TextView) convertView.findViewById(R.id.tv_my_tab_item_status);
                viewholder.itemV = (ImageView) convertView.findViewById(R.id.tvBlackV);
                viewholder.itemG = (ImageView) convertView.findViewById(R.id.tvBlackG);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            final MyJobResumeEntity item = this.values.get(position);
            //黑榜V与G标签处理
            if ("Y".equals(item.certifiedIdentity)) {
                viewholder.itemV.setVisibility(View.VISIBLE);
            } else {
                viewholder.itemV.setVisibility(View.GONE);
            }
            // Only the first matching flag shows, in this order: worker, company, produce company,
            // career, rent company. For example, a row with both worker and company set to "Y"
            // shows only the worker icon.
            if ("Y".equals(item.certifiedWorker)) {
                viewholder.itemG.setVisibility(View.VISIBLE);
                viewholder.itemG.setImageResource(R.drawable.worker);
            } else if ("Y".equals(item.certifiedCompany)) {
                viewholder.itemG.setVisibility(View.VISIBLE);
                viewholder.itemG.setImageResource(R.drawable.construction_business);
            } else if ("Y".equals(item.certifiedProduceCompany)) {
                viewholder.itemG.setVisibility(View.VISIBLE);
                viewholder.itemG.setImageResource(R.drawable.produce);
            } else if ("Y".equals(item.certifiedCareer)) {
                viewholder.itemG.setVisibility(View.VISIBLE);
                viewholder.itemG.setImageResource(R.drawable.certificate);
            } else if ("Y".equals(item.certifiedRentCompany)) {
                viewholder.itemG.setVisibility(View.VISIBLE);
                viewholder.itemG.setImageResource(R.drawable.rent);
            } else {
                viewholder.itemG.setVisibility(View.GONE);
            }
            // The text is cleared first, so a status matching none of X, Y, P or N shows empty
            // instead of the recycled row's label.
            viewholder.itemStatus.setText("");
            if ("X".equals(item.status)) {
                viewholder.itemStatus.setText("不合适");
                viewholder.itemStatus.setTextColor(ContextCompat.getColor(MyTabResumeActivity.this, R.color.status_disabled));
            }
            if ("Y".equals(item.status)) {
                viewholder.itemStatus.setText("已查阅");
                viewholder.itemStatus.setTextColor(ContextCompat.getColor(MyTabResumeActivity.this, R.color.status_highlight_blue));
            }
            if ("P".equals(item.status)) {
                viewholder.itemStatus.setText("邀请面试");
                viewholder.itemStatus.setTextColor(ContextCompat.getColor(MyTabResumeActivity.this, R.color.status_pass));
            }
            if ("N".equals(item.status)) {
                viewholder.itemStatus.setText("投递成功");
                viewholder.itemStatus.setTextColor(ContextCompat.getColor(MyTabResumeActivity.this, R.color.status_highlight));
            }
            // String.valueOf turns a null photo into the text "null" before it reaches
            // Images.zoomToW90.
            Picasso.with(MyTabResumeActivity.this).load(Images.zoomToW90(String.valueOf(item.photo))).into(viewholder.resumeImage);
            viewholder.itemName.setText(String.valueOf(item.realName));
            viewholder.itemAge.setText(String.valueOf(item.age));
            viewholder.itemEdu.setText(String.valueOf(item.educationDegreeFormat));
            viewholder.itemExperiences.setText(String.valueOf(item.workYearsFormat));
            viewholder.itemProjects.setText(String.valueOf(item.workProjects));
            // The result is the salary wrapped in brackets, followed by the last position. Null
            // fields appear as the text "null".
            viewholder.itemLastJob.setText("(" + item.lastWorkSalary + "元/月)" + item.lastWorkPosition);

            // The listener is replaced on every bind and captures this row's item, so a recycled
            // view opens the resume it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(MyTabResumeActivity.this, ResumeViewActivity.class);
                    intent.putExtra("id", String.valueOf(item.userId));
                    intent.putExtra("entityId", String.valueOf(item.entityId));
                    intent.putExtra("status", String.valueOf(item.status));
                    startActivityForResult(intent, 4129);
                }
            });

            return convertView;
        }

        /**
         * Holds the looked-up child views of one row, stored as the row view's tag.
         */
        public class ViewHolder {
            public RoundImageView resumeImage;
            public TextView itemName;
            public TextView itemAge;
            public TextView itemEdu;
            public TextView itemExperiences;
            public TextView itemProjects;
            public TextView itemLastJob;
            public TextView itemStatus;
            ImageView itemV;
            ImageView itemG;
        }
    }
}
