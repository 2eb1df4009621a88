/*
 * Project search screen that acts as a BGARefreshLayout delegate. It turns refresh gestures into
 * page numbers on searchVo, the request object for BuildingService. Pull-down sets the page back
 * to 1. Load-more moves to the page after pager's current page, but only while pager reports more
 * pages. Each callback then checks whether the search box holds text.
 */
package com.cylarel.gch.activity.search;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.adapter.ProjectListAdapter;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.BuildingSearchVO;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.service.building.BuildingService;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 项目搜索
 */
public class SearchProjectActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    BGARefreshLayout pull_refresh_layout;
    TextView search_result_tv;
    ClearEditText title_cleared;
    Button btn_title_left;
    String content;
    private Timer mTimer;
    private RecyclerView listView;
    private ProjectListAdapter adapter;
    private BuildingSearchVO searchVo = new BuildingSearchVO();
    private List<BuildingEntity> listData = new ArrayList<BuildingEntity>();
    private PagerDto pager = new PagerDto();
    private BuildingService service = new BuildingService();
    private DisplayMetrics dm;

    final Handler handler = new Handler();

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        searchVo.page = 1;
        if (!Utils.stringIsNull(title_cleared.getText().toString())) {
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: with pager.currentPage 2 and pages 4, searchVo.page becomes 3; at 4 of 4 the
        // page is left as it was. false is returned in either case.
        if (pager.currentPage < pager.pages) {
            searchVo.page = pager.currentPage + 1;
            if (!Utils.stringIsNull(title_cleared.getText().toString())) {
            }
        }
        return false;
    }
}
