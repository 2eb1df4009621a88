/*
 * Job search screen that acts as a BGARefreshLayout delegate. It writes the page to fetch into the
 * object returned by JobSearchVO.instance() rather than into a field of this activity. Pull-down
 * sets that page to 1. Load-more sets it to the page after pager's current page, only while pager
 * reports more pages. Each callback then checks whether the search box holds text.
 */
package com.cylarel.gch.activity.search;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.adapter.JobListAdapter;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.entity.work.JobSearchVO;
import com.cylarel.gch.service.work.JobService;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SearchProjectJobActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{
    BGARefreshLayout pull_refresh_layout;
    TextView search_result_tv;
    ClearEditText title_cleared;
    Button btn_title_left;
    String content;
    private Timer mTimer;
    private RecyclerView listView;
    private JobListAdapter adapter;
    private List<JobEntity> listData = new ArrayList<JobEntity>();
    private PagerDto pager = new PagerDto();
    private JobService service = new JobService();
    private DisplayMetrics dm;

    final Handler handler = new Handler();

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        JobSearchVO.instance().page = 1;
        if (!Utils.stringIsNull(title_cleared.getText().toString())) {
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (pager.currentPage < pager.pages) {
            // Example: with pager.currentPage 1 and pages 3 the page becomes 2; when currentPage
            // equals pages nothing changes. false is returned in both cases.
            JobSearchVO.instance().page = pager.currentPage + 1;
            if (!Utils.stringIsNull(title_cleared.getText().toString())) {
            }
        }
        return false;
    }
}
