/*
 * Shows the user's saved posts in a paged list with pull-to-refresh and load-more, keeping the
 * rows in dynamics and handing that list to the adapter through changeData after each change. Both
 * gestures call getDynamicListFromServer with saveEntity set to the wanted page, and the returned
 * pager decides whether another page can be loaded. Opening a post uses request code 100, and its
 * result replaces or removes the matching entry. Request code 4 with result code 1 posts a comment
 * on a worker thread and then raises that post's comment count on the main thread through handler.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.activity.base.BaseActivity;
import com.cylarel.gch.activity.post.PostDetailActivity;
import com.cylarel.gch.adapter.post.PostListHomeAdapter2;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.post.Postwrapper;
import com.cylarel.gch.entity.SaveEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.post.PostBean;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.PostService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 我的收藏- 头条
 */
public class MyFavoritesPostActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Rows currently shown; every change to it is followed by adapter.changeData(dynamics).
     */
    List<PostBean> dynamics;

    SaveEntity saveEntity;

    EmptyRecyclerView main_list;

    private BGARefreshLayout pull_refresh_layout;
    private int page = 1;
    /**
     * Paging state from the latest successful response; while it is null, load-more does nothing.
     */
    PagerDto pager;
    UserDto user;
    private PostListHomeAdapter2 adapter;

    int totalpages;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there; the
     * comment worker uses it to touch dynamics and the adapter.
     */
    Handler handler = new Handler();

    private boolean isEmptyView;

    private RequestManager glide;


    /**
     * Held so that each list request cancels the one before it.
     */
    private Call<ResponseDto<Postwrapper>> myFavoriteCall;
    PostService postService = new PostService();  //头条相关接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        setContentView(R.layout.my_favorite_tab);
        initView();
        mTitle = "我的收藏·头条";
    }

    private void initView() {
        main_list = (EmptyRecyclerView) findViewById(R.id.main_list);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        dynamics = new ArrayList<>();

        // 收藏列表查询参数
        saveEntity = new SaveEntity();
        saveEntity.page = 1;
        // The page is rewritten before every request; the entity type stays fixed for this screen.
        saveEntity.entityType = "N";

        user = Sessions.getCurrentUser(this);
        initRecyclerVIew();
        // Shows the refresh header, then requests page 1 directly so the first load starts at
        // once.
        pull_refresh_layout.beginRefreshing();
        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
    }

    private void initRecyclerVIew() {

        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);
        pull_refresh_layout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(refreshViewHolder);

        // Replaces the list made in initView; this instance goes to the adapter and is the one
        // every later step mutates.
        dynamics = new ArrayList<>();
        adapter = new PostListHomeAdapter2(this, glide, dynamics, null, 1);
        adapter.setOnItemClickListener(new PostListHomeAdapter2.OnItemClickListener() {
            @Override
            public void onClick(int position, PostBean entity) {
                Intent intent = new Intent(MyFavoritesPostActivity.this, PostDetailActivity.class);
                intent.putExtra("id", entity.id);
                // Request code 100 is the value onActivityResult matches to apply the returned
                // post.
                startActivityForResult(intent, 100);
            }
        });
        main_list.setAdapter(adapter);

        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_collection);
        no_data_tv.setText(getString(R.string.no_save_data));
        // The tip layout, set up with the no-favorites image and text, is registered as the list's
        // empty view.
        main_list.setEmptyView(emptyVIew);
    }


    //评论
    private void submitComment(final AddCommentOut addCommentOut) {
        // postService.addComment is called synchronously and reports failure by throwing
        // BusinessException, so it runs on a new thread rather than the main one.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The CommonUtil toasts post themselves to the main thread, so this thread needs no
                // Looper and ends when the request is done.
                try {
                    postService.addComment(addCommentOut);
                    // List and adapter changes go through handler so they run on the main thread,
                    // not the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first post whose id equals the comment's id is incremented,
                            // then the loop stops.
                            for (int i = 0; i < dynamics.size(); i++) {
                                if (addCommentOut.id.equals(dynamics.get(i).id)) {
                                    dynamics.get(i).comments++;
                                    adapter.changeData(dynamics);
                                    break;
                                }
                            }
                        }
                    });
                    CommonUtil.showToast(MyFavoritesPostActivity.this, "评论成功");

                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(MyFavoritesPostActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                }
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            LogUtils.e("post");
            PostBean postBean = (PostBean) data.getSerializableExtra("postbean");
            if (postBean != null) {
                for (int i = 0; i < dynamics.size(); i++) {
                    if (dynamics.get(i).id.equals(postBean.id)) {
                        // The entry is first replaced with the returned post; if the post is no
                        // longer favorited, it is then dropped, so the list shrinks by one.
                        dynamics.set(i, postBean);
                        if (!postBean.favorited) {
                            dynamics.remove(i);
                        }
                        adapter.changeData(dynamics);
                        break;
                    }
                }

            }
        }
        // A comment written elsewhere comes back with result code 1 under request code 4 and is
        // submitted here.
        if (resultCode == 1 && requestCode == 4) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getDynamicListFromServer() {


        // Cancelling first means a refresh issued during a load-more replaces it instead of racing
        // it.
        if (myFavoriteCall != null) {
            myFavoriteCall.cancel();
        }
        myFavoriteCall = postService.myFavorite(saveEntity, new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
            @Override
            public void onSuccess(ResponseDto<Postwrapper> dto) {
                Postwrapper wraper = dto.data;
                if (wraper != null) {
                    pager = wraper.pager;


                    // Page 1 clears the rows so a refresh replaces them; later pages are appended
                    // after what is already shown.
                    if (pager.currentPage == 1) {
                        dynamics.clear();
                    }
                    dynamics.addAll(wraper.favorites);
                    adapter.changeData(dynamics);
                    if (pager.currentPage == 1) {
                        // Only a fresh first page jumps back to the top; loaded-more pages keep
                        // the scroll position.
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyFavoritesPostActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Both indicators are ended because the same request serves a refresh and a
                // load-more.
                CommonUtil.dismissProgressDialog();
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        //刷新列表
        saveEntity.page = 1;
        getDynamicListFromServer();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // For example, currentPage 1 of pages 2 requests page 2 and returns true; at page 2 of 2,
        // or before any response, it returns false and nothing is sent.
        if (pager != null && pager.currentPage < pager.pages) {
            saveEntity.page = pager.currentPage + 1;
            getDynamicListFromServer();
            return true;
        }
        return false;
    }
}
