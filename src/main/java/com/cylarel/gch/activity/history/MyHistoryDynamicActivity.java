package com.cylarel.gch.activity.history;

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

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.base.BaseActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapter2;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapterForhome;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.SaveEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Shows the current user's browsing history of dynamics, 'T' entries only, in a pull-to-refresh
 * list with page-by-page load-more. From the list the user can open a dynamic, star or unstar it,
 * and delete a dynamic or one of its comments; a comment returned through activity results is also
 * submitted here and counted on its dynamic.
 */
public class MyHistoryDynamicActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Gets the layout_tip view as its empty view in setEmptyView.
     */
    EmptyRecyclerView main_list;

    private BGARefreshLayout pull_refresh_layout;
    private DynamicListAdapter2 adapter;
    /**
     * Backing list handed to the adapter; every change made here is followed by
     * adapter.changeData(dynamics), so the rows follow this list's order.
     */
    List<DynamicNew> dynamics;
    RequestManager glide;
    private boolean isEmptyView;
    private int page = 1;
    Handler handler = new Handler();

    /**
     * Request body for the history call: page is set to 1 on refresh and to currentPage + 1 on
     * load more; entityType stays "T", the same code the delete path uses for a dynamic rather
     * than a comment ("TC").
     */
    SaveEntity saveEntity;
    /**
     * Session user, used to build the star entry added on star and to find the entry removed on
     * unstar.
     */
    UserDto user;
    int totalpages;//总页数
    DynamicNewService dynamicNewService = new DynamicNewService();
    /**
     * Held in a field so the item click listener, created before the sheet exists, can dismiss it.
     */
    private AlertView actionsheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request manager is bound to this activity, so image loads in the adapter follow its
        // lifecycle.
        glide = Glide.with(this);
        setContentView(R.layout.my_favorite_tab);
        initView();
        mTitle = "浏览历史·动态";
    }

    private void initView() {
        main_list = (EmptyRecyclerView) findViewById(R.id.main_list);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        dynamics = new ArrayList<DynamicNew>();
        saveEntity = new SaveEntity();
        saveEntity.page = 1;
        saveEntity.entityType = "T";
        this.user = Sessions.getCurrentUser(this);
        initRecyclerVIew();
        // Shows the refresh header and then calls the refresh handler directly, which resets the
        // page to 1 and fetches the first page.
        pull_refresh_layout.beginRefreshing();
        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
    }

    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);
        pull_refresh_layout.setDelegate(this);
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(viewHolder);

        // Star, unstar and result handlers index this list by the adapter position they are given,
        // so it must be the list the adapter was last given.
        dynamics = new ArrayList<DynamicNew>();
        adapter = new DynamicListAdapter2(this, glide, null, null);
        adapter.setOnItemClickListener(new DynamicListAdapter2.OnItemClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                // Hidden entries do nothing on click; others open the detail screen with request
                // code 100, which onActivityResult checks.
                if (!entity.hiddened) {
                    Intent intent = new Intent(MyHistoryDynamicActivity.this, DynamicDetailActivity.class);
                    intent.putExtra("dynamicNew", entity);
                    startActivityForResult(intent, 100);
                }
            }
        });
        adapter.setOnDeleteListener(new DynamicListAdapterForhome.OnDeleteListener() {
            @Override
            public void delete(int type, final DynamicNew dynamicNew, final DynamicCommentz dynamicCommentz, int position, int commentsPosition) {
                // Type 1 deletes the dynamic by its own id; any other type deletes the comment by
                // the comment's id, so dynamicCommentz is read only in that branch.
                if (type == 1) {//动态
                    showDeleteView(dynamicNew.id, "T", position, commentsPosition);
                } else {//评论
                    showDeleteView(dynamicCommentz.id, "TC", position, commentsPosition);
                }
            }
        });

        adapter.setOnStarClickListener(new DynamicListAdapter2.OnStarClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                // Toggles on the entry's current stared flag: a starred entry is unstarred, any
                // other is starred.
                if (entity.stared) {
                    unstarDynamic(entity, position);
                } else {
                    starDynamic(entity, position);
                }
            }
        });
        main_list.setAdapter(adapter);
        setEmptyView();

    }

    /**
     * Builds an action sheet whose one item, "删除" at index 0, opens a confirmation dialog; only
     * its OK button calls deleteEntity with the captured id, type and positions, and its cancel
     * button does nothing.
     */
    public void showDeleteView(final String id, final String entityType, final int pos, final int commentsPosition) {
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"删除"}, activity, AlertView.Style.ActionSheet, new OnItemClickListener() {
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除", "取消", "确定", new DialogUtils.DialogCancleBack() {
                        @Override
                        public void canclecallBack() {

                        }
                    }, new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            deleteEntity(id, entityType, pos, commentsPosition);
                        }
                    });
                }
                // Runs after any item click, so the sheet closes whether or not deletion was
                // chosen.
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;

    private void deleteEntity(final String id, final String entityType, final int position, final int commentsPosition) {
        // A newer delete cancels an earlier one still in flight, so only the latest request stays
        // active.
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicNewService.deleteEntity(id, entityType, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> responseDto) {
                CommonUtil.showToast(activity, "删除成功");
                // Deleting a dynamic reloads the list from page 1; deleting a comment only updates
                // the adapter in place with the row and comment positions it came from.
                if (entityType.equals("T")) {
                    pull_refresh_layout.beginRefreshing();
                    onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                } else {
                    adapter.updateDatas(id, entityType, position, commentsPosition);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {

            }
        });
    }

    private Call<ResponseDto<DynamicNewWrapper>> dynamicStarCall;

    private void starDynamic(DynamicNew dynamic, final int position) {
        // The progress dialog shown here is closed in onEndToDo.
        CommonUtil.showProgressDialog(this);
        if (dynamicStarCall != null) {
            dynamicStarCall.cancel();
        }
        dynamicStarCall = dynamicNewService.dynamicStar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> responseDto) {
                // Updates the local entry instead of refetching: stared becomes true, stars goes
                // up by one (3 becomes 4), and the user is added to starz.
                dynamics.get(position).stared = true;
                dynamics.get(position).stars++;
                DynamicUser dynamicStarz = new DynamicUser(user.id, Utils.getUserNickname(MyHistoryDynamicActivity.this, user), user.photo);
                // starz may be null on entries from the server, so it is created before the add.
                if (dynamics.get(position).starz == null) {
                    dynamics.get(position).starz = new ArrayList<DynamicUser>();
                }
                dynamics.get(position).starz.add(dynamicStarz);
                adapter.changeData(dynamics);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyHistoryDynamicActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    private Call<ResponseDto<DynamicNewWrapper>> dynamicunstarCall;

    private void unstarDynamic(DynamicNew dynamic, final int position) {
        CommonUtil.showProgressDialog(this);
        if (dynamicunstarCall != null) {
            dynamicunstarCall.cancel();
        }
        dynamicunstarCall = dynamicNewService.dynamicunstar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> responseDto) {
                // Reverses starDynamic locally: stared false, stars down by one, and the first
                // starz entry whose id equals the user's id is removed.
                dynamics.get(position).stared = false;
                dynamics.get(position).stars--;
                List<DynamicUser> dynamicStarzs = dynamics.get(position).starz;
                // With starz [A, U, B] and the user U, index 1 is removed, leaving [A, B]; if no
                // entry matches, starz is left as is while stars is still decremented.
                for (int i = 0; dynamicStarzs != null && i < dynamicStarzs.size(); i++) {
                    if (dynamicStarzs.get(i).id.equals(user.id)) {
                        dynamicStarzs.remove(i);
                        break;
                    }
                }
                adapter.changeData(dynamics);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyHistoryDynamicActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    private Call<ResponseDto<DynamicNewWrapper>> addCommentCall;

    /**
     * Sends a comment and, on success, adds one to the comments count of the first loaded dynamic
     * whose id equals addCommentOut.id; if none is loaded, the list is unchanged but the success
     * toast still shows.
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        CommonUtil.showProgressDialog(activity);
        if (addCommentCall != null) {
            addCommentCall.cancel();
        }
        addCommentCall = dynamicNewService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> responseDto) {
                for (int i = 0; i < dynamics.size(); i++) {
                    if (addCommentOut.id.equals(dynamics.get(i).id)) {
                        dynamics.get(i).comments++;
                        adapter.changeData(dynamics);
                        break;
                    }
                }
                CommonUtil.showToast(MyHistoryDynamicActivity.this, "评论成功");
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // A failure whose message contains "删除" gets a dialog whose OK reloads from page
                // 1; any other failure, including one whose message fails the Utils.stringIsNull
                // check, gets a toast.
                if (!Utils.stringIsNull(message) && message.contains("删除")) {
                    DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            pull_refresh_layout.beginRefreshing();
                            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                        }
                    });
                } else {
                    CommonUtil.showNetIconToast(activity, message);
                }
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Sets the history-specific image and text on the shared tip layout before giving it to the
     * list as its empty view.
     */
    public void setEmptyView() {
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_history);
        no_data_tv.setText(getString(R.string.no_history_data));
        main_list.setEmptyView(emptyVIew);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the detail screen started with code 100; data is read without a null check,
        // so that screen must return an intent with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 100) {
            LogUtils.e("dynamiclist");
            DynamicNew dynamic = (DynamicNew) data.getSerializableExtra("dynamic");
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            // A deletion made on the detail screen reloads from page 1 instead of patching the
            // list.
            if (isDelete) {
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                return;
            }
            // Otherwise the returned dynamic replaces the loaded entry with the same id; if none
            // matches, nothing changes.
            for (int i = 0; i < dynamics.size(); i++) {
                if (dynamics.get(i).id.equals(dynamic.id)) {
                    dynamics.set(i, dynamic);
                    adapter.changeData(dynamics);
                    break;
                }
            }
        }
        // Result code 1 for request 4 carries an AddCommentOut, which is sent through
        // submitComment.
        if (resultCode == 1 && requestCode == 4) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    PagerDto pager;
    private Call<ResponseDto<DynamicNewWrapper>> myHistoryCall;

    /**
     * Fetches one page of history for saveEntity.page; the earlier fetch is cancelled first so a
     * refresh and a load-more don't both write into the list.
     */
    private void getDynamicListFromServer() {
        if (myHistoryCall != null) {
            myHistoryCall.cancel();
        }
        myHistoryCall = dynamicNewService.myHistory(saveEntity, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> responseDto) {
                DynamicNewWrapper wraper = responseDto.data;
                if (wraper != null) {
                    pager = wraper.pager;
                    // Page 1 replaces the list and scrolls to the top; later pages append. With
                    // currentPage 1 the old rows are cleared, with currentPage 2 the new rows
                    // follow the old ones.
                    if (pager.currentPage == 1) {
                        dynamics.clear();
                    }
                    dynamics.addAll(wraper.historys);
                    adapter.changeData(dynamics);
                    if (pager.currentPage == 1) {
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyHistoryDynamicActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Runs on success and failure alike, so both refresh and load-more indicators are
                // always stopped here.
                CommonUtil.dismissProgressDialog();
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always starts again from page 1, and the response's currentPage of 1 clears
        // the old rows.
        saveEntity.page = 1;
        getDynamicListFromServer();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // pager is only set once a page has loaded
        if (pager != null && pager.currentPage < pager.pages) {
            // With currentPage 2 of 5 pages this asks for page 3 and returns true; when
            // currentPage reaches pages, false is returned and no request is made.
            saveEntity.page = pager.currentPage + 1;
            getDynamicListFromServer();
            return true;
        }
        return false;
    }


}
