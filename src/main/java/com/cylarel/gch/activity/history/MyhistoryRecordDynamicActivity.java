/*
 * Shows the signed-in user's browsing history of records as a paged list with pull-to-refresh and
 * load-more. initView fills the shared request parameters with entity type "RT" and starts the
 * first load, and getDynamicListFromServer fetches pages into the dynamics list that the adapter
 * also holds. A response for page 1 replaces the list and later pages are appended. The detail
 * screen's result either replaces the edited record or, when the record was deleted, reloads from
 * page 1. Comments are sent asynchronously through recordService, and success raises the matching
 * record's comment count.
 */
package com.cylarel.gch.activity.history;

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
import com.cylarel.gch.R;
import com.cylarel.gch.activity.base.BaseActivity;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.adapter.record.RecordDynamicListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.entity.SaveEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyhistoryRecordDynamicActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{
    EmptyRecyclerView main_list ;
    private RecordDynamicListAdapter adapter;
    List<RecordDynamic> dynamics;
    RequestManager glide;
    /**
     * Pager from the last successful response; null before the first one, which makes load-more
     * return false.
     */
    PagerDto pager;
    int totalpages;
    private int page=1;
    /**
     * Request parameters shared by every history call; page is overwritten before each fetch.
     */
    SaveEntity saveEntity;
    UserDto user;
    Handler handler = new Handler();
    RecordService recordService = new RecordService();
    private BGARefreshLayout pull_refresh_layout;
    /**
     * The history request in flight, cancelled before a new one so that only one page request is
     * outstanding.
     */
    private Call<ResponseDto<RecordsWrapper>> myHistoryCall;
    /**
     * The comment request in flight, cancelled when another comment is submitted.
     */
    private Call<ResponseDto<RecordsWrapper>> addCommentRecordCall;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        this.setContentView(R.layout.my_favorite_tab);
        initView();
        mTitle = "浏览历史·实录";
    }
    private void initView() {
        main_list = (EmptyRecyclerView) findViewById(R.id.main_list);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        dynamics = new ArrayList<RecordDynamic>();
        saveEntity = new SaveEntity();
        saveEntity.page=1;
        saveEntity.entityType="RT";
        user = Sessions.getCurrentUser(this);
        initRecyclerVIew();
        // The refresh header is shown, and then the delegate method is called directly to start
        // loading page 1.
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
        dynamics = new ArrayList<RecordDynamic>();
        //设置适配器
        adapter = new RecordDynamicListAdapter(this, glide, dynamics,null);
        adapter.setOnItemClickListener(new RecordDynamicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, final RecordDynamic entity) {
                Intent intent = new Intent(MyhistoryRecordDynamicActivity.this, RecordDynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                // Request code 100 is matched in onActivityResult to update or reload the list.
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
     * Shows a progress dialog and sends the comment asynchronously; onEndToDo dismisses the
     * dialog. Any earlier comment request is cancelled first.
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        CommonUtil.showProgressDialog(activity);
        if (addCommentRecordCall != null) {
            addCommentRecordCall.cancel();
        }
        addCommentRecordCall = recordService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                // Increments the comment count of the first record whose id equals the commented
                // id; if none matches, the list is unchanged.
                for (int i = 0; i < dynamics.size(); i++) {
                    if (addCommentOut.id.equals(dynamics.get(i).id)) {
                        dynamics.get(i).comments ++;
                        adapter.changeData(dynamics);
                        break;
                    }
                }
                CommonUtil.showToast(MyhistoryRecordDynamicActivity.this, "评论成功");
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // A failure message containing "删除" is shown in a dialog whose OK button reloads
                // the list from page 1. A null or empty message, or any other message, only shows
                // a toast.
                if (!Utils.stringIsNull(message) && message.contains("删除")) {
                    DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            pull_refresh_layout.beginRefreshing();
                            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                        }
                    });
                } else {
                    CommonUtil.showNetIconToast(activity, t.getMessage());
                }
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK
                && requestCode == 100) {
            LogUtils.e("dynamiclist");
            RecordDynamic dynamic = (RecordDynamic) data.getSerializableExtra("recordDynamic");
            // The detail screen sets isDelete when the record is gone. The list is then reloaded
            // from page 1 rather than patched, and the method returns before
            // super.onActivityResult is called.
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (isDelete){
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                return;
            }
            // Otherwise the record returned under "recordDynamic" replaces the entry with the same
            // id, keeping its position.
            for (int i=0;i<dynamics.size();i++){
                if (dynamics.get(i).id.equals(dynamic.id)){
                    dynamics.set(i,dynamic);
                    adapter.changeData(dynamics);
                    break;
                }
            }
        }
        // Result code 1 for request 4 carries the comment under "addCommentOut" to submitComment.
        if (resultCode == 1 && requestCode == 4) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Fetches the page in saveEntity.page after cancelling any earlier history request.
     */
    private void getDynamicListFromServer() {
        if (this.myHistoryCall != null){
            this.myHistoryCall.cancel();
        }
        this.myHistoryCall =  this.recordService.myHistory(saveEntity, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if (wraper != null){
                    pager = wraper.pager;
                    // currentPage 1 marks a refresh, so the old entries are dropped; for example,
                    // after three loaded pages a refresh leaves only the new first page.
                    if (pager.currentPage==1){
                        dynamics.clear();
                    }
                    // Entries are appended as returned, with no check for duplicates already in
                    // the list.
                    dynamics.addAll(wraper.historys);
                    adapter.changeData(dynamics);
                    if (pager.currentPage==1){
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyhistoryRecordDynamicActivity.this,t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Ends both the refresh header and the load-more footer, because either gesture
                // can lead here.
                CommonUtil.dismissProgressDialog();
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout){
        // Page 1 makes the response replace the list.
        saveEntity.page=1;
        getDynamicListFromServer();
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout){
        boolean flag = false;
        // For example, with currentPage 1 of 3 pages, page 2 is requested and true is returned; at
        // the last page, or with no pager yet, false is returned and no request is made.
        if (pager != null && pager.currentPage<pager.pages){
            flag = true;
            saveEntity.page = pager.currentPage+1;
            getDynamicListFromServer();
        }
        return  flag;
    }
}
