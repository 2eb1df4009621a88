/*
 * Shows one user's posts as a paged list, with pull-to-refresh, loading more at the end of the
 * scroll, starring, deleting, commenting and syncing changes back from the detail screen.
 * onCreateView inflates the layout once and calls lazyLoad, which runs initView a single time.
 * initView sets up the list and calls onRefresh. onRefresh and onLoadMore set the page in
 * dynamicOut and call getDynamicListFromServer, which merges each response into the shared
 * dynamics list and pushes it to the adapter. The star, delete and comment callbacks change that
 * same list by position or id and then redraw the adapter.
 */
package com.cylarel.gch.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapter2;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapterForhome;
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
import com.cylarel.gch.view.EmptyRecyclerView;
import com.cylarel.gch.view.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PersonDataDynamicFragment extends BaseFragment  implements
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * Stays null until initView runs, so getDynamicListFromServer does nothing before then.
     */
    SwipeRefreshLayout swiperefreshlayout;


    /**
     * Request parameters for the list call: uid comes from the fragment arguments and page is set
     * before each fetch.
     */
    DynamicOut dynamicOut;
    EmptyRecyclerView main_list;
    DynamicListAdapter2 adapter;
    private AlertView actionsheet;

    DynamicNewService dynamicNewService = new DynamicNewService();
    /**
     * Each kept Call lets a new request of the same kind cancel the one still in flight.
     */
    private Call<ResponseDto<DynamicNewWrapper>> getallTweetCall;
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;
    private Call<ResponseDto<DynamicNewWrapper>> dynamicStarCall;
    private Call<ResponseDto<DynamicNewWrapper>> addCommentCall;
    /**
     * Backing list handed to the adapter through changeData. Adapter positions index straight into
     * it.
     */
    List<DynamicNew> dynamics;
    RequestManager glide;
    Handler handler = new Handler();
    /**
     * Paging info from the latest list response. onLoadMore compares currentPage with pages to
     * decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    /**
     * Ensures the empty view is built and set on the adapter only after the first list request
     * ends.
     */
    private boolean isEmptyView;
    UserDto user;
    String userId;
    /**
     * The id is stored under "id", the same key onCreateView reads back as userId.
     */
    public static PersonDataDynamicFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        PersonDataDynamicFragment fragment = new PersonDataDynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The inflated view is kept across onCreateView calls, so the layout is inflated and
     * initialised only once.
     */
    View view;
    boolean isPrepared;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTitle = "个人资料·动态";

        // A fresh request object is built on every onCreateView, carrying only the uid; page stays
        // unset until onRefresh or onLoadMore sets it.
        userId = getArguments().getString("id");
        dynamicOut = new DynamicOut();
        dynamicOut.uid = userId;
        glide = Glide.with(this);

        if (view == null) {
            view = inflater.inflate(R.layout.frag_persondata_dynamic, container, false);

            isPrepared = true;
            lazyLoad();

        }
        // A retained view may still be attached to its previous container. Detaching it lets it be
        // returned again without Android refusing a child that already has a parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;

    }


    private void initView() {

        main_list = (EmptyRecyclerView)view.findViewById(R.id.main_list);
        swiperefreshlayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefreshlayout);
        // The first request asks for page 1.
        dynamicOut.page = 1;
        user = Sessions.getCurrentUser(getActivity());
        initRecyclerVIew();
        // Set before any network work starts, so later lazyLoad calls skip initView.
        mHasLoadedOnce = true;
        swiperefreshlayout.setProgressViewOffset(true, -20, 100);
        // Posted so the spinner is switched on after the layout has been attached.
        // getDynamicListFromServer turns it off in onEndToDo.
        swiperefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swiperefreshlayout.setRefreshing(true);
            }
        });
        swiperefreshlayout.setOnRefreshListener(this);
        // Triggers the first page load directly, since the listener only fires on a user pull.
        onRefresh();


    }

    private boolean mHasLoadedOnce;

    @Override
    protected void lazyLoad() {
        // Runs initView only when the view exists, the visibility flag is set, and no load has
        // happened yet.
        if (isPrepared && isVisible && !mHasLoadedOnce) {

            initView();
        }
    }

    @Override
    public void onClick(View v) {

    }


    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        main_list.setLayoutManager(layoutManager);
        // Loads the next page when scrolling settles with the last item fully visible and the last
        // scroll step moving down. Example: with 10 items, last visible position 9 equals 10 - 1,
        // so onLoadMore runs.
        main_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracks only the direction of the most recent scroll step; an upward or zero step
                // clears it.
                isSlidingToLast = dy > 0;
            }
        });

        dynamics = new ArrayList<>();

        adapter = new DynamicListAdapter2(getActivity(), glide, null, this);

        adapter.setOnItemClickListener(new DynamicListAdapter2.OnItemClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                // Hidden posts do not open the detail screen. Request code 100 is matched in
                // onActivityResult to copy the changes back.
                if(!entity.hiddened){
                    Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                    intent.putExtra("dynamicNew", entity);
                    startActivityForResult(intent, 100);
                }
            }
        });
        adapter.setOnDeleteListener(new DynamicListAdapterForhome.OnDeleteListener() {
            @Override
            public void delete(int type, DynamicNew dynamicNew, DynamicCommentz dynamicCommentz, final int position, final int commentsPosition) {

                // Type 1 deletes the post itself as entity type "T"; any other type deletes a
                // comment as "TC". Both positions are passed on for the local update.
                if (type==1) {
                    showDeleteView(dynamicNew.id, "T", position, commentsPosition);
                } else {
                    showDeleteView(dynamicCommentz.id, "TC", position, commentsPosition);
                }
            }
        });


        adapter.setOnStarClickListener(new DynamicListAdapter2.OnStarClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                // The current stared flag chooses whether this click unstars or stars the post.
                if (entity.stared) {
                    unstarDynamic(entity, position);
                } else {
                    starDynamic(entity, position);
                }

            }
        });
        main_list.setAdapter(adapter);

    }

    /*
删除动态
*/
    public void showDeleteView(final String id, final String entityType, final int pos, final int commentsPosition) {
        // The action sheet has a single item at index 0. Choosing it asks for confirmation before
        // deleteEntity runs, and the sheet dismisses itself after any item click.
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
                actionsheet.dismiss();
            }
        });

        actionsheet.show();

    }

    private void deleteEntity(final String id, final String entityType, final int position, final int commentsPosition) {
        // Cancels an earlier delete still in flight, so only the latest callback acts.
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicNewService.deleteEntity(id, entityType, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {

            @Override
            public void onSuccess(ResponseDto dto) {
                CommonUtil.showToast(activity, "删除成功");
                // Deleting a post reloads the list from page 1, while deleting a comment is
                // patched into the adapter in place using the post and comment positions.
                if (entityType.equals("T")) {
                    onRefresh();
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


    /**
     * Builds a no-data view with 100dp of top padding and the no-dynamic-data text, then hands it
     * to the adapter.
     */
    private void setEmptyView() {
        View emptyVIew = activity.getLayoutInflater().inflate(R.layout.layoutlist_no_data1, null);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        LinearLayout lineNoData = (LinearLayout) emptyVIew.findViewById(R.id.lineNoData);
        lineNoData.setPadding(0, Utils.dip2px(activity, 100), 0, 0);
        no_data_tv.setText(getString(R.string.no_dynamic_data));
        adapter.setEmptyView(emptyVIew);
    }


    private void getDynamicListFromServer() {
        // Guards against calls that arrive before initView has found the views.
        if (swiperefreshlayout == null) {
            return;
        }
        if (getallTweetCall != null) {
            getallTweetCall.cancel();
        }
        getallTweetCall = dynamicNewService.getallTweet(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                DynamicNewWrapper wraper = dto.data;
                if (wraper != null) {
                    pager = wraper.pager;
                    // Page 1 replaces the list and any later page appends to it. Example: page 2
                    // of 3 adds its tweets after page 1's entries.
                    if (pager.currentPage == 1) {
                        dynamics.clear();
                    }
                    dynamics.addAll(wraper.tweets);
                    adapter.changeData(dynamics);
                    // After a refresh the list jumps back to the top.
                    if (pager.currentPage == 1) {
                        main_list.scrollToPosition(0);
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(getActivity(), t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // The empty view is set once, here in onEndToDo rather than in onSuccess. The
                // progress dialog and the refresh spinner are cleared in the same place.
                if (!isEmptyView) {
                    isEmptyView = true;
                    setEmptyView();
                }
                CommonUtil.dismissProgressDialog();
                swiperefreshlayout.setRefreshing(false);
            }
        });
    }


    private void starDynamic(final DynamicNew dynamic, final int position) {
        // The progress dialog shown here is dismissed in onEndToDo.
        CommonUtil.showProgressDialog(getActivity());
        if (dynamicStarCall != null) {
            dynamicStarCall.cancel();
        }
        dynamicStarCall = dynamicNewService.dynamicStar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {

                // Mirrors the server change locally: for example stars 4 becomes 5, and the
                // current user is appended to starz, creating the list first if it is null.
                dynamics.get(position).stared = true;
                dynamics.get(position).stars++;
                DynamicUser dynamicStarz = new DynamicUser(user.id, Utils.getUserNickname(getActivity(), user), user.photo);
                if(dynamics.get(position).starz==null){
                    dynamics.get(position).starz = new ArrayList<DynamicUser>();
                }
                dynamics.get(position).starz.add(dynamicStarz);
                adapter.changeData(dynamics);

            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(getActivity(), t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    private void unstarDynamic(DynamicNew dynamic, final int position) {
        CommonUtil.showProgressDialog(getActivity());
        // Unlike the other requests, this Call is not kept in a field.
        dynamicNewService.dynamicunstar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {

                dynamics.get(position).stared = false;
                dynamics.get(position).stars--;
                List<DynamicUser> dynamicStarzs = dynamics.get(position).starz;
                // Removes the first starz entry whose id matches the current user. A null list is
                // skipped by the loop condition.
                for (int i = 0; dynamicStarzs!=null&&i < dynamicStarzs.size(); i++) {
                    if (dynamicStarzs.get(i).id.equals(user.id)) {
                        dynamicStarzs.remove(i);
                        break;
                    }
                }
                adapter.changeData(dynamics);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(getActivity(), t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from the detail screen opened with request code 100. A deleted post
        // triggers a full refresh; otherwise comments, stars and stared are copied onto the entry
        // with the same id.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            LogUtils.e("dynamiclist");
            DynamicNew dynamic = (DynamicNew) data.getSerializableExtra("dynamic");

            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (isDelete) {
                onRefresh();
                // This early return skips the super.onActivityResult call at the end of the
                // method.
                return;
            } else {
                for (int i = 0; i < dynamics.size(); i++) {
                    if (dynamics.get(i).id.equals(dynamic.id)) {
                        dynamics.get(i).comments = dynamic.comments;
                        dynamics.get(i).stars = dynamic.stars;
                        dynamics.get(i).stared = dynamic.stared;
                        adapter.changeData(dynamics);
                        break;
                    }
                }
            }

        }
        // Request code 4 with result code 1 carries an AddCommentOut to submit.
        if (resultCode == 1 && requestCode == 4) {
            final AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitComment(final AddCommentOut addCommentOut) {
        CommonUtil.showProgressDialog(activity);

        if (addCommentCall != null) {
            addCommentCall.cancel();
        }
        addCommentCall = dynamicNewService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                // Increments the comment count only on the entry whose id matches the commented
                // post.
                for (int i = 0; i < dynamics.size(); i++) {
                    if (addCommentOut.id.equals(dynamics.get(i).id)) {
                        dynamics.get(i).comments++;
                        adapter.changeData(dynamics);
                        break;
                    }
                }
                CommonUtil.showToast(activity, "评论成功");
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // A failure message containing "删除" (deleted) opens a dialog that refreshes the
                // list on OK; any other failure shows a network toast.
                if (!Utils.stringIsNull(message) && message.contains("删除")) {
                    DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            onRefresh();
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
    public void onRefresh() {
        // A refresh always restarts from page 1, which also makes getDynamicListFromServer clear
        // the list.
        dynamicOut.page = 1;
        getDynamicListFromServer();
    }

    @Override
    public void onLoadMore() {
        // Requests the next page only while pages remain. Example: currentPage 2 of 3 asks for
        // page 3, and at page 3 of 3 nothing is sent.
        if (pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage + 1;
            getDynamicListFromServer();
        }
    }

}
