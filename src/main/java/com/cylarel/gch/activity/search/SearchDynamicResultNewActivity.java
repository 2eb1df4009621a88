/*
 * Shows keyword search results for dynamics in a pull-to-refresh list and lets the user star,
 * unstar, delete and comment on them. The keyword comes in as the Intent extra "content" and is
 * copied into the edit field; the search key, a pull-down or a reload after an action requests
 * page 1. Page 1 requests read the keyword from the edit field. The list `dynamics` is shared by
 * the adapter and every network callback: success handlers change it in place and pass it back
 * through `adapter.changeData` with the current keyword. The `pager` from the last response
 * decides whether load-more asks for another page, and results from other screens come back
 * through `onActivityResult`.
 */
package com.cylarel.gch.activity.search;

import android.app.Activity;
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

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapterForhome;
import com.cylarel.gch.adapter.search.SearchDynamicListAdapter2;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchDynamicResultNewActivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    public static final int STAR_dYNAMIC = 13;

    /**
     * Holds at most one request in flight per kind: each method cancels the previous call of its
     * kind before storing the new one, so a stale response cannot land after a newer one.
     */
    private Call<ResponseDto<DynamicNewWrapper>> getallTweetCall;
    private Call<ResponseDto<DynamicNewWrapper>> dynamicStarCall;
    private Call<ResponseDto<DynamicNewWrapper>> dynamicunstarCall;
    private Call<ResponseDto<DynamicNewWrapper>> addCommentCall;
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;
    private AlertView actionsheet;

    RequestManager glide;

    ClearEditText title_cleared;

    BGARefreshLayout pull_refresh_layout;
    EmptyRecyclerView main_list;

    /**
     * Request object for the search: `page` is set to 1 on refresh and to `pager.currentPage + 1`
     * on load-more, and `keyword` is refilled from the edit field only for page 1.
     */
    DynamicOut dynamicOut;
    /**
     * The adapter is built with this same list object, and every handler below edits it before
     * calling `changeData`.
     */
    List<DynamicNew> dynamics;
    SearchDynamicListAdapter2 adapter;

    DynamicNewService dynamicNewService = new DynamicNewService();

    Handler handler = new Handler();

    String content;

    /**
     * Replaced by the pager of each successful response; until the first one arrives, load-more
     * compares whatever a fresh `PagerDto` holds.
     */
    private PagerDto pager = new PagerDto();

    /**
     * Its id is used to add the user's own entry to a dynamic's `starz` list when starring, and to
     * find and remove that entry when unstarring.
     */
    UserDto user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        setContentView(R.layout.activity_search_recult_new);
        initView();
        mTitle = "搜索动态";
    }

    private void initView() {
        // May be null when the extra is absent; the `stringIsNull` checks below guard both uses.
        content = getIntent().getStringExtra("content");
        title_cleared = (ClearEditText) findViewById(R.id.title_cleared);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        main_list = (EmptyRecyclerView) findViewById(R.id.main_list);
        dynamicOut = new DynamicOut();
        dynamicOut.page = 1;
        dynamicOut.keyword = content;
        user = Sessions.getCurrentUser(this);
        initRecyclerVIew();
        title_cleared.setHint("搜动态");
        findViewById(R.id.lineLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs only if the field already holds text at this point, which is before `content` is
        // copied into it below.
        if(!Utils.stringIsNull(title_cleared.getText().toString())){
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
        if (!Utils.stringIsNull(content)){
            title_cleared.setText(content);
            // Places the cursor after the last character of the copied keyword.
            title_cleared.setSelection(title_cleared.getText().toString().length());
        }
        title_cleared.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        title_cleared.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                /*判断是否是搜索键*/
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    // An empty field sends no request, but the event is still reported as handled.
                    if(!Utils.stringIsNull(title_cleared.getText().toString())){
                        CommonUtil.showProgressDialog(SearchDynamicResultNewActivity.this);
                        pull_refresh_layout.beginRefreshing();
                        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                        Utils.hideSoftInput(activity);
                    }
                    flag = true;
                }
                return flag;
            }
        });
        // Starts the first search with the Intent keyword. This must come after `setText`, because
        // `getDynamicListFromServer` reads page 1's keyword from the field, not from `content`.
        if (!Utils.stringIsNull(content)){
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }

    }


    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);
        pull_refresh_layout.setDelegate(this);
        // The `true` argument turns on the load-more footer, whose text is set on the next line.
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(viewHolder);
        dynamics = new ArrayList<>();
        adapter = new SearchDynamicListAdapter2(this, glide, dynamics, null, dynamicOut.keyword);
        adapter.setOnItemClickListener(new SearchDynamicListAdapter2.OnItemClickListener() {
            @Override
            public void onClick(int position, DynamicNew dynamic) {
                // Hidden dynamics ignore taps; others open the detail screen with request code
                // 100, which `onActivityResult` handles.
                if (!dynamic.hiddened) {
                    Intent intent = new Intent(SearchDynamicResultNewActivity.this, DynamicDetailActivity.class);
                    intent.putExtra("id", dynamic.id);
                    // 100：动态详情
                    startActivityForResult(intent, 100);
                }
            }
        });
        adapter.setOnStarClickListener(new SearchDynamicListAdapter2.OnStarClickListener() {
            @Override
            public void onClick(int position, DynamicNew dynamic) {
                // Chooses the request from the item's current `stared` flag, so each tap toggles
                // it.
                if (dynamic.stared) {
                    unstarDynamic(dynamic,position);
                } else {
                    starDynamic(dynamic,position);
                }
            }
        });
        adapter.setOnDeleteListener(new DynamicListAdapterForhome.OnDeleteListener() {
            @Override
            public void delete(int type, DynamicNew dynamicNew, DynamicCommentz dynamicCommentz, int position, int position2) {
                // Type 1 deletes the whole dynamic by its id with entity type "T". Any other type
                // deletes the comment by the comment's id with "TC". Both positions are passed on
                // so a comment can be removed locally.
                if (type == 1) {
                    showDeleteView(dynamicNew.id, "T", position, position2);
                } else {
                    showDeleteView(dynamicCommentz.id, "TC", position, position2);
                }
            }
        });
        main_list.setAdapter(adapter);
        // The empty view gets the no-search image and text and is registered on the list.
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_search);
        no_data_tv.setText(getString(R.string.no_search_data));
        main_list.setEmptyView(emptyVIew);
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-down always restarts at page 1, which also makes the next request reread the
        // keyword from the field.
        dynamicOut.page = 1;
        getDynamicListFromServer();
    }

    private void getDynamicListFromServer() {
        // The keyword is read from the edit field when page 1 is requested. Load-more keeps the
        // keyword of that first page, so later pages belong to the same search.
        if (dynamicOut.page == 1) {
            dynamicOut.keyword = title_cleared.getText().toString();
        }
        // Cancelling the earlier search stops an older page from being appended after a newer
        // search has cleared the list.
        if (getallTweetCall != null) getallTweetCall.cancel();
        getallTweetCall = dynamicNewService.getallTweet(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>(){

            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                DynamicNewWrapper wraper = dto.data;

                // When `data` is null the list is left as it was, but `onEndToDo` still stops the
                // indicators.
                if (wraper != null) {
                    pager = wraper.pager;
                    // Page 1 replaces the list and later pages append to it. For example, a
                    // response with `currentPage` 2 adds its tweets after the first page's tweets.
                    if (pager.currentPage == 1) {
                        dynamics.clear();
                    }
                    dynamics.addAll(wraper.tweets);
                    adapter.changeData(dynamics,dynamicOut.keyword);
                    if (pager.currentPage == 1) {
                        // Only a fresh search jumps back to the top; appended pages keep the
                        // scroll position.
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(SearchDynamicResultNewActivity.this,t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Ends the progress dialog, the load-more footer and the refresh header together,
                // because the same request serves the search key, pull-down and load-more.
                CommonUtil.dismissProgressDialog();
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With `currentPage` 2 and `pages` 3, this asks for page 3 and returns true. With
        // `currentPage` 3 and `pages` 3, it returns false and sends no request.
        if (pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage + 1;
            getDynamicListFromServer();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点赞
     */
    private void starDynamic(final DynamicNew dynamic, final int position) {
        // The dialog stays up until `onEndToDo` dismisses it.
        CommonUtil.showProgressDialog(SearchDynamicResultNewActivity.this);
        if (dynamicStarCall != null)
            dynamicStarCall.cancel();
        dynamicStarCall = dynamicNewService.dynamicStar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                // Updates the item locally instead of reloading: it sets the flag, adds one to the
                // count, and appends the current user to `starz`, creating the list first if it is
                // null.
                dynamics.get(position).stared = true;
                dynamics.get(position).stars++;
                DynamicUser dynamicStarz = new DynamicUser(user.id,Utils.getUserNickname(SearchDynamicResultNewActivity.this,user),user.photo);
                if (dynamics.get(position).starz == null){
                    dynamics.get(position).starz = new ArrayList<DynamicUser>();
                }
                dynamics.get(position).starz.add(dynamicStarz);
                adapter.changeData(dynamics,dynamicOut.keyword);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(SearchDynamicResultNewActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * 取消点赞
     */
    private void unstarDynamic(final DynamicNew dynamic, final int position) {
        // The dialog stays up until `onEndToDo` dismisses it.
        CommonUtil.showProgressDialog(SearchDynamicResultNewActivity.this);
        if (dynamicunstarCall != null)
            dynamicunstarCall.cancel();
        dynamicunstarCall = dynamicNewService.dynamicunstar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                // Reverses the local star state: it clears the flag, lowers the count by one, and
                // removes the first `starz` entry whose id equals the user's id.
                dynamics.get(position).stared = false;
                dynamics.get(position).stars--;
                List<DynamicUser> dynamicStarzs = dynamics.get(position).starz;
                // The null check in the loop condition skips the removal when `starz` was never
                // filled.
                for (int i = 0; dynamicStarzs != null && i < dynamicStarzs.size(); i++) {
                    if (dynamicStarzs.get(i).id.equals(user.id)) {
                        dynamicStarzs.remove(i);
                        break;
                    }
                }
                adapter.changeData(dynamics,dynamicOut.keyword);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(SearchDynamicResultNewActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * 删除
     */
    public void showDeleteView(final String id, final String entityType, final int pos, final int commentsPosition) {
        // Action sheet with a cancel button and a single "删除" item, which arrives as position 0.
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"删除"}, activity, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    // A second confirmation dialog comes before any request. Its cancel callback
                    // does nothing, so declining only closes the dialog.
                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除", "取消", "确定", new DialogUtils.DialogCancleBack() {
                        @Override
                        public void canclecallBack() {

                        }
                    }, new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            deleteEntity(id, entityType,pos,commentsPosition);
                        }
                    });
                }
                // Dismisses the sheet after any item click, including a click that opened the
                // confirmation dialog.
                actionsheet.dismiss();
            }
        });
        actionsheet.show();

    }

    /**
     * 删除事件或评论
     *
     * @param entityType T表示动态，TC表示评论
     */
    private void deleteEntity(final String id,final String entityType, final int position ,final int commentsPosition) {
        // Cancels a pending delete before starting this one.
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }

        deleteEntityCall = dynamicNewService.deleteEntity(id, entityType,new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto dto) {
                CommonUtil.showToast(activity, "删除成功");
                // Deleting a dynamic reloads the list from page 1. Deleting a comment asks the
                // adapter to update its data using the id and both positions instead of reloading.
                if (entityType.equals("T")){
                    pull_refresh_layout.beginRefreshing();
                    onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                }else {
                    adapter.updateDatas(id,entityType,position,commentsPosition);

                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            // Left empty because no progress dialog is shown for deletion.
            @Override
            public void onEndToDo() {


            }
        });
    }
    /**
     * 评论
     */
    private void submitComment(final AddCommentOut addCommentOut) {

        // Called from `onActivityResult` with the `AddCommentOut` returned under request code 4
        // and result code 1.
        CommonUtil.showProgressDialog(activity);
        if (addCommentCall != null) {
            addCommentCall.cancel();
        }

        addCommentCall = dynamicNewService.addComment(addCommentOut,new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {

                // Matches the commented dynamic by id and adds one to `comments` on the first
                // match only. If the dynamic is no longer in the list, only the toast is shown.
                for (int i=0;i<dynamics.size();i++){
                    if (addCommentOut.id.equals(dynamics.get(i).id)){
                        dynamics.get(i).comments++;
                        adapter.changeData(dynamics,dynamicOut.keyword);
                        break;
                    }
                }
                CommonUtil.showToast(activity, "评论成功");
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // An error message containing "删除" opens a dialog whose OK reloads page 1. Any
                // other failure, including one with no message, shows a network toast.
                if (!Utils.stringIsNull(message) && message.contains("删除")){
                    DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            //刷新数据
                            pull_refresh_layout.beginRefreshing();
                            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                        }
                    });
                }else {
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
        if (resultCode == Activity.RESULT_OK) {
            // 100：动态详情返回
            if (requestCode == 100) {
                LogUtils.e("dynamiclist");
                // Here `data` is read without a null check, so the detail screen is expected to
                // return an Intent with RESULT_OK.
                DynamicNew dynamic = (DynamicNew) data.getSerializableExtra("dynamic");
                boolean deleteFlag = data.getBooleanExtra("isDelete",false);
                // The detail screen reports a deletion through "isDelete"; the list is then
                // reloaded rather than edited.
                if (deleteFlag){
                    pull_refresh_layout.beginRefreshing();
                    onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                }else {
                    // Copies only comments, stars, stared and hot comments from the returned
                    // dynamic into the item with the same id, leaving the other fields as they
                    // were.
                    for (int i = 0; i < dynamics.size(); i++) {
                        if (dynamics.get(i).id.equals(dynamic.id)) {
                            dynamics.get(i).comments = dynamic.comments;
                            dynamics.get(i).stars = dynamic.stars;
                            dynamics.get(i).stared = dynamic.stared;
                            dynamics.get(i).hotCommentz = dynamic.hotCommentz;
                            adapter.changeData(dynamics,dynamicOut.keyword);
                            break;
                        }
                    }
                }

            }else if (requestCode == 200){
                // Result code RESULT_OK under request code 200 reloads the list from page 1.
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
            }

        }
        // Checked separately from the RESULT_OK block, because the comment screen returns result
        // code 1 under request code 4.
        if (resultCode == 1 && requestCode ==4){
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
        // Passes the result to the base class after handling it here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
