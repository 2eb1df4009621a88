/*
 * Shows a paged list of record dynamics that match a search keyword, fetched through RecordService
 * into a BGARefreshLayout. A search starts from the "content" intent extra or from the IME search
 * action on title_cleared. Either way, page is set to 1 and getDynamicListFromServer runs: it
 * reads the keyword from the field, cancels any call still in flight, and replaces the list when
 * the reply is page 1. Load-more asks for pager.currentPage + 1 while that is below pager.pages,
 * and the reply is appended. Opening an item starts the detail screen for a result, whose reply
 * either starts a fresh page-1 search or copies the item's comments back.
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
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.adapter.search.SearchRecordDynamicListAdapter;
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
import com.cylarel.gch.view.ClearEditText;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchRecordDynamicResultNewActivity extends BaseFragmentActivity implements
        BGARefreshLayout.BGARefreshLayoutDelegate {

    ClearEditText title_cleared;
    UserDto user;
    BGARefreshLayout pull_refresh_layout;
    EmptyRecyclerView main_list;
    RecordService recordService = new RecordService();
    Handler handler = new Handler();
    List<RecordDynamic> dynamics;
    /**
     * Request object reused for every call; page and keyword are overwritten before each request.
     */
    RecordDynamicOut dynamicOut;
    SearchRecordDynamicListAdapter adapter;
    RequestManager glide;
    /**
     * Replaced by the pager of each successful reply; load-more reads currentPage and pages from
     * it to pick the next page.
     */
    private PagerDto pager = new PagerDto();
    String content;
    /**
     * Held so that a new request can cancel the one still pending, which keeps an older reply from
     * landing after a newer search.
     */
    private Call<ResponseDto<RecordsWrapper>> recordDynamicListCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView because initRecyclerVIew passes glide to the adapter; moving
        // this line later would hand the adapter null.
        glide = Glide.with(this);
        // Must precede initView, which looks up its views with findViewById.
        setContentView(R.layout.activity_search_recult_new);
        initView();
        mTitle = "搜索实录动态";

    }


    private void initView() {
        // May be null when the extra is absent; each use goes through Utils.stringIsNull.
        content = getIntent().getStringExtra("content");
        title_cleared = findViewById(R.id.title_cleared);
        pull_refresh_layout = findViewById(R.id.pull_refresh_layout);
        main_list = findViewById(R.id.main_list);
        dynamicOut = new RecordDynamicOut();
        dynamicOut.page = 1;
        // Seeds the keyword so the adapter built in initRecyclerVIew starts with the intent's
        // text; page-1 requests later replace it with the field's text.
        dynamicOut.keyword = content;
        user = Sessions.getCurrentUser(this);

        // Sets the refresh delegate and creates dynamics and adapter, so it has to run before any
        // refresh below.
        initRecyclerVIew();

        title_cleared.setHint("搜实录动态");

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
            // Moves the cursor to the end of the prefilled text.
            title_cleared.setSelection(title_cleared.getText().toString().length());
        }

        title_cleared.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        title_cleared.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed (true) even when the field is empty; in that case
                // no request or progress dialog is started.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Utils.stringIsNull(title_cleared.getText().toString())) {
                        // The dialog is dismissed in onEndToDo, after success or failure.
                        CommonUtil.showProgressDialog(SearchRecordDynamicResultNewActivity.this);
                        pull_refresh_layout.beginRefreshing();
                        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                    }
                    return true;
                }
                return false;
            }
        });

        // Runs after setText so that getDynamicListFromServer, which reads the keyword from
        // title_cleared on page 1, searches for content.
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
        // The true argument enables the load-more footer, whose text is set on the next line.
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(viewHolder);

        dynamics = new ArrayList<>();
        // The adapter receives the same list instance that onSuccess clears and fills, and
        // changeData passes it back together with the current keyword.
        adapter = new SearchRecordDynamicListAdapter(this, glide, dynamics, null, dynamicOut.keyword);
        adapter.setOnItemClickListener(new SearchRecordDynamicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, RecordDynamic entity) {
                Intent intent = new Intent(SearchRecordDynamicResultNewActivity.this, RecordDynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                // Request code 100 is the one onActivityResult handles.
                startActivityForResult(intent, 100);
            }
        });
        main_list.setAdapter(adapter);
        setEmptyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK replies are handled; super is called for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        LogUtils.e("postbean");
                        // A deleted item triggers a full page-1 reload, so the list loses that
                        // entry and pager is reset by the reply.
                        if (data.getBooleanExtra("isDelete", false)) {
                            pull_refresh_layout.beginRefreshing();
                            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                        } else {
                            RecordDynamic dynamic = (RecordDynamic) data.getSerializableExtra("recordDynamic");
                            // Finds the first entry with the same id and copies only its comments;
                            // for example, if the entry at index 4 matches, it is updated and the
                            // loop stops. If nothing matches, the list stays unchanged.
                            for (int i = 0; i < dynamics.size(); i++) {
                                if (dynamics.get(i).id.equals(dynamic.id)) {
                                    dynamics.get(i).comments = dynamic.comments;
                                    adapter.changeData(dynamics, dynamicOut.keyword);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting to page 1 makes getDynamicListFromServer re-read the keyword and makes the
        // reply replace the list.
        dynamicOut.page = 1;
        getDynamicListFromServer();
    }


    private void getDynamicListFromServer() {
        // The keyword is read from the field when a search starts at page 1. A load-more keeps
        // the keyword of the search that filled the list.
        if (dynamicOut.page == 1) {
            dynamicOut.keyword = title_cleared.getText().toString();
        }
        if (recordDynamicListCall != null) {
            recordDynamicListCall.cancel();
        }
        recordDynamicListCall = recordService.recordDynamicList(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {

                RecordsWrapper wraper = dto.data;
                // With no data in the reply, both the list and pager keep their previous state.
                if (wraper != null) {
                    pager = wraper.pager;
                    // The server's page number, not the requested one, decides between replacing
                    // and appending; for example, a reply with currentPage 2 is added after the
                    // page-1 items.
                    if (pager.currentPage == 1) {
                        dynamics.clear();
                    }
                    dynamics.addAll(wraper.recordtweets);
                    adapter.changeData(dynamics, dynamicOut.keyword);
                    if (pager.currentPage == 1) {
                        // Only a fresh first page scrolls back to the top; appended pages keep the
                        // scroll position.
                        main_list.scrollToPosition(0);
                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request leaves the list and pager as they were.
                CommonUtil.showNetIconToast(SearchRecordDynamicResultNewActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Runs at the end of every request and closes both the refresh and load-more
                // states, whichever one started it.
                CommonUtil.dismissProgressDialog();
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });
    }

    private void setEmptyView() {
        // layout_tip is given the no-search image and text, then attached to main_list as its
        // empty view.
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_search);
        no_data_tv.setText(getString(R.string.no_search_data));
        main_list.setEmptyView(emptyVIew);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean hasData = false;
        // For example, with currentPage 2 and pages 3 this requests page 3 and returns true. With
        // currentPage 3 it returns false, which tells the layout that no more loading began.
        if (pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage + 1;
            getDynamicListFromServer();
            hasData = true;
        }
        return hasData;
    }
}
