/*
 * Shows the paged list of accounts that a given profile follows. It offers pull-to-refresh, loads
 * more rows when the list is scrolled to the bottom, and has a star button that follows or
 * unfollows an entry. The list is set up once, lazily, when the fragment is both inflated and
 * visible. getFollowsFromServer fetches the page named in commendPager, and the server's pager
 * decides whether the rows are replaced (page 1) or extended. Follow and unfollow run as blocking
 * calls on a new thread and post their result through handler, which patches the shared users list
 * and, on the viewer's own profile, the follow count shown by the host PersonDataDetailActivity.
 */
package com.cylarel.gch.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.mine.MyFollowFansAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.user.UserWrapper;
import com.cylarel.gch.entity.FollowsBean;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.EmptyRecyclerView;
import com.cylarel.gch.view.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PersonDataFollowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Request paging state: its page field is the page number sent with the next list request.
     */
    CommendPager commendPager;
    UserDto user;
    /**
     * Rows backing the adapter. They are cleared on page 1, appended to on later pages, and
     * patched in place by follow and unfollow results.
     */
    List<FollowsBean> users;
    View view;
    /**
     * Set once the layout is inflated. Together with isVisible and mHasLoadedOnce it gates
     * lazyLoad, so setup runs at most once.
     */
    boolean isPrepared;
    private boolean mHasLoadedOnce;
    /**
     * Id of the profile whose follows are listed, read from the "id" argument. It is compared with
     * the session user's id to tell whether the profile is the viewer's own.
     */
    String userId;
    private RequestManager glide;

    UserService userService = new UserService();


    EmptyRecyclerView main_list;
    SwipeRefreshLayout swiperefreshlayout;
    MyFollowFansAdapter adapter;

    /**
     * Created on the thread that constructs the fragment and bound to that thread's Looper. The
     * follow and unfollow worker threads post their list updates through it, so the views are
     * changed on that thread.
     */
    Handler handler = new Handler();

    /**
     * Last pager returned by the server; onLoadMore compares its currentPage with pages to decide
     * whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    /**
     * Pending list request, kept so that a new request can cancel the one still running.
     */
    private Call<ResponseDto<UserWrapper>> myFollowListCall;
    /**
     * Makes sure the empty-list placeholder is installed on the adapter only once.
     */
    private boolean isEmptyView;


    /**
     * Stores the profile id under "id", which onCreateView reads back, so the fragment must be
     * created through this method for getArguments() to hold it.
     */
    public static PersonDataFollowFragment newInstance(String param1) {
        Bundle args = new Bundle();
        args.putString("id", param1);
        PersonDataFollowFragment fragment = new PersonDataFollowFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTitle = "个人资料·关注";
        userId = getArguments().getString("id");
        glide = Glide.with(this);

        // The inflated view is cached, so setup and the first load happen only on the first
        // onCreateView; later calls reuse the same view.
        if (view == null) {
            commendPager = new CommendPager(1);
            users = new ArrayList<>();
            view = inflater.inflate(R.layout.frag_persondata_dynamic, container, false);
            isPrepared = true;
            lazyLoad();
        }
        // A cached view may still be attached to the container from an earlier call, and Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void initView() {
        main_list = (EmptyRecyclerView) view.findViewById(R.id.main_list);
        swiperefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        this.user = Sessions.getCurrentUser(getActivity());
        // The adapter must exist before any request starts, because onSuccess and onEndToDo use
        // it.
        initRecyclerVIew();
        // Marked as loaded before the requests start, so a repeated lazyLoad cannot run setup
        // again.
        mHasLoadedOnce = true;
        getFollowsFromServer();
        swiperefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swiperefreshlayout.setRefreshing(true);
            }
        });

        swiperefreshlayout.setOnRefreshListener(this);
        getFollowsFromServer();
    }


    @Override
    protected void lazyLoad() {
        // Setup runs only when the view exists, the fragment is visible and nothing has loaded
        // yet, so repeated calls do nothing after the first setup.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
    }


    //初始化 关注列表框
    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        main_list.setLayoutManager(layoutManager);
        main_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            //用来标记是否正在向最后一个滑动，既是否向下滑动
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的item位置
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // Load-more fires when scrolling stops with the last item fully visible and
                    // the latest scroll step moving down. For example, with 10 items, index 9
                    // fully visible and dy > 0, onLoadMore runs.
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        PersonDataFollowFragment.this.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Records the direction of the latest scroll step, so only a downward scroll can
                // trigger load-more.
                super.onScrolled(recyclerView, dx, dy);
                //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                isSlidingToLast = dy > 0;
            }
        });
        users = new ArrayList<FollowsBean>();
        adapter = new MyFollowFansAdapter(getActivity(), glide, this);

        //设置点击事件
        adapter.setOnItemClickListener(new MyFollowFansAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position, FollowsBean entity) {
            }
        });
        //设置点击事件
        adapter.setOnStarClickListener(new MyFollowFansAdapter.OnStarClickListener() {

            // Chooses the action from the entry's relationship code: "F" or "RF" unfollows, "S" or
            // "RM" follows, and any other value does nothing.
            @Override
            public void onClick(int position, final FollowsBean followsBean) {
                if (followsBean.relationship.equals("F") || followsBean.relationship.equals("RF")) {
                    unfollowUser(followsBean, position);
                } else if (followsBean.relationship.equals("S") || followsBean.relationship.equals("RM")) {
                    followUser(followsBean, position);
                }
            }
        });

        main_list.setAdapter(adapter);

    }

    /**
     * Builds the placeholder shown when the adapter has no rows, pushed 100dp down from the top;
     * it is called once, from onEndToDo.
     */
    private void setEmptyView() {

        View emptyVIew = activity.getLayoutInflater().inflate(R.layout.layoutlist_no_data1, null);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        LinearLayout lineNoData = (LinearLayout) emptyVIew.findViewById(R.id.lineNoData);

        lineNoData.setPadding(0, Utils.dip2px(activity, 100), 0, 0);
        no_data_tv.setText("暂无关注");
        adapter.setEmptyView(emptyVIew);

    }


    //添加关注
    private void followUser(final FollowsBean followsBean, final int position) {
        // The dialog shown here is dismissed by the worker thread on both the success and the
        // failure path.
        CommonUtil.showProgressDialog(getActivity());
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Gives this new thread a Looper. The finally block quits it through
                // Looper.myLooper(), which would return null without this call.
                Looper.prepare();
                try {
                    // Blocking service call, which is why it runs on its own thread. A
                    // BusinessException skips the list update and shows its message instead.
                    final UserWrapper wrapper = userService.followFriend(followsBean.user.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {
                        public void run() {
                            // Finds the first row for the same user, copies the relationship the
                            // server returned and redraws. Rows are matched by user id, not by the
                            // clicked position.
                            for (int i = 0; i < users.size(); i++) {
                                if (users.get(i).user.id.equals(followsBean.user.id)) {
                                    users.get(i).relationship = wrapper.relationship;
                                    adapter.changeData(users);
                                    // The follow count changes only on the signed-in user's own
                                    // profile. There, the host activity's count goes up by one and
                                    // is shown again, and defaultTab is set to 2. The host must be
                                    // PersonDataDetailActivity.
                                    if (userId.equals(user.id)) {
                                        ((PersonDataDetailActivity) getActivity()).defaultTab = 2;
                                        ((PersonDataDetailActivity) getActivity()).userById.follows = ((PersonDataDetailActivity) getActivity()).userById.follows + 1;
                                        ((PersonDataDetailActivity) getActivity()).follow_number_tv.setText(((PersonDataDetailActivity) getActivity()).userById.follows + "");
                                    }
                                    break;
                                }
                            }
                        }
                    });

                } catch (BusinessException be) {
                    CommonUtil.showNetIconToast(getActivity(), be.message);
                } finally {

                    CommonUtil.dismissProgressDialog();
                    // Quits the Looper prepared at the start of run, so this thread's message
                    // queue is released.
                    Looper.myLooper().quit();
                }
            }
        };

        new Thread(runnable).start();

    }


    //取消关注
    private void unfollowUser(final FollowsBean followsBean, final int position) {
        CommonUtil.showProgressDialog(getActivity());
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Same flow as followUser, but unfollows, and on the user's own profile the
                    // follow count drops by one.
                    final UserWrapper wrapper = userService.unFollowFriend(followsBean.user.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {
                        public void run() {
                            for (int i = 0; i < users.size(); i++) {
                                if (users.get(i).user.id.equals(followsBean.user.id)) {
                                    users.get(i).relationship = wrapper.relationship;
                                    adapter.changeData(users);
                                    if (userId.equals(user.id)) {
                                        ((PersonDataDetailActivity) getActivity()).defaultTab = 2;
                                        ((PersonDataDetailActivity) getActivity()).userById.follows = ((PersonDataDetailActivity) getActivity()).userById.follows - 1;
                                        ((PersonDataDetailActivity) getActivity()).follow_number_tv.setText(((PersonDataDetailActivity) getActivity()).userById.follows + "");
                                    }
                                    break;
                                }
                            }
                        }
                    });

                } catch (BusinessException be) {
                    // On failure the row's relationship and the follow count stay as they were.
                    CommonUtil.showNetIconToast(getActivity(), be.message);
                } finally {

                    CommonUtil.dismissProgressDialog();
                    Looper.myLooper().quit();
                }
            }
        };

        new Thread(runnable).start();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 获取关注列表
     */
    private void getFollowsFromServer() {
        // Shows the spinner, cancels any list request still pending and starts a new one for the
        // page in commendPager.
        swiperefreshlayout.setRefreshing(true);

        if (myFollowListCall != null) {
            myFollowListCall.cancel();
        }
        myFollowListCall = userService.myFollowList(userId, commendPager, new RetrofitAPI.MyCallback<ResponseDto<UserWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<UserWrapper> dto) {
                // A null data payload leaves both the list and the pager as they were.
                UserWrapper wraper = dto.data;
                if (wraper != null) {
                    // The server's pager becomes the paging state. currentPage 1 means a fresh
                    // first page, so earlier rows are dropped before the new ones are added.
                    pager = wraper.pager;
                    if (pager.currentPage == 1) {
                        users.clear();

                    }

                    users.addAll(wraper.followUsers);

                    adapter.changeData(users);

                    // The list jumps back to the top only when a first page was loaded, for
                    // example after pull-to-refresh.
                    if (pager.currentPage == 1)
                        main_list.scrollToPosition(0);

                }

            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(getActivity(), t.getMessage());

            }

            @Override
            public void onEndToDo() {
                // Closes any progress dialog, installs the empty placeholder the first time only,
                // and stops the spinner.
                CommonUtil.dismissProgressDialog();
                if (!isEmptyView) {
                    isEmptyView = true;
                    setEmptyView();
                }
                swiperefreshlayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onRefresh() {
        // swiperefreshlayout is assigned in initView, so a refresh before setup does nothing;
        // otherwise the list reloads from page 1.
        if (swiperefreshlayout != null) {
            commendPager.page = 1;
            getFollowsFromServer();
        }

    }

    @Override
    public void onLoadMore() {
        // Requests the next page only while the server reports more. For example, currentPage 2 of
        // pages 3 sets page 3 and fetches, while currentPage 3 of 3 does nothing.
        if (pager.currentPage < pager.pages) {
            commendPager.page = pager.currentPage + 1;
            getFollowsFromServer();
        }

    }


}
