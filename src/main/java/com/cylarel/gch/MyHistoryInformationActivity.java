/*
 * Shows the user's browsing history of information resources in a paged pull-to-refresh list fed
 * by InformationService.myHistory. onCreate must bind views with ButterKnife after setContentView
 * and before initView, which uses the bound list and refresh layout and starts the first fetch of
 * page 1. Refresh resets saveEntity.page to 1, and load-more sets it one past the last pager's
 * page. getDynamicListFromServer clears the adapter only for page 1. Results from the detail
 * screen update one row's counts in place, while a submitted comment reloads the whole list once
 * it succeeds.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.activity.information.InformationListAdapter;
import com.cylarel.gch.activity.information.InformationListDetailActivity;
import com.cylarel.gch.adapter.BaseRecyclerViewAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.information.InformationService;
import com.cylarel.gch.api.information.InformationWrapper;
import com.cylarel.gch.entity.SaveEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.view.EmptyRecyclerView;

import retrofit2.Call;

/**
 * 我的浏览历史
 *
 */
public class MyHistoryInformationActivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.main_list)
    EmptyRecyclerView mainList;
    @BindView(R.id.pull_refresh_layout)
    BGARefreshLayout pullRefreshLayout;
    private InformationListAdapter adapter;
    /**
     * Paging info from the last successful fetch; it is null until then, which stops load-more.
     */
    PagerDto pager;
    private RequestManager glide;
    InformationService informationService = new InformationService();
    Handler handler = new Handler();
    /**
     * Pending history request, cancelled before each new fetch so only one page request runs at a
     * time.
     */
    private Call<ResponseDto<InformationWrapper>> myhistoryCall;
    private SaveEntity saveEntity;
    private UserDto user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        setContentView(R.layout.activity_my_history_information);
        // Fills mainList and pullRefreshLayout; initView would find these fields null if this ran
        // after it.
        ButterKnife.bind(this);
        initView();
        mTitle = "浏览历史·资料";

    }

    private void initView() {
        mainList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mainList.setLayoutManager(linearLayoutManager1);
        adapter = new InformationListAdapter(this, glide);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Resource>() {
            @Override
            public void onItemClick(int position, Resource item) {
                // Opens the detail screen with request code 100, the code onActivityResult checks
                // before copying counts back.
                InformationListDetailActivity.launch(activity, item, 100);
            }
        });
        mainList.setAdapter(adapter);
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_history);
        no_data_tv.setText(this.getString(R.string.no_history_data));
        mainList.setEmptyView(emptyVIew);
        pullRefreshLayout.setDelegate(this);
        // 设置刷新UI
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(this.getString(R.string.load_moreing));
        pullRefreshLayout.setRefreshViewHolder(viewHolder);
        saveEntity = new SaveEntity();
        saveEntity.page = 1;
        // Request body kept for all fetches; only its page changes afterwards.
        saveEntity.entityType = "RE";
        user = Sessions.getCurrentUser(this);
        // Shows the refresh header, then calls the delegate directly so page 1 is requested as
        // soon as the screen opens.
        pullRefreshLayout.beginRefreshing();
        onBGARefreshLayoutBeginRefreshing(pullRefreshLayout);

    }

    private void getDynamicListFromServer() {
        if (myhistoryCall != null) {
            myhistoryCall.cancel();
        }
        myhistoryCall = informationService.myHistory(saveEntity, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> entity) {
                InformationWrapper wraper = entity.data;
                if (wraper != null) {
                    pager = wraper.pager;
                    // Page 1 is a fresh load, so the adapter is cleared first and the list scrolls
                    // to the top after the new items are set; later pages skip both steps.
                    if (pager.currentPage == 1) {
                        adapter.clearDate();
                    }
                    adapter.setData(wraper.historys);
                    if (pager.currentPage == 1) {
                        mainList.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
                CommonUtil.dismissProgressDialog();
            }

            @Override
            public void onEndToDo() {

                // Ends both loading states, whichever one started the request.
                pullRefreshLayout.endLoadingMore();
                pullRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code: RESULT_OK applies the detail screen's changes, and 1 posts
        // a comment.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 100 && data != null) {
                    Resource resource = (Resource) data.getSerializableExtra("resource");
                    // Finds the item with the returned resource's id, copies its comments and
                    // downloads counts, and redraws only that row; the loop stops at the first
                    // match.
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        if (adapter.getList().get(i).id.equals(resource.id)) {
                            adapter.getList().get(i).comments=resource.comments;
                            adapter.getList().get(i).downloads=resource.downloads;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
            case 1:
                // The comment to post comes in the addCommentOut extra.
                final AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
                addComment(addCommentOut);
                break;
        }
    }

    /**
     * Pending comment request, cancelled if another comment is sent before it finishes.
     */
    private Call<ResponseDto<InformationWrapper>> addCommentCall;

    private void addComment(final AddCommentOut addCommentOut) {
        if (addCommentCall != null) {
            addCommentCall.cancel();
        }
        addCommentCall = informationService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                // A successful comment reloads the list from page 1 rather than changing one item
                // locally.
                pullRefreshLayout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pullRefreshLayout);
                CommonUtil.showToast(activity, "评论成功");
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {

            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Always restarts at page 1, which makes the success callback clear the adapter.
        saveEntity.page = 1;
        getDynamicListFromServer();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Loads the next page only while more remain, e.g. currentPage 1 of pages 3 requests page
        // 2; at 3 of 3, or with no pager yet, it returns false.
        if (pager != null && pager.currentPage < pager.pages) {
            saveEntity.page = pager.currentPage + 1;
            getDynamicListFromServer();
            return true;
        }
        return false;
    }
}
