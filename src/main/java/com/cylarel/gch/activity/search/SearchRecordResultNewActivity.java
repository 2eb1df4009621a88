/*
 * Shows a paged list of record projects that match a search keyword, loaded through
 * RecordService.getallRecordProject into a BGARefreshLayout. A search starts from the "content"
 * intent extra or from the IME search action on title_cleared. Either way, page is set to 1 and
 * getDataFromServer runs: it takes the keyword from the field, cancels any call still pending, and
 * replaces the list when the reply is page 1. Load-more requests pager.currentPage + 1 while that
 * is below pager.pages, and the reply is appended. Tapping a project opens its detail screen
 * without expecting a result.
 */
package com.cylarel.gch.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.record.RecordProjectDetailActivity;
import com.cylarel.gch.adapter.record.RecordProjectAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.record.RecordProjectOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchRecordResultNewActivity extends BaseFragmentActivity implements
        BGARefreshLayout.BGARefreshLayoutDelegate {

    ClearEditText title_cleared;
    UserDto user;
    BGARefreshLayout pull_refresh_layout;
    EmptyRecyclerView main_list;
    RecordService recordService = new RecordService();
    Handler handler = new Handler();
    List<RecordProject> projects;
    /**
     * Request object reused for every call; page and keyword are set just before each request.
     */
    RecordProjectOut recordProjectOut;
    RecordProjectAdapter adapter;
    private RequestManager glide;
    /**
     * Replaced by each successful reply's pager; load-more decides from currentPage and pages
     * whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    String content;
    /**
     * Kept so that a new request cancels the previous one and a stale reply cannot overwrite a
     * newer search.
     */
    private Call<ResponseDto<RecordsWrapper>> getallRecordProjectCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initView, because initRecyclerVIew passes it to the adapter.
        glide = Glide.with(this);
        // Must come before initView, which finds its views in this layout.
        setContentView(R.layout.activity_search_recult_new);
        initView();
        mTitle = "搜索实录项目";

    }


    private void initView() {
        // Null when the extra is missing; every use is guarded by Utils.stringIsNull.
        content = getIntent().getStringExtra("content");
        title_cleared = findViewById(R.id.title_cleared);
        pull_refresh_layout = findViewById(R.id.pull_refresh_layout);
        main_list = findViewById(R.id.main_list);
        recordProjectOut = new RecordProjectOut();
        recordProjectOut.page = 1;
        user = Sessions.getCurrentUser(this);

        // Installs the refresh delegate and creates projects and adapter, which the refresh calls
        // below depend on.
        initRecyclerVIew();

        title_cleared.setHint("搜实录项目");

        findViewById(R.id.lineLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        if (!Utils.stringIsNull(title_cleared.getText().toString())) {
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
        if (!Utils.stringIsNull(content)) {
            title_cleared.setText(content);
            // Places the cursor after the prefilled text.
            title_cleared.setSelection(title_cleared.getText().toString().length());
        }

        title_cleared.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        title_cleared.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed even with an empty field, but then no request
                // starts and no progress dialog appears.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Utils.stringIsNull(title_cleared.getText().toString())) {
                        // Closed again in onEndToDo once the request ends either way.
                        CommonUtil.showProgressDialog(SearchRecordResultNewActivity.this);
                        pull_refresh_layout.beginRefreshing();
                        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                    }
                    return true;
                }
                return false;
            }
        });

        // Placed after setText because getDataFromServer reads the keyword from title_cleared, so
        // this search uses content.
        if (!Utils.stringIsNull(content)) {
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
    }


    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);

        pull_refresh_layout.setDelegate(this);
        // The true argument turns on the load-more footer, whose label is set on the next line.
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(viewHolder);

        projects = new ArrayList<>();
        // The keyword is not set on recordProjectOut yet, so the adapter starts with the default value
        // of a new RecordProjectOut. Responses pass the real keyword through changeData.
        adapter = new RecordProjectAdapter(this, glide, projects, recordProjectOut.keyword);
        adapter.setOnItemClickListener(new RecordProjectAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, RecordProject entity) {
                Intent intent = new Intent(SearchRecordResultNewActivity.this, RecordProjectDetailActivity.class);
                intent.putExtra("id", entity.id);
                // Started without a request code, so nothing returned by the detail screen updates
                // this list.
                startActivity(intent);
            }
        });
        main_list.setAdapter(adapter);
        // layout_tip gets the no-search image and text and becomes main_list's empty view.
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_search);
        no_data_tv.setText(getString(R.string.no_search_data));
        main_list.setEmptyView(emptyVIew);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Going back to page 1 makes getDataFromServer take the current field text and makes the
        // reply replace the list.
        recordProjectOut.page = 1;
        getDataFromServer();
    }


    private void getDataFromServer() {
        // Re-read only for page 1. A load-more keeps the keyword of the search it continues.
        if (recordProjectOut.page == 1) {
            recordProjectOut.keyword = title_cleared.getText().toString();
        }
        if (getallRecordProjectCall != null) {
            getallRecordProjectCall.cancel();
        }
        getallRecordProjectCall = recordService.getallRecordProject(recordProjectOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {

                RecordsWrapper wraper = dto.data;
                // A reply without data leaves both projects and pager unchanged.
                if (wraper != null) {
                    pager = wraper.pager;
                    // The page number reported by the server decides the behaviour: currentPage 1
                    // clears the list first, while for example currentPage 3 appends after the
                    // earlier items.
                    if (pager.currentPage == 1) {
                        projects.clear();
                    }
                    projects.addAll(wraper.records);
                    adapter.changeData(projects, recordProjectOut.keyword);
                    if (pager.currentPage == 1) {
                        // Only a new first page resets the scroll position to the top.
                        main_list.scrollToPosition(0);
                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the list and pager are left untouched.
                CommonUtil.showNetIconToast(SearchRecordResultNewActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Called after every request, so both the refresh header and the load-more footer
                // are closed along with the dialog.
                CommonUtil.dismissProgressDialog();
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean hasData = false;
        // For example, with currentPage 1 and pages 2 this loads page 2 and returns true. Once
        // currentPage reaches pages it returns false and no request is made.
        if (pager.currentPage < pager.pages) {
            recordProjectOut.page = pager.currentPage + 1;
            getDataFromServer();
            hasData = true;
        }
        return hasData;
    }
}
