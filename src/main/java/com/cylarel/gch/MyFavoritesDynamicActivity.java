/*
 * Shows the current user's favorited dynamics (entity type "T") in a pull-to-refresh list. Pages
 * come from DynamicNewService.myFavorite into the shared dynamics list, which is passed to
 * DynamicListAdapter2 after every change. Pull-down, deleting a dynamic and some detail-screen
 * results reset saveEntity.page to 1 and reload; pull-up asks for the next page only while the
 * last pager reports more pages. Adapter callbacks open the detail screen, delete a dynamic or a
 * comment through an action sheet and a confirm dialog, and star or unstar; results from the
 * detail screen patch or drop the matching item, and a returned comment is posted and counted.
 * Each kind of request keeps its own Call field, and starting a new request of that kind cancels
 * the previous one.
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

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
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

public class MyFavoritesDynamicActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Request body for the favorites query: entityType is set to "T" once, and page is rewritten
     * before each load, to 1 on refresh or to currentPage + 1 on load-more.
     */
    SaveEntity saveEntity;
    EmptyRecyclerView main_list;
    /**
     * Items loaded across all pages. It is cleared only when a response reports page 1, and the
     * star, unstar, comment and detail-result handlers change it in place before handing it to
     * adapter.changeData.
     */
    List<DynamicNew> dynamics;
    RequestManager glide;
    private DynamicListAdapter2 adapter;
    private boolean isEmptyView;
    int totalpages;
    /**
     * Paging info from the latest successful load. It stays null until the first success, and
     * while it is null load-more refuses to run.
     */
    PagerDto pager;
    private BGARefreshLayout pull_refresh_layout;
    /**
     * Kept so that a new list load or onDestroy can cancel a load still in flight.
     */
    private Call<ResponseDto<DynamicNewWrapper>> myFavoriteCall;
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;
    /**
     * Read once in initView. Its id, nickname and photo build the entry added on star, and its id
     * finds the entry to drop on unstar.
     */
    UserDto user;
    private Call<ResponseDto<DynamicNewWrapper>> dynamicStarCall;
    private Call<ResponseDto<DynamicNewWrapper>> dynamicunstarCall;
    private Call<ResponseDto<DynamicNewWrapper>> addCommentCall;
    private AlertView actionsheet;

    private int page = 1;
    Handler handler = new Handler();
    DynamicNewService dynamicNewService = new DynamicNewService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the adapter built there receives this RequestManager.
        glide = Glide.with(this);
        setContentView(R.layout.my_favorite_tab);
        // Builds the list and starts the first page-1 load right away.
        initView();
        mTitle = "我的收藏·动态";
    }

    @Override
    protected void onDestroy() {
        // Only the list load is cancelled: a delete, star or comment the user asked for is left
        // to finish.
        if (myFavoriteCall != null) {
            myFavoriteCall.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        main_list = (EmptyRecyclerView) findViewById(R.id.main_list);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        dynamics = new ArrayList<>();
        saveEntity = new SaveEntity();
        saveEntity.page = 1;
        saveEntity.entityType = "T";
        // Must be loaded before any star or unstar callback can fire, since both read user.id.
        user = Sessions.getCurrentUser(this);
        initRecyclerVIew();
        // Shows the refreshing header. The delegate method is then called directly to set page 1
        // and fetch it.
        pull_refresh_layout.beginRefreshing();
        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
    }


    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);
        // Routes pull-down and pull-up gestures to the two delegate methods at the end of this
        // class.
        pull_refresh_layout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(viewHolder);

        // Replaces the list created in initView with a new empty one before the adapter or any
        // load reads it.
        dynamics = new ArrayList<>();
        adapter = new DynamicListAdapter2(this, glide, null, null);
        adapter.setOnItemClickListener(new DynamicListAdapter2.OnItemClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                // Hidden entries do not open. Others start the detail screen with request code
                // 100, which onActivityResult matches to patch or reload the list.
                if (!entity.hiddened) {
                    Intent intent = new Intent(MyFavoritesDynamicActivity.this, DynamicDetailActivity.class);
                    intent.putExtra("dynamicNew", entity);
                    startActivityForResult(intent, 100);
                }

            }
        });

        adapter.setOnDeleteListener(new DynamicListAdapterForhome.OnDeleteListener() {
            @Override
            public void delete(int type, DynamicNew dynamicNew, DynamicCommentz dynamicCommentz, int position, int commentsPosition) {
                // Type 1 deletes the dynamic itself as entity type "T". Any other type deletes the
                // comment as "TC". Both positions are passed along so that a comment delete can be
                // patched locally.
                if (type == 1) {
                    showDeleteView(dynamicNew.id, "T", position, commentsPosition);
                } else {
                    showDeleteView(dynamicCommentz.id, "TC", position, commentsPosition);
                }
            }
        });

        adapter.setOnStarClickListener(new DynamicListAdapter2.OnStarClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                // The item's current stared flag picks the direction: a starred item is unstarred,
                // otherwise it is starred.
                if (entity.stared)
                    unstarDynamic(entity, position);
                else
                    starDynamic(entity, position);
            }
        });
        main_list.setAdapter(adapter);

        // The tip layout gets the no-collection image and the no-saved-data text, and is
        // registered as the list's empty view.
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = ((ImageView) emptyVIew.findViewById(R.id.no_data_iv));
        no_data_iv.setImageResource(R.drawable.no_collection);
        no_data_tv.setText(getString(R.string.no_save_data));
        main_list.setEmptyView(emptyVIew);
    }

    public void showDeleteView(final String id, final String entityType, final int pos, final int commentsPosition) {
        // The action sheet has a cancel button and one delete item at index 0. Only that item
        // opens the confirm dialog, and only its confirm button calls deleteEntity.
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"删除"}, activity, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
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
                // Dismisses the sheet after any item click, including after the confirm dialog has
                // been opened.
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    private void deleteEntity(final String id, final String entityType, final int position, final int commentsPosition) {
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicNewService.deleteEntity(id, entityType,
                new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto dto) {
                        CommonUtil.showToast(activity, "删除成功");
                        // A deleted dynamic triggers a full reload from page 1 instead of a local
                        // removal. A deleted comment is patched in the adapter with the dynamic
                        // and comment positions from the delete callback.
                        if (entityType.equals("T")) {
                            pull_refresh_layout.beginRefreshing();
                            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                        } else {
                            adapter.updateDatas(id, entityType, position, commentsPosition);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure the list is left unchanged and only a network toast with the
                        // error message is shown.
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {

                    }
                });
    }

    private void starDynamic(final DynamicNew dynamic, final int position) {
        if (dynamicStarCall != null) {
            dynamicStarCall.cancel();
        }
        dynamicStarCall = dynamicNewService.dynamicStar(dynamic.id,
                new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                        // position indexes dynamics as it was when the star was tapped. For
                        // example, an item with stars 3 becomes stared with stars 4, and the user
                        // is appended to starz, which is created first if it is null.
                        dynamics.get(position).stared = true;//设置已赞
                        dynamics.get(position).stars++;
                        DynamicUser dynamicStarz = new DynamicUser(user.id, Utils.getUserNickname(MyFavoritesDynamicActivity.this, user), user.photo);
                        if (dynamics.get(position).starz == null)
                            dynamics.get(position).starz = new ArrayList<>();
                        dynamics.get(position).starz.add(dynamicStarz);
                        // The whole list is pushed back to the adapter so that the counter and the
                        // list of stars redraw.
                        adapter.changeData(dynamics);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(MyFavoritesDynamicActivity.this, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                    }
                });
    }

    private void unstarDynamic(final DynamicNew dynamic, final int position) {
        if (dynamicunstarCall != null) {
            dynamicunstarCall.cancel();
        }
        dynamicunstarCall = dynamicNewService.dynamicunstar(dynamic.id,
                new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                        // Unstar mirrors starDynamic: the flag is cleared and the count is lowered
                        // by one, even when no matching starz entry is found.
                        dynamics.get(position).stared = false;//取消已赞
                        dynamics.get(position).stars--;
                        List<DynamicUser> dynamicStarzs = dynamics.get(position).starz;
                        if (dynamicStarzs != null) {
                            // Removes only the first starz entry whose id equals the current
                            // user's id, then stops. For example, starz [A, me, B] becomes [A, B].
                            for (int i = 0; i < dynamicStarzs.size(); i++) {
                                if (dynamicStarzs.get(i).id.equals(user.id)) {
                                    dynamicStarzs.remove(i);
                                    break;
                                }
                            }
                        }
                        adapter.changeData(dynamics);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(MyFavoritesDynamicActivity.this, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                });
    }


    private void submitComment(final AddCommentOut addCommentOut) {
        // The progress dialog is shown before the request, and onEndToDo dismisses it.
        CommonUtil.showProgressDialog(activity);
        if (addCommentCall != null) {
            addCommentCall.cancel();
        }
        addCommentCall = dynamicNewService.addComment(addCommentOut,
                new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                        // The dynamic is matched by addCommentOut.id, and only the first match
                        // gets comments + 1. If the dynamic is no longer loaded nothing changes,
                        // but the success toast still shows.
                        for (int i = 0; i < dynamics.size(); i++) {
                            if (addCommentOut.id.equals(dynamics.get(i).id)) {
                                dynamics.get(i).comments++;
                                adapter.changeData(dynamics);
                                break;
                            }
                        }
                        CommonUtil.showToast(MyFavoritesDynamicActivity.this, "评论成功");
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        String message = t.getMessage();
                        // A failure message containing the word for delete is shown in a dialog
                        // whose button reloads page 1. Any other failure, including an empty
                        // message, only shows a toast.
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the return from the detail screen opened with request code 100.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            LogUtils.e("dynamiclist");
            final DynamicNew dynamic = (DynamicNew) data.getSerializableExtra("dynamic");
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            // If the detail screen reports a delete, the list is reloaded from page 1 and no item
            // is patched.
            if (isDelete) {
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                return;
            }
            // Replaces the item with the same id by the returned copy. For example, an unfavorited
            // copy at index 2 is removed instead, so every later item moves up by one.
            for (int i = 0; i < dynamics.size(); i++) {
                if (dynamics.get(i).id.equals(dynamic.id)) {
                    dynamics.set(i, dynamic);
                    if (!dynamic.favorited) {//已取消收藏的从列表中移除，只保留收藏的
                        dynamics.remove(i);
                    }
                    adapter.changeData(dynamics);
                    break;
                }
            }

        }
        // A result code of 1 with request code 4 carries an AddCommentOut, which is posted through
        // submitComment.
        if (resultCode == 1 && requestCode == 4) {
            final AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getDynamicListFromServer() {
        if (myFavoriteCall != null) {
            myFavoriteCall.cancel();
        }
        // The caller must set saveEntity.page before calling this: the refresh delegate sets 1 and
        // load-more sets the next page.
        myFavoriteCall = dynamicNewService.myFavorite(saveEntity,
                new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                        DynamicNewWrapper wraper = dto.data;
                        // A response without data leaves the list and the pager unchanged. Only
                        // onEndToDo still runs its steps.
                        if (wraper != null) {
                            pager = wraper.pager;
                            // A page-1 response replaces the list and scrolls to the top. Later
                            // pages are appended after the items already loaded.
                            if (pager.currentPage == 1)
                                dynamics.clear();
                            dynamics.addAll(wraper.favorites);
                            adapter.changeData(dynamics);
                            if (pager.currentPage == 1)
                                main_list.scrollToPosition(0);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(MyFavoritesDynamicActivity.this, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        // Both indicators are ended because the same method serves refresh and
                        // load-more. Ending the one that is not active is harmless to the flow
                        // here.
                        pull_refresh_layout.endLoadingMore();
                        pull_refresh_layout.endRefreshing();
                        CommonUtil.dismissProgressDialog();
                    }
                });
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Page 1 is what makes the success handler clear the list before adding the new items.
        saveEntity.page = 1;
        getDynamicListFromServer();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // 首次加载尚未成功时没有分页信息
        if (pager != null && pager.currentPage < pager.pages) {
            saveEntity.page = pager.currentPage + 1;
            getDynamicListFromServer();
            return true;
        }
        return false;
    }
}
