/*
 * Shows the user's saved resources in a paged list with pull-to-refresh and load-more. Both
 * gestures go through getDynamicListFromServer, which sends saveEntity with the wanted page and,
 * on success, stores the returned pager that decides whether further pages exist. Tapping an item
 * opens the detail screen with request code 100, and its result patches or drops that item in the
 * adapter. A result code of 1 posts a comment and then reloads from page 1. initView relies on the
 * fields that ButterKnife.bind fills, so it must run after the bind.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
 * 我的收藏 - 资料
 */
public class MyFavoritesInformationActivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {


    @BindView(R.id.main_list)
    EmptyRecyclerView mainList;
    @BindView(R.id.pull_refresh_layout)
    BGARefreshLayout pullRefreshLayout;


    InformationService informationService = new InformationService();


    /**
     * Paging state from the latest successful response; it stays null until the first one arrives,
     * which keeps load-more from starting.
     */
    PagerDto pager;
    Handler handler = new Handler();
    private RequestManager glide;
    /**
     * Held so that a new comment request can cancel one still in flight.
     */
    private Call<ResponseDto<InformationWrapper>> addCommentCall;
    private SaveEntity saveEntity;
    private UserDto user;
    /**
     * Held so that each list request cancels the previous one, letting a refresh override a
     * pending load-more.
     */
    private Call<ResponseDto<InformationWrapper>> myFavoriteCall;
    private InformationListAdapter adapter; //数据列表展示适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView because the adapter built there takes this request manager.
        glide = Glide.with(this);
        setContentView(R.layout.activity_my_history_information);
        ButterKnife.bind(this);
        initView();
        mTitle = "我的收藏·资料";

    }

    private void initView() {
        mainList.setHasFixedSize(true);
        //指定线性布局，参数：上下文，布局方向,是否反向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        mainList.setLayoutManager(linearLayoutManager);

        adapter = new InformationListAdapter(this, glide);
        //列表项点击监听
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Resource>() {
            @Override
            public void onItemClick(int position, Resource item) {
                // Request code 100 is the value onActivityResult checks before applying the
                // returned resource.
                InformationListDetailActivity.launch(activity, item, 100);
            }
        });
        mainList.setAdapter(adapter);

        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_collection);
        no_data_tv.setText(getString(R.string.no_save_data));
        // The tip layout, set up with the no-favorites image and text, is registered as the list's
        // empty view.
        mainList.setEmptyView(emptyVIew);
        pullRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setLoadingMoreText(getString(R.string.load_moreing));

        pullRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        // Query sent with every favorites request; only page changes afterwards, rewritten before
        // each call.
        saveEntity = new SaveEntity();
        saveEntity.page = 1;
        saveEntity.entityType = "RE";

        user = Sessions.getCurrentUser(this);
        // Shows the refresh header, then requests page 1 directly so the first load starts at
        // once.
        pullRefreshLayout.beginRefreshing();
        onBGARefreshLayoutBeginRefreshing(pullRefreshLayout);
    }



    private void getDynamicListFromServer() {

        // Cancelling first means a refresh issued during a load-more replaces it instead of racing
        // it.
        if (myFavoriteCall != null) {
            myFavoriteCall.cancel();
        }
        myFavoriteCall = informationService.myFavorite(saveEntity, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                InformationWrapper wraper = dto.data;
                if (wraper != null) {
                    pager = wraper.pager;

                    // On page 1 the adapter is cleared first so a refresh replaces the rows; later
                    // pages go to setData without clearing.
                    if (pager.currentPage == 1) {
                        adapter.clearDate();
                    }
                    adapter.setData(wraper.favorites);
                    if (pager.currentPage == 1) {
                        // Only a fresh first page jumps back to the top; loaded-more pages keep
                        // the scroll position.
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
                // Both indicators are ended because the same request serves a refresh and a
                // load-more.
                pullRefreshLayout.endLoadingMore();
                pullRefreshLayout.endRefreshing();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches on the result code: RESULT_OK (-1) carries an updated resource, while 1 is a
        // separate code that carries a comment to post.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 100 && data != null) {

                    Resource resource = (Resource) data.getSerializableExtra("resource");

                    // Linear search by id; only the first match is updated, after which the loop
                    // breaks.
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        if (adapter.getList().get(i).id.equals(resource.id)) {
                            adapter.getList().get(i).comments = resource.comments;
                            adapter.getList().get(i).downloads = resource.downloads;
                            // An item the user unfavorited on the detail screen leaves this list;
                            // removing it shifts later positions, so the whole list is redrawn
                            // instead of one row.
                            if (!resource.favorited) {
                                adapter.getList().remove(i);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemChanged(i);
                            }

                            break;
                        }
                    }
                }
                break;
            // This branch does not check the request code; any result of 1 posts the attached
            // comment.
            case 1:
                AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
                addComment(addCommentOut);
                break;

        }

    }

    //添加评论
    private void addComment(AddCommentOut addCommentOut) {
        if (addCommentCall != null) {
            addCommentCall.cancel();
        }
        addCommentCall = informationService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                // After a comment succeeds, the list reloads from page 1 so counts come back from
                // the server.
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
        // A refresh always restarts at page 1, whatever was loaded before.
        saveEntity.page = 1;
        getDynamicListFromServer();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // For example, currentPage 2 of pages 3 requests page 3 and returns true; at page 3 of 3,
        // or before any response, it returns false and no request is made.
        if (pager != null && pager.currentPage < pager.pages) {
            saveEntity.page = pager.currentPage + 1;
            getDynamicListFromServer();
            return true;
        }
        return false;
    }
}
