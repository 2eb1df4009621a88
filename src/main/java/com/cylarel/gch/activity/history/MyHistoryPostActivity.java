/*
 * Shows the signed-in user's browsing history of posts as a paged list with pull-to-refresh and
 * load-more. initView sets up the shared request parameters and starts the first load, and
 * getDynamicListFromServer fetches one page at a time into the dynamics list that the adapter also
 * holds. Page 1 replaces the list and later pages are appended. The pager from the last response
 * decides whether load-more may run. Results coming back from other screens either replace an
 * edited item or submit a comment, which then raises that item's comment count.
 */
package com.cylarel.gch.activity.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.cylarel.gch.R;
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

public class MyHistoryPostActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{
    EmptyRecyclerView main_list ;
    private PostListHomeAdapter2 adapter;
    List<PostBean> dynamics;
    private RequestManager glide;
    /**
     * Pager from the last successful response; it stays null until then, which keeps load-more
     * disabled.
     */
    PagerDto pager;
    int totalpages;
    private int page=1;
    /**
     * Request parameters shared by every history call; page is overwritten before each fetch,
     * while entityType stays fixed.
     */
    SaveEntity saveEntity;
    UserDto user;
    /**
     * The handler is created while the activity is being constructed, so it posts to that thread;
     * submitComment uses it to change the list from outside its worker thread.
     */
    Handler handler = new Handler();
    PostService postService = new PostService();
    private BGARefreshLayout pull_refresh_layout;
    /**
     * The request in flight, kept so that a new fetch can cancel it first and only the latest page
     * request stays outstanding.
     */
    private Call<ResponseDto<Postwrapper>> myHistoryCall;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        this.setContentView(R.layout.my_favorite_tab);
        initView();
        mTitle = "浏览历史·头条";
    }
    private void initView() {
        main_list = (EmptyRecyclerView) findViewById(R.id.main_list);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        dynamics = new ArrayList<PostBean>();
        saveEntity = new SaveEntity();
        saveEntity.page=1;
        saveEntity.entityType="N";
        user = Sessions.getCurrentUser(this);
        initRecyclerVIew();
        // The header is shown first, and then the delegate method is called directly to start the
        // first load with page 1.
        pull_refresh_layout.beginRefreshing();
        this.onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
    }
    private void initRecyclerVIew() {
        //固定RecyclerView的大小，有利于提高性能
        main_list.setHasFixedSize(true);
        //设置布局管理器
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);
        pull_refresh_layout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        // 设置正在加载更多时的文本
        refreshViewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(refreshViewHolder);
        dynamics = new ArrayList<PostBean>();
        //设置适配器
        adapter = new PostListHomeAdapter2(this, glide, dynamics, null,1);
        adapter.setOnItemClickListener(new PostListHomeAdapter2.OnItemClickListener() {
            @Override
            public void onClick(int position, final PostBean entity) {
                Intent intent = new Intent(MyHistoryPostActivity.this, PostDetailActivity.class);
                intent.putExtra("id", entity.id);
                // Request code 100 is matched in onActivityResult, which swaps the returned post
                // into the list.
                startActivityForResult(intent, 100);
            }
        });

        main_list.setAdapter(adapter);
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_history);
        no_data_tv.setText(getString(R.string.no_history_data));
        main_list.setEmptyView(emptyVIew);
    }
    /**
     * Runs postService.addComment synchronously on a new thread. On success it posts a step to
     * handler that increments the comment count of the post with the same id. A BusinessException
     * shows its message and dismisses the progress dialog instead.
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The CommonUtil toasts below post themselves to the main thread, so this
                // worker's Looper is quit in finally and the thread ends.
                Looper.prepare();
                try {
                    postService.addComment(addCommentOut);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Scans the list for the first post whose id equals the commented id
                            // and stops there; if none matches, the list is not changed.
                            for (int i = 0; i < dynamics.size(); i++) {
                                if (addCommentOut.id.equals(dynamics.get(i).id)) {
                                    dynamics.get(i).comments ++;
                                    adapter.changeData(dynamics);
                                    break;
                                }
                            }
                        }
                    });
                    CommonUtil.showToast(MyHistoryPostActivity.this, "评论成功");
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(MyHistoryPostActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the detail screen returns RESULT_OK for request 100, the updated post comes back
        // under "postbean" and replaces the list entry with the same id, so the row keeps its
        // position.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 100) {
            LogUtils.e("dynamiclist");
            PostBean dynamic = (PostBean) data.getSerializableExtra("postbean");
            for (int i=0;i<dynamics.size();i++){
                if (dynamics.get(i).id.equals(dynamic.id)){
                    dynamics.set(i,dynamic);
                    adapter.changeData(dynamics);
                    break;
                }
            }
        }
        // Result code 1 for request 4 carries the comment to send under "addCommentOut".
        if (resultCode == 1 && requestCode == 4) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Fetches the page in saveEntity.page. Any earlier request is cancelled first, so a refresh
     * started during a load-more leaves only the refresh outstanding.
     */
    private void getDynamicListFromServer() {
        if (this.myHistoryCall != null){
            this.myHistoryCall.cancel();
        }
        this.myHistoryCall =  this.postService.myHistory(saveEntity, new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
            @Override
            public void onSuccess(ResponseDto<Postwrapper> dto) {
                Postwrapper wraper = dto.data;
                if (wraper != null){
                    pager = wraper.pager;
                    // For example, if pages 1 to 3 were loaded and a refresh returns currentPage
                    // 1, the list is cleared and then holds only the new page 1.
                    if (pager.currentPage==1){
                        dynamics.clear();
                    }
                    // Later pages are appended as returned; no entry is checked against items
                    // already in the list.
                    dynamics.addAll(wraper.historys);
                    adapter.changeData(dynamics);
                    if (pager.currentPage==1){
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyHistoryPostActivity.this,t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Ends both the refresh header and the load-more footer, since either gesture can
                // start this request.
                CommonUtil.dismissProgressDialog();
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout){
        // Resetting to page 1 makes the response clear the list instead of appending to it.
        saveEntity.page=1;
        getDynamicListFromServer();
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout){
        boolean flag = false;
        // For example, with currentPage 2 of 5 pages, page 3 is requested and true is returned;
        // with currentPage 5 of 5 pages, or before any response, false is returned and nothing is
        // requested.
        if (pager != null && pager.currentPage<pager.pages){
            flag = true;
            saveEntity.page = pager.currentPage+1;
            getDynamicListFromServer();
        }
        return  flag;
    }
}
