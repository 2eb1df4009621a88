/*
 * Searches resources by keyword, with pull-to-refresh for page 1 and load-more for later pages.
 * The starting keyword arrives under the "content" extra and is put into the search box, which
 * starts a first refresh. Both refresh and load-more go through getInformationResources, which
 * sends resourceOut, holding the page number and keyword. On success it replaces pager with the
 * server's paging info and either clears the list on page 1 or appends. Results from the detail
 * and comment screens come back through onActivityResult and patch matching rows in place rather
 * than reloading.
 */
package com.cylarel.gch.activity.search;

import android.content.Intent;
import android.os.Bundle;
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
import com.cylarel.gch.activity.information.InformationListAdapter;
import com.cylarel.gch.activity.information.InformationListDetailActivity;
import com.cylarel.gch.adapter.BaseRecyclerViewAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.information.InformationService;
import com.cylarel.gch.api.information.InformationWrapper;
import com.cylarel.gch.api.information.ResourceOut;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.List;

import retrofit2.Call;

/**
 * 搜索资料
 *
 */
public class SearchInformationActivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Keyword from the launching intent; stays null when the extra is absent.
     */
    String content;
    ClearEditText title_cleared;
    BGARefreshLayout pull_refresh_layout;
    private RequestManager glide;
    EmptyRecyclerView main_list;
    private InformationListAdapter adapter;
    /**
     * Request sent for each page; refresh and load-more change its page in place, and page 1
     * reloads its keyword from the box.
     */
    private ResourceOut resourceOut;
    /**
     * Paging from the last successful response; it decides whether load-more may continue, and
     * onFailure rolls resourceOut.page back to its currentPage.
     */
    private PagerDto pager = new PagerDto();
    private InformationService informationService = new InformationService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView, because initRecyclerView hands it to the adapter.
        glide = Glide.with(this);
        setContentView(R.layout.activity_search_recult_new);
        initView();
        mTitle = "搜索资料";
    }

    private void initView() {
        content = getIntent().getStringExtra("content");
        title_cleared = (ClearEditText) findViewById(R.id.title_cleared);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        main_list = (EmptyRecyclerView) findViewById(R.id.main_list);
        // resourceOut must be filled before initRecyclerView, which reads resourceOut.keyword to
        // build the adapter.
        resourceOut = new ResourceOut();
        resourceOut.page = 1;
        resourceOut.keyword = content;
        initRecyclerView();
        title_cleared.setHint("搜资料");
        findViewById(R.id.lineLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // This check runs before content is copied into the box, so it starts a load only if the
        // box already holds text at this point.
        if (!Utils.stringIsNull(title_cleared.getText().toString())) {
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
        if (!Utils.stringIsNull(content)) {
            title_cleared.setText(content);
            // Puts the cursor at the end of the text; for "pump" the selection goes to index 4.
            title_cleared.setSelection(title_cleared.getText().toString().length());
        }
        title_cleared.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        title_cleared.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // The search key starts a page-1 load only when the box is not empty. It still
                // returns true, which consumes the event; other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Utils.stringIsNull(title_cleared.getText().toString())) {
                        CommonUtil.showProgressDialog(activity);
                        pull_refresh_layout.beginRefreshing();
                        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                    }
                    result = true;
                }
                return result;
            }
        });
        // Starts the first search for a keyword passed in by the caller.
        if (!Utils.stringIsNull(content)) {
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
    }

    /**
     * 初始化RecyclerView，包括要设置的一些初始化，例如，是否需要支持上拉加载更多等等
     */
    private void initRecyclerView() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        main_list.setLayoutManager(linearLayoutManager);
        // Routes pull-to-refresh and load-more gestures to the two delegate methods at the end of
        // this class.
        pull_refresh_layout.setDelegate(this);
        // The true argument turns on load-more in BGANormalRefreshViewHolder.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(activity, true);
        refreshViewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(refreshViewHolder);
        adapter = new InformationListAdapter(activity, glide, resourceOut.keyword);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Resource>() {
            @Override
            public void onItemClick(int position, Resource item) {
                // Request code 100 is matched in onActivityResult to copy the detail screen's
                // counters back into the row.
                InformationListDetailActivity.launch(activity, item, 100);
            }
        });
        main_list.setAdapter(adapter);
        View emptyView = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyView.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyView.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_search);
        no_data_tv.setText(getString(R.string.no_search_data));
        // The tip layout, with the no-results picture and text, is handed to main_list as its
        // empty view.
        main_list.setEmptyView(emptyView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is -1, so this block and the resultCode 1 check below never run for the same
        // result.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100 && data != null) {
                Resource resource = (Resource) data.getSerializableExtra("resource");
                // Copies comments, downloads and starLevel from the returned resource into the
                // first row with the same id, then stops.
                for (int i = 0; i < adapter.getList().size(); i++) {
                    if (adapter.getList().get(i).id.equals(resource.id)) {
                        adapter.getList().get(i).comments = resource.comments;
                        adapter.getList().get(i).downloads = resource.downloads;
                        adapter.getList().get(i).starLevel = resource.starLevel;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (requestCode == 200) {
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
            }
        }
        if (resultCode == 1 && requestCode == 4) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            addComment(addCommentOut);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the pending comment call so that a new comment cancels the previous one.
     */
    private Call<ResponseDto<InformationWrapper>> addCommentCall;

    private void addComment(final AddCommentOut addCommentOut) {
        if (addCommentCall != null) addCommentCall.cancel();
        addCommentCall = informationService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> data) {
                CommonUtil.showToast(activity, "评论成功");
                // On success, the first row with the commented id gets its comment count raised by
                // one locally instead of reloading the list.
                for (int i = 0; i < adapter.getList().size(); i++) {
                    if (addCommentOut.id.equals(adapter.getList().get(i).id)) {
                        adapter.getList().get(i).comments++;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            @Override
            public void onFailure(Throwable e) {
                CommonUtil.showToast(activity, e.getMessage());
            }

            @Override
            public void onEndToDo() {

            }
        });
    }

    /**
     * Holds the pending page request; a new request cancels the previous one, so only the latest
     * response fills the list.
     */
    private Call<ResponseDto<InformationWrapper>> callResources;

    private void getInformationResources() {
        // Page 1 reads the keyword from the box at that moment. A load-more keeps the keyword of
        // the search it continues, so text edited since then waits for the next search.
        if (resourceOut.page == 1) {
            resourceOut.keyword = title_cleared.getText().toString();
        }
        if (callResources != null) callResources.cancel();
        callResources = informationService.getResources(resourceOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> data) {
                InformationWrapper informationWrapper = data.data;
                pager = informationWrapper.pager;
                // A page-1 response replaces the list; later pages are appended after what is
                // already shown.
                if (pager.currentPage == 1) {
                    adapter.clearDate();
                }
                List<Resource> list = informationWrapper.resources;
                // Passes the keyword the request used, so the adapter works with the searched text
                // rather than later edits.
                adapter.setData(list, resourceOut.keyword);
                if (pager.currentPage == 1) {
                    main_list.scrollToPosition(0);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Undoes a load-more step. If currentPage is 2 and load-more raised the page to 3,
                // a failure sets it back to 2, so the next load-more asks for 3 again.
                resourceOut.page = pager.currentPage;
                CommonUtil.showToast(activity, e.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Both are ended because the same call serves refresh and load-more, and only one
                // of them is active.
                pull_refresh_layout.endRefreshing();
                pull_refresh_layout.endLoadingMore();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting pager.currentPage as well means a failed refresh rolls the page back to 1.
        pager.currentPage = 1;
        resourceOut.page = 1;
        getInformationResources();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Stops at the last page. With pages 3 and currentPage 3, no request is sent and false is
        // returned.
        if (pager.currentPage < pager.pages) {
            resourceOut.page++;
            getInformationResources();
            return true;
        }
        return false;
    }

    /**
     * Starts this screen for a result, with the keyword under "content" and the caller's request
     * code.
     */
    public static void launch(BaseFragmentActivity activity, String keyword, int requestCode) {
        Intent intent = new Intent(activity, SearchInformationActivity.class);
        intent.putExtra("content", keyword);
        activity.startActivityForResult(intent, requestCode);
    }

}
