/*
 * Shows a paged, pull-to-refresh list of the fans of the user whose id arrives in the arguments,
 * and lets each row follow or unfollow that fan. The inflated view is cached, and lazyLoad runs
 * initView once the view exists and the fragment is visible; initView wires the list and adapter
 * and starts the first request. getFansFromServer fetches the page named by commendPager and
 * merges it into users. onRefresh resets to page 1, and onLoadMore, fired by the scroll listener,
 * asks for the next page. Follow and unfollow make a blocking service call on a new thread, then
 * post back through handler to update the matching row and, on the signed-in user's own profile,
 * the host activity's follow count.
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

public class PersonDataFansFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Cached root view; once set, later onCreateView calls reuse it instead of inflating again, so
     * the setup below runs once per fragment instance.
     */
    View view;
    EmptyRecyclerView main_list;
    MyFollowFansAdapter adapter;
    SwipeRefreshLayout swiperefreshlayout;
    UserService userService = new UserService();
    UserDto user;
    /**
     * Request parameter whose page field names the page the next getFansFromServer call asks for,
     * starting at 1.
     */
    CommendPager commendPager;
    /**
     * Set only after the view is inflated; lazyLoad refuses to run before that, because initView
     * looks up children of view.
     */
    boolean isPrepared;
    /**
     * Set by initView so lazyLoad, which may be called again on later visibility changes, builds
     * the list only the first time.
     */
    private boolean mHasLoadedOnce;
    /**
     * Backing list handed to the adapter through changeData; a page 1 response replaces its
     * contents and later pages append to it.
     */
    List<FollowsBean> users;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it; the
     * follow workers use it to touch the list and views instead of doing so on their own thread.
     */
    Handler handler = new Handler();

    private RequestManager glide;
    String userId;
    /**
     * Paging info from the last successful response; onLoadMore compares its currentPage against
     * pages to decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    /**
     * The id stored under "id" is read back in onCreateView as userId, the user whose fans are
     * listed.
     */
    public static PersonDataFansFragment newInstance(String id) {
        final Bundle args = new Bundle();
        args.putString("id",id);
        final PersonDataFansFragment fragment = new PersonDataFansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTitle = "个人资料·粉丝";
        userId = getArguments().getString("id");
        glide = Glide.with(this);
        if (view == null){
            commendPager = new CommendPager(1);
            users = new ArrayList<>();
            view = inflater.inflate(R.layout.frag_persondata_dynamic, container, false);
            isPrepared=true;
            // Only reached on first inflation; initView runs now only if the fragment is already
            // visible, otherwise a later lazyLoad call does it.
            lazyLoad();

        }
        // The view is kept across onCreateView calls. Before it is returned again it must leave
        // its old parent; only this view is removed from it.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
    private void initView() {
        main_list = (EmptyRecyclerView) view.findViewById(R.id.main_list);
        swiperefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        // The signed-in user is compared with userId in the follow callbacks to decide whether the
        // host activity's own follow count must change.
        user = Sessions.getCurrentUser(getActivity());
        initRecyclerVIew();
        mHasLoadedOnce=true;
        getFansFromServer();
        swiperefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swiperefreshlayout.setRefreshing(true);
            }
        });
        swiperefreshlayout.setOnRefreshListener(this);

        // This second call cancels the request started above, because getFansFromServer
        // cancels any pending myFansListCall. Only the latest request delivers its page.
        getFansFromServer();
    }

    @Override
    protected void lazyLoad() {
        // All three must hold: prepared, visible and not yet loaded; for example a visible
        // fragment that has already loaded returns at once.
        if (!isPrepared||!isVisible||mHasLoadedOnce){
            return;
        }
        initView();
    }

    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        main_list.setLayoutManager(layoutManager);

        main_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Tracks whether the last scroll moved down (positive dy), so a list that comes to
            // rest at its end after scrolling up does not load again.
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    // Example: with 20 rows, position 19 fully visible and a downward last scroll,
                    // onLoadMore runs, which still checks the server page count.
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // load the next page once the last item is fully visible after scrolling down
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isSlidingToLast = dy > 0;
            }
        });

        // Replaces the list made in onCreateView; the adapter gets rows only through changeData,
        // never this reference at construction.
        users = new ArrayList<>();
        adapter = new MyFollowFansAdapter(getActivity(), glide, this);
        adapter.setOnItemClickListener(new MyFollowFansAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, FollowsBean entity) {
            }
        });
        adapter.setOnStarClickListener(new MyFollowFansAdapter.OnStarClickListener() {
            @Override
            public void onClick(final int position, final FollowsBean entity) {
                // The relationship code chooses the action: F or RF unfollow, S or RM follow; any
                // other code does nothing.
                if (entity.relationship.equals("F")||entity.relationship.equals("RF")){//取消关注
                    unfollowUser(entity, position);
                }else if (entity.relationship.equals("S")||entity.relationship.equals("RM")){//关注
                    followUser(entity, position);
                }
            }

        });
        main_list.setAdapter(adapter);
    }
    private boolean isEmptyView;
    private void setEmptyView() {
        // Builds the placeholder the adapter shows when the list is empty, with the no-fans text
        // pushed 100dp below the top.
        View emptyVIew = activity.getLayoutInflater().inflate(R.layout.layoutlist_no_data1, null);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        LinearLayout lineNoData = (LinearLayout) emptyVIew.findViewById(R.id.lineNoData);
        lineNoData.setPadding(0, Utils.dip2px(activity, 100), 0, 0);
        no_data_tv.setText("暂无粉丝");
        adapter.setEmptyView(emptyVIew);
    }

    /**
     * Runs the follow request synchronously on a new thread, so the progress dialog stays up until
     * the service returns or throws a BusinessException. The row to update is found by matching
     * user id, and only the first match changes.
     */
    private void followUser(FollowsBean followsBean, final int position) {
        CommonUtil.showProgressDialog(getActivity());
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Looper.prepare();

                try {
                    final UserWrapper wrapper = userService.followFriend(followsBean.user.id);
                    CommonUtil.dismissProgressDialog();
                    // The list and the views are changed only inside this posted runnable on
                    // handler's thread, never directly on the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            for (int i=0; i< users.size(); i++) {
                                if (users.get(i).user.id.equals(followsBean.user.id)) {
                                    users.get(i).relationship = wrapper.relationship;
                                    adapter.changeData(users);

                                    // Only when viewing one's own fans does following someone
                                    // change the host's count: for example 12 becomes 13, the
                                    // label is redrawn and the follows tab is told to refresh. The
                                    // host must be a PersonDataDetailActivity for these casts.
                                    if (userId.equals(user.id)) {
                                        ((PersonDataDetailActivity)getActivity()).defaultTab = 3;
                                        ((PersonDataDetailActivity) getActivity()).userById.follows = ((PersonDataDetailActivity) getActivity()).userById.follows + 1;
                                        ((PersonDataDetailActivity) getActivity()).follow_number_tv.setText(((PersonDataDetailActivity) getActivity()).userById.follows + "");
                                        ((PersonDataDetailActivity)getActivity()).notifyFollowFragmentRefresh();
                                    }
                                    break;
                                }
                            }
                        }
                    });
                } catch (BusinessException e) {
                    // The dialog is closed on both the success and failure paths; the service's
                    // error message is shown as a toast.
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(getActivity(), e.message);
                } finally {
                    // The looper is quit, so the worker thread ends after the request.
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }
    /**
     * Same flow as followUser but calls unFollowFriend; in the own-profile case the host's follow
     * count goes down by one, for example 13 to 12.
     */
    private void unfollowUser(FollowsBean followsBean, final int position) {
        CommonUtil.showProgressDialog(getActivity());
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Looper.prepare();

                try {
                    final UserWrapper wrapper = userService.unFollowFriend(followsBean.user.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            for (int i=0; i< users.size(); i++) {
                                if (users.get(i).user.id.equals(followsBean.user.id)) {
                                    users.get(i).relationship = wrapper.relationship;
                                    adapter.changeData(users);

                                    if (userId.equals(user.id)) {
                                        ((PersonDataDetailActivity)getActivity()).defaultTab = 3;
                                        ((PersonDataDetailActivity) getActivity()).userById.follows = ((PersonDataDetailActivity) getActivity()).userById.follows - 1;
                                        ((PersonDataDetailActivity) getActivity()).follow_number_tv.setText(((PersonDataDetailActivity) getActivity()).userById.follows + "");
                                        ((PersonDataDetailActivity)getActivity()).notifyFollowFragmentRefresh();
                                    }
                                    break;
                                }
                            }
                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(getActivity(), e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(
                runnable
        ).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Held so that each new fans request first cancels the one still pending.
     */
    private Call<ResponseDto<UserWrapper>> myFansListCall;

    private void getFansFromServer() {
        swiperefreshlayout.setRefreshing(true);
        if (myFansListCall!=null){
            myFansListCall.cancel();
        }
        // The request asks for the page held in commendPager; dto.data carries both the fans of
        // that page and the server's pager.
        myFansListCall = userService.myFansList(userId, commendPager, new RetrofitAPI.MyCallback<ResponseDto<UserWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<UserWrapper> dto) {
                UserWrapper wraper = dto.data;
                if (wraper!=null) {
                    pager = wraper.pager;
                    // Page 1 means a first load or a refresh, so old rows are dropped first; for
                    // example pages 1 and 2 of 10 fans each give 20 rows, and a refresh brings it
                    // back to 10.
                    if (pager.currentPage == 1) {
                        users.clear();
                    }
                    users.addAll(wraper.fans);
                    adapter.changeData(users);
                    if (pager.currentPage==1){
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
                CommonUtil.dismissProgressDialog();
                // Runs after success and after failure; the empty view is installed only on the
                // first completion, guarded by isEmptyView.
                if (!isEmptyView) {//设置空数据
                    isEmptyView = true;
                    setEmptyView();
                }
                swiperefreshlayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets the requested page; a response whose currentPage is 1 then clears the list before
        // adding rows.
        commendPager.page = 1;
        getFansFromServer();
    }


    @Override
    public void onLoadMore() {
        // Example: currentPage 2 of pages 5 requests page 3; at page 5 of 5 nothing is requested.
        if (pager.currentPage < pager.pages) {
            commendPager.page = pager.currentPage + 1;
            getFansFromServer();
        }
    }

}
